package com.dravivo.systemwideinterfaces.core.meta;

/** A value of an enumeration: its identifier, the key of its caption text and its image. */
public interface IMetaEnumValue {
  String getIdentifier();

  String getI18NCaptionKey();

  String getImage();
}
