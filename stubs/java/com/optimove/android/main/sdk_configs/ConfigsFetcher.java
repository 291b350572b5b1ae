// Stand-in for the Optimove SDK's ConfigsFetcher (optimove-android is not on Maven Central).
package com.optimove.android.main.sdk_configs;

/** Fetches the tenant's SDK configuration; only its error listener is used by the app. */
public final class ConfigsFetcher {
    private ConfigsFetcher() {
    }

    /** Told when the configuration file could not be fetched (the one implementer names it b). */
    public interface ConfigsErrorListener {
        void b(String error);
    }
}
