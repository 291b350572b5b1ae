/*
 * Notification variant for Android 5.0 and later; it builds through the shared base with its own
 * small icon drawable.
 */
package com.elleTia.notifications;

import android.app.Notification;

import com.elleTia.pushnotifications.PushNotification;

public class Bet365LollipopNotification extends Bet365NotificationBase
	implements iBet365Notification {

	public Bet365LollipopNotification(PushNotification notification) {
		super(notification);
	}

	@Override
	public Notification build() {
		return build(getNotificationIcon());
	}
	
	@Override
	public int getNotificationIcon() {
		return R.drawable.ic_stat_ic_notification_lp;
	}
}
