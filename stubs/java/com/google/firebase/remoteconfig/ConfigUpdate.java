// Stand-in for Firebase Remote Config's ConfigUpdate (firebase-config is not on Maven Central).
package com.google.firebase.remoteconfig;

import java.util.Set;

/** A real-time update: the keys whose values changed. */
public abstract class ConfigUpdate {
    public abstract Set<String> getUpdatedKeys();
}
