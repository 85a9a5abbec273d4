/*
 * Asks the core's isSubClassOf with "System.FileDocument" and a type name, either the name of a
 * meta object or an object's own type.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

public class FileDocumentHelper
{

	public static void deleteFileDocument(LocalComponent component, IContext context, IDravivoObject object)
	{
		// Objects of any other type are ignored here.
		if (component.core().isSubClassOf("System.FileDocument", object.getType()))
		{
			component.fileProcessor().deleteFile(context, object);
		}
	}

	public static boolean isFileDocument(ICore core, IMetaObject metaObject)
	{
		return core.isSubClassOf("System.FileDocument", metaObject.getName());
	}

}
