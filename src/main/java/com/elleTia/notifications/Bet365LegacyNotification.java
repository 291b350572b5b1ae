/*
 * Notification variant for devices older than Android 5.0; it builds through the shared base with
 * the legacy small icon.
 */
package com.elleTia.notifications;

import android.app.Notification;

import com.elleTia.pushnotifications.PushNotification;

public class Bet365LegacyNotification extends Bet365NotificationBase
	implements iBet365Notification {

	public Bet365LegacyNotification(PushNotification notification) {
		super(notification);
	}

	@Override
	public Notification build() {
		return build(getNotificationIcon());
	}
	
	@Override
	public int getNotificationIcon() {
		return R.drawable.ic_stat_ic_notification;
	}
}
