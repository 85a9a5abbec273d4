package com.dravivo.systemwideinterfaces.core;

import com.dravivo.core.objectmanagement.DataValidationInfo;
import com.dravivo.systemwideinterfaces.DravivoException;

/**
 * A failure meant for the user: its message is shown as it is, its category says what kind it is. A
 * data validation failure carries the validation messages of the object's members.
 */
public class UserException extends DravivoException {
  private static final long serialVersionUID = 1L;

  public enum ExceptionCategory {
    Custom, DataValidation, Security
  }

  private final ExceptionCategory category;
  private final DataValidationInfo dataValidationFeedback;

  public UserException(ExceptionCategory category, String message) {
    this(category, message, (Throwable) null);
  }

  public UserException(ExceptionCategory category, String message, Throwable cause) {
    super(message, cause);
    this.category = category;
    this.dataValidationFeedback = null;
  }

  public UserException(String message, DataValidationInfo dataValidationFeedback) {
    super(message);
    this.category = ExceptionCategory.DataValidation;
    this.dataValidationFeedback = dataValidationFeedback;
  }

  public ExceptionCategory getCategory() {
    return category;
  }

  public DataValidationInfo getDataValidationFeedback() {
    return dataValidationFeedback;
  }
}
