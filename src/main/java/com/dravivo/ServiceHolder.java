/*
 * Singleton that creates one ComponentService when the class loads and hands that same instance to
 * every getService caller.
 */
package com.dravivo;

public final class ServiceHolder {
  public static ServiceHolder MODULE$;

  private final ComponentService service;

  private ComponentService loadService() {
    return this.service;
  }

  public ComponentService getService() {
    return this.loadService();
  }

  private ServiceHolder() {
    MODULE$ = this;
    this.service = new ComponentService();
  }

  static {
    new ServiceHolder();
  }
}
