/*
 * Turns each identifier into a string value prefixed with ID_ and adds it to a shared value
 * sequence. As a one-argument function returning Unit, it fits a Scala collection's foreach.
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

public final class IdentifierValueAppender extends AbstractFunction1<IDravivoIdentifier, BoxedUnit> implements Serializable {
  private final ValueSequence sequence;

  public final void addIdValue(IDravivoIdentifier id) {
    // For example, an identifier whose long value is 42 is added as the string ID_42.
    sequence.addValue(new ValueString(new StringContext(Predef$.MODULE$.wrapRefArray(new String[] {"ID_", ""})).s(Predef$.MODULE$.genericWrapArray(new Object[] {BoxesRunTime.boxToLong(id
        .toLong())}))));
  }

  public final BoxedUnit apply(IDravivoIdentifier o) {
    addIdValue(o);
    return BoxedUnit.UNIT;
  }

  public IdentifierValueAppender(ValueSequence sequence) {
    this.sequence = sequence;
  }
}
