package com.calbeza.feature.startup.ui;

import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Each get call pulls a coordinator from the provider and wraps it in a new StartUpViewModel. No instance is
 * reused between calls.
 */
public final class PresenterFactory implements Provider {
  private final Provider<com.calbeza.feature.startup.domain.StartUpCoordinator> provider;

  public PresenterFactory(Provider<com.calbeza.feature.startup.domain.StartUpCoordinator> provider) {
    this.provider = provider;
  }

  public static PresenterFactory of(Provider<com.calbeza.feature.startup.domain.StartUpCoordinator> p) {
    return new PresenterFactory(p);
  }

  public static PresenterFactory ofDelegate(javax.inject.Provider<com.calbeza.feature.startup.domain.StartUpCoordinator> p) {
    return of(Providers.asDaggerProvider(p));
  }

  /**
   * Static so a StartUpViewModel can be built from a coordinator that is already at hand.
   */
  public static StartUpViewModel newPresenter(com.calbeza.feature.startup.domain.StartUpCoordinator coord) {
    return new StartUpViewModel(coord);
  }

  @Override
  public StartUpViewModel get() {
    return newPresenter(provider.get());
  }
}
