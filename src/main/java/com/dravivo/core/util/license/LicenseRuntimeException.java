/*
 * Unchecked exception, through DravivoRuntimeException, for a failed licence check, so any method
 * may throw it without declaring it.
 */
package com.dravivo.core.util.license;

/** The licence check that did not pass. */
public class LicenseRuntimeException extends com.dravivo.systemwideinterfaces.DravivoRuntimeException {
  private static final long serialVersionUID = 1L;

  public LicenseRuntimeException(String message) {
    super(message);
  }

  public LicenseRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * The message becomes the cause's string form.
   */
  public LicenseRuntimeException(Throwable cause) {
    super(cause);
  }
}
