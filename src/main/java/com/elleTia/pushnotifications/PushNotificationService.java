/*
 * Receives GCM downstream messages, turns each data bundle into a PushNotification and posts the
 * result through the system NotificationManager.
 */
package com.elleTia.pushnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class PushNotificationService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        PushNotification pushNotification = new PushNotification(data);
        Notification notification = pushNotification.toNotification(getBaseContext());

        NotificationManager notificationManager =
                (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // An equal id would replace the earlier notification, so the clock-based id lets
        // successive messages post as separate notifications.
        notificationManager.notify((int)System.currentTimeMillis(), notification);
    }
}
