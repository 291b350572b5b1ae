/*
 * Keeps the activity and listener used for push registration and exposes the token stored in the
 * default shared preferences. registerInBackgroundIfNeeded starts a RegistrationTask with this
 * client. The fields are package-private, so classes in this package can read and set them.
 */
package com.elleTia.pushnotifications;

import android.app.Activity;

import com.elleTia.sharedpreferences.PreferencesHelper;

public class PushNotificationClient {
    boolean registered;
    Activity activity;
    PushNotificationListener listener;

    public PushNotificationClient(Activity activity, PushNotificationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean getIsRegistered() {
        return this.registered;
    }

    /**
     * Returns null when nothing has been stored under the InstanceID token key.
     */
    public String getToken() {
        return PreferencesHelper.getStringPreference(this.activity, PushNotificationConstants.INSTANCEIDTOKEN_KEY, null);
    }

    public void registerInBackgroundIfNeeded() {
        new RegistrationTask(this).execute();
    }
}
