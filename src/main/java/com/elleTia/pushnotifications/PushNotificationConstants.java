/*
 * Keys for push payload bundles, launch intent extras and the stored token. LINK_KEY and PUSH_KEY
 * are public because the intent built in PushNotification carries them to an activity in another
 * package.
 */
package com.elleTia.pushnotifications;

public class PushNotificationConstants {
    public static final String LINK_KEY = "link";
    public static final String PUSH_KEY = "push";

    protected static final String ALERT_KEY = "alert";
    protected static final String DEFAULT_SENDER_ID = "YOUR_GCM_SENDER_ID";
    protected static final String INSTANCEIDTOKEN_KEY = "InstanceIdToken";
    protected static final String SOUND_KEY = "sound";
}
