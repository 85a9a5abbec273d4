package com.dravivo.systemwideinterfaces.core.meta;

import java.util.Collection;
import java.util.UUID;

import com.dravivo.systemwideinterfaces.core.IContext;

/** An attribute of an entity as the runtime sees it. */
public interface IMetaPrimitive {
  enum PrimitiveType {
    AutoNumber, Binary, Boolean, Currency, DateTime, Enum, Float, HashString, Integer, Long, String
  }

  String getName();

  IMetaObject getParent();

  PrimitiveType getType();

  UUID getModelGUID();

  int getLength();

  String getDefaultValue();

  boolean isVirtual();

  boolean isDecimal();

  boolean isNumeric();

  boolean shouldLocalizeDate();

  IMetaEnumeration getEnumeration();

  Collection<? extends IMetaEnumValue> getEnumValues();

  boolean hasMetaDataAccess(IContext context);
}
