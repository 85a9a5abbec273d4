/*
 * Renders a data view by resolving its object through the object provider. It then renders the
 * view's inner widget with that object's id, through the render context's renderElement, inside a
 * new block.
 */
package com.dravivo;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import org.w3c.dom.Element;

/**
 * Class that renders a text template into a block.
 * 
 */
public class TextTemplateRenderer extends WidgetRenderer {

	private final DocumentTemplateDataView widget;

	private final Long objectId;

	public TextTemplateRenderer(final LocalComponent core, final DocumentRenderer documentExporter,
		final DocumentElement widget, final Long currentObjectId) {
		super(core, documentExporter);
		this.widget = (DocumentTemplateDataView) widget;
		this.objectId = currentObjectId;
		
	}
	
	@Override
	public Element render() throws CoreException {
		Element result = null;
		// With no content widget, null is returned and no block is created.
		if (widget.getContent().getWidget() != null) {
			result = exporter.getDocument().createElement("fo:block");
			
			IDravivoObject o = getRenderContext().getObjectProvider().retrieveDataViewObject(objectId, widget);
			
			// Without an object, the inner widget is rendered with a null id.
			Long oid = null;
			if (o != null) {
				oid = o.getId().toLong();
			}
			Element t = getRenderContext().renderElement(widget.getContent().getWidget(), oid);
			if (t != null) {
				result.appendChild(t);
			}
			
		}
		return result;
	}
}
