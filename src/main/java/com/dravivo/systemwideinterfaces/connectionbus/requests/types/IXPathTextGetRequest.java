package com.dravivo.systemwideinterfaces.connectionbus.requests.types;

/** A retrieval by an XPath query. */
public interface IXPathTextGetRequest extends ITextGetRequest {
}
