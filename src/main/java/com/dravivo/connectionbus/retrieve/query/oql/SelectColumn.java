/*
 * Declares what every select-list entry offers: alias and unique name, primitive type, an optional
 * arithmetic or bitwise operator, security column names and cloning. The OperatorType enum maps
 * operator symbols to constants and back. EMPTY_SET is one shared, unmodifiable empty set of
 * SelectColumnInfo.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public interface SelectColumn
{
    /**
     * Unmodifiable, so any add on it throws UnsupportedOperationException; Location.setAccessToAll
     * stores this very instance.
     */
    public static final Set<SelectColumnInfo> EMPTY_SET = Collections.unmodifiableSet(new HashSet<SelectColumnInfo>(0));

    public static enum OperatorType
    {
        // Note: to add a new operator, update parse() and toString() as well.
        ADDITION,
        SUBTRACTION,
        MULTIPLICATION,
        DIVISION,
        MODULO,
        EXPONENTIATION,
        BITAND,
        BITOR,
        ;

        /**
         * Matches the exact symbol and returns null for anything else, including a symbol with
         * spaces around it; a null value throws NullPointerException at the uppercase step, and
         * uppercasing leaves these symbols unchanged.
         */
        public static OperatorType parse (String value)
        {
            value = value.toUpperCase(Locale.ENGLISH);
            OperatorType type = null;
            if (value.equals("+"))
            {
                type = OperatorType.ADDITION;
            }
            else if (value.equals("-"))
            {
                type = OperatorType.SUBTRACTION;
            }
            else if (value.equals("*"))
            {
                type = OperatorType.MULTIPLICATION;
            }
            else if (value.equals("/"))
            {
                type = OperatorType.DIVISION;
            }
            else if (value.equals("%"))
            {
                type = OperatorType.MODULO;
            }
            else if (value.equals("^"))
            {
                type = OperatorType.EXPONENTIATION;
            }
            else if (value.equals("&"))
            {
                type = OperatorType.BITAND;
            }
            else if (value.equals("|"))
            {
                type = OperatorType.BITOR;
            }
            return type;
        }

        /**
         * Gives back the same symbol parse accepts, so parse(type.toString()) returns type for
         * every constant; the empty-string default is reached only by a constant without a branch.
         */
        @Override
        public String toString()
        {
            String result = "";
            if (this == ADDITION)
            {
                result = "+";
            }
            else if (this == SUBTRACTION)
            {
                result = "-";
            }
            else if (this == MULTIPLICATION)
            {
                result = "*";
            }
            else if (this == DIVISION)
            {
                result = "/";
            }
            else if (this == MODULO)
            {
                result = "%";
            }
            else if (this == EXPONENTIATION)
            {
                result = "^";
            }
            else if (this == BITAND)
            {
                result = "&";
            }
            else if (this == BITOR)
            {
                result = "|";
            }
            return result;
        }
    }

    public String getAlias();

    public String getUniqueName();

    public SelectColumn setAlias(String alias);

    public IMetaPrimitive.PrimitiveType getPrimitiveType();

    public SelectColumn.OperatorType getOperatorType();

    public SelectColumn setOperatorType(SelectColumn.OperatorType operatorType);

    /**
     * SelectColumnGroup makes its own result null as soon as any member returns null here.
     */
    Set<SelectColumnInfo> getSecurityColumnNames();

    SelectColumn clone();
}
