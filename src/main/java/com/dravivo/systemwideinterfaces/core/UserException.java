package com.dravivo.systemwideinterfaces.core;

import com.dravivo.systemwideinterfaces.DravivoException;

/** A failure meant for the user: its message is shown as it is, its category says what kind it is. */
public class UserException extends DravivoException {
  private static final long serialVersionUID = 1L;

  public enum ExceptionCategory {
    Custom, DataValidation, Security
  }

  private final ExceptionCategory category;

  public UserException(ExceptionCategory category, String message) {
    super(message);
    this.category = category;
  }

  public UserException(ExceptionCategory category, String message, Throwable cause) {
    super(message, cause);
    this.category = category;
  }

  public ExceptionCategory getExceptionCategory() {
    return category;
  }
}
