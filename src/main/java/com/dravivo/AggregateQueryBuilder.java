/*
 * Builds a correlated aggregate sub query for one selector location. It writes an XPath aggregate
 * expression, parses it into a select query, renames the first from location and the last join,
 * and adds a where term tying the last join's id to the root object's id. The result then goes
 * through access rule translation. Every name is resolved through the shared QueryContext, whose
 * level is built into each generated alias.
 */
package com.dravivo;

import com.dravivo.connectionbus.QueryParser;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.JoinClause;
import com.dravivo.connectionbus.retrieve.query.oql.JoinClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SubQuery;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;
import com.dravivo.languages.expressions.AggregateFunction;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ResultType;

import org.apache.commons.lang3.StringUtils;

public class AggregateQueryBuilder {

  private QueryContext queryContext;

  public AggregateQueryBuilder(QueryContext queryContext) {
    this.queryContext = queryContext;
  }

  /**
   * Creates a sub query that applies the aggregate function to the given location and is correlated
   * with the root of the current query by id.
   */
  public SubQuery createSubQuery(SelectorLocation aggregateLocation, AggregateFunction function) {
    // Find the name of the type in aggregate location
    String typeName = StringUtils.substringAfterLast(StringUtils.substringBeforeLast(aggregateLocation.getName(), "/"), "/");
    // For a location named Order/Order_Line/Line/amount the type name above is Line, and at level
    // 1 the alias is resolved from the name o1Line. Any '$' in the resolved name becomes '.'.
    String joinAlias = queryContext.getNameResolver().resolve("o" + queryContext.getLevel() + typeName).replace('$', '.');
    String rootName = queryContext.getRootObject().getUniqueName();
    String xpath = buildAggregateXPath(aggregateLocation, rootName, function, joinAlias);
    QueryParser queryParser = queryContext.getQueryParser();
    // The last two arguments take the parser's own default values.
    SelectQuery selectQuery = queryParser.parseXPathQuery(queryContext.getContext(), xpath, queryParser.parseXPathQuery$default$3(), queryParser.parseXPathQuery$default$4());
    // The parsed from clause must start with a FromLocation, which gets the bare type name and the
    // join alias.
    renameFromLocation(selectQuery.getFrom(), typeName, joinAlias);
    String alias = queryContext.getNameResolver().resolve("orderbyclause" + queryContext.getLevel());
    // The join clause needs at least one element; its last join receives the alias that the where
    // clause compares against the root.
    aliasLastJoin(selectQuery.getJoin(), alias);
    WhereClause whereClause = buildEqualityWhere(rootName, alias);
    selectQuery.setWhere(whereClause);
    // Security stays enabled during this translation, and the translated query replaces the parsed
    // one.
    selectQuery = applyAccessRules(selectQuery);
    return new SubQuery(selectQuery);
  }

  private String buildAggregateXPath(SelectorLocation aggregateLocation, String rootName, AggregateFunction aggregateFunction, String joinAlias) {
    StringBuilder result = new StringBuilder();
    result.append(aggregateFunction.name().toLowerCase());
    result.append("(//");
    // With an odd location size the path is prefixed by the root object's name, giving e.g.
    // sum(//Root/... for SUM. With an even size the path follows // directly.
    boolean startsWithEntity = aggregateLocation.size() % 2 == 1;
    if (startsWithEntity) {
      result.append(rootName).append('/');
    }
    result.append(buildJoinedPath(aggregateLocation, joinAlias));
    result.append(')');
    return result.toString();
  }

  /**
   * Replaces the second-to-last element of the location's path by the given alias.
   */
  private String buildJoinedPath(SelectorLocation aggregateLocation, String joinAlias) {
    // Dropping the last two segments leaves the leading path. Order/Order_Line/Line/amount gives
    // Order/Order_Line here and amount as the state part, so the result is
    // Order/Order_Line/<joinAlias>/amount.
    String entityName = StringUtils.substringBeforeLast(StringUtils.substringBeforeLast(aggregateLocation.getName(), "/"), "/");
    String statePart = StringUtils.substringAfterLast(aggregateLocation.getName(), "/");
    return entityName + '/' + joinAlias + '/' + statePart;
  }

  private void renameFromLocation(FromClause from, String typeName, String joinAlias) {
    // Only the first from element is changed, and the cast fails if it is not a FromLocation.
    FromLocation fromLocation = (FromLocation) from.getElements().get(0);
    fromLocation.setAlias(joinAlias);
    fromLocation.setName(typeName);
  }

  /**
   * Sets an alias for the last join in the join clause.
   */
  private void aliasLastJoin(JoinClause join, String alias) {
    JoinClauseElement joinClauseElement = (JoinClauseElement) join.getElements().get(join.size() - 1);
    joinClauseElement.getFromLocation().setAlias(alias);
  }

  private WhereClause buildEqualityWhere(String rootName, String aliasOfTypeToGroupBy) {
    // The same resolved id name is used on both sides, giving alias.id = root.id, which ties each
    // sub query row to the outer root row.
    String idName = queryContext.getNameResolver().resolve("id");
    WhereTerm expression = new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL);
    expression.setLeftElementField(new SelectorLocation(aliasOfTypeToGroupBy + '.' + idName));
    expression.setRightElementField(new SelectorLocation(rootName + '.' + idName));
    WhereClause wc = new WhereClause();
    wc.addItem(expression);
    return wc;
  }

  /**
   * Translates the query with access rules applied and returns the translated query.
   */
  private SelectQuery applyAccessRules(SelectQuery query) {
    AssociationDepthSettings retrievalSchema = new AssociationDepthSettings();
    // The depth of -1 is handed to the translation as is; the caller's access right ids and access
    // options come from the same query context.
    retrievalSchema.setAssociationDepth(-1);
    QueryTranslationContext transcontext = new QueryTranslationContext(queryContext, query);
    transcontext.setRetrievalSchema(retrievalSchema);
    transcontext.setResultType(ResultType.RAW);
    transcontext.setQueryContext(queryContext);
    transcontext.setSecurityDisabled(false);
    transcontext.setAccessRightIds(queryContext.getAccessRightIds());
    transcontext.setAccessOptions(queryContext.getSettings().accessOptions);
    TranslatedQuery accessRulesResult = QueryFactory.translate(transcontext);
    query = accessRulesResult.getQuery();
    return query;
  }
}
