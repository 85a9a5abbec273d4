package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IMetaAssociationSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import scala.collection.JavaConversions$;

public final class RetrievalSchemaUtil {
  private RetrievalSchemaUtil() { }
  public static RetrievalSchemaUtil MODULE$ = new RetrievalSchemaUtil();

  /**
   * Create a copy of the given schema and simplify it, so that no virtual attributes are retrieved.
   */
  public IRetrievalSchema copySchema(ICore core, final IRetrievalSchema schema) {
    // The caller's schema is only read; all changes go to the new copy.
    IRetrievalSchema result = core.createRetrievalSchema();
    result.copyFrom(schema);
        simplifySchema(core, result);
    return result;
  }

  /**
   * Avoid retrieving virtual attributes by clearing all attributes and just retrieving the ID.
   */
    public void simplifySchema(ICore core, IRetrievalSchema schema) {
    // Check whether any requested attribute is virtual
    boolean hasVirtualAttributes = hasVirtualPrimitives(core, schema);

    // One virtual attribute is enough to drop every attribute and all association depth at this
    // level, leaving only the ID.
    if (hasVirtualAttributes) { // There are virtual attributes, just retrieve the ID
      // Set the schema to a very simple one (just retrieving the ID).
      schema.setAssociationDepth(0);
      schema.clearMetaPrimitiveNames();
    }

    // Handle all nested retrieval schema's as well.
        java.util.List<IMetaAssociationSchema> nestedSchemas = (java.util.List<IMetaAssociationSchema>) (java.util.List<?>) schema.getMetaAssociationSchemas();
        // Nested schemas are simplified even when this level had none, since each level is checked
        // on its own.
        JavaConversions$.MODULE$.asScalaBuffer(nestedSchemas).foreach(new AssociationSchemaVisitor(core));
    }

    private boolean hasVirtualPrimitives(ICore core, IRetrievalSchema schema) {
        // Attribute names are looked up on the meta object named by the schema.
        final IMetaObject metaObject = core.getMetaObject(schema.getMetaObjectName());
        java.util.Collection<String> primitiveNames = schema.getMetaPrimitiveNames();

        scala.collection.Iterable<String> scalaPrimitiveNames = JavaConversions$.MODULE$.collectionAsScalaIterable(primitiveNames);
        return scalaPrimitiveNames.exists(new VirtualPrimitiveCheck(metaObject));
    }
}
