package com.dravivo.util.paths

/** A path from an object to an attribute, steps separated by "/"; two paths are equal when their text is. */
class AttributePath(path: String) {
  override def equals(other: Any): Boolean = other match {
    case that: AttributePath => toString == that.toString
    case _ => false
  }

  override def hashCode: Int = path.hashCode

  override def toString: String = path
}
