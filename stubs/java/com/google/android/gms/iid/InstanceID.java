// Stand-in for the legacy Instance ID client's InstanceID (play-services-iid is not on Maven Central).
// No registration service is reached: the instance id and its tokens are made and kept on the device.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.UUID;

/** This app instance's identity and the tokens issued to it, one per sender and scope. */
public class InstanceID {
    private static final String PREFS = "com.google.android.gms.appid";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The token for this sender and scope: the one issued before, else a new one made of the
     * instance id and random bytes, kept for later calls.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            byte[] bytes = new byte[64];
            RANDOM.nextBytes(bytes);
            token = getId() + ":" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    private String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
