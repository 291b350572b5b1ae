package com.calbeza.core.network;

import com.calbeza.core.network.okhttp3.AppCookieJar;
import com.calbeza.core.network.okhttp3.SetCookieInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Y4.c_2 {
  /**
   * Despite the name, this supplies an AppCookieJar, not an interceptor.
   */
  private final Y4.c_2<AppCookieJar> requestInterceptorProvider;

  /**
   * Despite the name, this supplies the SetCookieInterceptor.
   */
  private final Y4.c_2<SetCookieInterceptor> responseInterceptorProvider;

  private final Y4.c_2<Interceptor> interceptorProvider;

  public OkHttpClientFactory(Y4.c_2<AppCookieJar> requestInterceptorProvider,
      Y4.c_2<SetCookieInterceptor> responseInterceptorProvider,
      Y4.c_2<Interceptor> interceptorProvider) {
    this.requestInterceptorProvider = requestInterceptorProvider;
    this.responseInterceptorProvider = responseInterceptorProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static OkHttpClientFactory create(
      Y4.c_2<AppCookieJar> requestInterceptorProvider,
      Y4.c_2<SetCookieInterceptor> responseInterceptorProvider,
      Y4.c_2<Interceptor> interceptorProvider) {
    return new OkHttpClientFactory(requestInterceptorProvider, responseInterceptorProvider, interceptorProvider);
  }

  public static OkHttpClientFactory createFromDelegates(
      Z4.a_2<AppCookieJar> requestInterceptorProvider,
      Z4.a_2<SetCookieInterceptor> responseInterceptorProvider,
      Z4.a_2<Interceptor> interceptorProvider) {
    // Each of the three delegates is wrapped by Y4.d_2.a before it is stored.
    return new OkHttpClientFactory(Y4.d_2.a(requestInterceptorProvider), Y4.d_2.a(responseInterceptorProvider), Y4.d_2.a(interceptorProvider));
  }

  public static OkHttpClient provideOkHttpClient(AppCookieJar requestInterceptor,
      SetCookieInterceptor responseInterceptor, Interceptor interceptor) {
    return NetworkModule.INSTANCE.provideOkHttpClient(requestInterceptor, responseInterceptor, interceptor);
  }

  @Override
  public OkHttpClient get() {
    // All three providers are queried on every call, left to right in constructor order. Each
    // client is built from whatever they return at that moment.
    return provideOkHttpClient(requestInterceptorProvider.get(), responseInterceptorProvider.get(), interceptorProvider.get());
  }
}
