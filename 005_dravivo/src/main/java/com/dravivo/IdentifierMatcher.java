/*
 * Scala predicate that ReferenceSetMatcher hands to exists: it is true when a listed identifier
 * equals the identifier held by the enclosing matcher, and apply boxes the result because the
 * function's declared result type is Object.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class IdentifierMatcher
    extends AbstractFunction1<IDravivoIdentifier, Object>
    implements Serializable {

    private static final long serialVersionUID = 0;
    public IdentifierMatcher(ReferenceSetMatcher $outer) {
        if ($outer == null) {
            throw new NullPointerException();
        }
        matcher = $outer;
    }

    public final boolean matches(IDravivoIdentifier id) {
        // The listed id's own equals decides the match, against the matcher's public identifier
        // field.
        return id.equals(matcher.identifier);
    }

    @Override
    public final Object apply(IDravivoIdentifier id) {
        return BoxesRunTime.boxToBoolean(matches(id));
    }

    private final ReferenceSetMatcher matcher;
}
