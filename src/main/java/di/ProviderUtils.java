package di;

import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Wraps a javax.inject provider into the dagger.internal.Provider that the generated factories
 * hold, through dagger's own Providers.asDaggerProvider.
 */
public final class ProviderUtils {

    private ProviderUtils() {}

    public static <T> Provider<T> wrap(javax.inject.Provider<T> provider) {
        return Providers.asDaggerProvider(provider);
    }

    public static <T> Provider<T> asProvider(javax.inject.Provider<T> provider) {
        return Providers.asDaggerProvider(provider);
    }
}
