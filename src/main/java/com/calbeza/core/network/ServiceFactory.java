package com.calbeza.core.network;

import okhttp3.OkHttpClient;

public final class ServiceFactory implements Y4.c_2 {
  private final Y4.c_2<OkHttpClient> okHttpClientProvider;

  public ServiceFactory(Y4.c_2<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static ServiceFactory create(Y4.c_2<OkHttpClient> okHttpClientProvider) {
    return new ServiceFactory(okHttpClientProvider);
  }

  public static ServiceFactory createFromDelegate(
      Z4.a_2<OkHttpClient> okHttpClientProvider) {
    return new ServiceFactory(Y4.d_2.a(okHttpClientProvider));
  }

  /**
   * Static so an executor can be built without a factory instance. The work is done entirely by
   * NetworkModule.
   */
  public static RequestExecutor provideService(OkHttpClient okHttpClient) {
    return NetworkModule.INSTANCE.provideService(okHttpClient);
  }

  @Override
  public RequestExecutor get() {
    // A client is pulled from the provider on every call, so each get may yield a separate
    // executor.
    return provideService(okHttpClientProvider.get());
  }
}
