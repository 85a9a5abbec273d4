package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject}

/**
 * The columns of an association's link table as one of its entities sees them: its own column (the
 * owner or source column) and the other side's (the reference or target column). The object is on
 * the parent side when it is the parent entity or a specialization of it, unless inverted: then it
 * is on the child side (for an association of an entity with itself).
 */
class AssociationContext(core: ICore, metaData: DataStoreMetadata, association: IMetaAssociation, metaObject: IMetaObject, inverted: Boolean) {
  def this(core: ICore, metaData: DataStoreMetadata, association: IMetaAssociation, metaObject: IMetaObject) =
    this(core, metaData, association, metaObject, false)

  private val parentSide = !inverted && (metaObject == null || core.isSubClassOf(association.getParent.getName, metaObject.getName))

  def getObject: IMetaObject = metaObject

  def getParentObject: IMetaObject = association.getParent

  def getChildObject: IMetaObject = association.getChild

  def getParentColumn: String = metaData.getParentColumnName(association)

  def getChildColumn: String = metaData.getChildColumnName(association)

  def getOwnerColumnName: String = if (parentSide) getParentColumn else getChildColumn

  def getReferenceColumnName: String = if (parentSide) getChildColumn else getParentColumn

  def getSourceColumnName: String = getOwnerColumnName

  def getTargetColumnName: String = getReferenceColumnName

  /** The link table's column of the objects the association leads to from this side. */
  def getColumnName: String = getReferenceColumnName

  def getTargetObject: IMetaObject = if (parentSide) getChildObject else getParentObject
}
