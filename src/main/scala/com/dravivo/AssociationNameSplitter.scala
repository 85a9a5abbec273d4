package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.LocationSplitter
import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.SystemModuleConstants

class AssociationNameSplitter(core: ICore) extends LocationSplitter {

  override def split(qualifiedName: String): Array[String] = {
    
    val parts = qualifiedName split "/"
    val nameParts = parts.last
    
    // A last part without a dot is returned unchanged
    if (nameParts.indexOf('.') != -1) {
      // The dot is escaped because split takes a regex; with three parts, "A.B.C" gives "A.B" and
      // "C".
      val nameSplitted = nameParts split "\\."
      
      // A name with a single dot stays whole if it is a known association or a system association
      if (nameSplitted.length == 2) {
        // A leading @ is dropped only for the lookup; the returned part keeps it.
        val metaAssociation = if (nameParts startsWith "@") core.getMetaAssociation(nameParts substring 1) else core.getMetaAssociation(nameParts)

        if (metaAssociation != null || SystemModuleConstants.OWNER.equals(nameParts) || SystemModuleConstants.CHANGED_BY.equals(nameParts))
          parts
        else
          (parts dropRight 1) ++ nameSplitted // Otherwise it is split at the dot
      }
      else
        (parts dropRight 1) ++ Array(nameSplitted(0) + "." + nameSplitted(1), nameSplitted last) // Joins the first two dot parts and keeps the last one
    } 
    else
      parts
  }
}
