/*
 * Supplies a JsonSerializer for dependency injection: each get() call asks the stored Gson
 * provider for a Gson and passes it to NetworkModule.INSTANCE.provideJsonSerializer, which does
 * the actual construction.
 */
package com.calbeza.core.network;

import com.google.gson.Gson;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ConverterFactory implements Provider {
  private final Provider<Gson> gsonProvider;

  public ConverterFactory(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  public static ConverterFactory create(Provider<Gson> gsonProvider) {
    return new ConverterFactory(gsonProvider);
  }

  public static ConverterFactory createFromDelegate(
      javax.inject.Provider<Gson> gsonProvider) {
    // Wraps the javax.inject provider so it fits the dagger.internal.Provider field.
    return new ConverterFactory(Providers.asDaggerProvider(gsonProvider));
  }

  public static JsonSerializer provideConverter(Gson gson) {
    return NetworkModule.INSTANCE.provideJsonSerializer(gson);
  }

  @Override
  public JsonSerializer get() {
    return provideConverter(gsonProvider.get());
  }
}
