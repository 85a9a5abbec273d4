package com.dravivo.systemwideinterfaces.core;

/** The user of a session: a System.User object, or an anonymous (guest) user. */
public interface IUser {
  String getName();

  boolean isAnonymous();

  IDravivoObject getDravivoObject();

  ILanguage getLanguage();
}
