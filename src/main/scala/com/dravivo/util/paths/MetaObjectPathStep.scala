package com.dravivo.util.paths

/** One step of a meta object path: the association followed and the meta object reached. */
class MetaObjectPathStep(associationName: String, metaObjectName: String) {
  def getAssociationName: String = associationName

  def getMetaObjectName: String = metaObjectName

  override def toString: String = associationName + "/" + metaObjectName
}
