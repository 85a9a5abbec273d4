package com.dravivo.core.objectmanagement

import java.util

import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaEnumeration, IMetaObject}

/** The meta model of the loaded domain models, and the objects built from rows of the database. */
trait SchemeManager {
  def initialize(): Unit

  /** Gives each entity, by its model GUID, the short number its object ids carry. */
  def registerEntityIdentifiers(entityIds: util.Map[util.UUID, java.lang.Short]): Unit

  def getMetaObject(name: String): IMetaObject

  /** The entity whose objects' ids carry this number. */
  def getMetaObjectByEntityId(entityId: Short): IMetaObject

  /** The number the ids of an entity's objects carry. */
  def getEntityId(metaObject: IMetaObject): Short

  def getMetaObjects: util.Collection[IMetaObject]

  def getMetaAssociation(name: String): IMetaAssociation

  def getEnumeration(name: String): IMetaEnumeration

  def getInstance(context: IContext, row: IDataRow): IDravivoObject
}
