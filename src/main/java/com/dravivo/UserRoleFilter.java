/*
 * A Scala predicate for HomePageRouter, boxed to Boolean for the generic interface. It is true
 * when the context's session has a user role whose name equals the home item's role name.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IContext;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class UserRoleFilter extends AbstractFunction1<RoleHomePage, Object> implements Serializable {
  public static final long serialVersionUID = 0L;
  private final IContext context;

  public final boolean hasUserRole(final RoleHomePage role) {
    return this.context.getSession().getUserRolesNames().contains(role.getUserRole());
  }

  @Override
  public final Object apply(final RoleHomePage role) {
    return BoxesRunTime.boxToBoolean(hasUserRole(role));
  }

  public UserRoleFilter(final IContext context) {
    this.context = context;
  }
}
