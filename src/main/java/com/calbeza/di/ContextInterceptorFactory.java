package com.calbeza.di;

import android.content.Context;

import okhttp3.Interceptor;

public final class ContextInterceptorFactory implements Y4.c_2 {
  private final Y4.c_2<Context> contextProvider;

  public ContextInterceptorFactory(Y4.c_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextInterceptorFactory create(Y4.c_2<Context> contextProvider) {
    return new ContextInterceptorFactory(contextProvider);
  }

  public static ContextInterceptorFactory createFromDelegate(
      Z4.a_2<Context> contextProvider) {
    return new ContextInterceptorFactory(Y4.d_2.a(contextProvider));
  }

  public static Interceptor provideInterceptor(Context context) {
    return AshesInterceptorModule.INSTANCE.provideInterceptor(context);
  }

  @Override
  public Interceptor get() {
    // The Context is read from the provider on every call. Each interceptor is built against
    // whatever Context the provider currently supplies.
    return provideInterceptor(contextProvider.get());
  }
}
