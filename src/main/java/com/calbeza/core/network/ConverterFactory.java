package com.calbeza.core.network;

import com.google.gson.Gson;

public final class ConverterFactory implements Y4.c_2 {
  private final Y4.c_2<Gson> gsonProvider;

  public ConverterFactory(Y4.c_2<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  public static ConverterFactory create(Y4.c_2<Gson> gsonProvider) {
    return new ConverterFactory(gsonProvider);
  }

  public static ConverterFactory createFromDelegate(
      Z4.a_2<Gson> gsonProvider) {
    return new ConverterFactory(Y4.d_2.a(gsonProvider));
  }

  /**
   * Static entry point. Serializer construction is left to NetworkModule.
   */
  public static JsonSerializer provideConverter(Gson gson) {
    return NetworkModule.INSTANCE.provideConverter(gson);
  }

  @Override
  public JsonSerializer get() {
    // A Gson is taken from the provider on each call and handed straight to NetworkModule.
    return provideConverter(gsonProvider.get());
  }
}
