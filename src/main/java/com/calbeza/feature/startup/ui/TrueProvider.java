/*
 * Provider that always yields boxed true: get calls trueValue, which boxes the static isAlwaysTrue
 * result. getInstance returns one shared instance, built when SingletonHolder is first
 * initialized.
 */
package com.calbeza.feature.startup.ui;

import dagger.internal.Provider;

public final class TrueProvider implements Provider {
  public static final class SingletonHolder {
    static final TrueProvider INSTANCE = new TrueProvider();

    private SingletonHolder() {
    }
  }

  public static TrueProvider getInstance() {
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
