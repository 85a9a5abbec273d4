/*
 * A Scala function that reads the page name from a role home page. HomePageRouter maps the matched
 * home item through it.
 */
package com.dravivo;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

public final class PageNameSelector extends AbstractFunction1<RoleHomePage, String> implements Serializable {
  public static final long serialVersionUID = 0L;

  public final String selectPageName(final RoleHomePage role) {
    return role.getPage();
  }

  @Override
  public final String apply(final RoleHomePage role) {
    return (selectPageName(role));
  }
}
