/*
 * A base activity that hides the floating button on pause and shows it on resume. At both points
 * it registers itself with MobileUtil as the current activity and reports the state change to
 * ZCreatorDelegate.
 */
package com.zoho.creator.customerportal;

import android.support.v7.app.ActionBarActivity;

public class ZCActionBarActivity extends ActionBarActivity{
	/**
	 * Does nothing here; subclasses can override it.
	 */
	public void cancelCurrentTask() {
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobileUtil.showHideFloatingButton(false);
		MobileUtil.setActivity(this);
		ZCreatorDelegate.activityPaused();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobileUtil.showHideFloatingButton(true);
		MobileUtil.setActivity(this);
		ZCreatorDelegate.activityResumed();
	}
	
}
