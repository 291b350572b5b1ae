/*
 * Supplies an OkHttp3Client wrapping an injected OkHttpClient; each get() reads the client from
 * the stored provider and constructs the wrapper.
 */
package com.calbeza.core.network.okhttp3;

import okhttp3.OkHttpClient;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ApiClientFactory implements Provider {
  private final Provider<OkHttpClient> clientProvider;

  public ApiClientFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  public static ApiClientFactory create(Provider<OkHttpClient> clientProvider) {
    return new ApiClientFactory(clientProvider);
  }

  public static ApiClientFactory createFromDelegate(
      javax.inject.Provider<OkHttpClient> clientProvider) {
    return new ApiClientFactory(Providers.asDaggerProvider(clientProvider));
  }

  /**
   * Unlike the network-module factories, this builds the wrapper with its constructor instead of
   * delegating to a module, so each call yields a new OkHttp3Client.
   */
  public static OkHttp3Client provideApiClient(OkHttpClient client) {
    return new OkHttp3Client(client);
  }

  @Override
  public OkHttp3Client get() {
    return provideApiClient(clientProvider.get());
  }
}
