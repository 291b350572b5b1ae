/*
 * Builds StartUpCoordinator instances from a list of StartUpTask values and a GeoLocationStore,
 * each drawn from its own Provider. get pulls both inputs at call time and passes them to the
 * static newCombined, so each get returns a newly constructed coordinator. ofDelegate first adapts
 * javax.inject providers through Providers.asDaggerProvider, then goes through of, which only
 * calls the constructor.
 */
package com.calbeza.feature.startup.domain;

import java.util.List;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CombinedStateFactory implements Provider {
  private final Provider<List<? extends StartUpTask>> listProvider;
  private final Provider<GeoLocationStore> stateProvider;

  public CombinedStateFactory(Provider<List<? extends StartUpTask>> list, Provider<GeoLocationStore> state) {
    this.listProvider = list;
    this.stateProvider = state;
  }

  public static CombinedStateFactory of(Provider<List<? extends StartUpTask>> list, Provider<GeoLocationStore> state) {
    return new CombinedStateFactory(list, state);
  }

  public static CombinedStateFactory ofDelegate(javax.inject.Provider<List<? extends StartUpTask>> list, javax.inject.Provider<GeoLocationStore> state) {
    return of(Providers.asDaggerProvider(list), Providers.asDaggerProvider(state));
  }

  public static StartUpCoordinator newCombined(List<? extends StartUpTask> list, GeoLocationStore state) {
    return new StartUpCoordinator(list, state);
  }

  @Override
  public StartUpCoordinator get() {
    return newCombined(listProvider.get(), stateProvider.get());
  }
}
