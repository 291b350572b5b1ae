package app.dispatch;

import config2.RemoteConfig;

/**
 * Fills the remoteConfig field of a LoginErrorView from the held provider.
 */
public final class CacheFieldInjector implements N4.a_2<LoginErrorView> {
    private final Y4.c_2<RemoteConfig> remoteConfigProvider;

    public CacheFieldInjector(Y4.c_2<RemoteConfig> remoteConfigProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
    }

    public static N4.a_2<LoginErrorView> create(Y4.c_2<RemoteConfig> remoteConfigProvider) {
        return new CacheFieldInjector(remoteConfigProvider);
    }

    /**
     * Reads the provider on every call. Whether each view gets the same RemoteConfig depends on
     * the provider.
     */
    public final void injectCache(LoginErrorView instance) {
        instance.remoteConfig = remoteConfigProvider.get();
    }

    /**
     * Sets the field directly, with no provider involved.
     */
    public static void injectField(LoginErrorView instance, RemoteConfig remoteConfig) {
        instance.remoteConfig = remoteConfig;
    }

    public static N4.a_2<LoginErrorView> createFromProvider(Z4.a_2<RemoteConfig> remoteConfigProvider) {
        return new CacheFieldInjector(Y4.d_2.a(remoteConfigProvider));
    }

    /**
     * The argument must be a LoginErrorView, otherwise the cast throws ClassCastException.
     */
    public final void d(Object o) {
        injectCache((LoginErrorView) o);
    }
}
