package com.dravivo.systemwideinterfaces.core;

/** A language of the project, by its code such as en_US. */
public interface ILanguage {
  String getCode();

  boolean isRightToLeft();
}
