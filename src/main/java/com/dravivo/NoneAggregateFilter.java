/*
 * A Scala predicate that is true for grid columns whose aggregate type is NONE; the result is
 * boxed to Boolean for the generic interface. getAggregates uses it with filterNot to drop those
 * columns.
 */
package com.dravivo;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class NoneAggregateFilter extends AbstractFunction1<GridColumn, Object> implements Serializable {
  public static final long serialVersionUID = 0L;

  public final boolean isNoneAggregate(final GridColumn item) {
    return AggregateType.NONE.equals(item.getAggregateFunction());
  }

  @Override
  public final Object apply(final GridColumn item) {
    return BoxesRunTime.boxToBoolean(isNoneAggregate(item));
  }
}
