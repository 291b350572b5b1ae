/*
 * Creates StartupViewModel instances for injection; newHelper(), provide() and get() each
 * construct a new one, so no view model is shared, while the factory itself is a single instance
 * reached through getInstance().
 */
package com.calbeza.feature.startup;

import dagger.internal.Provider;

public final class StartupHelperFactory implements Provider {
  public static StartupHelperFactory getInstance() {
    return StartupHelperFactory.InstanceHolder.INSTANCE;
  }

  public static StartupViewModel newHelper() {
    return new StartupViewModel();
  }

  public StartupViewModel provide() {
    return new StartupViewModel();
  }

  @Override
  public Object get() {
    return new StartupViewModel();
  }

  public static final class InstanceHolder {
    static final StartupHelperFactory INSTANCE = new StartupHelperFactory();

    private InstanceHolder() {
    }
  }
}
