/*
 * Scala function run once for each object id string of list feedback: it turns the id into an
 * identifier with the owning FeedbackFilter's core and adds it to that filter's shared identifier
 * set.
 */
package com.dravivo;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

    public final class IdentifierAdder extends AbstractFunction1<String, Object> implements Serializable {

        public static final long SERIAL_VERSION = 0L;

        private final FeedbackFilter this$0;

        /**
         * The result comes from the Scala mutable set's add, true when the identifier was new and
         * false for a duplicate.
         */
        public final boolean addIdentifier(String v1) {
            return this$0.identifiers.add(this$0.core.createDravivoIdentifier(v1));
        }

        @Override
        public final Object apply(String v1) {
            return Boolean.valueOf(this.addIdentifier(v1));
        }

        public IdentifierAdder(FeedbackFilter filter) {
            // The owning filter is required, because every call reads its core and identifier set.
            if (filter == null) {
                throw new NullPointerException();
            }
            this.this$0 = filter;
        }
    }
