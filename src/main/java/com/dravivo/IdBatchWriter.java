/*
 * A Scala one-argument function that ObjectIdMapper runs over its zipped (model GUID, index)
 * pairs. Each call adds one row to the shared insert batch and records the pair in the map held by
 * the shared ObjectRef. The caller executes the batch and reads the ref afterwards.
 */
package com.dravivo;

import java.sql.PreparedStatement;
import java.util.UUID;

import scala.MatchError;
import scala.Predef;
import scala.Predef$;
import scala.Serializable;
import scala.Tuple2;
import scala.collection.immutable.Map;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;
import scala.runtime.BoxesRunTime;
import scala.runtime.ObjectRef;

public final class IdBatchWriter extends AbstractFunction1<Tuple2<UUID, Object>, BoxedUnit> implements Serializable {
    private final PreparedStatement insertStatement;
    private final ObjectRef newIds;

    public final void writeIdBatch(Tuple2<UUID, Object> idMapping) {
        try {
            if (idMapping != null) {
                UUID modelGuid = idMapping._1();
                int index = BoxesRunTime.unboxToInt(idMapping._2());
                // The index goes into parameter 1 and the GUID text into parameter 2, matching the
                // order of the insert terms, which put the index before the GUID.
                this.insertStatement.setShort(1, (short) index);
                this.insertStatement.setString(2, modelGuid.toString());
                this.insertStatement.addBatch();
                // The map is immutable, so each call stores a new map with this entry added. A
                // repeated GUID keeps only its last index.
                this.newIds.elem = ((Map<Object, Object>) this.newIds.elem).$plus(Predef.ArrowAssoc$.MODULE$
                        .$minus$greater$extension(Predef$.MODULE$.ArrowAssoc(modelGuid), BoxesRunTime.boxToShort((short) index)));

                return;
            } else {
                // A null pair raises MatchError. The catch below rethrows it, like any
                // SQLException, without wrapping.
                throw new MatchError(idMapping);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final BoxedUnit apply(Tuple2<UUID, Object> idMapping) {
        this.writeIdBatch(idMapping);
        return BoxedUnit.UNIT;
    }

    public IdBatchWriter(PreparedStatement insertStatement, ObjectRef newIds) {
        super();
        this.insertStatement = insertStatement;
        this.newIds = newIds;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
