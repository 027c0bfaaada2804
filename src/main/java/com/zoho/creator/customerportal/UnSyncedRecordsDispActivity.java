package com.zoho.creator.customerportal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.widget.ListView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.List;

public class UnSyncedRecordsDispActivity extends ZCActionBarActivity{
	
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Request code for the record submit screen. Results with any other code are ignored.
	 */
	private static final int UNSYNCED_RECORD_SUBMIT = 999;
	private List<String> recordId = new ArrayList<String>();
	private SlideHolder mSlideHolder;
	private ZOHOUser zohoUser = null;
	private int groupPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_un_synced_records_disp);
		mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbarUnsyncedRecordsDispActivity,
				R.id.drawer_layout_unsyncedRecordsDispListing,
				zohoUser,
				groupPosition);
		setAdapterForUnsyncedRecords();
	}
	
	private void setAdapterForUnsyncedRecords() {
		ListView list = (ListView) this.findViewById(R.id.listUnSyncRecsList);
		ZOHOCreator.getRecordDBHelper();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		switch(requestCode) {
		case(UNSYNCED_RECORD_SUBMIT): 
			// Each successful submit removes that RECID. When none remain, RESULT_OK goes back to
			// the caller and the activity finishes; otherwise the list is rebuilt.
			if(resultCode == Activity.RESULT_OK){
				recordId.remove(data.getStringExtra("RECID"));
				if(recordId.size() > 0) {
					setAdapterForUnsyncedRecords();
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		break;
		}
	}
}
