package com.dravivo.systemwideinterfaces.core.meta;

import java.util.Map;

/** An enumeration: its values by identifier, in model order. */
public interface IMetaEnumeration {
  String getName();

  Map<String, IMetaEnumValue> getEnumValues();
}
