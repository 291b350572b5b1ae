package com.calbeza.feature.startup.ui;

/**
 * Each get call pulls a coordinator from the provider and wraps it in a new w_2. No instance is
 * reused between calls.
 */
public final class PresenterFactory implements Y4.c_2 {
  private final Y4.c_2<com.calbeza.feature.startup.domain.StartUpCoordinator> provider;

  public PresenterFactory(Y4.c_2<com.calbeza.feature.startup.domain.StartUpCoordinator> provider) {
    this.provider = provider;
  }

  public static PresenterFactory of(Y4.c_2<com.calbeza.feature.startup.domain.StartUpCoordinator> p) {
    return new PresenterFactory(p);
  }

  public static PresenterFactory ofDelegate(Z4.a_2<com.calbeza.feature.startup.domain.StartUpCoordinator> p) {
    return of(Y4.d_2.a(p));
  }

  /**
   * Static so a w_2 can be built from a coordinator that is already at hand.
   */
  public static w_2 newPresenter(com.calbeza.feature.startup.domain.StartUpCoordinator coord) {
    return new w_2(coord);
  }

  @Override
  public w_2 get() {
    return newPresenter(provider.get());
  }
}
