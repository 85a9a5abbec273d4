package com.dravivo.util.paths

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive

/**
 * A path from an object to an attribute, parts separated by "/": a meta object path followed by the
 * attribute's name, e.g. "A.Order/A.Order_Customer/A.Customer/Name"; a lone name is an attribute of
 * the object itself. The name may be qualified by the end object ("A.Customer/A.Customer.Name"). Two
 * paths are equal when their text is.
 */
class AttributePath(path: String) {
  private val separator = path.lastIndexOf('/')

  def getMetaObjectPath: MetaObjectPath = new MetaObjectPath(if (separator < 0) "" else path.substring(0, separator))

  def getAttributeName: String = path.substring(separator + 1)

  /** The attribute's meta primitive, found on the path's end meta object. */
  def getMetaPrimitive(core: ICore): IMetaPrimitive =
    core.getMetaObject(getMetaObjectPath.getEndMetaObjectName)
      .getMetaPrimitive(getAttributeName.stripPrefix(getMetaObjectPath.getEndMetaObjectName + "."))

  /** The path from the start object to the attribute, as an XPath sort names it. */
  def getSortOrderPath: String = {
    val start = getMetaObjectPath.getStartMetaObjectName
    if (start == null) path else path.substring(start.length + 1)
  }

  /** The path as the client names it: the whole path, or the path from the start object on. */
  def getClientPath(withStartObject: Boolean): String = if (withStartObject) path else getSortOrderPath

  override def equals(other: Any): Boolean = other match {
    case that: AttributePath => toString == that.toString
    case _ => false
  }

  override def hashCode: Int = path.hashCode

  override def toString: String = path
}
