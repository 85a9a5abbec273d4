package com.dravivo.systemwideinterfaces.core;

import java.util.Map;

/** A piece of feedback for the client: what to do (its type), for whom, and its parameters. */
public interface IFeedback {
  enum Type {
    CLOSE, DOWNLOAD_FILE, LOGOUT, OPEN_FORM, REFRESH_CLASS, REFRESH_OBJECT, REFRESH_OBJECT_LIST, SHOW_LOGIN,
    SHOW_NAVIGATOR, TEXT_MESSAGE
  }

  enum TargetType {
    COMPONENT, SYSTEM
  }

  enum FormTarget {
    CONTENT, WINDOW, MODAL
  }

  enum MessageType {
    ERROR, INFO, WARNING
  }

  Type getType();

  TargetType getTargetType();

  Map<String, Object> getParams();

  IContext getContext();
}
