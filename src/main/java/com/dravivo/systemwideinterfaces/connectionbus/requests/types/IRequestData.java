package com.dravivo.systemwideinterfaces.connectionbus.requests.types;

/** The queries one call to the data store runs. */
public interface IRequestData {
}
