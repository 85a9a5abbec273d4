/*
 * Scala function that RetrievalSchemaUtil.simplifySchema applies to each nested association
 * schema, which makes simplification recurse through the whole schema tree. Each nested retrieval
 * schema is changed in place using the same core.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IMetaAssociationSchema;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

public final class AssociationSchemaVisitor
        extends AbstractFunction1<IMetaAssociationSchema, BoxedUnit>
        implements Serializable {
    private static final long serialVersionUID = 0;

    private final ICore core;

    public AssociationSchemaVisitor(ICore core) {
      this.core = core;
    }

    public final void applyToRetrievalSchema(IMetaAssociationSchema nestedAssocSchema) {
      if (nestedAssocSchema.getRetrievalSchema() != null) { // Skip associations without a retrieval schema
        RetrievalSchemaUtil.MODULE$.simplifySchema(core, nestedAssocSchema.getRetrievalSchema());
      }
    }

  @Override
  public BoxedUnit apply(IMetaAssociationSchema nestedAssocSchema) {
    applyToRetrievalSchema(nestedAssocSchema);
    // BoxedUnit.UNIT is the unit value the declared result type requires.
    return BoxedUnit.UNIT;
  }
}
