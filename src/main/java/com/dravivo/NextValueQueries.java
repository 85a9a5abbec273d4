/*
 * Builds a query that selects nextvalue of an AutoNumber attribute from its parent object's
 * location. For example, attribute Number on object Order gives nextvalue(Number) from Order. Any
 * other primitive type is rejected with a DravivoRuntimeException naming the object, the attribute
 * and the actual type, before any query is built. The instance is reached through MODULE$, which
 * the private constructor sets.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.ExtendedFunction;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import scala.Predef$;
import scala.StringContext;

public final class NextValueQueries
{
    public static NextValueQueries MODULE$;

    static {
        new NextValueQueries();
    }
    
    public SelectQuery buildNextValueQuery(IMetaPrimitive primitive)
    {
        // For parent Order, attribute Number and type String the message reads "The attribute
        // Order . Number is of type String , so the next value cannot be retrieved because it
        // isn't of type AutoNumber." Calling equals on the constant means a null type also ends up
        // in this branch.
        if (!IMetaPrimitive.PrimitiveType.AutoNumber.equals(primitive.getType()))
            throw new DravivoRuntimeException(new scala.collection.mutable.StringBuilder().append((Object)new StringContext(Predef$.MODULE$.wrapRefArray((Object[])new String[] { "The attribute ", " " })).s(Predef$.MODULE$.genericWrapArray(new Object[] { primitive.getParent().getName() }))).append((Object)new StringContext(Predef$.MODULE$.wrapRefArray((Object[])new String[] { ". ", " is of type ", " " })).s(Predef$.MODULE$.genericWrapArray(new Object[] { primitive.getName(), primitive.getType() }))).append((Object)", so the next value cannot be retrieved because it isn't of type AutoNumber.").toString());
        final SelectQuery ret = new SelectQuery();
        final ExtendedFunction fun = new ExtendedFunction("nextvalue");
        // Only the attribute's bare name is passed as the function's single argument; the object
        // name appears solely in the from clause.
        fun.addItem(new SelectorLocation(primitive.getName()));
        ret.setSelectColumns(new SelectColumns(new SelectColumn[] { fun }));
        final IMetaObject parent = primitive.getParent();
        final FromLocation loc = new FromLocation(parent.getName());
        ret.setFrom(new FromClause(new FromClauseElement[] { loc }));
        return ret;
    }
    
    private NextValueQueries() {
        NextValueQueries.MODULE$ = this;
    }
}
