/*
 * Shows the records of the current calendar view as a multi-select list and applies the caller's
 * chosen action to the records the user checks: delete, duplicate, a custom action or bulk edit.
 * All background work runs through ZCAsyncTask with this activity as invoker. The state field
 * picks the branch in both doInBackground and onPostExecute, so it has to be set before each task
 * is executed. Loading starts in onCreate with state LOAD. Checking a record enables the menu
 * option, and choosing it either confirms and runs ACTION or runs BULKEDIT, which opens
 * BulkEditActivity.
 */
package com.zoho.creator.customerportal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarRecordsAction extends ZCActionBarActivity implements ZCTaskInvoker {
	private int progressBarID;
	private ListView listRecords;
	private boolean isShowCrouton;
	private Calendar cal;
	private ViewArrayAdapGroupMultiSelect adapLstAction;
	/**
	 * Checked records taken from the adapter when the menu option is chosen; the ACTION and
	 * BULKEDIT branches read them in the background.
	 */
	private List<ZCRecord> selectedRecords = null;
	private List<ZCGroup> zcGroups = null;
	/**
	 * Task states; the values are all distinct, so both task callbacks can branch on state.
	 */
	private static final int LOAD = 1000;
	private static final int ACTION = 1002;
	protected static final int LOADNXTMNTH = 1001;
	protected static final int LOADPREVMNTH = 10003;
	private static final int BULKEDIT = 999;
	private ZCAsyncTask recordsTask = null;
	/**
	 * Starts at LOAD so the task launched in onCreate loads the view.
	 */
	private int state = LOAD;
	/**
	 * Starts false, so the menu option stays disabled until at least one record is checked.
	 */
	private boolean menuItemEnabledState = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.activity_calendar_records_action);
	    setProgressBarId(R.id.relativelayout_calrecactionprog);
	    //Setting the actionbar's background and title
	    this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f5f5f5")));
	    // Title is the intent's menuItemName followed by the records string.
	    this.getSupportActionBar().setTitle(getIntent().getStringExtra("menuItemName")+getResources().getString(R.string.records));
	    cal = Calendar.getInstance();
	    //Reference to listview
	    listRecords = (ListView) findViewById(R.id.cal_listAction);
	    this.setShowCrouton(true);
	    //Calling Asynctask to get the records from the service
	    recordsTask = new ZCAsyncTask(this);
	    recordsTask.execute();
	}
	@Override
	public void onPostExecute() {
		// LOAD copies the records' month and year into cal, so later month steps start from the
		// month that was loaded.
		if(state == LOAD)	{
			//Setting the list adapter with the records and registering on item click event
			ZCView zcView = ZOHOCreator.getCurrentView();
			cal.set(Calendar.MONTH, zcView.getRecordsMonthYear().getOne().intValue());
			cal.set(Calendar.YEAR,zcView.getRecordsMonthYear().getTwo().intValue());
			zcGroups = zcView.getGroups();
			adapLstAction = new ViewArrayAdapGroupMultiSelect(this, zcGroups);
			listRecords.setAdapter(adapLstAction);
			listRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// on item click event 
					
					adapLstAction.toggleChecked(position);
					// supportInvalidateOptionsMenu makes onPrepareOptionsMenu run again, which
					// enables the option only while something is checked.
					if(adapLstAction.getCheckedItems().size() == 0)	{
						menuItemEnabledState = false;
						CalendarRecordsAction.this.supportInvalidateOptionsMenu();
					}else {
						menuItemEnabledState = true;
						CalendarRecordsAction.this.supportInvalidateOptionsMenu();
					}
				}
			});
		}else if(state == LOADPREVMNTH){
			refreshList();
		}else if(state == LOADNXTMNTH){
			refreshList();
		}else if(state == BULKEDIT){
			Intent intent = new Intent(this,BulkEditActivity.class);
			
			startActivityForResult(intent, 7);	
		}else{
			finish();
		}
	}
	@Override
	public Context getContext() {
		return this;
	}
	@Override
	public void doInBackground() throws ZCException {
		if(state == LOAD)	{
			ZOHOCreator.getCurrentView();
		}else if(state == LOADNXTMNTH){
			ZCView zcView = ZOHOCreator.getCurrentView();
			// cal is moved before loading, so the month requested is the one after the month last
			// shown; ISFROMSECTION defaults to false when absent.
			setNextMonth();
			zcView.loadCalendarRecords(cal.get(Calendar.MONTH),cal.get(Calendar.YEAR),getIntent().getExtras().getBoolean("ISFROMSECTION", false));
		}else if(state == LOADPREVMNTH){
			ZCView zcView = ZOHOCreator.getCurrentView();
			setPreviousMonth();
			zcView.loadCalendarRecords(cal.get(Calendar.MONTH),cal.get(Calendar.YEAR),getIntent().getExtras().getBoolean("ISFROMSECTION", false));
		}
		else if(state == ACTION)	{
			// collect the ids of the selected records and apply the chosen action to them
			List<Long> recordIds = new ArrayList<Long>();
			for(int i=0;i<selectedRecords.size();i++)	{
				recordIds.add(selectedRecords.get(i).getRecordId());
			}
			ZCView zcView = ZOHOCreator.getCurrentView();
			// The action comes from the intent's menuItemName, compared in lower case; anything
			// other than delete or duplicate runs as a custom action.
			if(this.getIntent().getStringExtra("menuItemName").toLowerCase().equals("delete"))	{
				zcView.deleteRecords(recordIds,MobileUtil.isNetworkAvailable(getContext()));
				setResult(Activity.RESULT_OK);
			}
			else if(this.getIntent().getStringExtra("menuItemName").toLowerCase().equals("duplicate"))	{
				zcView.duplicateRecords(recordIds);
				setResult(Activity.RESULT_OK);
			}else	{
				// customId defaults to 0 when the intent lacks it.
				Long customActionId = this.getIntent().getLongExtra("customId", 0L);
				zcView.customAction(customActionId, recordIds);
				setResult(Activity.RESULT_OK);
			}
		}else if(state == BULKEDIT){
			ZOHOCreator.setCurrentBulkEditRecords(selectedRecords);
			ZOHOCreator.loadFormForBulkEditRecords();
		}
	}
	/**
	 * Steps cal one month forward. At the last month it goes to the first month of the next year
	 * with the day set to 1, e.g. month 11 becomes month 0 with the year plus one.
	 */
	protected void setNextMonth(){
		if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH)) {
			cal.set((cal.get(Calendar.YEAR) + 1), cal.getActualMinimum(Calendar.MONTH), 1);
		} else {
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		}
	}
	/**
	 * Mirror of setNextMonth: the first month goes to the last month of the previous year, with
	 * the day set to 1.
	 */
	protected void setPreviousMonth(){
		if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
			cal.set((cal.get(Calendar.YEAR) - 1), cal.getActualMaximum(Calendar.MONTH), 1);
		} else {
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		}
	}
	/**
	 * Replaces the adapter with a new one built from the view's current groups after a month
	 * change.
	 */
	private void refreshList(){
		ZCView zcView = ZOHOCreator.getCurrentView();
		zcGroups = zcView.getGroups();
		adapLstAction = new ViewArrayAdapGroupMultiSelect(this, zcGroups);
		listRecords.setAdapter(adapLstAction);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so that inflating again after an invalidate does not add duplicate items.
		menu.clear();
		getMenuInflater().inflate(R.menu.view_del, menu);
	    MenuItem item = menu.findItem(R.id.menu_option);
	    // An Edit action shows the Done string; every other action shows its own name.
	    if(this.getIntent().getStringExtra("menuItemName").equals("Edit")){
	    	item.setTitle(getResources().getString(R.string.Done));	
	    }else{
	    	item.setTitle(this.getIntent().getStringExtra("menuItemName"));
	    }
	    return true;
	}
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	    //Handle action bar item clicks here.
         switch (item.getItemId())	{
         // Cancel returns RESULT_CANCELED to the caller and closes the screen.
         case R.id.menu_cancel:
        	 setResult(Activity.RESULT_CANCELED);
        	 finish();
        	 return true;
         case R.id.menu_option:
        	ZOHOCreator.getCurrentView();
     	    // The checked records are captured now, before any task starts, so ACTION and BULKEDIT
     	    // act on this selection.
     	    selectedRecords = adapLstAction.getCheckedItems();//setting the selected items as the selectedRecords for bulkedit or delete
     	    // Compared with the literal "Done"; a match starts the bulk-edit task without asking
     	    // for confirmation.
     	    if(item.getTitle().equals("Done")){
     	    	final ZCAsyncTask bulkeditTask = new ZCAsyncTask(this);
     	    	state = BULKEDIT;
     	    	bulkeditTask.execute();
         	}
     	    else if(item.getTitle().toString().toLowerCase().equals("delete") || item.getTitle().toString().toLowerCase().equals("duplicate")
     	    		|| getIntent().hasExtra("customId"))
     	    {
     	    	//show a alert dialog with message and ok and cancel buttons
     	    	final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "", getString(R.string.confirm_action_on_recs,item.getTitle().toString().toLowerCase()), getResources().getString(R.string.ok));
	    	 	// Only the dialog's OK container starts the action; cancelling the dialog leaves
	    	 	// the selection and state as they were.
	    	 	View okButton = alertDialog.findViewById(R.id.containerpositivebtnDialogMessage);
	    	 	okButton.setOnClickListener(new View.OnClickListener() {
	    	 		@Override
	    	 		public void onClick(View arg0) {
	    	 			// state must change before execute so that doInBackground takes the ACTION
	    	 			// branch.
	    	 			state = ACTION;
	            		  recordsTask = new ZCAsyncTask(CalendarRecordsAction.this);
	            		  recordsTask.execute();
	            		  alertDialog.dismiss();
	    	 			
	    	 		}
	    	    });
     	    }
     	     // Any title other than Done, delete, duplicate or a custom action returns without starting a task.
     	     return true;
         default:
        	 return super.onOptionsItemSelected(item);
          }
    }
	@Override
	public void setProgressBarId(int id) {
		progressBarID = id;
		
	}
	@Override
	public int getProgressBarId() {
		return progressBarID;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whatever the request code, is passed on to the caller and closes this
		// screen; other results leave it open.
		if(resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	/**
	 * Reload page ids are ignored here; getReloadPageId always returns 0.
	 */
	@Override
	public void setReloadPageId(int id) {
		
	}
	@Override
	public int getReloadPageId() {
		return 0;
	}
	/**
	 * True only when there is an active network and it reports being connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		          = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
		
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
        // Enabled state follows menuItemEnabledState, which the list's item clicks set.
        MenuItem someMenuItem = menu.findItem(R.id.menu_option);
        someMenuItem.setEnabled(menuItemEnabledState);
		return true;
	}

	@Override
	public boolean getShowCrouton() {
		return isShowCrouton;
	}
}
