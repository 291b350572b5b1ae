// Stand-in for the Optimove SDK's Optimove entry point (optimove-android is not on Maven Central).
// Plain: it keeps the configuration, the visitor and the user on the device and sends nothing.
package com.optimove.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.optimove.android.optimobile.Optimobile;

import java.util.UUID;

/** The SDK: made once by initialize(), then reached through getInstance(). */
public final class Optimove {
    static final String PREFS = "com.optimove.sdk.core";
    private static Optimove instance;

    private final Context context;
    private final OptimoveConfig config;
    private final SharedPreferences preferences;

    private Optimove(Context context, OptimoveConfig config) {
        this.context = context;
        this.config = config;
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Makes the SDK on the first call (later calls keep it) and starts Optimobile if wanted. */
    public static void initialize(Application application, OptimoveConfig config) {
        Optimove sdk;
        synchronized (Optimove.class) {
            if (instance != null) {
                return;
            }
            sdk = new Optimove(application.getApplicationContext(), config);
            instance = sdk;
        }
        if (config.usesOptimobile()) {
            Optimobile.initialize(application, config, sdk.getVisitorId(), sdk.preferences.getString("userId", null));
        }
    }

    public static synchronized Optimove getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Optimove.initialize() must be called");
        }
        return instance;
    }

    /** Gives the credentials of a configuration built without them, and completes Optimobile's setup. */
    public static void setCredentials(String optimoveCredentials, String optimobileCredentials) {
        Optimove sdk = getInstance();
        sdk.config.setCredentials(optimoveCredentials, optimobileCredentials);
        if (sdk.config.usesOptimobile() && sdk.config.isOptimobileConfigured()) {
            Optimobile.completeDelayedConfiguration(sdk.context, sdk.config);
        }
    }

    /** Ties the signed-in user to this visitor; the id is kept and handed to Optimobile. */
    public void setUserId(String userId) {
        String trimmed = userId == null ? null : userId.trim();
        if (trimmed == null || trimmed.isEmpty()) {
            return;
        }
        preferences.edit().putString("userId", trimmed).apply();
        if (config.usesOptimobile()) {
            Optimobile.associateUserWithInstall(context, trimmed);
        }
    }

    /** This install's visitor id, made on first use and kept. */
    private synchronized String getVisitorId() {
        String visitorId = preferences.getString("visitorId", null);
        if (visitorId == null) {
            visitorId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            preferences.edit().putString("visitorId", visitorId).apply();
        }
        return visitorId;
    }
}
