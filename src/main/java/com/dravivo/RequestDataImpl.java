/*
 * Plain holder for a fetch size and a count, each an int that starts at 0 and changes only through
 * its setter.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IRequestData;

public class RequestDataImpl implements IRequestData {
  private int fetchSize;
  private int count;
  
  public int getFetchSize() {
    return fetchSize;
  }
  
  public void setFetchSize(int fetchSize) {
    this.fetchSize = fetchSize;
  }
  
  public int getCount() {
    return count;
  }
  
  public void setCount(int count) {
    this.count = count;
  }

}
