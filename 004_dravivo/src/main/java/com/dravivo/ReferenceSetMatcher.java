/*
 * Decides whether a reference-set member both has one of the given names and refers to the given
 * identifier, as a Scala predicate returning a boxed boolean. For a name in the set it reads the
 * member's value in the stored context, wraps the Java list as a Scala buffer and runs exists with
 * an IdentifierMatcher bound to this instance.
 */
package com.dravivo;

import com.dravivo.core.objectmanagement.member.DravivoObjectReferenceSet;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import java.util.List;

import scala.Serializable;
import scala.collection.IterableLike;
import scala.collection.JavaConverters$;
import scala.collection.immutable.Set;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class ReferenceSetMatcher extends AbstractFunction1<DravivoObjectReferenceSet, Object> implements Serializable {

    public static final long serialVersionUID = 0L;
    private final IContext context;
    /**
     * Public so IdentifierMatcher can compare each listed identifier against it with equals.
     */
    public final IDravivoIdentifier identifier;
    private final Set names;

    public final boolean hasMatchingReference(DravivoObjectReferenceSet refSet) {
        // A name outside the set returns false without reading the member's value.
        if (this.names.contains(refSet.getName())) {
            List value = (List) refSet.getValue(this.context);
            // A null list counts as no match; exists stops at the first equal identifier.
            return value != null && ((IterableLike) JavaConverters$.MODULE$.asScalaBufferConverter(value).asScala()).exists(new IdentifierMatcher(this));
        }
        return false;
    }

    public ReferenceSetMatcher(JsonWriterContext jsonContext, IContext context, IDravivoIdentifier identifier, Set names) {
        this.context = context;
        this.identifier = identifier;
        this.names = names;
    }

    @Override
    public final Object apply(Object v1) {
        return BoxesRunTime.boxToBoolean(this.hasMatchingReference((DravivoObjectReferenceSet) v1));
    }
}
