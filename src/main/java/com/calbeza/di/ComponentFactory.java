/*
 * Provides the AppSession returned by GeolocationModule.INSTANCE.getGeolocationService(), reached
 * through a single shared factory; newComponent(), provide() and get() all go through the same
 * null check.
 */
package com.calbeza.di;

import session.AppSession;
import dagger.internal.Provider;

public final class ComponentFactory implements Provider {
  public static ComponentFactory getInstance() {
    return ComponentFactory.InstanceHolder.INSTANCE;
  }

  public static AppSession newComponent() {
    AppSession component = GeolocationModule.INSTANCE.getGeolocationService();
    // A null from the module is rejected with a NullPointerException instead of being injected.
    if (component == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return component;
  }

  public AppSession provide() {
    return newComponent();
  }

  @Override
  public Object get() {
    return newComponent();
  }

  public static final class InstanceHolder {
    static final ComponentFactory INSTANCE = new ComponentFactory();

    private InstanceHolder() {
    }
  }
}
