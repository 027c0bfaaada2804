package com.zoho.creator.customerportal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.HashMap;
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
		final ListView list = (ListView) this.findViewById(R.id.listUnSyncRecsList);
		// The drawer names the form (UNSYNCED_COMP_ID "app_owner_form"); its stored entries give app, owner and form type.
		final HashMap<String, String> offlineMap = ZOHOCreator.getRecordDBHelper().readValuesFromOfflineSubmissionsTable("zc_" + getIntent().getStringExtra("UNSYNCED_COMP_ID"));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UnSyncedRecordsDispActivity.this, FormActivity.class);
				intent.putExtra("RECID", Long.parseLong(recordId.get(position)));
				intent.putExtra("UNSYNCED_ENTRIES", true);
				intent.putExtra("UNSYNCED_COMP_ID", getIntent().getStringExtra("UNSYNCED_COMP_ID"));
				intent.putExtra("UNSYNCED_COMP_LINK_NAME", getIntent().getStringExtra("UNSYNCED_COMP_LINK_NAME"));
				startActivityForResult(intent, UNSYNCED_RECORD_SUBMIT);
			}
		});
		if (offlineMap.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ZOHOCreator.loadRecordsFromOfflineSubmissions(ZOHOCreator.getZCFormFromCompLinkName(getIntent().getStringExtra("UNSYNCED_COMP_LINK_NAME"),
								offlineMap.get("APP_LINK_NAME"), offlineMap.get("APP_OWNER"), Integer.parseInt(offlineMap.get("FORM_TYPE"))), true);
					} catch (ZCException e) {
						e.printStackTrace();
						return;
					}
					final List<ZCRecord> records = ZOHOCreator.getCurrentView().getRecords();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							recordId.clear();
							for (ZCRecord record : records) {
								recordId.add(String.valueOf(record.getRecordId()));
							}
							list.setAdapter(new ViewArrayAdapter(UnSyncedRecordsDispActivity.this, records));
						}
					});
				}
			}).start();
		}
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
