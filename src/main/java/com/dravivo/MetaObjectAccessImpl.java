package com.dravivo;

import com.dravivo.systemwideinterfaces.core.meta.IMetaObjectAccess;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The access rights of a MetaObject under one access rule.
 */
@SuppressWarnings("ucd")
public class MetaObjectAccessImpl implements IMetaObjectAccess {
  /**
   * The id and idsOfSameXPathConstraints are left out of equals and hashCode. Two rules with the
   * same rights, roles and constraint therefore compare equal whatever their ids.
   */
  private UUID id;
  private boolean allowCreate = false;
  private boolean allowDelete = false;
  private String xpathConstraint;
  private List<String> allowedUserRoles;
  private Set<UUID> idsOfSameXPathConstraints;

  /**
   * The member sets start empty and only grow through the add methods.
   */
  private Set<String> readAccessMembers = new HashSet<String>();
  private Set<String> writeAccessMembers = new HashSet<String>();

  /**
   * Constructs a new MetaObjectAccessImpl instance. This instance is used to gather access rights of a MetaObject with one access rule.
   *
   * @param id - The UUID of the access rule.
   * @param allowCreate - Specifies that creating a new object of the concerning MetaObject is allowed.
   * @param allowDelete - Specifies that deleting an object of the concerning MetaObject is allowed.
   * @param xpathConstraint - The XPath constraint of the access rule.
   * @param allowedUserRoles - The user roles for which the access rule is valid.
   */
  public MetaObjectAccessImpl(UUID id, boolean allowCreate, boolean allowDelete, String xpathConstraint, List<String> allowedUserRoles) {
    this.id = id;
    this.allowCreate = allowCreate;
    this.allowDelete = allowDelete;
    this.xpathConstraint = xpathConstraint;
    this.allowedUserRoles = allowedUserRoles;
    // Starts empty. setIdsOfSameXPathConstraints replaces the set as a whole.
    idsOfSameXPathConstraints = new HashSet<UUID>();
  }

  @Override
  public final UUID getId() {
    return id;
  }

  @Override
  public final boolean isAllowCreate() {
    return allowCreate;
  }

  @Override
  public final boolean isAllowDelete() {
    return allowDelete;
  }

  @Override
  public final String getXpathConstraint() {
    return xpathConstraint;
  }

  @Override
  public final List<String> getAllowedUserRoles() {
    return allowedUserRoles;
  }

  public final void addReadAccessMember(String memberName) {
    readAccessMembers.add(memberName);
  }

  public final void addWriteAccessMember(String memberName) {
    writeAccessMembers.add(memberName);
  }

  @Override
  public final Set<String> getReadAccessMembers() {
    // The returned set is the field itself. Changing it changes this object and its hash code.
    return readAccessMembers;
  }

  @Override
  public final Set<String> getWriteAccessMembers() {
    return writeAccessMembers;
  }

  @Override
  public final boolean providesReadAccess(String memberName) {
    return readAccessMembers.contains(memberName);
  }

  @Override
  public final boolean providesWriteAccess(String memberName) {
    return writeAccessMembers.contains(memberName);
  }

  @Override
  public Set<UUID> getIdsOfSameXPathConstraints() {
    return idsOfSameXPathConstraints;
  }

  /**
   * @param idOfSameXPathConstraints
   */
  public void addIdOfSameXPathConstraint(UUID idOfSameXPathConstraints) {
    idsOfSameXPathConstraints.add(idOfSameXPathConstraints);
  }

  /**
   * @param idsOfSameXPathConstraints
   */
  public void setIdsOfSameXPathConstraints(Set<UUID> idsOfSameXPathConstraints) {
    // The given set is stored as is. A null set makes later calls to addIdOfSameXPathConstraint
    // fail.
    this.idsOfSameXPathConstraints = idsOfSameXPathConstraints;
  }

  /**
   * 1231 and 1237 are the values Boolean.hashCode gives for true and false. The member sets are
   * part of the hash, so adding members after the object is put in a hash-based collection makes
   * it unfindable there.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (allowCreate ? 1231 : 1237);
    result = prime * result + (allowDelete ? 1231 : 1237);
    result = prime * result + ((allowedUserRoles == null) ? 0 : allowedUserRoles.hashCode());
    result = prime * result + ((readAccessMembers == null) ? 0 : readAccessMembers.hashCode());
    result = prime * result + ((writeAccessMembers == null) ? 0 : writeAccessMembers.hashCode());
    result = prime * result + ((xpathConstraint == null) ? 0 : xpathConstraint.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Comparing classes means an instance never equals an instance of a subclass.
    if (getClass() != obj.getClass())
      return false;
    MetaObjectAccessImpl other = (MetaObjectAccessImpl) obj;
    if (allowCreate != other.allowCreate)
      return false;
    if (allowDelete != other.allowDelete)
      return false;
    // The user role lists are compared as lists, so their order matters.
    if (allowedUserRoles == null) {
      if (other.allowedUserRoles != null)
        return false;
    } else if (!allowedUserRoles.equals(other.allowedUserRoles))
      return false;
    if (readAccessMembers == null) {
      if (other.readAccessMembers != null)
        return false;
    } else if (!readAccessMembers.equals(other.readAccessMembers))
      return false;
    if (writeAccessMembers == null) {
      if (other.writeAccessMembers != null)
        return false;
    } else if (!writeAccessMembers.equals(other.writeAccessMembers))
      return false;
    if (xpathConstraint == null) {
      if (other.xpathConstraint != null)
        return false;
    } else if (!xpathConstraint.equals(other.xpathConstraint))
      return false;
    return true;
  }
}
