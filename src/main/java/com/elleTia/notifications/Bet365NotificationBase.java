/*
 * Builds a high-priority notification that cancels itself when tapped, using a fixed title and the
 * push message, intent, sound and default flags. It is stamped with the current time, and the
 * subclass supplies the small icon.
 */
package com.elleTia.notifications;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import com.elleTia.pushnotifications.PushNotification;

public class Bet365NotificationBase {
	
	private PushNotification notification;
	
	public Bet365NotificationBase(PushNotification notification) {
		this.notification = notification;
	}
	
	protected Notification build(int icon) {
		NotificationCompat.Builder nb = new NotificationCompat.Builder(notification.getContext())
		.setContentTitle("Wagerly").setContentText(notification.getMessage())
		.setContentIntent(notification.getPendingIntent()).setSmallIcon(icon)
		.setWhen(System.currentTimeMillis()).setAutoCancel(true)
		.setSound(notification.getSoundUri()).setDefaults(notification.getDefaultFlags());
		
		// Alerting is not limited to the first post, so posting the same notification again sounds
		// again.
		return nb.setOnlyAlertOnce(false)
		.setPriority(NotificationCompat.PRIORITY_HIGH).build();
	}
}
