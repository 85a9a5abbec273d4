/*
 * Holds a string member of an object: unset it is null, stored values are read back by toString,
 * and values set through convert are checked against the length.
 */
package com.dravivo.core.objectmanagement.member

import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.systemwideinterfaces.core.IContext

/** A string attribute; a length above zero limits its characters. */
class DravivoString(owner: DravivoObject, name: String, length: Int) extends DravivoObjectMember[String](owner, name) {
  override protected def defaultValue: String = null

  override protected def fromStored(stored: AnyRef): String = stored.toString

  override protected def convert(context: IContext, raw: AnyRef): String = {
    val s = if (raw == null) null else raw.toString
    // A length of zero or below sets no limit, and null always passes; with length 5, "abcdef" (6
    // characters) throws.
    if (s != null && length > 0 && s.length > length)
      throw new IllegalArgumentException("The value of '" + name + "' is longer than " + length + " characters.")
    s
  }
}
