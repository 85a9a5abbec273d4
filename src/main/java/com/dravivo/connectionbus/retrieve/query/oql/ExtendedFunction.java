/*
 * Represents one of four named functions with an ordered argument list, and prints it as OQL. It
 * can be built from a function name, matched without regard to case, or directly from the enum.
 * Arguments are added in order through the two addItem overloads. The result type follows from the
 * function. The security columns and clone walk the items, treating DatePartType entries as plain
 * values rather than columns.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A function over its items: "LENGTH(Name)", "DATEPART(YEAR, Date)", "COALESCE(a, 0)",
 * "NEXTVALUE(Number)". The items are select columns, and for DATEPART first the date part.
 */
public class ExtendedFunction implements SelectColumn, Cloneable
{
    public static enum FunctionType
    {
        COALESCE,
        DATEPART,
        LENGTH,
        NEXTVALUE;

        /** The function of that name in any case, or null. */
        public static FunctionType parse(String name)
        {
            // A linear scan over the constants; for example, "coalesce" and "Coalesce" both give
            // COALESCE.
            for (FunctionType type : values())
            {
                if (type.name().equalsIgnoreCase(name))
                {
                    return type;
                }
            }
            return null;
        }
    }

    private final FunctionType functionType;
    private List<Object> items = new ArrayList<>();
    private String alias;
    private SelectColumn.OperatorType operatorType;

    public ExtendedFunction(String name)
    {
        // The name is parsed inside this(...), which must come first. An unknown name leaves the
        // field null, and the check below turns that into an exception carrying the given text,
        // for example "Unknown function: LEN".
        this(FunctionType.parse(name));
        if (functionType == null)
        {
            throw new ConnectionBusRuntimeException("Unknown function: " + name);
        }
    }

    public ExtendedFunction(FunctionType functionType)
    {
        this.functionType = functionType;
    }

    public FunctionType getFunctionType()
    {
        return functionType;
    }

    public ExtendedFunction addItem(SelectColumn item)
    {
        items.add(item);
        return this;
    }

    public ExtendedFunction addItem(DatePartType datePart)
    {
        items.add(datePart);
        return this;
    }

    /**
     * SelectColumns and, for DATEPART, the DatePartType before the column.
     */
    public List<Object> getItems()
    {
        return items;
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
    public ExtendedFunction setAlias(String alias)
    {
        this.alias = alias;
        return this;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        switch (functionType)
        {
            case LENGTH:
            case DATEPART:
                return IMetaPrimitive.PrimitiveType.Integer;
            case NEXTVALUE:
                return IMetaPrimitive.PrimitiveType.Long;
            default:
                // Only COALESCE reaches this branch. It takes the type of its first argument; for
                // example, COALESCE(a, 0) with a Long column a is Long. With no items the type is
                // unknown.
                return items.isEmpty() ? null : ((SelectColumn) items.get(0)).getPrimitiveType();
        }
    }

    @Override
    public SelectColumn.OperatorType getOperatorType()
    {
        return operatorType;
    }

    @Override
    public ExtendedFunction setOperatorType(SelectColumn.OperatorType operatorType)
    {
        this.operatorType = operatorType;
        return this;
    }

    @Override
    public Set<SelectColumnInfo> getSecurityColumnNames()
    {
        // DatePartType items are not select columns and are skipped, so DATEPART reports only the
        // security set of its date column.
        return OqlText.security(items);
    }

    @Override
    public ExtendedFunction clone()
    {
        ExtendedFunction clone = new ExtendedFunction(functionType);
        for (Object item : items)
        {
            // Columns are cloned; DatePartType constants are enum values and are reused as they
            // are.
            clone.items.add(item instanceof SelectColumn ? ((SelectColumn) item).clone() : item);
        }
        clone.alias = alias;
        clone.operatorType = operatorType;
        return clone;
    }

    @Override
    public String toString()
    {
        // For example, DATEPART with items YEAR and a column printing Date, aliased y, prints
        // "DATEPART(YEAR, Date) AS y"; the function is printed by its enum name.
        return OqlText.operator(operatorType) + functionType + "(" + OqlText.join(items, ", ") + ")" + OqlText.alias(alias);
    }
}
