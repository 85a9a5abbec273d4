/*
 * A Scala predicate that is true when a meta object's model GUID already has a mapping. It reads
 * the shared ObjectRef at each call, so it sees the map as it is at that moment.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.util.UUID;

import scala.Serializable;
import scala.collection.immutable.Map;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;
import scala.runtime.ObjectRef;

public final class KnownIdFilter extends AbstractFunction1<IMetaObject, Object> implements Serializable {
    private final ObjectRef knownIds;

    public final boolean isKnown(IMetaObject modelObject) {
        return ((Map<UUID, Object>) this.knownIds.elem).contains(modelObject.getModelGUID());
    }

    public final Object apply(IMetaObject modelObject) {
        // The generic function returns Object, so the boolean is boxed.
        return BoxesRunTime.boxToBoolean(this.isKnown(modelObject));
    }

    public KnownIdFilter(ObjectRef knownIds) {
        super();
        this.knownIds = knownIds;
    }
}
