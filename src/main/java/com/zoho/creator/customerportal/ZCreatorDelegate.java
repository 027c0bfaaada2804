/*
 * Acts as the Android application object for the portal. On start it publishes itself in a static
 * field, installs text styling and user storage, restores push registration state from the "Login"
 * preferences, and configures the GCM notification helper. The overridden hooks turn an incoming
 * push intent into notification text, an icon and a click intent that opens RecordsDetailActivity.
 * The registration id, instance id and registered flag live in fields that are mirrored to the
 * same preferences file.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;
import com.zoho.notification.application.GCMApplication;
import com.zoho.notification.gcm.NotificationListener;
import com.zoho.notification.util.GCMNotification;

import java.util.Iterator;
import java.util.Set;

public class ZCreatorDelegate extends GCMApplication {
	
	private static boolean activityVisible = false;
	private String authToken = "";
	private static final String PREFS_FILE_NAME = "Login";
	private String regId;
	boolean gcmRegistered;
	private String insId;
	public static ZCreatorDelegate delegate = null;
	private String jsonNotification;
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigning the static reference first means it is already non-null while the remaining
		// setup calls run.
		delegate = this;
		TypefaceManager.addTextStyleExtractor(ProximaNovaTextStyleExtractor.getInstance());
		// The storage is built on the application context rather than an activity, so it is not
		// tied to any single screen.
		ZOHOUser.setUserStorage(new MobileUserStorage(getApplicationContext()));
		// Must run before any getter is used; if a key is missing, the fields fall back to null,
		// null and false.
		loadPreferences();
		GCMNotification gcm = getGCMNotification();
		gcm.setNotificatonMode(1003);
		gcm.setNotificationListener(new NotificationListener() {
			
			@Override
			public void onMessageReceived(Intent intent) {
				Log.e("TAG:NOTIFICATION", "ON Message received");
			}
		});
	}
	
	private void loadPreferences()
	{
		SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		regId = sharedPreference.getString("regId", null);
		insId = sharedPreference.getString("insId", null);
		gcmRegistered = sharedPreference.getBoolean("gcmRegistered", false);
		
	}
	@Override
	public String[] parseMessage(Intent data) {
		String msg = data.getStringExtra("badge");
		String title = data.getStringExtra("msg");
		String message = data.getStringExtra("addInfo");
		final String rfid = data.getStringExtra("rfid");
		// The record lookup runs only for a non-empty rfid. It runs on an AsyncTask, so
		// jsonNotification is filled later and parseMessage returns without waiting for it.
		if(rfid != null && (!rfid.isEmpty()))
		{
			class RfIdTask extends AsyncTask<Object, Object, Object> {

				@Override
				protected Object doInBackground(Object... params) {
					try {
						ZCreatorDelegate.this.jsonNotification = ZOHOCreator.getRecordInfoFromRefId(rfid);
					} catch (ZCException e) {
                       e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					
				}
				
			}
			RfIdTask task = new RfIdTask();
			task.execute();
		}
		
		msg += " " + title;
        String[] msgs = null;
        // Returns null if the title is missing, empty or equal to "You have been logged out" in
        // any letter case. Otherwise it returns addInfo, then the title with HTML tags stripped
        // (for example "<b>Hi</b>" becomes "Hi"), then addInfo again.
        if(title != null && (!title.isEmpty()) && (!title.equalsIgnoreCase("You have been logged out"))) {
        	msgs = new String[3];
        	msgs[0] = message;
        	msgs[1] = Html.fromHtml(title).toString();
        	msgs[2] = message;
        }
		return msgs;
	}

	@Override
	public int getNotificationIcon(Intent data) {
		return  R.drawable.ic_launcher;
	}

	@Override
	public Intent getOnClickIntent(Intent data) {
		String rfid = data.getStringExtra("rfid");
		Intent intent = new Intent(getApplicationContext(),
				RecordsDetailActivity.class);
		// Without an rfid the intent still opens RecordsDetailActivity, but it carries no extras.
		if (rfid != null) {
			intent.putExtra("notification", true);
			intent.putExtra("RFIDCONTENT", rfid);

		}
		return intent;
	}

	@Override
	public String getSenderId() {
		return getString(R.string.gcm_sender_id);
	}

	@Override
	public void registerWithAppServer(String regId) {
		// The regId is saved before the server call, and the flag is set to true only after that
		// call returns.
		setRegId(regId);
		MobileUtil.registerWithAppServer(getApplicationContext(), regId, getInsId());
		setGCMRegistered(true);
	}
	/**
	 * Each setter updates the field and then commits synchronously to the same file, so
	 * loadPreferences reads the value back on the next launch.
	 */
	private void setRegId(String regId) {
		this.regId = regId;
		SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		editor.putString("regId", regId);
		editor.commit();
	}
	public void setGCMRegistered(boolean b) {
		this.gcmRegistered= b;
		SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		editor.putBoolean("gcmRegistered", b);
		editor.commit();
	}
	public String getInsId() {
		return this.insId;
	}
	public String getRegId() {
		return regId;
	}
	public boolean isGCMRegistered() {
		return gcmRegistered;
	}
	public void setInsId(String insId) {
		this.insId = insId;
		SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		editor.putString("insId", insId);
		editor.commit();
	}
	/**
	 * One static flag is shared by every activity that calls activityResumed or activityPaused, so
	 * the most recent call decides its value.
	 */
	public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
	@Override
	public Intent getDeleteIntent(Intent intent) {
		return null;
	}
	@Override
	public Uri getCustomNotificationToneUri() {
		return null;
	}
	
}
