package com.calbeza.headermodule;

/**
 * Writes the repository field of a LoggedInHeaderView2.
 */
public final class HeaderFieldInjector implements N4.a_2<LoggedInHeaderView2> {
  private final Y4.c_2<Y3.a_2> provider;

  public HeaderFieldInjector(Y4.c_2<Y3.a_2> provider) {
    this.provider = provider;
  }

  public static N4.a_2<LoggedInHeaderView2> create(
      Y4.c_2<Y3.a_2> provider) {
    return new HeaderFieldInjector(provider);
  }

  public static N4.a_2<LoggedInHeaderView2> createFromProvider(
      Z4.a_2<Y3.a_2> delegate) {
    return new HeaderFieldInjector(Y4.d_2.a(delegate));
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
