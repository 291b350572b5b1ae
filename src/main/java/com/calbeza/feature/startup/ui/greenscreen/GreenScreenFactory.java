package com.calbeza.feature.startup.ui.greenscreen;

import dagger.internal.Provider;

import startupflow.StartUpFlow;
import dagger.internal.Providers;

/**
 * Each get call takes a StartUpFlow from the provider and builds a new GreenScreenViewModel. Nothing is cached
 * here.
 */
public final class GreenScreenFactory implements Provider {
  private final Provider<StartUpFlow> provider;

  public GreenScreenFactory(Provider<StartUpFlow> provider) {
    this.provider = provider;
  }

  public static GreenScreenFactory of(Provider<StartUpFlow> p) {
    return new GreenScreenFactory(p);
  }

  public static GreenScreenFactory ofDelegate(javax.inject.Provider<StartUpFlow> p) {
    return of(Providers.asDaggerProvider(p));
  }

  /**
   * Static so a GreenScreenViewModel can be built directly from a flow.
   */
  public static GreenScreenViewModel newGreenScreen(StartUpFlow flow) {
    return new GreenScreenViewModel(flow);
  }

  @Override
  public GreenScreenViewModel get() {
    return newGreenScreen(provider.get());
  }
}
