/*
 * Accepts a Boolean, or any value whose text is true or false in any letter case. null becomes
 * false, and anything else is rejected.
 */
package com.dravivo.core.objectmanagement.member

import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.systemwideinterfaces.core.IContext

/** A boolean attribute; it is false until set. */
class DravivoBoolean(owner: DravivoObject, name: String) extends DravivoObjectMember[java.lang.Boolean](owner, name) {
  override protected def defaultValue: java.lang.Boolean = java.lang.Boolean.FALSE

  override protected def convert(context: IContext, raw: AnyRef): java.lang.Boolean = raw match {
    case null => java.lang.Boolean.FALSE
    case b: java.lang.Boolean => b
    // E.g. 'TRUE' and 'False' pass, while 'yes' or '1' reach the error case.
    case s if s.toString.equalsIgnoreCase("true") || s.toString.equalsIgnoreCase("false") => java.lang.Boolean.valueOf(s.toString)
    case other => throw new IllegalArgumentException("'" + other + "' is not a valid value for '" + name + "': expected true or false.")
  }
}
