package com.dravivo.m2ee.api;

/** The container that serves the runtime's requests. */
public interface IAppContainer {
  String getMimeType(String fileName);
}
