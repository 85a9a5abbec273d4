/*
 * A Scala function that adds one sort expression to a retrieval schema for each (attribute,
 * direction) map entry. JsonHelper.addSortExpressions applies it to the parsed sortings in order.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression;

import java.util.Map;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

public final class SortExpressionMapper extends AbstractFunction1<Map.Entry<String, String>, ISortExpression> implements Serializable {
  public static final long serialVersionUID = 0L;
  private final IRetrievalSchema schema;

  public final ISortExpression toSortExpression(final Map.Entry<String, String> entry) {
    // Only "asc", in any letter case, sorts ascending. Every other value, including "desc", an
    // empty string or a misspelling, sorts descending.
    return this.schema.addSortExpression(entry.getKey(), (entry.getValue().equalsIgnoreCase("asc") ? ISortExpression.SortDirection.ASC : ISortExpression.SortDirection.DESC));
  }

  @Override
  public final ISortExpression apply(final Map.Entry<String, String> entry) {
    return (toSortExpression(entry));
  }

  public SortExpressionMapper(final IRetrievalSchema schema) {
    this.schema = schema;
  }
}
