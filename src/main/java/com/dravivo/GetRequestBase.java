/*
 * Holds the common settings of a get request as plain fields behind the IGetRequest accessors:
 * retrieval schema, result type, count flag, security switches, access right mask and query
 * timeout. The access rights are one int bit mask, built up by setAccessRightsToRetrieve and
 * tested by the mustRetrieve checks. copyRequest moves these settings from one request to another,
 * except the doNotRestrictResultsBySecurity flag.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ResultType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;

public abstract class GetRequestBase implements IGetRequest {

  private IRetrievalSchema retrievalSchema;
  private ResultType resultType;
  private boolean retrieveCount;

  private boolean securityDisabled;

  /**
   * Bit mask of access right flags; it stays 0 until some are set.
   */
  private int accessRightsToRetrieve;

  private boolean doNotRestrictResultsBySecurity;
  
  private boolean retrieveOnlyRights;

  /**
   * QueryMapper applies a timeout only when this is non-zero.
   */
  private int queryTimeout;

  @Override
  public IRetrievalSchema getRetrievalSchema() {
    return retrievalSchema;
  }

  @Override
  public void setRetrievalSchema(IRetrievalSchema retrievalSchema) {
    this.retrievalSchema = retrievalSchema;
  }

  @Override
  public ResultType getResultType() {
    return resultType;
  }

  @Override
  public void setResultType(ResultType resultType) {
    this.resultType = resultType;
  }

  @Override
  public void setRetrieveCount(boolean retrieveCount) {
    this.retrieveCount = retrieveCount;
  }

  @Override
  public boolean shouldRetrieveCount() {
    return retrieveCount;
  }

  @Override
  public boolean isSecurityDisabled() {
    return securityDisabled;
  }

  @Override
  public void setSecurityDisabled(boolean securityDisabled) {
    this.securityDisabled = securityDisabled;
  }

  @Override
  public boolean mustRetrieveAccessRight(int accessRight) {
    // True only when every bit of accessRight is set in the mask. With mask 5 and right 4, 5 & 4 =
    // 4 gives true, while right 2 gives 0 and false.
    return (accessRightsToRetrieve & accessRight) == accessRight;
  }

  /**
   * A mask of 0, where nothing was requested, also counts as all rights.
   */
  @Override
  public boolean mustRetrieveAllAccessRights() {
    // 15: all four access right flags together
    return accessRightsToRetrieve == 0 || accessRightsToRetrieve == 15;
  }

  @Override
  public void setAccessRightsToRetrieve(int... accessRights) {
    // Each value is added to the current mask, so repeated calls accumulate; a null array leaves
    // the mask unchanged.
    if (accessRights != null) {
      for (int accessRight : accessRights) {
        accessRightsToRetrieve += accessRight;
      }
    }
  }

  @Override
  public int getAccessRightsToRetrieve() {
    return accessRightsToRetrieve;
  }

  /**
   * Copies the request properties of src to dst.
   */
  public static void copyRequest(IGetRequest src, IGetRequest dst) {
    // dst's access right mask should be empty beforehand, because its setter adds src's mask to
    // whatever dst already holds.
    dst.setRetrievalSchema(src.getRetrievalSchema());
    dst.setResultType(src.getResultType());
    dst.setRetrieveCount(src.shouldRetrieveCount());
    dst.setSecurityDisabled(src.isSecurityDisabled());
    dst.setAccessRightsToRetrieve(src.getAccessRightsToRetrieve());
    dst.setRetrieveOnlyRights(src.mustRetrieveOnlyRights());
    dst.setQueryTimeout(src.getQueryTimeout());
  }

  public RetrieveRequest toRetrieveRequest(IContext context) throws ConnectionBusException {
    // Subclasses that can be converted override this; GetRequestHandler calls it on every request
    // it retrieves.
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean doNotRestrictResultsBySecurity() {
    return doNotRestrictResultsBySecurity;
  }

  public void setDoNotRestrictResultsBySecurity(boolean doNotRestrictResultsBySecurity) {
    this.doNotRestrictResultsBySecurity = doNotRestrictResultsBySecurity;
  }

  @Override
  public final boolean mustRetrieveOnlyRights() {
    return retrieveOnlyRights;
  }

  @Override
  public final void setRetrieveOnlyRights(boolean retrieveOnlyRights) {
    this.retrieveOnlyRights = retrieveOnlyRights;
  }

  @Override
  public int getQueryTimeout() {
    return this.queryTimeout;
  }

  @Override
  public void setQueryTimeout(int queryTimeout) {
    this.queryTimeout = queryTimeout;
  }
}
