package com.dravivo.connectionbus.retrieve.query.oql;

import java.util.HashSet;
import java.util.Set;

/**
 * Pieces of the OQL text that the query classes print in toString.
 */
final class OqlText
{
    private OqlText()
    {
    }

    /** "- " before a column that carries an operator inside a SelectColumnGroup. */
    static String operator(SelectColumn.OperatorType operatorType)
    {
        return operatorType == null ? "" : operatorType + " ";
    }

    static String alias(String alias)
    {
        return alias == null || alias.isEmpty() ? "" : " AS " + alias;
    }

    static String join(Iterable<?> items, String separator)
    {
        StringBuilder buf = new StringBuilder();
        for (Object item : items)
        {
            if (buf.length() > 0)
            {
                buf.append(separator);
            }
            buf.append(item);
        }
        return buf.toString();
    }

    /**
     * The union of the security columns of the select columns among the parts, as
     * SelectColumnGroup computes it: null when any of them is null.
     */
    static Set<SelectColumnInfo> security(Iterable<?> parts)
    {
        Set<SelectColumnInfo> result = new HashSet<>();
        for (Object part : parts)
        {
            if (part instanceof SelectColumn)
            {
                Set<SelectColumnInfo> infos = ((SelectColumn) part).getSecurityColumnNames();
                if (infos == null)
                {
                    return null;
                }
                result.addAll(infos);
            }
        }
        return result;
    }
}
