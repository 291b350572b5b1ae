// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (firebase-config is not on Maven Central).
package com.google.firebase.remoteconfig;

/** One config value, read as the type the caller wants. */
public interface FirebaseRemoteConfigValue {
    String asString();

    long asLong();

    double asDouble();

    boolean asBoolean();
}
