package com.dravivo.systemwideinterfaces.connectionbus.requests.types;

import java.util.Collection;
import java.util.List;

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

/** A retrieval of objects by their ids. */
public interface IIdentifierGetRequest extends IGetRequest {
  void addIdentifier(IDravivoIdentifier identifier);

  void addIdentifiers(Collection<IDravivoIdentifier> identifiers);

  List<IDravivoIdentifier> getIdentifiers();
}
