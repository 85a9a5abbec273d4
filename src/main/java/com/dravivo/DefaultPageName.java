/*
 * A no-argument Scala function that HomePageRouter passes to getOrElse as a lazy fallback; it
 * reads the page name of the profile's own home page.
 */
package com.dravivo;

import scala.Serializable;
import scala.runtime.AbstractFunction0;

public final class DefaultPageName extends AbstractFunction0<String> implements Serializable {
  public static final long serialVersionUID = 0L;
  private final ClientProfile navigation;

  public final String defaultPageName() {
    // This runs only when no home item matched the session's roles.
    return this.navigation.getHomePage().getPage();
  }

  public final String apply() {
    return (defaultPageName());
  }

  public DefaultPageName(final ClientProfile navigation) {
    this.navigation = navigation;
  }
}
