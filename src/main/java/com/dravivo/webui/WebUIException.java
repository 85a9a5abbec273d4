package com.dravivo.webui;

/** The failure of a web client request. */
public class WebUIException extends com.dravivo.systemwideinterfaces.DravivoRuntimeException {
  private static final long serialVersionUID = 1L;

  public WebUIException(String message) {
    super(message);
  }

  public WebUIException(String message, Throwable cause) {
    super(message, cause);
  }

  public WebUIException(Throwable cause) {
    super(cause);
  }
}
