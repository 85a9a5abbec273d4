/*
 * Pairs a meta association name with the retrieval schema used for that association. There are no
 * setters, so both are fixed once the object is constructed.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.requests.IMetaAssociationSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;

/**
 * Links a meta association name to the retrieval schema used for it.
 */
@SuppressWarnings("serial")
public class MetaAssociationSchemaImpl implements IMetaAssociationSchema {
  private String metaAssociationName;
  private IRetrievalSchema retrievalSchema;

  public MetaAssociationSchemaImpl(String metaAssociationName, IRetrievalSchema schema) {
    this.metaAssociationName = metaAssociationName;
    this.retrievalSchema = schema;
  }

  @Override
  public String getMetaAssociationName() {
    return metaAssociationName;
  }

  @Override
  public IRetrievalSchema getRetrievalSchema() {
    return retrievalSchema;
  }

  @Override
  public String toString() {
    // Only the association name is returned, so the schema does not appear in log or debug output.
    return metaAssociationName;
  }

}
