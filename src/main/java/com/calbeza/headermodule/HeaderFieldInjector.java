/*
 * Fills the repository field of a LoggedInView with PaymentSettings for Dagger, either from a
 * stored provider or from a value the caller passes in.
 */
package com.calbeza.headermodule;

import payment.PaymentSettings;
import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Writes the repository field of a LoggedInView.
 */
public final class HeaderFieldInjector implements MembersInjector<LoggedInView> {
  /**
   * Queried on every injectMembers call, so each injection gets whatever the provider returns at
   * that moment.
   */
  private final Provider<PaymentSettings> provider;

  public HeaderFieldInjector(Provider<PaymentSettings> provider) {
    this.provider = provider;
  }

  public static MembersInjector<LoggedInView> create(
      Provider<PaymentSettings> provider) {
    return new HeaderFieldInjector(provider);
  }

  public static MembersInjector<LoggedInView> createFromProvider(
      javax.inject.Provider<PaymentSettings> delegate) {
    // Adapts a javax.inject Provider to Dagger's type so both provider styles feed the same
    // constructor.
    return new HeaderFieldInjector(Providers.asDaggerProvider(delegate));
  }

  public static void injectDependency(LoggedInView instance,
      PaymentSettings dependency) {
    // Assigns without consulting any provider, overwriting a value set earlier.
    instance.repository = dependency;
  }

  public final void injectMembers(LoggedInView instance) {
    instance.repository = provider.get();
  }

  /**
   * Untyped entry point. It throws ClassCastException for anything that is not a
   * LoggedInView.
   */
  public final void d(Object instance) {
    injectMembers((LoggedInView) instance);
  }
}
