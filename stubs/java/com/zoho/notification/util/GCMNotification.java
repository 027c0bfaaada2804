// Stand-in for the GCMNotification settings holder of the app maker's push-notification library, which no
// package registry serves. Written from this project's callers.
package com.zoho.notification.util;

import com.zoho.notification.gcm.NotificationListener;

public class GCMNotification {

	private int notificationMode;
	private NotificationListener notificationListener;

	/**
	 * Kept as the application sets it; this stand-in posts every message as its own notification.
	 */
	public void setNotificatonMode(int notificationMode) {
		this.notificationMode = notificationMode;
	}

	public void setNotificationListener(NotificationListener notificationListener) {
		this.notificationListener = notificationListener;
	}

	public NotificationListener getNotificationListener() {
		return notificationListener;
	}
}
