package com.calbeza.feature.startup.ui.greenscreen;

import dagger.internal.Provider;

import flow.StartUpFlow;
import dagger.internal.Providers;

/**
 * Each get call takes a StartUpFlow from the provider and builds a new n_2. Nothing is cached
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
   * Static so an n_2 can be built directly from a flow.
   */
  public static n_2 newGreenScreen(StartUpFlow flow) {
    return new n_2(flow);
  }

  @Override
  public n_2 get() {
    return newGreenScreen(provider.get());
  }
}
