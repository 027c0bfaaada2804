// Stand-in for the GCMApplication of the app maker's push-notification library, which no package registry
// serves. Written from this project's callers (ZCreatorDelegate overrides its abstract methods). Plays the
// push service on the device: registration makes a registration id here, without network, and hands it to
// registerWithAppServer; onMessage is what the push service calls with a delivered message.
package com.zoho.notification.application;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zoho.notification.gcm.NotificationListener;
import com.zoho.notification.util.GCMNotification;

import java.util.UUID;

public abstract class GCMApplication extends Application {

	private static final String CHANNEL_ID = "push";
	private final GCMNotification gcmNotification = new GCMNotification();
	private int lastNotificationId;

	/**
	 * Title and text of the notification for a message: [ticker, title, text], or null to post none.
	 */
	public abstract String[] parseMessage(Intent data);

	public abstract int getNotificationIcon(Intent data);

	public abstract Intent getOnClickIntent(Intent data);

	public abstract Intent getDeleteIntent(Intent data);

	public abstract Uri getCustomNotificationToneUri();

	public abstract String getSenderId();

	/**
	 * Called off the main thread with the device's registration id.
	 */
	public abstract void registerWithAppServer(String regId);

	public GCMNotification getGCMNotification() {
		return gcmNotification;
	}

	/**
	 * The device keeps one registration id (made once and stored); it goes to registerWithAppServer on a
	 * background thread.
	 */
	public void registerNotification() {
		SharedPreferences preferences = getSharedPreferences("GCMRegistration", Context.MODE_PRIVATE);
		String regId = preferences.getString("registrationId", null);
		if (regId == null) {
			regId = getSenderId() + ":" + UUID.randomUUID();
			preferences.edit().putString("registrationId", regId).commit();
		}
		final String registrationId = regId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				registerWithAppServer(registrationId);
			}
		}).start();
	}

	/**
	 * Delivers a pushed message: posts the notification parseMessage describes (none when it returns
	 * null) and tells the NotificationListener.
	 */
	public void onMessage(Intent data) {
		String[] message = parseMessage(data);
		if (message != null) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
					NotificationManager.IMPORTANCE_DEFAULT));
			int notificationId = ++lastNotificationId;
			Intent onClickIntent = getOnClickIntent(data);
			onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
					.setSmallIcon(getNotificationIcon(data))
					.setTicker(message[0])
					.setContentTitle(message[1])
					.setContentText(message[2])
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(this, notificationId, onClickIntent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			Intent deleteIntent = getDeleteIntent(data);
			if (deleteIntent != null) {
				builder.setDeleteIntent(PendingIntent.getBroadcast(this, notificationId, deleteIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			Uri tone = getCustomNotificationToneUri();
			if (tone != null) {
				builder.setSound(tone);
			}
			manager.notify(notificationId, builder.build());
		}
		NotificationListener listener = gcmNotification.getNotificationListener();
		if (listener != null) {
			listener.onMessageReceived(data);
		}
	}
}
