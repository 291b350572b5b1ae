// Stand-in for Firebase Remote Config's FirebaseRemoteConfigException (firebase-config is not on Maven Central).
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseException;

/** An error of the config client. */
public class FirebaseRemoteConfigException extends FirebaseException {
    public FirebaseRemoteConfigException(String message) {
        super(message);
    }
}
