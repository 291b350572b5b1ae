// Stand-in for the Optimove SDK's Optimobile (optimove-android is not on Maven Central).
// Plain: the install, its user and the push request are kept on the device; nothing is sent.
package com.optimove.android.optimobile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.optimove.android.OptimoveConfig;

import java.util.UUID;

/** The mobile-messaging half of the SDK: the install, its user, push and in-app messages. */
public final class Optimobile {
    private static final String PREFS = "optimobile";
    private static OptimoveConfig config;

    private Optimobile() {
    }

    /** Starts Optimobile for this install (made and kept on first use) and its in-app messages. */
    public static synchronized void initialize(Application application, OptimoveConfig optimoveConfig, String visitorId, String userId) {
        config = optimoveConfig;
        SharedPreferences preferences = preferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getString("installId", null) == null) {
            editor.putString("installId", UUID.randomUUID().toString());
        }
        editor.putString("visitorId", visitorId);
        if (userId != null) {
            editor.putString("userIdentifier", userId);
        }
        editor.apply();
        OptimoveInApp.initialize();
    }

    /** Completes a configuration that was started without credentials. */
    public static synchronized void completeDelayedConfiguration(Context context, OptimoveConfig optimoveConfig) {
        if (config == null) {
            throw new IllegalStateException("Optimobile.initialize() must be called first");
        }
        if (!optimoveConfig.isOptimobileConfigured()) {
            throw new IllegalArgumentException("Optimobile credentials are not set");
        }
        config = optimoveConfig;
    }

    /** Asks for this install's push token; it is registered once the configuration is complete. */
    public static synchronized void pushRequestDeviceToken(Context context) {
        if (config == null || !config.isOptimobileConfigured()) {
            throw new IllegalStateException("Optimobile is not configured");
        }
        preferences(context).edit().putBoolean("pushTokenRequested", true).apply();
    }

    /** Ties this install to the user; a blank id unties it. */
    public static void associateUserWithInstall(Context context, String userIdentifier) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (userIdentifier == null || userIdentifier.trim().isEmpty()) {
            editor.remove("userIdentifier");
        } else {
            editor.putString("userIdentifier", userIdentifier);
        }
        editor.apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
