/*
 * Checked, through DravivoException, and declared by ConnectionBus.initializeConnection.
 */
package com.dravivo.systemwideinterfaces.connectionbus;

/** The failure of a database request. */
public class ConnectionBusException extends com.dravivo.systemwideinterfaces.DravivoException {
  private static final long serialVersionUID = 1L;

  public ConnectionBusException(String message) {
    super(message);
  }

  /**
   * Keeps the lower-level failure as the cause, alongside the message.
   */
  public ConnectionBusException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConnectionBusException(Throwable cause) {
    super(cause);
  }
}
