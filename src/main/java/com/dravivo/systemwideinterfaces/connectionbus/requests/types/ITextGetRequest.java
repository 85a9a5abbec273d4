package com.dravivo.systemwideinterfaces.connectionbus.requests.types;

/** A retrieval by a query text. */
public interface ITextGetRequest extends IGetRequest {
  String getQuery();

  void setQuery(String query);
}
