package com.dravivo.webui.reporting.internal;

/** A report definition of the model that cannot be used (no data set, empty query, unknown function). */
public class ReportingRuntimeException extends com.dravivo.systemwideinterfaces.DravivoRuntimeException {
  private static final long serialVersionUID = 1L;

  public ReportingRuntimeException(String message) {
    super(message);
  }
}
