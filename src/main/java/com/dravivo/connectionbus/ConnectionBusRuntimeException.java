/*
 * An unchecked exception for a failed database request; each constructor passes its message, its
 * cause or both unchanged to DravivoRuntimeException.
 */
package com.dravivo.connectionbus;

/** The unchecked failure of a database request. */
public class ConnectionBusRuntimeException extends com.dravivo.systemwideinterfaces.DravivoRuntimeException {
  private static final long serialVersionUID = 1L;

  public ConnectionBusRuntimeException(String message) {
    super(message);
  }

  public ConnectionBusRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConnectionBusRuntimeException(Throwable cause) {
    super(cause);
  }
}
