package com.calbeza.headermodule;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Writes the repository field of a LoggedInHeaderView2.
 */
public final class HeaderFieldInjector implements MembersInjector<LoggedInHeaderView2> {
  private final Provider<Y3.a_2> provider;

  public HeaderFieldInjector(Provider<Y3.a_2> provider) {
    this.provider = provider;
  }

  public static MembersInjector<LoggedInHeaderView2> create(
      Provider<Y3.a_2> provider) {
    return new HeaderFieldInjector(provider);
  }

  public static MembersInjector<LoggedInHeaderView2> createFromProvider(
      javax.inject.Provider<Y3.a_2> delegate) {
    return new HeaderFieldInjector(Providers.asDaggerProvider(delegate));
  }

  public static void injectDependency(LoggedInHeaderView2 instance,
      Y3.a_2 dependency) {
    instance.repository = dependency;
  }

  public final void injectMembers(LoggedInHeaderView2 instance) {
    // provider.get() is called once per injection, so each instance receives whatever the provider
    // returns at that time.
    instance.repository = provider.get();
  }

  /**
   * Untyped entry point. It throws ClassCastException for anything that is not a
   * LoggedInHeaderView2.
   */
  public final void d(Object instance) {
    injectMembers((LoggedInHeaderView2) instance);
  }
}
