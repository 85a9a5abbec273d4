/*
 * A Scala function that turns one grid column into a pair: the column's client attribute path, and
 * the aggregate function that matches its aggregate type. JsonHelper.getAggregates maps the
 * remaining columns through it.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.requests.AggregateFunction;
import com.dravivo.util.paths.AttributePath;

import scala.Predef;
import scala.Predef$;
import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;

public final class AggregateMapper extends AbstractFunction1<GridColumn, Tuple2<String, AggregateFunction>> implements Serializable {
  public static final long serialVersionUID = 0L;

  public final Tuple2<String, AggregateFunction> toAggregatePair(final GridColumn item) {
    // The key comes from getClientPath(false). toAggregateFunction throws WebUIException for a
    // type it does not map, such as NONE, so callers filter those columns out first.
    return Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc(new AttributePath(item.getAttributePath()).getClientPath(false)), JsonHelper.MODULE$.toAggregateFunction(item.getAggregateFunction()));
  }

  @Override
  public final Tuple2<String, AggregateFunction> apply(final GridColumn item) {
    return (toAggregatePair(item));
  }
}
