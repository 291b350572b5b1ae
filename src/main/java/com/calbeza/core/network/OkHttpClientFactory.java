/*
 * Produces an OkHttpClient from three injected parts: a cookie jar, a set-cookie interceptor and a
 * generic interceptor. The providers are stored at construction and resolved in that order on each
 * get(). The resolved values go to NetworkModule.INSTANCE.provideOkHttpClient, which assembles the
 * client. create takes dagger providers directly, while createFromDelegates accepts javax.inject
 * ones.
 */
package com.calbeza.core.network;

import com.calbeza.core.network.okhttp3.AppCookieJar;
import com.calbeza.core.network.okhttp3.SetCookieInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class OkHttpClientFactory implements Provider {
  /**
   * Supplies the AppCookieJar that provideOkHttpClient receives as its first argument.
   */
  private final Provider<AppCookieJar> requestInterceptorProvider;

  /**
   * Supplies the SetCookieInterceptor passed as the second argument.
   */
  private final Provider<SetCookieInterceptor> responseInterceptorProvider;

  private final Provider<Interceptor> interceptorProvider;

  public OkHttpClientFactory(Provider<AppCookieJar> requestInterceptorProvider,
      Provider<SetCookieInterceptor> responseInterceptorProvider,
      Provider<Interceptor> interceptorProvider) {
    this.requestInterceptorProvider = requestInterceptorProvider;
    this.responseInterceptorProvider = responseInterceptorProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static OkHttpClientFactory create(
      Provider<AppCookieJar> requestInterceptorProvider,
      Provider<SetCookieInterceptor> responseInterceptorProvider,
      Provider<Interceptor> interceptorProvider) {
    return new OkHttpClientFactory(requestInterceptorProvider, responseInterceptorProvider, interceptorProvider);
  }

  public static OkHttpClientFactory createFromDelegates(
      javax.inject.Provider<AppCookieJar> requestInterceptorProvider,
      javax.inject.Provider<SetCookieInterceptor> responseInterceptorProvider,
      javax.inject.Provider<Interceptor> interceptorProvider) {
    // Each of the three delegates is wrapped by Providers.asDaggerProvider before it is stored.
    return new OkHttpClientFactory(Providers.asDaggerProvider(requestInterceptorProvider), Providers.asDaggerProvider(responseInterceptorProvider), Providers.asDaggerProvider(interceptorProvider));
  }

  /**
   * Callable without a factory instance; it forwards its three arguments unchanged, so their order
   * must match NetworkModule.provideOkHttpClient.
   */
  public static OkHttpClient provideOkHttpClient(AppCookieJar requestInterceptor,
      SetCookieInterceptor responseInterceptor, Interceptor interceptor) {
    return NetworkModule.INSTANCE.provideOkHttpClient(requestInterceptor, responseInterceptor, interceptor);
  }

  @Override
  public OkHttpClient get() {
    // No caching: every call queries all three providers again and builds through the module anew.
    return provideOkHttpClient(requestInterceptorProvider.get(), responseInterceptorProvider.get(), interceptorProvider.get());
  }
}
