package com.dravivo.systemwideinterfaces.core;

/** The id of an object: its entity and a number unique across entities. Equal ids are equal. */
public interface IDravivoIdentifier {
  long toLong();

  String getObjectType();

  IDravivoObject getObject();
}
