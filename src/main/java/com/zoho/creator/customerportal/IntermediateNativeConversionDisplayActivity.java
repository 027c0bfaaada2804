/*
 * Shows how many records of a view have been stored in a local table while a background service
 * fills it, and lets the user restart or cancel that download. onCreate takes the table name from
 * the intent, shows the current row count as a share of 2000, and sets up the layout from the
 * STATUS value of the table's view_details entry. A Timer fires every 5000 ms and starts a
 * DownloadTask, which reads the status and row count off the main thread into shared fields and
 * then updates the screen in onPostExecute. Status "2" shows the paused message and stops polling,
 * and status "1" opens ViewActivity on the stored table and finishes.
 */
package com.zoho.creator.customerportal;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class IntermediateNativeConversionDisplayActivity extends ZCActionBarActivity{

	
	TextView dispProgress ;
	int progress;
	/**
	 * Written by DownloadTask on its worker thread and read in onPostExecute; it stays 0 until the
	 * first poll, because onCreate counts into a local of the same name.
	 */
	int recordsCount;
	ZCComponent component = null;
    /**
     * Keyed by table name; each inner map holds the APP_LINK_NAME, APP_OWNER, COMP_LINK_NAME and
     * STATUS values that this class reads.
     */
    HashMap<String, HashMap<String, String>> downloadedViews = new HashMap<String, HashMap<String,String>>();
    ProgressBar progressBar=null;
    /**
     * Latest STATUS value, shared between onCreate, the background read and onPostExecute.
     */
    String status;
    /**
     * Replaced on each restart, because a cancelled Timer cannot be scheduled again.
     */
    Timer downloadTimerTask; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intermediate_native_conversion_display);
		MobileUtil.showHideFloatingButton(false);

		ProximaNovaTextView title = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		title.setSelected(true);
		title.setMovementMethod(ScrollingMovementMethod.getInstance());
		component = ZOHOCreator.getCurrentComponent();
		title.setText(component.getComponentName());
		int groupPosition = getIntent().getIntExtra("GROUPPOSITION", 0);
		ZOHOUser zohoUser = getIntent().getParcelableExtra("ZOHOUSER");

		MobileUtil.getHamburger(IntermediateNativeConversionDisplayActivity.this, R.id.toolbar, R.id.drawer_layout_view_activity, zohoUser, groupPosition);

		dispProgress = (TextView) findViewById(R.id.displayConversionProgress);

		progressBar = (ProgressBar)findViewById(R.id.progressBarInitialDownload);

		progress =10;
		// 2000 is the records download max limit
		ZCRecordsDBHelper recordDBHelper = ZOHOCreator.getRecordDBHelper();
		String tableName = getIntent().getStringExtra("TABLE_NAME");

		int recordsCount = recordDBHelper.getRowsCount(tableName);
		// Integer percentage of the 2000-row limit: 500 rows gives 25, and 1999 rows gives 99.
		progress = (100 * (recordsCount)) / 2000 ;

			dispProgress.setText(""+ recordsCount);
			progressBar.setProgress(progress);

		MobileUtil.showHideFloatingButton(false);
		
		downloadedViews = recordDBHelper.getDownloadedViewDetails("view_details");
		// An entry for this table must already exist in view_details. The map is final so the
		// click handlers can read it, and it keeps the values read here rather than later polled
		// ones.
		final HashMap<String, String> curView =  downloadedViews.get(tableName);
		status = curView.get("STATUS");
		// Status "0" hides the restart button. Status "2" swaps the progress and two-button
		// layouts for the paused message.
		if(status.equals("0")){
			findViewById(R.id.containerpositivebtnIntermediateDownload).setVisibility(View.GONE);
		} else if(status.equals("2")){
			findViewById(R.id.layoutForProgressBarInitialDownload).setVisibility(View.GONE);
			findViewById(R.id.layoutForActionTwoButtonsMessage).setVisibility(View.GONE);
			TextView errorMessage = (TextView)findViewById(R.id.textView1);
			errorMessage.setText("The download has been paused due to some error. Please wait while we retry.");
		}
        findViewById(R.id.containerpositivebtnIntermediateDownload).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A restart needs a network connection; without one, only an alert is shown.
				if(MobileUtil.isNetworkAvailable(IntermediateNativeConversionDisplayActivity.this)){
				findViewById(R.id.containerpositivebtnIntermediateDownload).setVisibility(View.GONE);

				String appLinkName = curView.get("APP_LINK_NAME");
				String appOwner = curView.get("APP_OWNER");
				String compLinkName = curView.get("COMP_LINK_NAME");
				String status = curView.get("STATUS");
				if(status.equals("0") || status.equals("2")){
					// The ZCView is built from the stored owner, app and component link names and
					// stored as the ZCVIEW user object before the service starts.
					ZCView view = new ZCView(appOwner, appLinkName,"view",compLinkName,compLinkName );
					MobileUtil.setUserObject("ZCVIEW",view );

					// Reset status to 0
					recordDBHelper.updateValuesInOfflineViewsDetailTable("view_details", "0", "STATUS", tableName);

					// The service is started with RESTART set and the same identifiers, so it
					// resumes filling this table.
					Intent myIntent = new Intent(IntermediateNativeConversionDisplayActivity.this,StoreRecordsInDBService.class);
					myIntent.putExtra("RESTART", true);
					myIntent.putExtra("TABLE_NAME", tableName);
					myIntent.putExtra("COMP_LINK_NAME", compLinkName);
					myIntent.putExtra("APP_LINK_NAME", appLinkName);
					myIntent.putExtra("APP_OWNER", appOwner);
					startService(myIntent);
					
					MobileUtil.showFloatingButtonForDownload(IntermediateNativeConversionDisplayActivity.this, tableName);
					MobileUtil.showHideFloatingButton(false);
					
					// Polling starts again on a fresh Timer, because the earlier one was cancelled
					// when status "2" was seen.
					downloadTimerTask = new Timer();
					downloadTimerTask.schedule(new EnquireRecordsCountTask(), 0,5000); // 5seconds;
				}
									
				} else {
					MobileUtil.showAlertDialog(IntermediateNativeConversionDisplayActivity.this, "Connect to internet to perform this action.", "");
				}
			}
		});
        
        findViewById(R.id.containernegativebtnIntermediateDownload).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Only the dialog's positive button gets a listener here, and only that path
				// deletes anything.
				final AlertDialog dialogDelete = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(IntermediateNativeConversionDisplayActivity.this, "", "Are you sure you want to cancel this download?", "Yes");
				dialogDelete.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ZCRecordsDBHelper dBHelper = ZOHOCreator.getRecordDBHelper();
								// Cancelling drops the records table, its view_details entry, the
								// floating download button and the table's XML file in the app
								// files directory, then stops polling and finishes with RESULT_OK.
								dBHelper.dropTable(tableName);
								dBHelper.deleteEntriesFromTableWithCondition("TABLE_NAME", tableName, "view_details");
								MobileUtil.detachFloatingButtonForDownload(tableName);
								File f = new File(IntermediateNativeConversionDisplayActivity.this.getFilesDir()+"/"+tableName+".xml");
								if(f.exists()){
									f.delete();
								}
								if(downloadTimerTask!=null)
									downloadTimerTask.cancel();
								dialogDelete.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						}
				);

			}
		});

		// Polls the stored row count and status every 5000 ms, starting at once. Every exit path,
		// and onDestroy, cancels this timer.
		downloadTimerTask = new Timer();
		downloadTimerTask.schedule(new EnquireRecordsCountTask(), 0,5000); // 5seconds;
	}
	
	/**
	 * Stops polling and shows the floating button again before finishing; nothing here stops the
	 * download service.
	 */
	@Override
	public void onBackPressed() {
		if(downloadTimerTask!=null)
			downloadTimerTask.cancel();
		MobileUtil.showHideFloatingButton(true);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Each tick starts a new DownloadTask, so the row count and status are read again every 5000
	 * ms.
	 */
	class EnquireRecordsCountTask extends TimerTask {

		@Override
		public void run() {
			new DownloadTask().execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Polling belongs to this instance; a new one (after rotation) starts its own timer.
		if(downloadTimerTask!=null)
			downloadTimerTask.cancel();
		super.onDestroy();
	}

	    @Override
	public void onResume() {
		super.onResume();
  		// Keeps the floating button hidden whenever this screen comes back to the front.
  		MobileUtil.showHideFloatingButton(false);
	}
	    
	    /**
	     * Passes its results through the outer fields status and recordsCount rather than through
	     * its return value.
	     */
	    class DownloadTask extends AsyncTask<Object, Object, Object> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ZCRecordsDBHelper recordDBHelper = ZOHOCreator.getRecordDBHelper();
				
			}
			@Override
			protected Object doInBackground(Object... param) {
				ZCRecordsDBHelper recordDBHelper = ZOHOCreator.getRecordDBHelper();
				// Reloads view_details on each poll so that status changes made by the service are
				// seen.
				downloadedViews = recordDBHelper.getDownloadedViewDetails("view_details");
				String tableName = IntermediateNativeConversionDisplayActivity.this.getIntent().getStringExtra("TABLE_NAME");
				HashMap<String, String> curView = downloadedViews.get(tableName);
				HashMap<String, String> curViewsDetailsMap= 	downloadedViews.get(tableName);
				// The entry is gone once the user has cancelled the download.
				if(curViewsDetailsMap == null)
					return null;
				status = curViewsDetailsMap.get("STATUS");
				// The row count is read only when the entry still exists; otherwise the previous
				// status and count stay in place.
				recordsCount = recordDBHelper.getRowsCount(tableName);
				return null;
			}
			
			@Override
			protected void onPostExecute(Object obj) {
				// Recomputes the percentage, for example 1000 rows gives 50, and sets the
				// in-progress drawable and colour before checking the status.
				progress = (100 * (recordsCount)) / 2000 ;
				dispProgress.setText(""+ recordsCount);
				progressBar.setProgress(progress);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_foreground));
				dispProgress.setTextColor(getResources().getColor(R.color.download_in_progress));
				// Status "2" repeats the paused layout from onCreate, shows the restart button
				// again and cancels the timer, so polling stays stopped until the user restarts.
				if(status.equals("2")){
					
					progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_foreground_paused));
					dispProgress.setTextColor(getResources().getColor(R.color.download_progress_paused));
					findViewById(R.id.layoutForProgressBarInitialDownload).setVisibility(View.GONE);
					findViewById(R.id.layoutForActionTwoButtonsMessage).setVisibility(View.GONE);
					TextView errorMessage = (TextView)findViewById(R.id.textView1);
					errorMessage.setText("The download has been paused due to some error. Please wait while we retry.");
					
					findViewById(R.id.containerpositivebtnIntermediateDownload).setVisibility(View.VISIBLE);
					downloadTimerTask.cancel();
				}
				// Status "1" fills the bar to 100 whatever the count, cancels the timer and opens
				// ViewActivity with STORED_VIEW set. It passes on the component, the user, both
				// positions and the table name, then finishes this screen.
				if(status.equals("1")) {
					
					progressBar.setProgress(100);
					downloadTimerTask.cancel();
						Intent intent = new Intent(IntermediateNativeConversionDisplayActivity.this, ViewActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putParcelable("ZCCOMPONENT", component);
						mBundle.putParcelable("ZOHOUSER",IntermediateNativeConversionDisplayActivity.this.getIntent().getParcelableExtra("ZOHOUSER"));
						intent.putExtras(mBundle);
						intent.putExtra("CHILDPOSITION",IntermediateNativeConversionDisplayActivity.this.getIntent().getIntExtra("CHILDPOSITION", 0 ));
						intent.putExtra("GROUPPOSITION",IntermediateNativeConversionDisplayActivity.this.getIntent().getIntExtra("GROUPPOSITION", 0 ));		
						intent.putExtra("STORED_VIEW", true);
						String tableName = IntermediateNativeConversionDisplayActivity.this.getIntent().getStringExtra("TABLE_NAME");
						intent.putExtra("TABLE_NAME", tableName);
						startActivity(intent);
						MobileUtil.showHideFloatingButton(true);
						finish();
				}
			}
	    }

}
