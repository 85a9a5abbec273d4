/*
 * The value list of an IN comparison, filled through addValue and written inside parentheses;
 * SelectQuery builds one from ValueInt ids for its dependent where term.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * The value list of an IN: "(1, 2, 3)".
 */
public class ValueSequence extends Value
{
    /**
     * Not final, because clone must give the copy its own list.
     */
    private List<Value> values;

    public ValueSequence()
    {
        this.values = new ArrayList<>();
    }

    public ValueSequence(int capacity)
    {
        this.values = new ArrayList<>(capacity);
    }

    public ValueSequence addValue(Value value)
    {
        values.add(value);
        return this;
    }

    public List<Value> getValues()
    {
        return values;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        return null;
    }

    @Override
    public ValueSequence clone()
    {
        // super.clone copies alias and operator but shares the list, so a new list of cloned
        // values follows; otherwise adding to the copy would change the original.
        ValueSequence clone = (ValueSequence) super.clone();
        clone.values = new ArrayList<>(values.size());
        for (Value value : values)
        {
            clone.values.add(value.clone());
        }
        return clone;
    }

    @Override
    protected String valueText()
    {
        return "(" + OqlText.join(values, ", ") + ")";
    }
}
