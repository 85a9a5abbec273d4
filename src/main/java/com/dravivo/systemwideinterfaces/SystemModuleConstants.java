/*
 * Entity and association constants carry the module prefix, as in System.User, while attribute
 * constants are bare member names such as Name.
 */
package com.dravivo.systemwideinterfaces;

/** Names of the System module's entities, associations and attributes that the runtime reads. */
public final class SystemModuleConstants {
  /**
   * Private, so no instance can be made from outside the class.
   */
  private SystemModuleConstants() {
  }

  public static final String USER = "System.User";
  /**
   * Equals the value of USER_ROLE_NAME, so a string comparison alone can't tell the two apart.
   */
  public static final String USER_NAME = "Name";
  public static final String USER_PASSWORD = "Password";
  public static final String USER_ACTIVE = "Active";
  public static final String USER_BLOCKED = "Blocked";
  public static final String USER_ROLES = "System.UserRoles";
  public static final String USER_LANGUAGE = "System.User_Language";
  public static final String USER_ROLE = "System.UserRole";
  public static final String USER_ROLE_NAME = "Name";
  public static final String LANGUAGE_CODE = "Code";
  public static final String OWNER = "System.owner";
  public static final String CHANGED_BY = "System.changedBy";
}
