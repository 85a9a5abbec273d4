package com.dravivo.systemwideinterfaces.core;

import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

/** A login that failed: unknown user, wrong password or a user who may not log in. */
public class AuthenticationRuntimeException extends DravivoRuntimeException {
  private static final long serialVersionUID = 1L;

  public AuthenticationRuntimeException(String message) {
    super(message);
  }
}
