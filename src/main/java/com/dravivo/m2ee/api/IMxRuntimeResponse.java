package com.dravivo.m2ee.api;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/** The HTTP response of a request: status, headers and cookies, then the body. */
public interface IMxRuntimeResponse {
  void setStatus(int status);

  void setContentType(String contentType);

  void setCharacterEncoding(String encoding);

  void addHeader(String name, String value);

  void addCookie(String name, String value, boolean httpOnly);

  void addCookie(String name, String value, String path, String domain, int maxAge, boolean httpOnly);

  Writer getWriter() throws IOException;

  OutputStream getOutputStream() throws IOException;
}
