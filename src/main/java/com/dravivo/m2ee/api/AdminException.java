package com.dravivo.m2ee.api;

import org.json.JSONObject;

/**
 * A failed runtime administration request. It carries the action it came from, a result code for the
 * admin client (0 when none is given) and, where the action has it, feedback as JSON.
 */
public class AdminException extends Exception {
  private static final long serialVersionUID = 1L;

  private final String action;
  private final int result;
  private final JSONObject feedback;

  public AdminException(String message) {
    this(message, null, 0, null, null);
  }

  public AdminException(String message, Throwable cause) {
    this(message, null, 0, null, cause);
  }

  public AdminException(String message, String action, int result, Throwable cause) {
    this(message, action, result, null, cause);
  }

  public AdminException(String message, int result, JSONObject feedback) {
    this(message, null, result, feedback, null);
  }

  private AdminException(String message, String action, int result, JSONObject feedback, Throwable cause) {
    super(message, cause);
    this.action = action;
    this.result = result;
    this.feedback = feedback;
  }

  public String getAction() {
    return action;
  }

  public int getResult() {
    return result;
  }

  public JSONObject getFeedback() {
    return feedback;
  }
}
