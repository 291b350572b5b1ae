/*
 * Turns an injected OkHttpClient into a RequestExecutor: get() reads the client from the stored
 * provider and passes it to NetworkModule.INSTANCE.provideRequestExecutor, which builds the
 * executor. create and createFromDelegate differ only in whether they accept dagger or
 * javax.inject providers.
 */
package com.calbeza.core.network;

import okhttp3.OkHttpClient;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ServiceFactory implements Provider {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public ServiceFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static ServiceFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new ServiceFactory(okHttpClientProvider);
  }

  public static ServiceFactory createFromDelegate(
      javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    return new ServiceFactory(Providers.asDaggerProvider(okHttpClientProvider));
  }

  public static RequestExecutor provideService(OkHttpClient okHttpClient) {
    return NetworkModule.INSTANCE.provideRequestExecutor(okHttpClient);
  }

  @Override
  public RequestExecutor get() {
    // The client provider is queried on every call; nothing is cached here.
    return provideService(okHttpClientProvider.get());
  }
}
