package com.dravivo.systemwideinterfaces.connectionbus.requests;

import java.io.Serializable;

/** What to retrieve of the objects an association leads to. */
public interface IMetaAssociationSchema extends Serializable {
  String getMetaAssociationName();

  IRetrievalSchema getRetrievalSchema();
}
