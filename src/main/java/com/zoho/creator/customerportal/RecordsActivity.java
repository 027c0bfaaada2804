/*
 * Lists the records of the report held by ZOHOCreator.getCurrentView() as a multi-select list and
 * applies the action named by the launching menu item to the checked rows: delete, duplicate, a
 * custom action, bulk edit or export. The same screen can also pick subform entries or group-by
 * columns to remove. A single state field drives it: each step sets state, creates a new
 * ZCAsyncTask and executes it, and doInBackground and onPostExecute both branch on that same
 * state. Scrolling to the end starts a LOADMORE pass, and openUrl saves the current component and
 * view so onActivityResult can restore them.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordsActivity extends ZCActionBarActivity implements ZCTaskInvoker,OnScrollListener {

	/**
	 * Values for state; each one selects a branch in doInBackground and onPostExecute.
	 * OPEN_URL_CUSTOM_ACTION is a request code instead, passed by openUrl and checked in
	 * onActivityResult.
	 */
	private static final int LOAD = 1000;
	private static final int LOADMORE = 1001;
	private static final int ACTION = 1002;
	private static final int BULKEDIT = 1003;
	private static final int OPEN_URL_CODE = 1004;
	private static final int REMOVE_GROUP_RECORD = 1005;
	private static final int REMOVE_SUBFORM_RECORD = 1006;
	private static final int REMOVE_SELECTED_GROUP = 1007;
	public static final int OPEN_URL_CUSTOM_ACTION = 1008;
	
	
	/**
	 * Saved by openUrl before it leaves this screen, and put back into ZOHOCreator when the
	 * OPEN_URL_CUSTOM_ACTION request returns.
	 */
	private ZCView currentViewBeforeOpenUrl;
	private ZCComponent currentComponentBeforeOpenUrl;
	
	private RelativeLayout footer;
	private ListView listForAction;
	private List<ZCRecord> zcRecords;
	/**
	 * The concrete adapter depends on mode: ViewArrayAdapGroupMultiSelect or
	 * ViewArrayAdapMultiSelect for reports, RemoveSubformRecordAdapter or
	 * RemoveSelectedGroupAdapter for the removal modes. The code casts it by state and grouping,
	 * so both must stay in step.
	 */
	private BaseAdapter viewAdap = null;
	/**
	 * Filled from the adapter when the menu option is pressed, then read by the ACTION and
	 * BULKEDIT passes.
	 */
	private List<ZCRecord> selectedRecords = null;
	private ZCAsyncTask recordsTask = null;
	private int state = LOAD;
	/**
	 * Applied in onPrepareOptionsMenu; starts false so the action stays disabled until a row is
	 * checked.
	 */
	private boolean menuItemEnabledState = false;
	/**
	 * Result of the last ACTION pass, read in onPostExecute and in its dialog's button handler.
	 */
	private ZCResponse response = null;
	/**
	 * Open-URL inputs, set through the package setters below before an OPEN_URL_CODE pass runs.
	 */
	private boolean isOpenUrlContainsPage = false;
	private String compLinkName = null;
	private String queryString = null;
	private String appLinkName=null;
	private String appOwnerName=null;
	private int progressBarId;
	private List<ZCSection> zcSections = null;
	private ZOHOUser zohoUser;
	private String openUrlOtherAppWindowType;
	/**
	 * -1 means no request code was given; onPostExecute uses MobileUtil.startOpenUrlIntent only
	 * when both this and the window type are set.
	 */
	private int openUrlOtherAppRequestCode = -1;
	private boolean isShowCrouton;
	/**
	 * When true, onScroll never starts a load-more pass.
	 */
	private boolean isRemoveSelectedGroup = false;
	/**
	 * Built only on export with at least one checked record; it is then passed to
	 * ViewActivity.downloadFile.
	 */
	private List<Long> selectedRecordsID = null;
	private boolean isOpenUrlIsOpenRecordSummary = false;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records);
		if(MobileUtil.getIsStandAloneApp()){
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
		
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		setProgressBarId(R.id.relativelayout_progressbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setElevation(0);
		
		// Group-column removal replaces the initial LOAD state.
		isRemoveSelectedGroup = getIntent().getBooleanExtra("REMOVE_GROUP_SELECTED", false);
		
		if(isRemoveSelectedGroup){
			state = REMOVE_SELECTED_GROUP;
		}
		
		View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		ProximaNovaTextView textView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		textView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		textView.setText(getIntent().getExtras().getString("menuItemName", "")+" "+getResources().getString(R.string.records));
		
		// An explicit title from the intent overrides the menuItemName-based title set just above.
		String title = getIntent().getStringExtra("TitleForRemoveSelectedGroup");
		if(title != null){
			textView.setText(title);
		}
		getSupportActionBar().setCustomView(v);
		
		setShowCrouton(true);

		// Without a current view, only subform removal can go on, since it reads its field from
		// MobileUtil's user object; every other mode finishes with RESULT_CANCELED.
		if(ZOHOCreator.getCurrentView() == null){
			
			if(getIntent().getBooleanExtra("REMOVE_SUBFORM_RECORD", false)){
				state = REMOVE_SUBFORM_RECORD;
				recordsTask=new ZCAsyncTask(RecordsActivity.this);
				recordsTask.execute();
				listForAction = (ListView) findViewById(R.id.list_view_recordsaction);
				LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
				footer=(RelativeLayout) inflater.inflate(R.layout.footer, null);
			}
			else{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			
			return;
		}
		else if(getIntent().getBooleanExtra("REMOVE_SUBFORM_RECORD", false)){
			
			state = REMOVE_SUBFORM_RECORD;
		}
		
		recordsTask=new ZCAsyncTask(RecordsActivity.this);
		recordsTask.execute();
		
		listForAction = (ListView) findViewById(R.id.list_view_recordsaction);
		LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		// Footer used as the load-more row while the view has more pages.
		footer=(RelativeLayout) inflater.inflate(R.layout.footer, null);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Runs again on every supportInvalidateOptionsMenu call from the row click listener, so
		// the menu is cleared first.
		menu.clear();
		getMenuInflater().inflate(R.menu.view_del,menu);
		MenuItem item=menu.findItem(R.id.menu_option);
		
		String title = getIntent().getExtras().getString("menuItemName", "");
 		
		// Long names are cut to 27 characters plus "...", so a 40-character name shows as 30
		// characters.
		if(title.length()>30)
		{
			title=title.subSequence(0, 27).toString().concat("...");
		}
		
		item.setTitle(title);
		
		
		
		// An Edit request shows Done, which onOptionsItemSelected maps to bulk edit.
		if(getIntent().getExtras().getString("menuItemName", "").equals(getResources().getString(R.string.Edit)))
		{
			item.setTitle(getResources().getString(R.string.Done));
		}
		
		else if(getIntent().getExtras().getString("menuItemName", "").equals(getResources().getString(R.string.export)))
		{
			item.setTitle(getResources().getString(R.string.export));
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		

		AlertDialog alertDialog;
		TextView view;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.menu_cancel:
			
			// Cancel is ignored while a task is running, and also when no task was ever created.
			if(recordsTask != null && !recordsTask.getStatus().equals(Status.RUNNING))
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			return true;
		case R.id.menu_option:
			
				
				ZCView zcView = ZOHOCreator.getCurrentView();
				
				// Checked items must be read from the adapter type that matches the current mode.
				if(state == REMOVE_SUBFORM_RECORD){
					
					//Here Adapter is RemoveSubformRecordAdapter
					selectedRecords = ((RemoveSubformRecordAdapter)viewAdap).getCheckedItems();
				}else if(state == REMOVE_SELECTED_GROUP){
					
					//Here Adapter is RemoveSelectedGroupAdapter
					List<ZCColumn> selectedColumns = ((RemoveSelectedGroupAdapter)viewAdap).getCheckedItems();
					//We are putting selected columns to be removed as UserMoving Object.
					MobileUtil.setUserObject("REMOVE_SELECTED_COLUMNS", selectedColumns);
					// Group removal hands the checked columns back through the user object set
					// just above and ends here with RESULT_OK.
					setResult(Activity.RESULT_OK);
					finish();
					//There is nothing to do after getting selectedColumns
					return true;
				}
				else{
					if(zcView.isGrouped())
					{
						selectedRecords = ((ViewArrayAdapGroupMultiSelect)viewAdap).getCheckedItems();
					}
					else
					{
						selectedRecords = ((ViewArrayAdapMultiSelect)viewAdap).getCheckedItems();
					}
				}
				
				
				// Dispatch is by the item's title as set in onCreateOptionsMenu: export opens the
				// format dialog, Done starts bulk edit, any title other than Delete or Duplicate
				// runs the custom action at once, and Delete or Duplicate asks for confirmation
				// first.
				if(item.getTitle().equals(getResources().getString(R.string.export)))
				{
					if(zcView.isGrouped())
					{
						selectedRecords = ((ViewArrayAdapGroupMultiSelect)viewAdap).getCheckedItems();
					}
					else
					{
						selectedRecords = ((ViewArrayAdapMultiSelect)viewAdap).getCheckedItems();
					}
					if(selectedRecords.size() != 0){
						selectedRecordsID =new ArrayList<Long>();
						for(int ii = 0;ii < selectedRecords.size();ii++){
							selectedRecordsID.add(selectedRecords.get(ii).getRecordId());
						}
				
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = null;
					layout = inflater.inflate(R.layout.layout_dialog_with_listview_two_buttons, null);
					
					builder.setView(layout);
					
					final ListView fileFormatChooser =  (ListView) layout.findViewById(R.id.listViewFileFormatChooser);
					
					// The adapter tracks at most one checked format out of PDF, XLS and CSV.
					List<String> fileFormatsList = new ArrayList<String>();
					fileFormatsList.add(getResources().getString(R.string.pdf));
					fileFormatsList.add(getResources().getString(R.string.xls));
					fileFormatsList.add(getResources().getString(R.string.csv));
					final AlertDialogListAdapter adapter = new AlertDialogListAdapter(this, fileFormatsList);
					
					fileFormatChooser.setAdapter(adapter);
					final AlertDialog dialog = builder.show();
					
					
					fileFormatChooser.setOnItemClickListener(new OnItemClickListener() 
					{

						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long id) 
						{
							adapter.toggleChecked(position);
						}
						
					});
					
					
					RelativeLayout negativeButton = (RelativeLayout) layout.findViewById(R.id.containernegativebtnDialogMessage);
					negativeButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							dialog.dismiss();
						}
					});              
					
					RelativeLayout possitiveButton = (RelativeLayout) layout.findViewById(R.id.containerpositivebtnDialogMessage);
					possitiveButton.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// With no format chosen, the dialog stays open and shows the prompt as
							// its title.
							if(adapter.getCheckedItem() == null){
								dialog.setTitle(getResources().getString(R.string.select_one_format));
							}else{
								// Hands the chosen format and the record IDs to
								// ViewActivity.downloadFile, then closes both the dialog and this
								// screen.
								ViewActivity.downloadFile(adapter.getCheckedItem(), RecordsActivity.this, selectedRecordsID);
								dialog.dismiss();
								finish();
							}
							
						}
					});
					
				}
				else if(item.getTitle().equals(getResources().getString(R.string.Done)))
				{
					// The BULKEDIT pass stores the selection and loads the bulk-edit form;
					// onPostExecute then opens BulkEditActivity.
					recordsTask=new ZCAsyncTask(RecordsActivity.this);
					state = BULKEDIT;
					recordsTask.execute();
				}
				else if(!item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.Delete)) && !item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.Duplicate)))
				{
					// Custom actions run without a confirmation step.
					state = ACTION;
					recordsTask=new ZCAsyncTask(RecordsActivity.this);
					recordsTask.execute();
				}
				else
				{
					// Subform removal only edits the field held in the user object, with no task
					// and no server call.
					if(state == REMOVE_SUBFORM_RECORD){
					
						List<Integer> deletedPositions = ((RemoveSubformRecordAdapter)viewAdap).getCheckedItemPositions();
						
						ZCField subFormField = (ZCField) MobileUtil.getUserObject("BASESUBFORMFIELD");
						List<ZCRecord> subFormRecords = new ArrayList<ZCRecord>();
						for(int i = 0;i < subFormField.getSubFormEntriesSize();i++){
							
							subFormRecords.add(subFormField.getSubFormEntry(i));
						}
						// Positions are removed in ascending order, and each earlier removal
						// shifts later entries one place left, so the j-th position is reduced by
						// j. For example, [4,1,2] sorts to [1,2,4] and removes indexes 1, 1 and 2,
						// which are the original entries 1, 2 and 4. The list is never empty here
						// because the option is disabled until a row is checked.
						Collections.sort(deletedPositions);
						subFormField.removeSubFormEntry(deletedPositions.get(0));
						for(int j = 1;j < deletedPositions.size();j++){
							
							subFormField.removeSubFormEntry(deletedPositions.get(j) - j);
						}
						setResult(Activity.RESULT_OK);
						finish();
						return true;
					}
					
					// The confirmation text gets the lower-cased action name and the number of
					// checked records.
					alertDialog=MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(RecordsActivity.this, "", getString(R.string.confirm_action_on_recs, item.getTitle().toString().toLowerCase(),selectedRecords.size()),getResources().getString(R.string.ok));
					
					alertDialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							state=ACTION;
							recordsTask=new ZCAsyncTask(RecordsActivity.this);
							// The loader type and text are set before the task runs; onPostExecute
							// sets the type back to 998 when it finishes.
							MobileUtil.setLoaderType(999);
 							
 							if(item.getTitle().toString().equals(getResources().getString(R.string.Delete)))
 							{
 								MobileUtil.setLoaderText(getString(R.string.deleting));
 								
 							}
 							else if(item.getTitle().toString().equals(getResources().getString(R.string.Duplicate)))
							{
 								MobileUtil.setLoaderText(getString(R.string.duplicating));
 							}
							recordsTask.execute();
							alertDialog.dismiss();
						}
					});
					
					 view = (TextView) alertDialog
			                    .findViewById(R.id.textViewDialogMessage);
				}
				return true;
	
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPostExecute() {
		ZCView zcView = ZOHOCreator.getCurrentView();
		if(state==LOAD)
		{
			// A grouped report switches to the group-by layout, which replaces listForAction and
			// dismisses the progress bar; an ungrouped one keeps the list found in onCreate.
			if(zcView.isGrouped()){
				setContentView(R.layout.groupby_delete);
				listForAction= (ListView) findViewById(R.id.groupbylistview);
				MobileUtil.dismissProgressBar((RelativeLayout) findViewById(R.id.relativelayout_progressbar));
			}
			
			// The footer is added before setAdapter and only while more pages remain.
			if(!zcView.isLastReached()){
				listForAction.addFooterView(footer);
			}
			
			listForAction.setAdapter(viewAdap);
			// Registering the scroll listener is what lets onScroll start load-more passes.
			listForAction.setOnScrollListener(RecordsActivity.this);
		}
		else if(state==LOADMORE)
		{
			if(isNetworkAvailable())
			{
				// The adapter's updateMap is called before notifyDataSetChanged, with the cast
				// chosen by grouping as when the adapter was built.
				if(zcView.isGrouped()){
					((ViewArrayAdapGroupMultiSelect)viewAdap).updateMap();
				}else{
					((ViewArrayAdapMultiSelect)viewAdap).updateMap();
				}
				
				viewAdap.notifyDataSetChanged();
				// Once the last page is in, listening and the footer both stop, so no further
				// load-more pass can start.
				if(zcView.isLastReached()){
					
					listForAction.setOnScrollListener(null);
					listForAction.removeFooterView(footer);
				}
			}
			else
			{
				// Offline, the footer is swapped for a non-selectable error row and scrolling
				// stops triggering loads. Tapping its reload image while online restores the
				// footer and the listener and reruns LOADMORE.
				listForAction.removeFooterView(footer);
				
				final RelativeLayout footerErrMes = (RelativeLayout) getLayoutInflater().inflate(R.layout.networkerror_layout_loadmore, null );
				
				listForAction.addFooterView(footerErrMes, null, false);
				listForAction.setOnScrollListener(null);
					
				View image = footerErrMes.findViewById(R.id.imageViewReloadForNetwork);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(isNetworkAvailable()){
							listForAction.removeFooterView(footerErrMes);
							listForAction.addFooterView(footer);
							recordsTask=new ZCAsyncTask(RecordsActivity.this);
							MobileUtil.setShowLoading(false);
							state=LOADMORE;
							MobileUtil.setShowLoading(false);
							recordsTask.execute();
							listForAction.setOnScrollListener(RecordsActivity.this);
						}
						
					}
				});
				
			}
			// Turns the loading indicator back on after onScroll turned it off for this pass.
			MobileUtil.setShowLoading(true);
		}
		else if(state == ACTION)
		{
			// The message is the error text, else the trimmed server success message, else a
			// default delete or duplicate message. When the success message is blank and the
			// response carries an open-URL value, no dialog is shown and openUrl runs at once.
			String toastString = null;
				if(response != null)
				{
					if(response.isError())
					{
						toastString  = response.getMainErrorMessage();
					} 
					else
					{
						String successMessage = response.getSuccessMessage();
						if(!successMessage.trim().isEmpty())
						{
							toastString  = successMessage.trim();
						} 	
						else
						{
							if(getIntent().getStringExtra("menuItemName").equals(getResources().getString(R.string.Delete)))
							{
								toastString  = getResources().getString(R.string.records_deleted_successfully);
							}
							else if(getIntent().getStringExtra("menuItemName").equals(getResources().getString(R.string.Duplicate)))
							{
								toastString  = getResources().getString(R.string.records_duplicated_successfully);
							}
							
							if(!response.isError()){
								MobileUtil.setOpenURLValueCustomAction(false);
								
								if(response.getOpenURLValueForCustomAction() != null && !(response.getOpenURLValueForCustomAction().isEmpty())){
									
									toastString = null;
									final String openURLValue  = response.getOpenURLValueForCustomAction();
									
									MobileUtil.setOpenURLValueCustomAction(true);
									
									openUrl(openURLValue);
								}
							}
						}
					}
				}
				
				// The dialog cannot be cancelled, so its button decides what happens next. On
				// success it opens the pending URL or finishes the screen; on error it only
				// closes, keeping the selection.
				if(toastString != null){
					final AlertDialog alertDialog = MobileUtil.showAlertDialog(RecordsActivity.this, toastString,"");
					alertDialog.setCancelable(false);
					alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0) 
						{
							
							if(response != null){
								if(!response.isError()){
									MobileUtil.setOpenURLValueCustomAction(false);
									if(response.getOpenURLValueForCustomAction() != null && !(response.getOpenURLValueForCustomAction().isEmpty())){
										
										final String openURLValue  = response.getOpenURLValueForCustomAction();
										
										MobileUtil.setOpenURLValueCustomAction(true);
										openUrl(openURLValue);
									}else{
										
										finish();
									}
								}
							}
							alertDialog.dismiss();

						}
					});
					TextView view = (TextView) alertDialog
			                    .findViewById(R.id.textViewDialogMessageOneBtn);
				}

		}else if(state == OPEN_URL_CODE){
			
			// Searches the sections for the component whose link name equals compLinkName. When
			// the URL targets a page, the first component visited instead yields an html component
			// built from compLinkName, whatever that component is.
			boolean isSetCurrentZCComponentDone = false;
			String compType = "";
			ZCComponent zcComponentToSetForCurrentComponent = null;
			if(zcSections != null){
				
				for(int i = 0;i < zcSections.size();i++){
					
					boolean isBreakNeeded = false;
					ZCSection section = zcSections.get(i);
					List<ZCComponent> zcComponents = section.getComponents();
					for(int j = 0;j < zcComponents.size();j++){
						
						ZCComponent zcComponent = zcComponents.get(j);
						compType = zcComponent.getType();
						String compName = zcComponent.getComponentName();
						if(isOpenUrlContainsPage){
							compType = "html";
							ZCComponent zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, compType, compLinkName,compLinkName, queryString);
							zcComponentToSetForCurrentComponent = zcComp;
							isSetCurrentZCComponentDone = true;
							isBreakNeeded = true;
							break;
						}
						if(zcComponent.getComponentLinkName().equals(compLinkName)){
							
							ZCComponent zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, compType, compLinkName,compName, queryString);
							zcComponentToSetForCurrentComponent = zcComp;
							isSetCurrentZCComponentDone = true;
							isBreakNeeded = true;
							break;
						}
					}
					if(isBreakNeeded){
						
						break;
					}
				}
			}
			
			// A record-summary target goes to RecordsDetailActivity with the component as an
			// extra. Otherwise the component becomes current and MobileUtil.chooseActivity picks
			// the screen from its type.
			if(isSetCurrentZCComponentDone){
				
				Intent newIntent = null;
				if(isOpenUrlIsOpenRecordSummary){
					
					newIntent = new Intent(this, RecordsDetailActivity.class);
					
					newIntent.putExtra("FROM_LINK_URL", true);
					newIntent.putExtra("ZCComponentForRecordSummary", zcComponentToSetForCurrentComponent);
				}else{
					ZOHOCreator.setCurrentComponent(zcComponentToSetForCurrentComponent);
					newIntent = new Intent(this, MobileUtil.chooseActivity(compType));
				}
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				// Add the parameters bundle to the Intent
				newIntent.putExtras(mBundle);
				// With both a window type and a request code, this screen stays open under
				// MobileUtil.startOpenUrlIntent; otherwise it starts the target and finishes.
				if(openUrlOtherAppWindowType != null && openUrlOtherAppRequestCode != -1){
					
					MobileUtil.startOpenUrlIntent(newIntent, openUrlOtherAppWindowType, openUrlOtherAppRequestCode,RecordsActivity.this);
				}else{
					
					startActivity(newIntent);
					finish();
				}
			}else{
				
				// When no component matched, or no sections were loaded, the screen just closes.
				finish();
			}
			
		}else if(state == BULKEDIT){
			
			Intent intent = new Intent(this, BulkEditActivity.class);
			// onActivityResult finishes this screen with RESULT_OK when the bulk edit returns OK.
			startActivityForResult(intent, 7);
		}else if(state == REMOVE_SUBFORM_RECORD){
			
			listForAction.setAdapter(viewAdap);
		}else if(state == REMOVE_SELECTED_GROUP){
			
			listForAction.setAdapter(viewAdap);
			listForAction.setOnScrollListener(this);
		}
		
		// Set again after every pass, so row clicks always toggle through the adapter type of the
		// current mode and refresh the menu's enabled state.
		listForAction.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				ZCView zcView = ZOHOCreator.getCurrentView();
				int checkedItemsize = 0;
				
				if(state == REMOVE_SUBFORM_RECORD){
					
					((RemoveSubformRecordAdapter)viewAdap).toggleChecked(position);
					checkedItemsize = ((RemoveSubformRecordAdapter)viewAdap).getCheckedItems().size();
				}else if(state == REMOVE_SELECTED_GROUP){
					
					((RemoveSelectedGroupAdapter)viewAdap).toggleChecked(position);
					checkedItemsize = ((RemoveSelectedGroupAdapter)viewAdap).getCheckedItems().size();
				}
				else{
					
					if(zcView.isGrouped())
					{
						((ViewArrayAdapGroupMultiSelect)viewAdap).toggleChecked(position);
						checkedItemsize = ((ViewArrayAdapGroupMultiSelect)viewAdap).getCheckedItems().size();
					}
					else
					{
						((ViewArrayAdapMultiSelect)viewAdap).toggleChecked(position);
						checkedItemsize = ((ViewArrayAdapMultiSelect)viewAdap).getCheckedItems().size();
					}
				}
				if(checkedItemsize == 0){
					menuItemEnabledState = false;
					supportInvalidateOptionsMenu();
				}
				else{
					menuItemEnabledState = true;
					supportInvalidateOptionsMenu();
				}
			
			}
		});
		
		MobileUtil.setLoaderType(998);
	}
	
	@Override
	public Context getContext() {
		return RecordsActivity.this;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void doInBackground() throws ZCException {
		if(state==LOAD)
		{
			// LOAD builds the adapter from the view's groups or from its flat record list.
			ZCView zcView = ZOHOCreator.getCurrentView();
			
			if(zcView.isGrouped())
			{
				List<ZCGroup> zcGroups = zcView.getGroups();
				viewAdap =  new ViewArrayAdapGroupMultiSelect(this,zcGroups);
			}
			else
			{
				zcRecords = zcView.getRecords();
				viewAdap =  new ViewArrayAdapMultiSelect(this,zcRecords);
			}
		}
		else if(state==LOADMORE)
		{
			// Nothing is loaded when offline; onPostExecute then shows the error footer.
			if(isNetworkAvailable())
			{
				ZCView zcView = ZOHOCreator.getCurrentView();
				zcView.loadMore(MobileUtil.isNetworkAvailable(getContext()),false);
			}
			
		}
		else if(state == ACTION)
		{
			// Cleared first so a response from an earlier pass is never shown again.
			response = null;
			List<Long> recordIds = new ArrayList<Long>();
			for (int i = 0; i < selectedRecords.size(); i++) {
				recordIds.add(selectedRecords.get(i).getRecordId());
			}
			ZCView zcView = ZOHOCreator.getCurrentView();
			
			// The operation is chosen from the intent's menuItemName, not from the menu title; a
			// custom action reads its id from "customId", which defaults to 0. RESULT_OK is set
			// whether or not the response reports an error.
			if(getIntent().getExtras().getString("menuItemName", "").equals(getResources().getString(R.string.Delete)))
			{
				response = zcView.deleteRecords(recordIds,MobileUtil.isNetworkAvailable(getContext()));
				setResult(Activity.RESULT_OK);
			}
			else if(getIntent().getExtras().getString("menuItemName", "").equals(getResources().getString(R.string.Duplicate)))
			{
				response = zcView.duplicateRecords(recordIds);
				setResult(Activity.RESULT_OK);
			} else {
				
				Long customActionId = getIntent().getLongExtra("customId", 0);
				response = zcView.customAction(customActionId, recordIds);
				setResult(Activity.RESULT_OK);
			}
		}
		else if(state == BULKEDIT)
		{
			ZOHOCreator.setCurrentBulkEditRecords(selectedRecords);
			ZOHOCreator.loadFormForBulkEditRecords();
		}
		else if(state == OPEN_URL_CODE)
		{
			// Sections are fetched only when both names are non-empty. Otherwise the case is
			// reported unless the BAIHUI preference is set, and zcSections stays null so
			// onPostExecute finishes.
			if (appLinkName != null && appOwnerName != null && appLinkName.length() > 0 && appOwnerName.length() > 0) {
				zcSections = ZOHOCreator.getSectionList(appLinkName, appOwnerName, false);
			} else {
				boolean isBaihui = getSharedPreferences("BAIHUI", 0).getBoolean("ISBAIHUI", false);
				if (!isBaihui) {
					ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside RecordsActivity..");
				}
			}
		}else if(state == REMOVE_SUBFORM_RECORD){
			
			// Entries are copied out of the subform field into a list for the adapter.
			ZCField subFormField = (ZCField) MobileUtil.getUserObject("BASESUBFORMFIELD");
			List<ZCRecord> subFormRecords = new ArrayList<ZCRecord>();
			for(int i = 0;i < subFormField.getSubFormEntriesSize();i++){
				
				subFormRecords.add(subFormField.getSubFormEntry(i));
			}
			viewAdap = new RemoveSubformRecordAdapter(RecordsActivity.this, subFormRecords, subFormField);
		}else if(state == REMOVE_SELECTED_GROUP){
			
			ZCView zcView = ZOHOCreator.getCurrentView();
			List<ZCColumn> zcColumns = new ArrayList<ZCColumn>();
			zcColumns = zcView.getGroupByColumns();
			viewAdap = new RemoveSelectedGroupAdapter(RecordsActivity.this, zcColumns);
		}
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

		// The list is at its end when the first visible index plus the visible count equals the
		// total, which includes the footer. For example, first 15, visible 5, total 20 starts a
		// pass; a pass starts only after the previous task has FINISHED, so loads never overlap.
		int loadedItems = firstVisibleItem + visibleItemCount;
		if((loadedItems==totalItemCount))
		{
			if(!isRemoveSelectedGroup)
			{
				if(recordsTask.getStatus() == Status.FINISHED)
				{
					recordsTask=new ZCAsyncTask(RecordsActivity.this);
					MobileUtil.setShowLoading(false);
					state=LOADMORE;
					
					recordsTask.execute();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Coming back from a URL opened by openUrl restores the saved component and view, then
		// finishes with IS_SAME_WINDOW_OPEN_URL_TYPE set to false.
		if(requestCode == OPEN_URL_CUSTOM_ACTION) {
			ZOHOCreator.setCurrentComponent(currentComponentBeforeOpenUrl);
			ZOHOCreator.setCurrentView(currentViewBeforeOpenUrl);
			
			Intent intent = new Intent();
			intent.putExtra("IS_SAME_WINDOW_OPEN_URL_TYPE", false);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		// Any OK result, including the bulk edit started with request code 7, closes this screen
		// with OK as well.
		if(resultCode==Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

	    super.onPrepareOptionsMenu(menu);

	    MenuItem someMenuItem = menu.findItem(R.id.menu_option);

	    // The option is enabled only while at least one row is checked.
	    someMenuItem.setEnabled(menuItemEnabledState);

	    return true;
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	@Override
	public int getProgressBarId() {
		return this.progressBarId;
	}

	/**
	 * Reload pages are not used here; the setter does nothing and the getter returns 0.
	 */
	@Override
	public void setReloadPageId(int reloadPageId) {

	}

	@Override
	public int getReloadPageId() {
		return 0;
	}

	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
		
	}

	@Override
	public boolean getShowCrouton() {
		return this.isShowCrouton;
	}
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only when an active network exists and reports it is connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	private String openUrl(String openUrl){
		
		// Saved before leaving so onActivityResult can restore them when OPEN_URL_CUSTOM_ACTION
		// returns.
		currentComponentBeforeOpenUrl = ZOHOCreator.getCurrentComponent();
		currentViewBeforeOpenUrl = ZOHOCreator.getCurrentView();
		
		MobileUtil.openUrl(openUrl, this, zohoUser,"New window",OPEN_URL_CUSTOM_ACTION);
		
		return openUrl;
	}
	
	/**
	 * Only "OPENURL" is recognized; any other status leaves state unchanged.
	 */
	void setState(String status)
	{
		if(status.equals("OPENURL"))
			state=OPEN_URL_CODE;
	}
	void setAppLinkName(String appLinkName)
	{
		this.appLinkName = appLinkName;
	}
	void setAppOwner(String appOwnerName)
	{
		this.appOwnerName = appOwnerName;
	}
	void setQueryString(String queryString)
	{
		this.queryString = queryString;
	}
	void setComponentLinkName(String compLinkName){
		
		this.compLinkName = compLinkName;
	}
	void setOpenUrlContainsPage(boolean isOpenUrlContainsPage){
		
		this.isOpenUrlContainsPage = isOpenUrlContainsPage;
	}
	boolean isOpenUrlContainsPage(){
		
		return this.isOpenUrlContainsPage;
	}
	
	public void setOpenUrlOtherAppRequestCode(int requestCode){
		
		this.openUrlOtherAppRequestCode = requestCode;
	}
	
	public void setOpenUrlOtherAppWindowType(String openUrlOtherAppWindowType){
		
		this.openUrlOtherAppWindowType = openUrlOtherAppWindowType;
	}
	@Override
	public void onBackPressed() {

		// Back is ignored while a task is running, so a pass is never cut off midway.
		if(recordsTask != null && !recordsTask.getStatus().equals(Status.RUNNING))
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * When set, the OPEN_URL_CODE pass opens RecordsDetailActivity instead of making the found
	 * component current.
	 */
	public void setOpenUrlIsOpenRecordSummary(boolean isOpenUrlIsOpenRecordSummary){
		
		this.isOpenUrlIsOpenRecordSummary = isOpenUrlIsOpenRecordSummary;
	}
}
