package com.dravivo.systemwideinterfaces.connectionbus.requests.types;

import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ResultType;

/**
 * A retrieval: its schema and result type, whether to count all rows, whether security applies and
 * restricts the rows, which access rights to return (bits: 1 create, 2 update, 8 delete) and the
 * query timeout in seconds.
 */
public interface IGetRequest {
  IRetrievalSchema getRetrievalSchema();

  void setRetrievalSchema(IRetrievalSchema schema);

  ResultType getResultType();

  void setResultType(ResultType resultType);

  boolean shouldRetrieveCount();

  void setRetrieveCount(boolean retrieveCount);

  boolean isSecurityDisabled();

  void setSecurityDisabled(boolean securityDisabled);

  boolean mustRetrieveAccessRight(int accessRight);

  boolean mustRetrieveAllAccessRights();

  void setAccessRightsToRetrieve(int... accessRights);

  int getAccessRightsToRetrieve();

  boolean doNotRestrictResultsBySecurity();

  void setDoNotRestrictResultsBySecurity(boolean doNotRestrictResultsBySecurity);

  boolean mustRetrieveOnlyRights();

  void setRetrieveOnlyRights(boolean retrieveOnlyRights);

  int getQueryTimeout();

  void setQueryTimeout(int seconds);

  String toTraceString();
}
