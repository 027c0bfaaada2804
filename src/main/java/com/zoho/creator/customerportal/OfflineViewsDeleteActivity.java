/*
 * Lets the user choose downloaded views and remove their offline data. onCreate loads the view
 * details from the "view_details" table and lists the names passed in the "VIEWS_LIST" extra
 * through a checkable adapter. A tap toggles a row only when that view's STATUS column reads "1".
 * On the done action, each checked table is removed from the database, from view_details, from the
 * floating download button and from the files directory, and the activity finishes with RESULT_OK.
 */
package com.zoho.creator.customerportal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class OfflineViewsDeleteActivity extends ZCActionBarActivity {
	
	/**
	 * Table name to detail map, read from view_details when the screen is created.
	 */
	private HashMap<String, HashMap<String, String>> downloadedViews = new HashMap<>();
	private AdapterForOflineViewsDelete adapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_views_delete);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSupportActionBar().setElevation(0);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View v = mInflater.inflate(R.layout.actionbar_layout_reportslisting, null);
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		
		// The title joins the Delete and downloads strings with a space.
		titleTextView.setText(getResources().getString(R.string.Delete) + " " + getResources().getString(R.string.downloads));
		getSupportActionBar().setCustomView(v);
		
		downloadedViews = ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("view_details");

		final List<String> viewsList = getIntent().getStringArrayListExtra("VIEWS_LIST");
		final ListView downloadedViewListView = (ListView)findViewById(R.id.offlineviewDellistview);
		adapView = new AdapterForOflineViewsDelete(this, viewsList, downloadedViews);
		downloadedViewListView.setAdapter(adapView);
		
		downloadedViewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item is the view's table name, which is the key used to look up its
				// STATUS.
				String tableName = (String) adapView.getItem(position);
				// only views whose download has completed can be selected
				if( ZOHOCreator.getRecordDBHelper().readValueFromTableBasedOnColumnValue
						("view_details", 
								"TABLE_NAME", tableName, 
								"STATUS").equals("1")){
				
					adapView.toggleChecked(position);
				}
				
				
			}
		});
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.offline_views_delete, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}else if(id == R.id.menu_done_offline_del)
		{
			List<String> checkedItems = adapView.getCheckedItems();
			
			ZCRecordsDBHelper dBHelper = ZOHOCreator.getRecordDBHelper();
			for(int i = 0; i < checkedItems.size(); i++){
				String tableName = checkedItems.get(i);
				HashMap<String, String> viewMap = downloadedViews.get(tableName);
				
				// Each column may have a companion table named table_column, for example "t_c" for
				// table "t" and column "c". Companion tables that exist are dropped before the
				// main table.
				List<String> tableCols = dBHelper.getTableColumns(tableName);
				for(int j = 0; j < tableCols.size(); j++){
					String col = tableCols.get(j);
					if(dBHelper.isTableAvailable(tableName+"_"+col)){
						dBHelper.dropTable(tableName+"_"+col);
					}
				}
				dBHelper.dropTable(tableName);
				
				// Removing the view_details row means the view is no longer recorded as
				// downloaded.
				dBHelper.deleteEntriesFromTableWithCondition("TABLE_NAME", tableName, "view_details");
								
				MobileUtil.detachFloatingButtonForDownload(tableName);
				
				// The cached XML file for the view is named after its table in the app's files
				// directory.
				final File f = new File(getFilesDir() + "/" + tableName +".xml");
				
				if(f.exists())
					f.delete();
				
			}
			
			// Only the done action reports RESULT_OK. After finish(), control still falls through
			// to the super call below.
			setResult(Activity.RESULT_OK);
			finish();
		}else if(id == R.id.menu_cancel_offline_del){
			// Cancel leaves without deleting anything.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
