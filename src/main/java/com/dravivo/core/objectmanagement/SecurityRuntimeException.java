/*
 * Unchecked, through DravivoRuntimeException, so a refused access can leave any method without a
 * throws clause.
 */
package com.dravivo.core.objectmanagement;

/** The access that the security rules refuse. */
public class SecurityRuntimeException extends com.dravivo.systemwideinterfaces.DravivoRuntimeException {
  private static final long serialVersionUID = 1L;

  public SecurityRuntimeException(String message) {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause, alongside the message.
   */
  public SecurityRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public SecurityRuntimeException(Throwable cause) {
    super(cause);
  }
}
