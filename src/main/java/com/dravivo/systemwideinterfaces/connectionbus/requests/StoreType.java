package com.dravivo.systemwideinterfaces.connectionbus.requests;

/** What a store request does to its objects; READ marks tables that were retrieved. */
public enum StoreType {
  CREATE, UPDATE, DELETE, READ
}
