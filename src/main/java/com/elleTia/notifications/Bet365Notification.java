/*
 * Picks the notification variant by platform level: API 21 (Lollipop) or higher gets the Lollipop
 * variant, and older levels get the legacy one.
 */
package com.elleTia.notifications;

import android.os.Build;

import com.elleTia.pushnotifications.PushNotification;

public class Bet365Notification {

	public static iBet365Notification create(PushNotification notification) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new Bet365LollipopNotification(notification);
		}
		else {
			return new Bet365LegacyNotification(notification);
		}
	}
}
