/*
 * Hands out Gson instances through one shared factory held in InstanceHolder, which the JVM
 * creates on first access; newGson(), provide() and get() each build a new default Gson.
 */
package com.calbeza.core.network;

import com.google.gson.Gson;
import dagger.internal.Provider;

public final class GsonFactory implements Provider {
  public static GsonFactory getInstance() {
    return GsonFactory.InstanceHolder.INSTANCE;
  }

  public static Gson newGson() {
    return new Gson();
  }

  public Gson provide() {
    return newGson();
  }

  @Override
  public Object get() {
    return newGson();
  }

  public static final class InstanceHolder {
    static final GsonFactory INSTANCE = new GsonFactory();

    private InstanceHolder() {
    }
  }
}
