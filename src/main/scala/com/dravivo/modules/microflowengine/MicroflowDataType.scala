package com.dravivo.modules.microflowengine

import com.dravivo.core.component.LocalComponent
import com.dravivo.systemwideinterfaces.core.IDataType
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration

/**
 * The type of a microflow parameter or result by its name in the model: "Void", a primitive
 * ("Boolean", "Integer", "Long", "Float", "Decimal", "String", "DateTime"), an enumeration
 * ("#Module.Enumeration"), an object ("Module.Entity") or a list of objects ("[Module.Entity]").
 */
class MicroflowDataType(component: LocalComponent, typeName: String) extends IDataType {
  private val name = if (typeName == null || typeName.isEmpty) "Void" else typeName

  override def isList: Boolean = name.startsWith("[")

  override def isDravivoObject: Boolean = isList || (!name.startsWith("#") && name.contains('.'))

  /** The entity of an object or list type; null for other types. */
  def getObjectType: String = if (!isDravivoObject) null else name.stripPrefix("[").stripSuffix("]")

  override def getEnumeration: IMetaEnumeration =
    if (name.startsWith("#")) component.schemeManager.getEnumeration(name.substring(1)) else null

  override def toString: String = name
}
