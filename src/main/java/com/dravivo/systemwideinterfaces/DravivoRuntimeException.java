/*
 * Unchecked root that CoreRuntimeException, SecurityRuntimeException and LicenseRuntimeException
 * extend, so catching it covers all three.
 */
package com.dravivo.systemwideinterfaces;

/** The unchecked base of the runtime's exceptions. */
public class DravivoRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * The cause stays unset here, and initCause may set it once later.
   */
  public DravivoRuntimeException(String message) {
    super(message);
  }

  public DravivoRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public DravivoRuntimeException(Throwable cause) {
    super(cause);
  }
}
