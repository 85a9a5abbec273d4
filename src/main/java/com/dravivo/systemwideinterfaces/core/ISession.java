package com.dravivo.systemwideinterfaces.core;

import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import com.dravivo.core.component.LocalComponent;

/** A user's session (or the system's): its user, roles, language, time zone and data. */
public interface ISession {
  UUID getId();

  IUser getUser();

  boolean isSystemSession();

  Set<String> getUserRolesNames();

  ILanguage getLanguage();

  TimeZone getTimeZone();

  void setTimeZone(int offsetMinutes);

  Map<String, Object> getData();

  void keepAlive();

  IContext createContext();

  void addToClientRoots(IDravivoIdentifier identifier);

  void removeFromClientRoots(IDravivoIdentifier identifier);

  void setUserAgent(String userAgent);

  LocalComponent getComponent();
}
