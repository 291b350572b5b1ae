/*
 * Supplies a Logger by delegating to GlobalState.Companion.getLogger(); the factory creates no
 * logger itself, so whether calls share one instance depends on that method.
 */
package com.calbeza.di;

import com.calbeza.gen6.data.GlobalState;
import logging.Logger;
import dagger.internal.Provider;

public final class RepositoryFactory implements Provider {
  public static RepositoryFactory getInstance() {
    return RepositoryFactory.InstanceHolder.INSTANCE;
  }

  /**
   * Static, so no factory instance is needed.
   */
  public static Logger newRepository() {
    return GlobalState.Companion.getLogger();
  }

  public Logger provide() {
    return newRepository();
  }

  @Override
  public Object get() {
    return newRepository();
  }

  public static final class InstanceHolder {
    static final RepositoryFactory INSTANCE = new RepositoryFactory();

    private InstanceHolder() {
    }
  }
}
