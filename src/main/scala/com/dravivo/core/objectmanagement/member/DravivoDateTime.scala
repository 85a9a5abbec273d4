package com.dravivo.core.objectmanagement.member

import java.util.Date

import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.systemwideinterfaces.core.IContext

/** A date and time attribute; the client sends it as milliseconds since 1970 (UTC). */
class DravivoDateTime(owner: DravivoObject, name: String) extends DravivoObjectMember[Date](owner, name) {
  override protected def defaultValue: Date = null

  override protected def convert(context: IContext, raw: AnyRef): Date = raw match {
    case null => null
    case d: Date => new Date(d.getTime)
    case n: Number => new Date(n.longValue)
    case s: String if s.trim.isEmpty => null
    case s: String =>
      try new Date(s.trim.toLong) catch {
        case _: NumberFormatException => throw new IllegalArgumentException("'" + s + "' is not a valid date for '" + name + "'.")
      }
    case other => throw new IllegalArgumentException("'" + other + "' is not a valid date for '" + name + "'.")
  }

  /** Whether the attribute is shown in the session's time zone (else in UTC). */
  def shouldLocalize(): Boolean = owner.getMetaObject.getMetaPrimitive(name).shouldLocalizeDate

  override def parseValueToString(context: IContext): String = if (value == null) "" else value.getTime.toString
}
