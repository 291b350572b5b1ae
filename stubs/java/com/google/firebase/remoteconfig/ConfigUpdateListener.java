// Stand-in for Firebase Remote Config's ConfigUpdateListener (firebase-config is not on Maven Central).
package com.google.firebase.remoteconfig;

/** Told of real-time config updates, or of the error that stopped them. */
public interface ConfigUpdateListener {
    void onUpdate(ConfigUpdate configUpdate);

    void onError(FirebaseRemoteConfigException error);
}
