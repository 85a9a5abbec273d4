/*
 * Function object for Scala foreach that adds each identifier to a ValueSequence as a string
 * value. The value is "ID_" followed by the identifier's toLong number, so 42 becomes "ID_42".
 * apply delegates to addId and returns the unit value, because only the side effect matters.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.ValueSequence;
import com.dravivo.connectionbus.retrieve.query.oql.ValueString;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import scala.Predef$;
import scala.Serializable;
import scala.StringContext;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;
import scala.runtime.BoxesRunTime;

public final class IdValueAppender extends AbstractFunction1<IDravivoIdentifier, BoxedUnit> implements Serializable
{
    public static final long SERIAL_VERSION = 0L;
    /**
     * Shared with the caller, which reads the filled sequence after foreach finishes.
     */
    private final ValueSequence sequence;
    
    public final void addId(final IDravivoIdentifier id) {
        this.sequence.addValue(new ValueString(new StringContext(Predef$.MODULE$.wrapRefArray((Object[])new String[] { "ID_", "" })).s(Predef$.MODULE$.genericWrapArray(new Object[] { BoxesRunTime.boxToLong(id.toLong()) }))));
    }

    @Override
    public final BoxedUnit apply(final IDravivoIdentifier id) {
        addId(id);
        return BoxedUnit.UNIT;
    }
    
    public IdValueAppender(final ValueSequence sequence) {
        super();
        this.sequence = sequence;
    }
}
