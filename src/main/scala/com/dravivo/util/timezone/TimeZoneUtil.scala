package com.dravivo.util.timezone

import java.text.DateFormat
import java.util.{Calendar, TimeZone}

import com.dravivo.systemwideinterfaces.core.IContext

/** Time zones of dates: dates are stored in UTC and shown in the session's time zone when localized. */
object TimeZoneUtil {
  def getUTCTimeZone: TimeZone = TimeZone.getTimeZone("UTC")

  def getNewUTCCalendar: Calendar = Calendar.getInstance(getUTCTimeZone)

  /** The time zone of the context's session, else the runtime's own. */
  def getSessionTimeZone(context: IContext): TimeZone =
    Option(context).flatMap(c => Option(c.getSession)).flatMap(s => Option(s.getTimeZone)).getOrElse(TimeZone.getDefault)

  /** Formats in UTC, or, when localized, in the session's time zone. */
  def setTimeZone(format: DateFormat, utc: Boolean, context: IContext): Unit =
    format.setTimeZone(if (utc) getUTCTimeZone else getSessionTimeZone(context))

  def setLocalizedTimeZone(calendar: Calendar, context: IContext): Unit = calendar.setTimeZone(getSessionTimeZone(context))
}
