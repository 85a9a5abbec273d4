package com.dravivo.connectionbus.connections.jdbc.implementations.hsqldb;

import java.sql.Timestamp;
import java.util.TimeZone;

/**
 * The Java body of HSQLDB's MX_TOLOCALDATETIME function: a date and time stored in UTC as it reads
 * in the given time zone. The class declares this one method only, because the function's
 * definition names the first declared method.
 */
public class DateTimeLocalizationConverter
{
	public static Timestamp toLocalDateTime(Timestamp utcDateTime, String timeZoneId)
	{
		if (utcDateTime == null)
			return null;
		long utc = utcDateTime.getTime();
		return new Timestamp(utc + TimeZone.getTimeZone(timeZoneId).getOffset(utc));
	}
}
