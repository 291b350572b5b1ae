/*
 * Wraps one push message's data bundle. The constructor copies the alert, sound and link entries,
 * and toNotification stores the context and hands this object to the notification factory to
 * build. The getters supply the message, the default flags, an optional custom sound URI resolved
 * from a raw resource, and a PendingIntent that opens the main wrapper activity with the link and
 * a push marker extra.
 */
package com.elleTia.pushnotifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elleTia.Bet365_MainWrapperView;
import com.elleTia.notifications.Bet365Notification;

public class PushNotification {
    /**
     * This stays null until toNotification sets it, so getContext, getPendingIntent, getSoundUri
     * and hasValidSound only work after that call.
     */
    private Context context;
    private String message;
    private String soundFilename;
    private String link;

    /**
     * A key absent from the bundle leaves its field null.
     */
    public PushNotification(Bundle extras) {
        setMessage(extras.getString(PushNotificationConstants.ALERT_KEY));
        setSoundFilename(extras.getString(PushNotificationConstants.SOUND_KEY));
        setLink(extras.getString(PushNotificationConstants.LINK_KEY));
    }

    public Context getContext() {
        return this.context;
    }

    public int getDefaultFlags() {
        int minorFlags = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;

        // The default sound is only used when no custom sound resource is available
        return hasValidSound()
                ? minorFlags
                : minorFlags | Notification.DEFAULT_SOUND;
    }

    public String getLink() {
        return this.link;
    }

    public String getMessage() {
        return this.message;
    }

    public PendingIntent getPendingIntent() {
        Intent intent = new Intent(this.context, Bet365_MainWrapperView.class)
                .putExtra(PushNotificationConstants.LINK_KEY, getLink())
                .putExtra(PushNotificationConstants.PUSH_KEY, true)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The request code comes from the clock so each notification gets its own PendingIntent.
        // With FLAG_UPDATE_CURRENT, a shared code would make earlier notifications' intents take
        // this one's link extra.
        int random = (int) System.currentTimeMillis();

        return PendingIntent.getActivity(this.context, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Looks up a raw resource named "s_" plus the sound name, so "goal.mp3" maps to s_goal.
     * getIdentifier gives 0 when no such resource exists, and a caught exception also leaves 0.
     */
    protected int getResourceId(Context context) {
        int resourceId = 0;
        try {
            resourceId = context.getResources().getIdentifier("s_" + getSoundName(),
                    "raw",
                    context.getPackageName());
        } catch (Exception e) {
            e.toString();
        }

        return resourceId;
    }

    public String getSoundFilename() {
        return this.soundFilename;
    }

    /**
     * Cuts off the text after the last dot unless that dot is the first character. For example,
     * "a.b.wav" becomes "a.b", while ".wav" is kept whole. An empty filename yields null.
     */
    protected String getSoundName() {
        String result = null;

        if (!getSoundFilename().equals("")) {
            int dotPosition = getSoundFilename().lastIndexOf('.');
            if (dotPosition > 0) {
                result = getSoundFilename().substring(0, dotPosition);
            } else {
                result = getSoundFilename();
            }
        }

        return result;
    }

    /**
     * Builds an android.resource URI from the package name and the numeric resource id, or returns
     * null when no matching raw resource exists.
     */
    public Uri getSoundUri() {
        return hasValidSound()
                ? Uri.parse("android.resource://" + this.context.getPackageName() + "/" + getResourceId(getContext()))
                : null;
    }

    /**
     * Repeats the resource lookup on every call instead of caching the id.
     */
    protected Boolean hasValidSound() {
        return getResourceId(getContext()) != 0;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSoundFilename(String soundFilename) {
        this.soundFilename = soundFilename;
    }

    /**
     * Stores the context first so the getters that need it work while this object is handed to the
     * notification factory.
     */
    protected Notification toNotification(Context context) {
        this.context = context;
        return Bet365Notification.create(this).build();
    }
}
