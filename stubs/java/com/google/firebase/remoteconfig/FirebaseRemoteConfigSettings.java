// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (firebase-config is not on Maven Central).
package com.google.firebase.remoteconfig;

/** The client's settings; the app keeps the defaults, so there is nothing to set. */
public final class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
