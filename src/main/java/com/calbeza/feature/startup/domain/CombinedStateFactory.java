package com.calbeza.feature.startup.domain;

import java.util.List;

/**
 * Each get call fetches both the task list and the store again and builds a new StartUpCoordinator
 * from them.
 */
public final class CombinedStateFactory implements Y4.c_2 {
  private final Y4.c_2<List<? extends StartUpTask>> listProvider;
  private final Y4.c_2<GeoLocationStore> stateProvider;

  public CombinedStateFactory(Y4.c_2<List<? extends StartUpTask>> list, Y4.c_2<GeoLocationStore> state) {
    this.listProvider = list;
    this.stateProvider = state;
  }

  public static CombinedStateFactory of(Y4.c_2<List<? extends StartUpTask>> list, Y4.c_2<GeoLocationStore> state) {
    return new CombinedStateFactory(list, state);
  }

  public static CombinedStateFactory ofDelegate(Z4.a_2<List<? extends StartUpTask>> list, Z4.a_2<GeoLocationStore> state) {
    return of(Y4.d_2.a(list), Y4.d_2.a(state));
  }

  public static StartUpCoordinator newCombined(List<? extends StartUpTask> list, GeoLocationStore state) {
    return new StartUpCoordinator(list, state);
  }

  @Override
  public StartUpCoordinator get() {
    // Java evaluates arguments left to right, so the list provider is always queried before the
    // state provider.
    return newCombined(listProvider.get(), stateProvider.get());
  }
}
