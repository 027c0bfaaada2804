/*
 * Lists the downloaded views stored in the record database that belong to the app and component
 * named in the launching intent, and opens the one the user taps. onCreate reads the intent
 * extras, sets up the title and drawer, then calls setAdapterForDownloads. That method filters the
 * "view_details" map into viewDispNameLst and binds it to the list. Tapping a row makes that view
 * the current component and launches one of two screens, depending on its STATUS. Both the
 * deleting screen and the conversion screen answer with REQUEST_CODE_DOWNLOADED_VIEWS_DELETE, and
 * an OK result rebuilds the list from the database.
 */
package com.zoho.creator.customerportal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadsCriteriaTimeDispActivity extends ZCActionBarActivity
{
	/**
	 * Keys of the matching downloaded views, in map iteration order. The adapter shows this list
	 * and the delete screen receives it. It is replaced with a new list before each rebuild.
	 */
	List<String> viewDispNameLst = new ArrayList<String>();
	private ZOHOUser zohoUser = null;
	private int groupPosition;
	/**
	 * Shared by the delete-menu launch and the status "0"/"2" launch, so onActivityResult handles
	 * both in the same way.
	 */
	private static final int REQUEST_CODE_DOWNLOADED_VIEWS_DELETE = 999;
	private Object mSlideHolder;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloads_criteria_time_disp);
			// Defaults to 0 when the extra is absent; it is passed to the drawer and forwarded to
			// the next screen.
			groupPosition=getIntent().getIntExtra("GROUPPOSITION", 0);
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		titleTextView.setSelected( true );
		titleTextView.setMovementMethod( ScrollingMovementMethod.getInstance() );
		titleTextView.setText(getIntent().getStringExtra("COMP_DISP_NAME"));
		mSlideHolder = MobileUtil.getHamburger(DownloadsCriteriaTimeDispActivity.this,R.id.toolbar,R.id.drawer_layout_view_activity,zohoUser,groupPosition);

		setAdapterForDownloads();
	}
	

	private void setAdapterForDownloads() 
	{
		
		String appLinkName = getIntent().getStringExtra("APP_LINK_NAME");
		String appOwner = getIntent().getStringExtra("APP_OWNER");
		String compLinkName = getIntent().getStringExtra("COMP_LINK_NAME");
		int childPosition =getIntent().getIntExtra("CHILDPOSITION", 0);
		// Each key doubles as the list item text and is used again in onItemClick to look up that
		// view's details in the same map.
		HashMap<String, HashMap<String, String>> downloadedViews = ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("view_details");
		Iterator<Map.Entry<String, HashMap<String, String>>> it = downloadedViews.entrySet().iterator();
		while (it.hasNext()) 
		{
			Map.Entry<String, HashMap<String, String>> pairs = it.next();
			String key = pairs.getKey();
			HashMap<String, String> viewDetails = downloadedViews.get(key);
			// A view is kept only if all three fields equal the intent extras; each stored entry
			// is expected to carry non-null values for these keys.
			if(viewDetails.get("APP_LINK_NAME").equals(appLinkName) && viewDetails.get("APP_OWNER").equals(appOwner) && viewDetails.get("COMP_LINK_NAME").equals(compLinkName))
			{
				viewDispNameLst.add(key);
			}
		}
		// When no views match, the caller gets RESULT_OK and this screen finishes. For example,
		// this happens when a rebuild after deleting the last view finds nothing.
		if(viewDispNameLst.size() == 0)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
		final ListView downloadslst = (ListView) findViewById(R.id.list_view_downloadsCriteria);
		final AdapterForDownloadsCriteriaTimeDisp adap = new AdapterForDownloadsCriteriaTimeDisp(DownloadsCriteriaTimeDispActivity.this,viewDispNameLst,downloadedViews);
		downloadslst.setAdapter(adap);
		downloadslst.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{


			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				String tableName = adap.getItem(position);
				ZOHOCreator.getRecordDBHelper().readValueFromTableBasedOnColumnValue("view_details","TABLE_NAME", tableName, "STATUS");
				HashMap<String, String> map = downloadedViews.get(tableName);
				String appOwner = map.get("APP_OWNER");
				String appLinkName = map.get("APP_LINK_NAME");
				String compDisp = map.get("VIEW_DISP_NAME");
				String compLink = map.get("COMP_LINK_NAME");
				String customFilName = map.get("CUSTOM_FILTER_NAME");
				String tableName1 = map.get("TABLE_NAME");
				String status = map.get("STATUS");
				// The component is both set as current globally and passed in the bundle, so the
				// target screen can read it either way.
				ZCComponent component = new ZCComponent(appOwner, appLinkName, "view", compDisp, compLink, 1);
				ZOHOCreator.setCurrentComponent(component);
				Class c = ViewActivity.class;
				// STATUS decides the target. A value of "0" or "2" opens
				// IntermediateNativeConversionDisplayActivity for a result, and any other value
				// such as "1" opens ViewActivity with no result expected.
				if(status.equals("0")  || status.equals("2"))
					c = IntermediateNativeConversionDisplayActivity.class;
				Intent intent = new Intent(DownloadsCriteriaTimeDispActivity.this, c);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZCCOMPONENT", component);
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(mBundle);
				intent.putExtra("CHILDPOSITION",childPosition);
					intent.putExtra("GROUPPOSITION", groupPosition);
				// STORED_VIEW, TABLE_NAME and CUSTOM_FILTER_NAME tell the target screen to work
				// from the stored copy of this view.
				intent.putExtra("STORED_VIEW", true);
				intent.putExtra("TABLE_NAME", tableName1);
				intent.putExtra("CUSTOM_FILTER_NAME", customFilName);
				if(status.equals("0") || status.equals("2"))
				{
					startActivityForResult(intent,REQUEST_CODE_DOWNLOADED_VIEWS_DELETE);
				}
				else 
					startActivity(intent);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.download_criteria_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if(item.getItemId()==R.id.action_del_offline)
		{
			Intent intent = new Intent(DownloadsCriteriaTimeDispActivity.this,OfflineViewsDeleteActivity.class);
			// The cast holds because viewDispNameLst is only ever assigned a new ArrayList.
			intent.putStringArrayListExtra("VIEWS_LIST", (ArrayList<String>) viewDispNameLst);
			startActivityForResult(intent, REQUEST_CODE_DOWNLOADED_VIEWS_DELETE);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		if(resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_CODE_DOWNLOADED_VIEWS_DELETE)
		{
			viewDispNameLst = new ArrayList<String>();// clearing the prev list since the list is already added to adapter 
			setAdapterForDownloads();
		}
	}
	@Override
	public void onBackPressed() 
	{
		// Back reports RESULT_OK, the same result sent when no views remain.
		setResult(Activity.RESULT_OK);
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
			// The floating button is hidden again on every resume, including returns from the
			// screens launched here.
			MobileUtil.showHideFloatingButton(false);
	}
}
