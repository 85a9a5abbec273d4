/*
 * Builds a select-all query whose WHERE term compares the ID field with a sequence of values made
 * from the given identifiers, and leaves the FROM target as a ? placeholder. Each identifier
 * becomes a value through IdentifierValueAppender, applied with the list's foreach. The finished
 * query is logged at trace level before it is returned.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.ValueSequence;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import scala.collection.immutable.List;

/**
 * Builds "SELECT * FROM ? WHERE ID in (...)" query for specified ids.
 */
public final class IdentifierQueryBuilder {
  public static IdentifierQueryBuilder MODULE$ = new IdentifierQueryBuilder();

  public SelectQuery buildIdQuery(ILogNode node, List<IDravivoIdentifier> identifiers) {
    SelectQuery query = new SelectQuery();

    SelectorLocation allLocation = new SelectorLocation("*");
    query.setSelectColumns(new SelectColumns(new SelectColumn[] {allLocation}));

    FromLocation fromClauseElement = new FromLocation("?");
    query.setFrom(new FromClause(new FromClauseElement[] {fromClauseElement}));

    WhereClause where = new WhereClause();
    // A single identifier gives ID = value, and any other count gives ID IN (...), so an empty
    // list also uses IN, with no values.
    WhereTerm.WhereTermOperatorType operator = identifiers.size() == 1 ? WhereTerm.WhereTermOperatorType.EQUAL : WhereTerm.WhereTermOperatorType.IN;
    WhereTerm term = new WhereTerm(operator);
    term.setLeftElementField(new SelectorLocation("ID"));
    ValueSequence values = new ValueSequence(identifiers.size());
    identifiers.foreach(new IdentifierValueAppender(values));
    term.setRightElementField(values);
    where.addItem(term);

    query.setWhere(where);

    // The trace message renders the whole identifier list and the query, so it is built only when
    // trace is enabled.
    if (node.isTraceEnabled()) {
      node.trace(new StringBuilder().append("Parsed ids '").append(identifiers).append("' to '").append(query).append("'").toString());
    }

    return query;
  }

  private IdentifierQueryBuilder() {
    // Only instance
  }
}
