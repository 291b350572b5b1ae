package com.calbeza.feature.startup.domain;

/**
 * Each get call asks the provider for a session and builds a new GeoLocationStore from it; no
 * store is cached.
 */
public final class StateFactory implements Y4.c_2 {
  private final Y4.c_2<session.AppSession> provider;

  public StateFactory(Y4.c_2<session.AppSession> provider) {
    this.provider = provider;
  }

  public static StateFactory of(Y4.c_2<session.AppSession> p) {
    return new StateFactory(p);
  }

  public static StateFactory ofDelegate(Z4.a_2<session.AppSession> p) {
    return of(Y4.d_2.a(p));
  }

  /**
   * Static so a store can be built straight from a session without going through a provider.
   */
  public static GeoLocationStore newState(session.AppSession session) {
    return new GeoLocationStore(session);
  }

  @Override
  public GeoLocationStore get() {
    return newState(provider.get());
  }
}
