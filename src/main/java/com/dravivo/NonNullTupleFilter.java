/*
 * A Scala predicate passed to withFilter before IdBatchWriter. It keeps only non-null (GUID,
 * index) pairs and boxes the boolean for the generic Object result.
 */
package com.dravivo;

import java.util.UUID;

import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class NonNullTupleFilter extends AbstractFunction1<Tuple2<UUID, Object>, Object> implements Serializable {
    public final boolean isPresent(Tuple2<UUID, Object> idMapping) {
        return idMapping != null;
    }

    public final Object apply(Tuple2<UUID, Object> idMapping) {
        return BoxesRunTime.boxToBoolean(this.isPresent(idMapping));
    }
}
