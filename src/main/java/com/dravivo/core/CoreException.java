/*
 * Checked exception, by way of DravivoException, that the ICore object, retrieval, action and file
 * methods declare they may throw.
 */
package com.dravivo.core;

/** The failure of a core operation. */
public class CoreException extends com.dravivo.systemwideinterfaces.DravivoException {
  private static final long serialVersionUID = 1L;

  public CoreException(String message) {
    super(message);
  }

  public CoreException(String message, Throwable cause) {
    super(message, cause);
  }

  public CoreException(Throwable cause) {
    super(cause);
  }
}
