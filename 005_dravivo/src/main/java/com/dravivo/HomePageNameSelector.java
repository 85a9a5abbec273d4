package com.dravivo;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

/**
 * Gives the microflow of the matched role entry. The router uses it only when that entry's page is
 * empty.
 */
public final class HomePageNameSelector extends AbstractFunction1<NavigationRoleBasedHomePage, String> implements Serializable {
  public static final long serialVersionUID = 0L;

  public final String selectHomePageName(final NavigationRoleBasedHomePage role) {
    return role.getMicroflow();
  }

  @Override
  public final Object apply(final Object role) {
    return (selectHomePageName((NavigationRoleBasedHomePage)role));
  }
}
