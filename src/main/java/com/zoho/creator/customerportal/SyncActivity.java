/*
 * Shows the offline-entries screen. It builds the side menu, starts syncing offline entries, then
 * opens the menu after 150 ms and shows a syncing alert after 300 ms; both Handlers are created on
 * the UI thread, so the delayed tasks run there.
 */
package com.zoho.creator.customerportal;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;

import com.agimind.widget.SlideHolder;

public class SyncActivity extends ActionBarActivity{
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syncactivity);
		SlideHolder mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbar, R.id.syncactivity, null,6);
		MobileUtil.syncOfflineEntries(this, R.id.toolbar, R.id.syncactivity);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSlideHolder.open();
			}
		}, 150);
		ProximaNovaTextView title = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		title.setText("Offline entries");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MobileUtil.showAlertDialog(SyncActivity.this,"The entries made offline are getting synced.","Syncing offline entries");
			}
		},300);
	}
}
