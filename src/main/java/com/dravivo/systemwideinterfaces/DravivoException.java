/*
 * Checked root that CoreException and ConnectionBusException extend, so a single catch of it
 * covers both.
 */
package com.dravivo.systemwideinterfaces;

/** The checked base of the runtime's exceptions. */
public class DravivoException extends Exception {
  private static final long serialVersionUID = 1L;

  public DravivoException(String message) {
    super(message);
  }

  public DravivoException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * The message becomes the cause's string form.
   */
  public DravivoException(Throwable cause) {
    super(cause);
  }
}
