/*
 * Supplies a constant true flag: newFlag() returns the primitive, while provide() and get() return
 * Boolean.TRUE, so every path gives the same value with no computation or state.
 */
package com.calbeza.feature.startup;

import dagger.internal.Provider;

public final class FlagProviderFactory implements Provider {
  public static FlagProviderFactory getInstance() {
    return FlagProviderFactory.InstanceHolder.INSTANCE;
  }

  public static boolean newFlag() {
    return true;
  }

  public Boolean provide() {
    return Boolean.TRUE;
  }

  @Override
  public Object get() {
    return Boolean.TRUE;
  }

  public static final class InstanceHolder {
    static final FlagProviderFactory INSTANCE = new FlagProviderFactory();

    private InstanceHolder() {
    }
  }
}
