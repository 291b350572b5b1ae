/*
 * Fetches a Google Play services InstanceID token for the given authorized entity and scope, and
 * reports the outcome through a callback object instead of a return value. The work runs on the
 * calling thread, and InstanceID.getToken blocks on network access, so this belongs off the main
 * thread.
 */
package com.elleTia.pushnotifications;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class InstanceIdHelper {
    private final Context context;

    public InstanceIdHelper(Context context) {
        this.context = context;
    }

    /**
     * Exactly one handler method runs for each call that ends normally or with IOException. An
     * IOException or a null token goes to onFailure, and a non-null token goes to onSuccess.
     */
    public void getToken(String authorizedEntity, String scope, Bundle bundle, InstanceIdCompletedHandler instanceIdCompletedHandler) {
        String token = null;

        try {
            InstanceID instanceID = InstanceID.getInstance(context);
            token = instanceID.getToken(authorizedEntity, scope, bundle);
        } catch (IOException e) {
            instanceIdCompletedHandler.onFailure(e);
            return;
        }

        if (token != null) {
            instanceIdCompletedHandler.onSuccess(token);
        } else {
            instanceIdCompletedHandler.onFailure(new Exception("Token from InstanceIdHelper was null"));
        }
    }

    public static abstract class InstanceIdCompletedHandler {

        public abstract void onFailure(Exception e);

        public abstract void onSuccess(String token);
    }
}
