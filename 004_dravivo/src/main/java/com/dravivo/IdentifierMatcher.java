/*
 * Tests whether an identifier equals the identifier held by the ReferenceSetMatcher that created
 * it, as a Scala predicate for exists.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class IdentifierMatcher extends AbstractFunction1<IDravivoIdentifier, Object> implements Serializable {

    public static final long serialVersionUID = 0L;
    private final ReferenceSetMatcher outer;

    public final boolean matchesIdentifier(IDravivoIdentifier identifier) {
        return identifier.equals(this.outer.identifier);
    }

    public IdentifierMatcher(ReferenceSetMatcher outer) {
        // A null outer is rejected at construction, since matchesIdentifier reads it on every
        // call.
        if (outer == null) {
            throw new NullPointerException();
        } else {
            this.outer = outer;
        }
    }

    @Override
    public final Object apply(Object v1) {
        // The boolean is boxed because the generic Scala function signature returns Object.
        return BoxesRunTime.boxToBoolean(this.matchesIdentifier((IDravivoIdentifier) v1));
    }
}
