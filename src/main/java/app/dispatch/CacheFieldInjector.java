/*
 * Fills the remoteConfig field of a LoginErrorView from a held Dagger provider, or directly from a
 * value the caller passes in. The factory methods wrap a provider into an injector, and
 * createFromProvider first adapts a javax.inject provider to Dagger's own type.
 */
package app.dispatch;

import config2.RemoteConfig;
import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CacheFieldInjector implements MembersInjector<LoginErrorView> {
    private final Provider<RemoteConfig> remoteConfigProvider;

    public CacheFieldInjector(Provider<RemoteConfig> remoteConfigProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
    }

    public static MembersInjector<LoginErrorView> create(Provider<RemoteConfig> remoteConfigProvider) {
        return new CacheFieldInjector(remoteConfigProvider);
    }

    public final void injectCache(LoginErrorView instance) {
        // The provider is queried on every call, so each injected view gets whatever the provider
        // returns at that moment.
        instance.remoteConfig = remoteConfigProvider.get();
    }

    public static void injectField(LoginErrorView instance, RemoteConfig remoteConfig) {
        instance.remoteConfig = remoteConfig;
    }

    public static MembersInjector<LoginErrorView> createFromProvider(javax.inject.Provider<RemoteConfig> remoteConfigProvider) {
        return new CacheFieldInjector(Providers.asDaggerProvider(remoteConfigProvider));
    }

    /**
     * The MembersInjector entry point; it does the same as injectCache.
     */
    public final void injectMembers(LoginErrorView o) {
        injectCache(o);
    }
}
