package com.dravivo.systemwideinterfaces.connectionbus.requests.types;

import com.dravivo.systemwideinterfaces.connectionbus.requests.IParameterMap;

/** A retrieval by an OQL query with named parameters. */
public interface IOQLTextGetRequest extends ITextGetRequest {
  IParameterMap createParameterMap();

  IParameterMap getParameters();

  void setParameters(IParameterMap parameters);
}
