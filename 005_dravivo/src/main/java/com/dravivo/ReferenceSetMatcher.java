/*
 * Scala predicate over reference sets that is true only when a set's name is in the given names
 * and its value, read in the given context, lists the given identifier. For a name hit, it wraps
 * the value as a Scala buffer and tests each element with an IdentifierMatcher, which reads this
 * class's public identifier field.
 */
package com.dravivo;

import com.dravivo.core.objectmanagement.member.DravivoObjectReferenceSet;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import scala.Serializable;
import scala.collection.JavaConverters$;
import scala.collection.immutable.Set;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class ReferenceSetMatcher
    extends AbstractFunction1<DravivoObjectReferenceSet, Object>
    implements Serializable {

    private static final long serialVersionUID = 0;

    public ReferenceSetMatcher(ResponseWriter $outer, IContext context, IDravivoIdentifier identifier, Set names) {
        this.context = context;
        this.identifier = identifier;
        this.names = names;
    }

    public final boolean hasMatchingReference(DravivoObjectReferenceSet refSet) {
        boolean result;
        // Sets whose name is not in names are never read from the context.
        boolean isBriefcaseMaintained = names.contains(refSet.getName());
        if (isBriefcaseMaintained) {
            java.util.List<IDravivoIdentifier> list = (java.util.List<IDravivoIdentifier>)refSet.getValue(context);
            // A null value counts as no match rather than an error.
            if (list == null) {
                result = false;
            } else {
                result = JavaConverters$.MODULE$.asScalaBufferConverter(list).asScala().exists(new IdentifierMatcher(ReferenceSetMatcher.this));
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final Object apply(DravivoObjectReferenceSet refSet) {
        return BoxesRunTime.boxToBoolean(hasMatchingReference(refSet));
    }

    private final IContext context;
    public final IDravivoIdentifier identifier;
    private final Set names;
}
