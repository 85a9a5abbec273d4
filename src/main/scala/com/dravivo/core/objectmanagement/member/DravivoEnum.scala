/*
 * Keeps a value's identifier as text, which is checked against the enumeration's value keys when
 * it is set.
 */
package com.dravivo.core.objectmanagement.member

import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration

/** An enumeration attribute: the identifier of one of the enumeration's values, or null. */
class DravivoEnum(owner: DravivoObject, name: String, enumeration: IMetaEnumeration) extends DravivoObjectMember[String](owner, name) {
  def getEnumeration: IMetaEnumeration = enumeration

  override protected def defaultValue: String = null

  /**
   * Values read from the database skip the key check, so a stored identifier that the enumeration
   * no longer has still loads.
   */
  override protected def fromStored(stored: AnyRef): String = stored.toString

  override protected def convert(context: IContext, raw: AnyRef): String = raw match {
    case null => null
    // Empty text, like null, clears the value.
    case s if s.toString.isEmpty => null
    case s if enumeration.getEnumValues.containsKey(s.toString) => s.toString
    case other => throw new IllegalArgumentException("'" + other + "' is not a value of " + enumeration.getName + " for '" + name + "'.")
  }
}
