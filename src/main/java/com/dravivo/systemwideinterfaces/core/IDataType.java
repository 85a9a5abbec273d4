package com.dravivo.systemwideinterfaces.core;

import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration;

/** The type of a microflow or data set value: a primitive, an enumeration, an object or a list of objects. */
public interface IDataType {
  boolean isDravivoObject();

  boolean isList();

  IMetaEnumeration getEnumeration();
}
