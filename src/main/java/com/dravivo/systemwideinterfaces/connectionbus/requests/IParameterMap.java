package com.dravivo.systemwideinterfaces.connectionbus.requests;

import java.util.List;

/** Values of the named parameters of a query: a single value, a range or a collection. */
public interface IParameterMap {
  void put(String name, Object value);

  void putRange(String name, Object from, Object to);

  void putCollection(String name, List<Object> values);
}
