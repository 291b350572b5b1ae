package com.calbeza.core.network.okhttp3;

import okhttp3.OkHttpClient;

public final class ApiClientFactory implements Y4.c_2 {
  private final Y4.c_2<OkHttpClient> clientProvider;

  public ApiClientFactory(Y4.c_2<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  public static ApiClientFactory create(Y4.c_2<OkHttpClient> clientProvider) {
    return new ApiClientFactory(clientProvider);
  }

  public static ApiClientFactory createFromDelegate(
      Z4.a_2<OkHttpClient> clientProvider) {
    return new ApiClientFactory(Y4.d_2.a(clientProvider));
  }

  /**
   * Builds the wrapper directly rather than through NetworkModule. Each call wraps the given
   * client in a new OkHttp3Client.
   */
  public static OkHttp3Client provideApiClient(OkHttpClient client) {
    return new OkHttp3Client(client);
  }

  @Override
  public OkHttp3Client get() {
    // A client is fetched from the provider on every call.
    return provideApiClient(clientProvider.get());
  }
}
