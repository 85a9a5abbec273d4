package com.dravivo

import java.{util => ju}

import com.dravivo.core.CoreRuntimeException
import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject}

import scala.collection.JavaConverters._

/** Finds entities and associations of the meta model by name. */
object MetaObjectLookup {
  def getMetaObject(core: ICore, name: String): IMetaObject = {
    val metaObject = core.getMetaObject(name)
    if (metaObject == null) throw new CoreRuntimeException("There is no entity '" + name + "'.")
    metaObject
  }

  /** An association of the entity by name: one it owns, else one of which it is the child; null if none. */
  def getMetaAssociation(metaObject: IMetaObject, name: String): IMetaAssociation =
    Option(metaObject.getMetaAssociationParent(name)).orElse(Option(metaObject.getMetaAssociationChild(name))).orNull

  /** The associations that refer to the entity (or to one of its generalizations). */
  def getChildAssociations(metaObject: IMetaObject): ju.Collection[IMetaAssociation] =
    new ju.ArrayList[IMetaAssociation](metaObject.getMetaAssociationsChild.asScala.map(a => a: IMetaAssociation).toSeq.asJava)
}
