/*
 * Creates a GeoLocationStore around an AppSession fetched from a Provider. Each get asks the
 * provider for a session and hands it to the static newState, which constructs a new store;
 * ofDelegate adapts a javax.inject provider with Providers.asDaggerProvider before calling of.
 */
package com.calbeza.feature.startup.domain;

import dagger.internal.Provider;
import dagger.internal.Providers;

public final class StateFactory implements Provider {
  private final Provider<session.AppSession> provider;

  public StateFactory(Provider<session.AppSession> provider) {
    this.provider = provider;
  }

  public static StateFactory of(Provider<session.AppSession> p) {
    return new StateFactory(p);
  }

  public static StateFactory ofDelegate(javax.inject.Provider<session.AppSession> p) {
    return of(Providers.asDaggerProvider(p));
  }

  public static GeoLocationStore newState(session.AppSession session) {
    return new GeoLocationStore(session);
  }

  @Override
  public GeoLocationStore get() {
    return newState(provider.get());
  }
}
