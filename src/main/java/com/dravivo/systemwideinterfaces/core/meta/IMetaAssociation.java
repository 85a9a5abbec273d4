package com.dravivo.systemwideinterfaces.core.meta;

import java.util.UUID;

import com.dravivo.systemwideinterfaces.core.IContext;

/** An association between two entities: the parent refers to the child (one, or a set). */
public interface IMetaAssociation {
  enum AssociationType {
    REFERENCE, REFERENCESET
  }

  enum AssociationOwner {
    DEFAULT, BOTH
  }

  String getName();

  UUID getModelGUID();

  IMetaObject getParent();

  IMetaObject getChild();

  AssociationType getType();

  AssociationOwner getOwner();

  boolean hasMetaDataAccess(IContext context);
}
