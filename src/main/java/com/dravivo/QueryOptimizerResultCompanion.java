/*
 * Scala-style companion for QueryOptimizerResult. It is a four-argument function that builds a
 * result from the alias map, select columns, joins and where clause, and toTuple unpacks a result
 * back into those four parts. The static initializer runs the private constructor, which stores
 * the only instance in MODULE$, so callers reach it through MODULE$ rather than constructing it.
 */
package com.dravivo;

import com.google.common.collect.Multimap;
import com.dravivo.connectionbus.retrieve.query.oql.JoinClause;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;

import scala.None$;
import scala.Serializable;
import scala.Some;
import scala.Tuple4;
import scala.runtime.AbstractFunction4;

public final class QueryOptimizerResultCompanion extends AbstractFunction4<Multimap<String, SelectorLocation>, SelectColumns, JoinClause, WhereClause, QueryOptimizerResult> implements Serializable {
    public static QueryOptimizerResultCompanion MODULE$;

    static {
        new QueryOptimizerResultCompanion();
    }
    @Override
    public final String toString() {
        return "QueryOptimizerResult";
    }
    public QueryOptimizerResult create(Multimap<String, SelectorLocation> selectorsByAlias, SelectColumns columns, JoinClause joins, WhereClause whereClause) {
        return new QueryOptimizerResult(selectorsByAlias, columns, joins, whereClause);
    }
    public scala.Option<scala.Tuple4<Multimap<String, SelectorLocation>, SelectColumns, JoinClause, WhereClause>> toTuple(QueryOptimizerResult x$0) {
        // A null result yields None. Otherwise Some holds a Tuple4 of the result's four getters,
        // in the same order that create takes them.
        return (x$0 == null) ? ((scala.Option<scala.Tuple4<Multimap<String, SelectorLocation>, SelectColumns, JoinClause, WhereClause>>)(Object) None$.MODULE$) : new Some<scala.Tuple4<Multimap<String, SelectorLocation>, SelectColumns, JoinClause, WhereClause>>(new Tuple4<Multimap<String, SelectorLocation>, SelectColumns, JoinClause, WhereClause>(x$0.getSelectorsByAlias(), x$0.getColumns(), x$0.getJoins(), x$0.getWhereClause()));
    }
    private Object resolveInstance() {
        return QueryOptimizerResultCompanion.MODULE$;
    }
    @Override
    public QueryOptimizerResult apply(Multimap<String, SelectorLocation> selectorsByAlias, SelectColumns columns, JoinClause joins, WhereClause whereClause) {
        // apply only forwards to create, so MODULE$ can be passed wherever a Scala Function4 is
        // expected and builds results the same way.
        return create(selectorsByAlias, columns, joins, whereClause);
    }
    private QueryOptimizerResultCompanion() {
        QueryOptimizerResultCompanion.MODULE$ = this;
    }
}
