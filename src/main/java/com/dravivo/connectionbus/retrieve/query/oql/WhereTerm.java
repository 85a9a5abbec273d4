/*
 * Represents one comparison of a query condition: an operator from WhereTermOperatorType between a
 * left and a right SelectColumn operand, such as a Value, a SelectorLocation or a SubQuery.
 * Operators are parsed from OQL symbols or keywords, and the setters return this so a term can be
 * built in one chain. toString writes the OQL text and wraps a negated term in NOT. clone copies
 * the operands deeply, which lets SelectQuery copy a where tree and still fill the copy's
 * dependent IN list on its own.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * A comparison "left operator right". With no right side (EQUAL) the left side is the boolean
 * condition itself; EXIST has only a right side, the sub query. As a select column it is the
 * boolean outcome.
 */
public class WhereTerm implements WhereClauseItem, SelectColumn, Cloneable
{
    public static enum WhereTermOperatorType
    {
        EQUAL("="),
        NOT_EQUAL("!="),
        LESS_THAN("<"),
        LESS_THAN_OR_EQUAL("<="),
        GREATER_THAN(">"),
        GREATER_THAN_OR_EQUAL(">="),
        IN("IN"),
        LIKE("LIKE"),
        IS("IS"),
        EXIST("EXISTS");

        /**
         * The text toString writes between the operands, and the text parse compares against.
         */
        private final String symbol;

        WhereTermOperatorType(String symbol)
        {
            this.symbol = symbol;
        }

        public String getSymbol()
        {
            return symbol;
        }

        /**
         * A comparison symbol ("<>" is NOT_EQUAL) or keyword in any case.
         */
        public static WhereTermOperatorType parse(String value)
        {
            // Checked first, because no constant has "<>" as its symbol.
            if ("<>".equals(value))
            {
                return NOT_EQUAL;
            }
            for (WhereTermOperatorType type : values())
            {
                // Case-insensitive and in declaration order, so "in", "Like" and "exists" all
                // match and "!=" gives NOT_EQUAL.
                if (type.symbol.equalsIgnoreCase(value))
                {
                    return type;
                }
            }
            // A null value also ends here, since equals and equalsIgnoreCase return false for
            // null.
            throw new DravivoRuntimeException("Unknown comparison operator: " + value);
        }
    }

    private WhereTermOperatorType whereTermOperatorType;
    private SelectColumn leftElementField;
    private SelectColumn rightElementField;
    private boolean deny;
    private boolean constraintsQueryTerm;
    /**
     * clone copies this reference, so a term and its copy share one set.
     */
    private Set<UUID> metaobjectAccessIds;
    private String alias;
    private SelectColumn.OperatorType operatorType;

    public WhereTerm()
    {
        // EQUAL is the operator of a term that has only a left side, which toString writes as that
        // side alone.
        this(WhereTermOperatorType.EQUAL);
    }

    public WhereTerm(WhereTermOperatorType whereTermOperatorType)
    {
        this(whereTermOperatorType, null, null);
    }

    public WhereTerm(WhereTermOperatorType whereTermOperatorType, SelectColumn leftElementField, SelectColumn rightElementField)
    {
        this.whereTermOperatorType = whereTermOperatorType;
        this.leftElementField = leftElementField;
        this.rightElementField = rightElementField;
    }

    public WhereTermOperatorType getWhereTermOperatorType()
    {
        return whereTermOperatorType;
    }

    public WhereTerm setWhereTermOperatorType(WhereTermOperatorType whereTermOperatorType)
    {
        this.whereTermOperatorType = whereTermOperatorType;
        return this;
    }

    public SelectColumn getLeftElementField()
    {
        return leftElementField;
    }

    public WhereTerm setLeftElementField(SelectColumn leftElementField)
    {
        this.leftElementField = leftElementField;
        return this;
    }

    public SelectColumn getRightElementField()
    {
        return rightElementField;
    }

    public WhereTerm setRightElementField(SelectColumn rightElementField)
    {
        this.rightElementField = rightElementField;
        return this;
    }

    public WhereTerm setDeny(boolean deny)
    {
        this.deny = deny;
        return this;
    }

    @Override
    public boolean mustDeny()
    {
        return deny;
    }

    /**
     * True for a term that restricts the ids by an access rule's constraint query.
     */
    public boolean isConstraintsQueryTerm()
    {
        return constraintsQueryTerm;
    }

    public WhereTerm setConstraintsQueryTerm(boolean constraintsQueryTerm)
    {
        this.constraintsQueryTerm = constraintsQueryTerm;
        return this;
    }

    /**
     * The access rules whose constraint this term applies.
     */
    public Set<UUID> getMetaobjectAccessIds()
    {
        return metaobjectAccessIds;
    }

    public WhereTerm setMetaobjectAccessIds(Set<UUID> metaobjectAccessIds)
    {
        this.metaobjectAccessIds = metaobjectAccessIds;
        return this;
    }

    @Override
    public String getAlias()
    {
        return alias;
    }

    @Override
    public String getUniqueName()
    {
        return alias;
    }

    @Override
    public WhereTerm setAlias(String alias)
    {
        this.alias = alias;
        return this;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        return IMetaPrimitive.PrimitiveType.Boolean;
    }

    @Override
    public SelectColumn.OperatorType getOperatorType()
    {
        return operatorType;
    }

    @Override
    public WhereTerm setOperatorType(SelectColumn.OperatorType operatorType)
    {
        this.operatorType = operatorType;
        return this;
    }

    @Override
    public Set<SelectColumnInfo> getSecurityColumnNames()
    {
        // Passes both operands, a missing side as null; Value and SubQuery operands report
        // EMPTY_SET from their own getSecurityColumnNames.
        return OqlText.security(Arrays.asList(leftElementField, rightElementField));
    }

    @Override
    public WhereTerm clone()
    {
        // Operands are cloned, so replacing or changing the copy's IN list leaves this term as it
        // is.
        WhereTerm clone = new WhereTerm(whereTermOperatorType, leftElementField == null ? null : leftElementField.clone(),
                rightElementField == null ? null : rightElementField.clone());
        clone.deny = deny;
        clone.constraintsQueryTerm = constraintsQueryTerm;
        clone.metaobjectAccessIds = metaobjectAccessIds;
        clone.alias = alias;
        clone.operatorType = operatorType;
        return clone;
    }

    /**
     * "a = 1", "a IN (1, 2)", "a IS NULL", "EXISTS (SELECT ...)", "a" (no right side); a negated
     * term prints as "NOT (...)".
     */
    @Override
    public String toString()
    {
        String text;
        // EXIST writes only its right side, e.g. "EXISTS (SELECT ...)" from a SubQuery, and
        // ignores any left operand.
        if (whereTermOperatorType == WhereTermOperatorType.EXIST)
        {
            text = whereTermOperatorType.symbol + " " + rightElementField;
        }
        else if (rightElementField == null)
        {
            // With no right side the left operand is the whole condition, e.g. a boolean column,
            // whatever the operator.
            text = String.valueOf(leftElementField);
        }
        else
        {
            // For example IN with a ValueSequence of 1 and 2 gives "Id IN (1, 2)".
            text = leftElementField + " " + whereTermOperatorType.symbol + " " + rightElementField;
        }
        if (deny)
        {
            // Negation wraps the comparison alone, e.g. "NOT (a = 1)", before any column operator
            // or alias is added outside it.
            text = "NOT (" + text + ")";
        }
        return OqlText.operator(operatorType) + text + OqlText.alias(alias);
    }
}
