// Stand-in for the NotificationListener of the app maker's push-notification library, which no package
// registry serves. Written from this project's callers.
package com.zoho.notification.gcm;

import android.content.Intent;

public interface NotificationListener {

	/**
	 * Called for every message the push service delivers, with the message's Intent.
	 */
	void onMessageReceived(Intent intent);
}
