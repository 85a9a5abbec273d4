package com.dravivo.systemwideinterfaces.connectionbus.requests;

/** Whether a retrieval returns plain rows or rows of entity objects. */
public enum ResultType {
  RAW, ENTITY
}
