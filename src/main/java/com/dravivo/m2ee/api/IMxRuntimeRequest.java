package com.dravivo.m2ee.api;

import java.io.IOException;
import java.io.InputStream;

/** An HTTP request to the runtime: headers, query and form parameters, body and an uploaded file. */
public interface IMxRuntimeRequest {
  String getHeader(String name);

  String getParameter(String name);

  InputStream getInputStream() throws IOException;

  String getRemoteAddr();

  boolean isFileUpload();

  String getFileItemName();

  InputStream getFileItemStream() throws IOException;

  IAppContainer getContext();
}
