package com.calbeza.feature.startup.ui.greenscreen;

import Y4.c_2;

import flow.StartUpFlow;

/**
 * Each get call takes a StartUpFlow from the provider and builds a new n_2. Nothing is cached
 * here.
 */
public final class GreenScreenFactory implements c_2 {
  private final c_2<StartUpFlow> provider;

  public GreenScreenFactory(c_2<StartUpFlow> provider) {
    this.provider = provider;
  }

  public static GreenScreenFactory of(c_2<StartUpFlow> p) {
    return new GreenScreenFactory(p);
  }

  public static GreenScreenFactory ofDelegate(Z4.a_2<StartUpFlow> p) {
    return of(Y4.d_2.a(p));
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
