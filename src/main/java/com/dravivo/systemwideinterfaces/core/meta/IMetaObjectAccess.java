package com.dravivo.systemwideinterfaces.core.meta;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * An access rule of an entity: the user roles it applies to, the members they may read and write,
 * whether they may create and delete, and the XPath constraint on the objects it covers.
 */
public interface IMetaObjectAccess {
  UUID getId();

  boolean isAllowCreate();

  boolean isAllowDelete();

  String getXpathConstraint();

  List<String> getAllowedUserRoles();

  Set<String> getReadAccessMembers();

  Set<String> getWriteAccessMembers();

  boolean providesReadAccess(String memberName);

  boolean providesWriteAccess(String memberName);

  Set<UUID> getIdsOfSameXPathConstraints();
}
