/*
 * Provider that always returns boxed true through trueValue and the static isAlwaysTrue.
 */
package com.calbeza.feature.startup.ui.greenscreen;

import dagger.internal.Provider;

public final class GreenScreenTrueProvider implements Provider {
  public static final class SingletonHolder {
    /**
     * Built on SingletonHolder's first initialization, which getInstance triggers; every
     * getInstance call returns this same object.
     */
    static final GreenScreenTrueProvider INSTANCE = new GreenScreenTrueProvider();

    private SingletonHolder() {
    }
  }

  public static GreenScreenTrueProvider getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static boolean isAlwaysTrue() {
    return true;
  }

  public Boolean trueValue() {
    return isAlwaysTrue();
  }

  @Override
  public Object get() {
    return trueValue();
  }
}
