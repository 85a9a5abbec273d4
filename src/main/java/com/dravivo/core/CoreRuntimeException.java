/*
 * Unchecked counterpart of CoreException: it extends DravivoRuntimeException, so callers need not
 * declare or catch it.
 */
package com.dravivo.core;

/** The unchecked failure of a core operation. */
public class CoreRuntimeException extends com.dravivo.systemwideinterfaces.DravivoRuntimeException {
  private static final long serialVersionUID = 1L;

  public CoreRuntimeException(String message) {
    super(message);
  }

  public CoreRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * The message becomes the cause's string form.
   */
  public CoreRuntimeException(Throwable cause) {
    super(cause);
  }
}
