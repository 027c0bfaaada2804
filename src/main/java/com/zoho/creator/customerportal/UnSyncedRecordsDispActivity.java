/*
 * Lists offline entries that have not been sent yet and opens the chosen one in FormActivity for
 * resubmission. recordId holds the listed record ids in list order. When FormActivity returns
 * RESULT_OK, the list is rebuilt from the database, or the activity returns RESULT_OK itself and
 * finishes if no id remains.
 */
package com.zoho.creator.customerportal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnSyncedRecordsDispActivity extends ZCActionBarActivity{
	
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Request code that tells onActivityResult the result came from FormActivity.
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
		// Each call re-reads the database and rebuilds the labels, recordId and a new adapter, so
		// it serves both the first load and later refreshes.
		ListView list = (ListView) this.findViewById(R.id.listUnSyncRecsList);
		ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
		// Every entry kept offline and not sent yet, of any form; one the back end rejected shows its message.
		final List<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>(dbHelper.getActionCompLinkNameFromOfflineTable(true).values());
		List<String> labels = new ArrayList<String>();
		recordId.clear();
		for (HashMap<String, String> entry : entries) {
			recordId.add(entry.get("REC_ID"));
			// Looks the record up by id in its form's table "zc_" + COMP_ID. The label is the
			// display name alone, or "name - message" when ERROR_MES is present.
			String message = dbHelper.readValueFromTableWithRecId("zc_" + entry.get("COMP_ID"), entry.get("REC_ID")).get("ERROR_MES");
			labels.add(entry.get("COMP_DISP_NAME") + (message != null ? " - " + message : ""));
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UnSyncedRecordsDispActivity.this, FormActivity.class);
				// REC_ID must parse as a long, because FormActivity receives it as a long extra.
				intent.putExtra("RECID", Long.parseLong(entries.get(position).get("REC_ID")));
				intent.putExtra("UNSYNCED_ENTRIES", true);
				intent.putExtra("UNSYNCED_COMP_ID", entries.get(position).get("COMP_ID"));
				intent.putExtra("UNSYNCED_COMP_LINK_NAME", entries.get(position).get("COMP_LINK_NAME"));
				startActivityForResult(intent, UNSYNCED_RECORD_SUBMIT);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		switch(requestCode) {
		case(UNSYNCED_RECORD_SUBMIT): 
			if(resultCode == Activity.RESULT_OK){
				// Removing the returned id only decides between refreshing and finishing, since
				// the refresh clears recordId and refills it from the database.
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
