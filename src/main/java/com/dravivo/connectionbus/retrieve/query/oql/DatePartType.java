package com.dravivo.connectionbus.retrieve.query.oql;

/**
 * The part of a date DATEPART takes.
 */
public enum DatePartType
{
    YEAR,
    MONTH,
    DAY,
    HOUR,
    MINUTE,
    SECOND,
    QUARTER,
    DAYOFYEAR,
    WEEK,
    WEEKDAY;

    /** The part of that name in any case, or null. */
    public static DatePartType parse(String name)
    {
        for (DatePartType type : values())
        {
            if (type.name().equalsIgnoreCase(name))
            {
                return type;
            }
        }
        return null;
    }
}
