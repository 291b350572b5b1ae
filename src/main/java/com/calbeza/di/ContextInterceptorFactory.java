/*
 * Builds an okhttp3 Interceptor from an Android Context: get() takes the Context from the stored
 * provider and passes it to AshesInterceptorModule.INSTANCE.provideAshesInterceptor, which creates
 * the interceptor.
 */
package com.calbeza.di;

import android.content.Context;

import okhttp3.Interceptor;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ContextInterceptorFactory implements Provider {
  private final Provider<Context> contextProvider;

  public ContextInterceptorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextInterceptorFactory create(Provider<Context> contextProvider) {
    return new ContextInterceptorFactory(contextProvider);
  }

  public static ContextInterceptorFactory createFromDelegate(
      javax.inject.Provider<Context> contextProvider) {
    // Adapts a javax.inject Context provider to the dagger.internal.Provider the constructor
    // expects.
    return new ContextInterceptorFactory(Providers.asDaggerProvider(contextProvider));
  }

  public static Interceptor provideInterceptor(Context context) {
    return AshesInterceptorModule.INSTANCE.provideAshesInterceptor(context);
  }

  @Override
  public Interceptor get() {
    // The Context provider is consulted on every call.
    return provideInterceptor(contextProvider.get());
  }
}
