/*
 * Wraps a join type and prints its SQL keywords; for example, LEFT_OUTER prints "LEFT OUTER JOIN".
 */
package com.dravivo.connectionbus.retrieve.query.oql;

public class JoinOperator
{
    public static enum JoinOperatorType
    {
        INNER("INNER JOIN"),
        LEFT_OUTER("LEFT OUTER JOIN"),
        RIGHT_OUTER("RIGHT OUTER JOIN"),
        FULL_OUTER("FULL OUTER JOIN");

        private final String keywords;

        JoinOperatorType(String keywords)
        {
            this.keywords = keywords;
        }

        public String getKeywords()
        {
            return keywords;
        }
    }

    /**
     * Fixed at construction, so a join's type cannot change afterwards; JoinClauseElement.clone
     * builds a new operator from it.
     */
    private final JoinOperatorType type;

    public JoinOperator(JoinOperatorType type)
    {
        this.type = type;
    }

    public JoinOperatorType getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return type.getKeywords();
    }
}
