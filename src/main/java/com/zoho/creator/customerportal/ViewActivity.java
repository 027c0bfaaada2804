/*
 * Lists the records of the current report in a ListView and drives every load through the state
 * field: each action sets state, then starts a ZCAsyncTask built with this activity, and both
 * doInBackground and onPostExecute branch on that state. The report, form and component are shared
 * through ZOHOCreator's static current objects, which the background loads fill and the UI code
 * reads back. onPostExecute builds the header buttons, adapter, footer and overflow submenu, and
 * its main branch ends by setting state to EMPTY. Scrolling to the end starts a load-more, and
 * results from child screens trigger reloads. Exports are queued on a static DownloadManager, and
 * a registered receiver reports their completion as a toast.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCustomAction;
import com.zoho.creator.jframework.ZCCustomFilter;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is called when View has to be listed
 *
 */
public class ViewActivity extends ZCActionBarActivity implements ZCTaskInvoker, AbsListView.OnScrollListener, ActionBar.OnNavigationListener {


	/**
	 * Public intent extra keys. In this class only IS_GLOBAL_SEARCH_RESULT, read in onCreate, and
	 * IS_SAME_WINDOW_OPEN_URL_TYPE, read from result data in onActivityResult, are used.
	 */
	public static final String LINKED_VIEW_LINK_NAME = "LINKED_VIEW_LINK_NAME";
	public static final String LINK_SUB_VIEW_COMPONENT_ID = "LINK_SUB_VIEW_COMPONENT_ID";
	public static final String LINKED_VIEW_APP_LINKNAME = "LINKED_VIEW_APP_LINKNAME";
	public static final String SUBFORM_SUMMARY_TITLE = "SUBFORM_SUMMARY_TITLE";
	public static final String IS_SUBFORM_RECORD_SUMMAR = "IS_SUBFORM_RECORD_SUMMAR";
	public static final String SUBFORM_REC_ID = "SUBFORM_REC_ID";
	public static final String IS_LINKED_SUBFORM = "IS_LINKED_SUBFORM";
	public static final String IS_GLOBAL_SEARCH_RESULT = "isGlobalSearchResult";
	public static final String IS_SAME_WINDOW_OPEN_URL_TYPE = "IS_SAME_WINDOW_OPEN_URL_TYPE";
	/**
	 * Values for state. LINK_NAME_ERROR, LOAD, the LOAD_* codes, STORE_RECORDS_CODE, LOADMORE,
	 * GLOBAL_SEARCH_RESULT, LOADMORE_GLOBAL_SEARCH_RESULT, ACTION, CUSTOMFILTER and GROUPED each
	 * select one branch in doInBackground and onPostExecute. EMPTY matches none of them and means
	 * no load is pending.
	 */
	private static final int LINK_NAME_ERROR = 1002;
	private static final int EMPTY = 999;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * decide which reload, if any, follows.
	 */
	private static final int REQUEST_CODE = 10;
	private static final int REQUEST_CODE_SEARCH = 11;
	private static final int REQUEST_CODE_ACTION = 12;
	private static final int REQUEST_CODE_FILTER = 13;
	private static final int REQUEST_CODE_GROUP = 14;
	private static final int REQUEST_CODE_ADDRECORD=15;
	private static final int LOAD = 1000;
	private static final int LOAD_STORED_RECORDS_CODE = 1007;
	private static final int CUSTOMFILTER = 9999;
	private static final int LOADMORE = 1001;
	/**
	 * EDIT, ADD and ACTION also serve as overflow item ids in addMenuOptions, with Duplicate using
	 * 10003 directly. ACTION is also a state value. All built-in ids are 10000 or more, and custom
	 * action items use their list index as id, which is how onOptionsItemSelected tells the two
	 * apart.
	 */
	private static final int EDIT = 10000;
	private static final int ADD = 10001;
	private static final int ACTION = 10002;
	private static final int LOADMORE_GLOBAL_SEARCH_RESULT = 2;
	private static final int GLOBAL_SEARCH_RESULT = 1;
	
	/**
	 * Ids of the Export submenu and of its two items, whole report and selected records.
	 */
	private static final int EXPORT = 11000;
	private static final int EXPORT_WHOLE_REPORT = 11001;
	private static final int EXPORT_SELECTED_RECORD = 11002;
	
	
	private static final int LOAD_OFFLINE_ENTRIES = 1004;
	private static final int LOAD_UNSYNCED_ENTRIES = 1005;
	private static final int REQUEST_CODE_UNSYNCED = 1006;
	private static final int STORE_RECORDS_CODE = 1003;
	
	/**
	 * Arguments to setTitleView: the plain title, or the title with the custom-filter dropdown
	 * arrow.
	 */
	private static final int TITLE_WITHOUT_CUSTOMFILTER = 99;
	private static final int TITLE_WITH_CUSTOMFILTER = 100;
	
	/**
	 * Static so that both static downloadFile methods can queue a request without holding an
	 * activity; it is only set in onCreate, so a download needs this activity to have been created
	 * once.
	 */
	private static DownloadManager downloadManager = null;

	
	/**
	 * Id of the most recently queued download. The completion receiver queries only this id, so
	 * each broadcast reports the status of the latest request.
	 */
	static long downloadReferenceId=-1;
	/**
	 * Filled on the download thread from the current user and sent as the Authorization header for
	 * portal downloads.
	 */
	static String authToken = "";
	
  
	// GROUPSUMMARY
	private static final int GROUPED = 998;

	private ListView recordsListView;

	// Asynctask
	private ZCAsyncTask viewTask;

	// Progress bar
	private int progressBarId;

	// Reload
	private int reloadPageId;

	// LayoutInflater
	private LayoutInflater inflater;

	/**
	 * Header row, inflated from three_buttons when the view has filters and from two_buttons
	 * otherwise. buildListView adds it as the list header, and updateNotification and the GROUPED
	 * branch look up their badge text views in it.
	 */
	private LinearLayout layoutButton;

	/**
	 * These stay null when the inflated header lacks the matching button. btnFilter is only
	 * assigned for views with filters, so code that uses it first checks that the view has
	 * filters.
	 */
	private RelativeLayout btnSearch;
	private RelativeLayout btnFilter;
	private RelativeLayout btnGroup;
	private SlideHolder mSlideHolder;

	// Records of a view
	private List<ZCRecord> zcRecords;
	// Records of a grouped view
	private List<ZCGroup> zcGroups;

	/**
	 * Options menu captured in onCreateOptionsMenu. It is null until then, so most menu code
	 * checks it, while disableActions and enableActions expect it to be set.
	 */
	private Menu menu;
	/**
	 * Submenu of menu item 0, which addMenuOptions clears and fills again on each call.
	 */
	private SubMenu subMenu;
	
	// Adapter
	private BaseAdapter viewAdap = null;

	// Footer
	private RelativeLayout footer;

	// state
	private int state = LOAD;

	private LinearLayout thrbtn = null;
	private LinearLayout twbtn = null;
	/**
	 * Page of records that doInBackground fetches for ACTION, GROUPED, CUSTOMFILTER and
	 * global-search load-more. onPostExecute appends it to the current view. A new list replaces
	 * it at the start of every background run, so an offline run leaves it empty.
	 */
	private List<ZCRecord> resultRecords = new ArrayList<ZCRecord>();
	/**
	 * 0 in normal use; -1 after Add or Delete, so that an ACTION reload that leaves nothing shows
	 * the listRecempty layout; 1 once a custom filter has been picked. Popup choices reload only
	 * while it is not 0, so choosing the plain report right after a search changes the selection
	 * without reloading.
	 */
	private int actionsFlag = 0;

	/**
	 * Whether overflow item 0 should be shown. addMenuOptions raises it when it adds any item, and
	 * it is lowered when a load leaves the list empty.
	 */
	private boolean menuVisibility = false;

	private TextView noRecordstextView = null;

	/**
	 * Positions read from the intent. groupPosition is passed to the hamburger builder each time a
	 * layout is set; childPosition is only stored and exposed through the accessors.
	 */
	private int groupPosition = 0;
	private int childPosition = 0;
	private ZOHOUser zohoUser = null;
	/**
	 * Set by the LINK_NAME_ERROR background search when a view component with the same display
	 * name is found. onPostExecute then clears it and retries LOAD with a fresh task.
	 */
	private boolean isZCComponentObtained = false;
	/**
	 * When true, every background run first reloads the section list of the current application,
	 * before the state-specific work.
	 */
	private boolean isAccessedComponent = false;
	/**
	 * Row read from the offline submissions table of the unsynced component. If it is empty there
	 * is nothing to show, and onPostExecute returns RESULT_OK and finishes.
	 */
	private HashMap<String, String> offlineMap = new HashMap<String, String>();

	private boolean isGlobalSearchResult = false;
	private boolean doSync = false;
	private boolean isOfflineEntries = false;
	/**
	 * Local reference to the report shown. Most steps refresh it from
	 * ZOHOCreator.getCurrentView(), and onResume writes it back so that the shared current view is
	 * this one again.
	 */
	private ZCView currentView=null;
	/**
	 * Title picked in the toolbar custom-filter popup. When it is not empty, setTitleView shows it
	 * instead of the component name, so the selected filter survives layout rebuilds.
	 */
	private String titleString = "";
	/**
	 * Reads the launch extras, picks the starting state, sets up the layout, toolbar and drawer,
	 * registers the download receiver, and starts the first load. Without a current component the
	 * activity finishes at once, unless it lists unsynced or offline entries, which build their
	 * own component in the background.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate because LayoutInflater.setFactory throws once any
		// factory has been set on the inflater.
		setMenuTextStyle();
		super.onCreate(savedInstanceState);
		ZOHOCreator.setUserProperty("FILES_DIR_PATH",getFilesDir().getPath().toString());
		if (savedInstanceState != null) {
			zohoUser = savedInstanceState.getParcelable("ZOHOUSER");
		}
		// Positions handed to MobileUtil.getHamburger here and again whenever a branch of
		// onPostExecute swaps the layout.
		groupPosition = getIntent().getIntExtra("GROUPPOSITION", 0);
		childPosition = getIntent().getIntExtra("CHILDPOSITION", 0);
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		isAccessedComponent = getIntent().getBooleanExtra("isAccessedComponent",false);
		isOfflineEntries = getIntent().getBooleanExtra("OFFLINE_ENTRIES",false);
		boolean isUnsyncedEntries = getIntent().getBooleanExtra("UNSYNCED_ENTRIES",false);
		boolean isStoredView = getIntent().getBooleanExtra("STORED_VIEW", false);
		
		// A true ISFROMSECTION extra turns on cached mode. Loads and load-mores then read the
		// zc_<owner>_<app>_<component>_cache table, and outside the customer portal
		// CacheViewService receives the loaded view. In onBackPressed the same extra makes an
		// offline back press just finish.
		if(getIntent().hasExtra("ISFROMSECTION") && 
				   getIntent().hasExtra("ISFROMSECTION"))
		{ 
			if(
					   getIntent().getExtras()
					   .getBoolean("ISFROMSECTION", false))
		{										  
		doSync = true;
		isFromCached = true;
	}
	}
		
		isGlobalSearchResult = getIntent().getBooleanExtra(IS_GLOBAL_SEARCH_RESULT, false);
		// Offline and unsynced listings resolve their form in doInBackground, so only ordinary
		// listings need a current component to be set already.
		if (ZOHOCreator.getCurrentComponent() == null && !isUnsyncedEntries && !isOfflineEntries) {
			finish();
		} else {		
			setContentView(R.layout.activity_view);
			
			Toolbar toolBar=(Toolbar) findViewById(R.id.toolbarViewActivity);
			
			// Global search results get no hamburger. The drawer is looked up directly, and its
			// touch interception is turned off so it cannot be dragged open.
			if(isGlobalSearchResult){
			 mSlideHolder = (SlideHolder) findViewById(R.id.drawer_layout_view_activity);
			 mSlideHolder.setAllowInterceptTouch(false);	
			}
			else{
			 mSlideHolder = MobileUtil.getHamburger(this,R.id.toolbarViewActivity, R.id.drawer_layout_view_activity, zohoUser,groupPosition);
			if(isStoredView){
				toolBar.setNavigationIcon(null);
			}
			}
			
			// The flag defaults to true when the preference was never written, so the navigation
			// icon is hidden unless ISCUSTOMERPORTAL has been stored as false.
			SharedPreferences customerportalPref=getSharedPreferences("CUSTOMERPORTAL", MODE_PRIVATE);
			boolean isCustomerPortal=customerportalPref.getBoolean("ISCUSTOMERPORTAL",true);
			if(isCustomerPortal){
				toolBar.setNavigationIcon(null);
			}
		 
			setTitleView(TITLE_WITHOUT_CUSTOMFILTER);
			
			recordsListView = (ListView) findViewById(R.id.list_view);

			recordsListView.setDivider(null);
			noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);

			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setProgressBarId(R.id.relativelayout_progressbar);			
			setReloadPageId(R.id.networkerrorlayout);
			// Precedence of the starting state: offline entries, then unsynced entries, then a
			// stored view, else the initial LOAD. A global search result, checked below, overrides
			// all of them.
			if(isOfflineEntries){
				state = LOAD_OFFLINE_ENTRIES;
			}else if(isUnsyncedEntries){
				state = LOAD_UNSYNCED_ENTRIES;
			}else if(isStoredView) {
				state=LOAD_STORED_RECORDS_CODE;
			}
			
			downloadManager=(DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
			
			// Registered only on this path. When onCreate finishes early nothing is registered,
			// which is why onDestroy catches IllegalArgumentException when unregistering.
			registerReceiver(mBroadCastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			
			if(isGlobalSearchResult){
				// The result view is taken as it stands from ZOHOCreator. doInBackground has no
				// GLOBAL_SEARCH_RESULT branch, so onPostExecute shows the records this view
				// already holds.
				currentView = ZOHOCreator.getCurrentView();
				state = GLOBAL_SEARCH_RESULT ;
			}
			
			viewTask = new ZCAsyncTask(ViewActivity.this);
			viewTask.execute();			

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putParcelable("ZOHOUSER", zohoUser);
	}

	/**
	 * Clicks act only once the current task has FINISHED, so items cannot start a second load over
	 * a running one. true is returned in every case, so the superclass never sees the click.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (viewTask.getStatus() == AsyncTask.Status.FINISHED) {			
			if (item.getItemId() == (android.R.id.home)) {
				onBackPressed();
			}else if(item.getItemId() == R.id.action_offline_reclisting){
				// Offline storing needs network. On confirm, StoreRecordsInDBService is started
				// for records 0 to 2000 of the current view, with the bounds passed as strings and
				// the view handed over through MobileUtil's user object store. The dialog closes
				// after the service starts.
				if(MobileUtil.isNetworkAvailable(getContext())){
				final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "",
						getResources().getString(R.string.download_records_alert),getResources().getString(R.string.action_download));
				RelativeLayout positiveBtn = (RelativeLayout) alertDialog.findViewById(R.id.containerpositivebtnDialogMessage);
				positiveBtn.setBackgroundResource(R.drawable.bg_positive_button_dialog_message_greencolor);
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String from = "0";
						String to = "2000";
						MobileUtil.setUserObject("ZCVIEW", ZOHOCreator.getCurrentView());
						Intent intent = new Intent(ViewActivity.this,
								StoreRecordsInDBService.class);
						intent.putExtra("COMP_LINK_NAME", ZOHOCreator
								.getCurrentView().getComponentLinkName());
						intent.putExtra("APP_LINK_NAME", ZOHOCreator
								.getCurrentView().getAppLinkName());
						intent.putExtra("APP_OWNER", ZOHOCreator
								.getCurrentView().getAppOwner());

						intent.putExtra("START", from);
						intent.putExtra("END", to);
						startService(intent);
						alertDialog.dismiss();
					}
				});
				
				}
			}else if (item.getItemId() == ADD){
				// A RESULT_OK from the form reloads the list as ACTION in onActivityResult, and
				// actionsFlag -1 lets that reload show the empty layout if nothing remains.
				actionsFlag = -1;
				Intent intent =  new Intent(ViewActivity.this, FormActivity.class);
				intent.putExtra("FORM_ENTRY_TYPE", 2);
				startActivityForResult(intent, REQUEST_CODE_ADDRECORD);	
			}else if(item.getItemId() == EXPORT_SELECTED_RECORD){
				
				ZOHOCreator.getCurrentView().getHeaderCustomActions();				
				// Selected-record export runs in RecordsActivity, which learns the action from the
				// localized Export title in menuItemName; it is started without a result code, so
				// no reload follows.
				Intent intent = new Intent(this, RecordsActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(mBundle);
				intent.putExtra("menuItemName", getResources().getString(R.string.export));
				actionsFlag = 0;				
				startActivity(intent);
			}else if(item.getItemId() == EXPORT_WHOLE_REPORT){
				// Whole-report export: a dialog lists PDF, XLS and CSV, and a row click toggles
				// the check in the adapter. The negative button just closes the dialog.
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				View dialogView = inflater.inflate(R.layout.layout_dialog_with_listview_two_buttons, null);
				builder.setView(dialogView);
				ListView fileFormatChooser = (ListView) dialogView.findViewById(R.id.listViewFileFormatChooser);
				final List<String> fileFormatsList = new ArrayList<String>();
				fileFormatsList.add(getResources().getString(R.string.pdf));
				fileFormatsList.add(getResources().getString(R.string.xls));
				fileFormatsList.add(getResources().getString(R.string.csv));				
				
				final AlertDialogListAdapter adapter = new AlertDialogListAdapter(this,fileFormatsList);
				fileFormatChooser.setAdapter(adapter);
				final AlertDialog dialog=builder.show();	
				
				fileFormatChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						adapter.toggleChecked(position);
					}
				});
				
				RelativeLayout negativeButton=(RelativeLayout)dialogView.findViewById(R.id.containernegativebtnDialogMessage);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				RelativeLayout possitiveButton=(RelativeLayout)dialogView.findViewById(R.id.containerpositivebtnDialogMessage);
				possitiveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no format checked the dialog stays open and its title asks for one.
						if(adapter.getCheckedItem()==null){
							dialog.setTitle(getResources().getString(R.string.select_one_format));							
						}else{						
						// A null record list exports the whole report in the checked format.
						downloadFile(adapter.getCheckedItem(),ViewActivity.this,null);
						dialog.dismiss();
						}						
					}
				});
			}else if (item.getItemId() == R.id.action_overflow_formlisting||item.getItemId()==EXPORT) {
				// Parent items only open their sub menus
			} else {					
				// The remaining items are Edit, Delete, Duplicate and the header custom actions,
				// all carried out by RecordsActivity, which receives the item title. Its result
				// comes back as REQUEST_CODE_ACTION.
				List<ZCCustomAction> listCustomActions = currentView.getHeaderCustomActions();				
				Intent intent = new Intent(getApplicationContext(), RecordsActivity.class);				
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(mBundle);
				intent.putExtra("menuItemName", item.getTitle());
				actionsFlag = 0;
				// Delete is recognised by its localized title and sets actionsFlag to -1, so an
				// emptied list shows the empty layout after the reload.
				if(item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.Delete))){
					actionsFlag = -1;
				}								
				// Custom action items carry their index in getHeaderCustomActions as id. For
				// example, the third action has id 2 and sends that action's id as customId.
				// Built-in ids are 10000 or more and send none.
				if(item.getItemId()<10000)
				{
					intent.putExtra("customId",
							listCustomActions.get(item.getItemId()).getId());
				}				
				startActivityForResult(intent, REQUEST_CODE_ACTION);				
			}
		}
		return true;
	}

	/**
	 * Package-level accessors for the group and child positions read from the intent.
	 */
	void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	int getGroupPosition() {
		return groupPosition;
	}

	void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

	int getChildPosition() {
		return childPosition;
	}

	/**
	 * Applies the result of the last background load for the current state, on the UI side. The
	 * main branch finishes by wiring list clicks and buttons and setting state to EMPTY. The
	 * link-name, global-search and store branches leave state as it is. Afterwards a stored view
	 * always hides the overflow and home-up.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPostExecute() {
	
		// When the background search found a view component with the same display name, it is
		// already current, so LOAD is retried with a fresh task. Otherwise a dialog names the
		// missing report, and its button sets ISLINKNAMEERROR and closes the activity.
		if(state==LINK_NAME_ERROR){
			if(isZCComponentObtained){
				viewTask = new ZCAsyncTask(ViewActivity.this);				
				isZCComponentObtained = false;	
				state = LOAD;
				viewTask.execute();
			}else{
				final AlertDialog dialog = MobileUtil.showAlertDialog(ViewActivity.this, "Unable to find "+ZOHOCreator.getCurrentComponent().getComponentName(), "");
				dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MobileUtil.setUserObject("ISLINKNAMEERROR", true);
						dialog.dismiss();
						finish();
					}
				});
				
			}
		}
		else if(state==GLOBAL_SEARCH_RESULT){
			// Global search shows the records of currentView with a plain adapter. A tap opens
			// RecordsDetailActivity at the raw list position, since this list has no header. The
			// footer is added only when more results exist, and paging is armed only when there
			// are rows.
			zcRecords = currentView
					.getRecords();
			viewAdap = new ViewArrayAdapter(ViewActivity.this,
					zcRecords);
			
			recordsListView.setAdapter(viewAdap);
			
			recordsListView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> l,
						View view, int position,
						long id) {
							Intent intent = new Intent(getContext(),RecordsDetailActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putParcelable("ZOHOUSER", zohoUser);
							intent.putExtras(mBundle);
							intent.putExtra("isGlobalSearchResult", true);
							intent.putExtra("POSITION", position);
							intent.putExtra("FROM", "VIEW");
							startActivity(intent);
				}
			});
			footer = (RelativeLayout) inflater.inflate(R.layout.footer, null);
			if(currentView.isHasMoreElements()){
			recordsListView.addFooterView(footer);
			}
			if (viewAdap.getCount() > 0) {
				recordsListView
						.setOnScrollListener(ViewActivity.this);
			}
		}
		else if(state==LOADMORE_GLOBAL_SEARCH_RESULT){
			// The page fetched in the background is appended to ZOHOCreator's current view. With
			// network the list is redrawn, and once no more elements remain the listener and
			// footer are removed so scrolling stops paging.
			currentView = ZOHOCreator.getCurrentView();
			currentView.addRecords(resultRecords);
			if (isNetworkAvailable()) {
				viewAdap.notifyDataSetChanged();
				if((currentView!=null) && (!currentView.isHasMoreElements())){
				recordsListView.setOnScrollListener(null);
				recordsListView.removeFooterView(footer);
				}
			} else {
				recordsListView.removeFooterView(footer);
				final RelativeLayout footerErrMes = (RelativeLayout) inflater.inflate(R.layout.networkerror_layout_loadmore, null);
				recordsListView.addFooterView(footerErrMes, null, false);
				recordsListView.setOnScrollListener(null);
				footerErrMes.findViewById(R.id.imageViewReloadForNetwork).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View arg0) {
						if (isNetworkAvailable()) {
							recordsListView.removeFooterView(footerErrMes);
							recordsListView.addFooterView(footer);
							viewTask = new ZCAsyncTask(ViewActivity.this);
							state = LOADMORE_GLOBAL_SEARCH_RESULT;
							recordsListView.setOnScrollListener(ViewActivity.this);
							MobileUtil.setShowLoading(false);
							viewTask.execute();
						}

					}
				});
			}
			// Loading display is switched off just before each load-more and switched back on here
			// when one completes.
			MobileUtil.setShowLoading(true);
		}else if(state == STORE_RECORDS_CODE){
			Intent intent = new Intent(ViewActivity.this,
					StoreRecordsInDBService.class);
			startService(intent);
			
			final AlertDialog dialog = MobileUtil.showAlertDialog(
					getContext(),
					"Download complete. It is getting converted to native mobile format. Check \"Downloads\" sections in the menu after sometime. ", "");
			
			((ProximaNovaTextView) dialog.findViewById(R.id.dialogwithonebutton))
			.setText("Close");
			
		}
		else {
			// Every other state refreshes currentView and rebuilds the overflow submenu first,
			// since permissions and records may have changed.
			currentView = ZOHOCreator.getCurrentView();
			addMenuOptions();
			if (state == LOAD) {				
				SharedPreferences customerportalPref=getSharedPreferences("CUSTOMERPORTAL", MODE_PRIVATE);
				boolean isCustomerPortal=customerportalPref.getBoolean("ISCUSTOMERPORTAL",true);
				// Cached mode outside the customer portal passes the loaded view to
				// CacheViewService through MobileUtil. The intent category uses the same
				// zc_<owner>_<app>_<component>_cache name that doInBackground uses as the table.
				if(currentView != null && isFromCached && !isCustomerPortal) {
					Intent intent = new Intent(this,
							CacheViewService.class);
					intent
							.addCategory("zc_"
									+ currentView
											.getAppOwner()
									+ "_"
									+ currentView
											.getAppLinkName()
									+ "_"
									+ currentView
											.getComponentLinkName()
									+ "_cache");										
					MobileUtil.setUserObject("CACHEDZCVIEW",
							currentView);
					startService(intent);
				}
				
				// Views with filters get the three-button header with search, filter and group;
				// others get the two-button one. Only the first case sets btnFilter.
				if(currentView != null && 
						currentView.getFilters().size() > 0){
					layoutButton = (LinearLayout) inflater.inflate( R.layout.three_buttons, null);
					thrbtn = (LinearLayout) inflater.inflate( R.layout.three_buttons, null);
					btnFilter = (RelativeLayout) layoutButton.findViewById(R.id.btnFilter);
					((ProximaNovaTextView)btnFilter.findViewById(R.id.txtFilter)).setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
				} else {
					layoutButton = (LinearLayout) inflater.inflate(
							R.layout.two_buttons, null);
					twbtn = (LinearLayout) inflater.inflate( R.layout.two_buttons, null);
				}
			
				// Inflating button layout and extracting buttons from the layout
				btnSearch = (RelativeLayout) layoutButton
						.findViewById(R.id.btnSearch);
				btnGroup = (RelativeLayout) layoutButton
						.findViewById(R.id.btnGroup);
				
				if(btnSearch != null){
					((ProximaNovaTextView)btnSearch.findViewById(R.id.txtSearch)).setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
				}
				if(btnGroup != null) {					
					((ProximaNovaTextView)btnGroup.findViewById(R.id.txtGroup)).setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
				}
				((ProximaNovaTextView)btnGroup.findViewById(R.id.txtGroup)).setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);

				// The group button is hidden for summary, grid and spreadsheet view types.
				if((currentView.getType().equals("summary")||currentView.getType().equals("grid")||currentView.getType().equals("spreadsheet")) && btnGroup!=null )
				{
					btnGroup.setVisibility(View.GONE);
				}

				// A grouped view switches to the group_by_records layout, so the toolbar, drawer,
				// title, empty text, progress bar and list are looked up again in that layout. The
				// adapter becomes a GroupByArrayAdapter, which has section header rows.
				if (currentView != null && currentView.isGrouped()) {
					setContentView(R.layout.group_by_records);					
					mSlideHolder = MobileUtil.getHamburger(this,R.id.toolbarViewActivityGroupBy, R.id.drawer_layout_groupby_activity, zohoUser,groupPosition);
					getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_icon));
					setTitleView(TITLE_WITHOUT_CUSTOMFILTER);					
					noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);								
					getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
					 setProgressBarId(R.id.relativelayout_progressbar);								
					recordsListView = (ListView) findViewById(R.id.groupbylistview);
					if(getIntent().getBooleanExtra("STORED_VIEW", false)){
						((Toolbar) findViewById(R.id.toolbarViewActivityGroupBy)).setNavigationIcon(null);
					}
					zcGroups = currentView.getGroups();
					viewAdap = new GroupByArrayAdapter(this,
							zcGroups, currentView.getGroupedListLinkNames());
					MobileUtil.dismissProgressBar((RelativeLayout) findViewById(R.id.relativelayout_progressbar));

				} else {
					zcRecords = currentView.getRecords();
					viewAdap = new ViewArrayAdapter(this,zcRecords);						
				}

				footer = (RelativeLayout) inflater.inflate(R.layout.footer, null);
				
				// The custom-filter dropdown is offered only for views opened live, with custom
				// filters, while online. setCustomFilterView wires the toolbar title; the rest of
				// this block builds a second dropdown inside a custom action bar view.
				if(currentView != null && currentView.getCustomFilters().size() > 0 && !getIntent().getBooleanExtra("STORED_VIEW", false) && MobileUtil.isNetworkAvailable(this)){
					setCustomFilterView(currentView);
					
					final float scale = getContext().getResources().getDisplayMetrics().density;
					
					int width = ((ViewActivity) getContext()).getWindowManager().getDefaultDisplay().getWidth();					
					View v=getLayoutInflater().inflate(R.layout.actionbar_layout_dropdown_menu, null);		
					
					List<String> custFiltersList = new ArrayList<String>();
					custFiltersList.add(currentView.getComponentName());
					final List<ZCCustomFilter> zcCustomFilters=currentView.getCustomFilters();					
					for(int i=0;i<zcCustomFilters.size();i++){
						custFiltersList.add(zcCustomFilters.get(i).getName());
					}
					
					RelativeLayout cutomFilterLayout=(RelativeLayout)v.findViewById(R.id.actionBarLayoutReportListingWithMenu);
					ImageView view=(ImageView)v.findViewById(R.id.actionBarMenu);									
					
					final ProximaNovaTextView textView=(ProximaNovaTextView)v.findViewById(R.id.actionBarReportTitleWithMenu);
					// Leaves 180dp for the other action bar items. For example, a 1080px-wide
					// screen at density 3 gives 1080 - (int)(540.5) = 540px of title width.
					textView.setMaxWidth(width - ((int) (180 * scale + 0.5f)));   
					textView.setText(Html.fromHtml(currentView.getComponentName()));					
					
					final PopupMenu popupMenu=new PopupMenu(getContext(),textView);
					
					int count=0;				
					Menu menu=popupMenu.getMenu();
					// Each popup item's order is its position: 0 for the report itself and i+1 for
					// custom filter i. onMenuItemClick turns the order back into a filter by
					// subtracting 1.
					menu.add(Menu.NONE, Menu.NONE,count++ ,Html.fromHtml(currentView.getComponentName()));
					for(int i=0;i<zcCustomFilters.size();i++){						
						popupMenu.getMenu().add(Menu.NONE, Menu.NONE,count++ ,Html.fromHtml(zcCustomFilters.get(i).getName()));						
					}						
					
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							
							textView.setText(Html.fromHtml(item.getTitle().toString()));
							if(item.getOrder() == 0)
							{
								ZOHOCreator.getCurrentView().setSelectedCustomFilter(null);
							}
							else
							{	    
								ZCCustomFilter custFil =  zcCustomFilters.get(item.getOrder()-1);							
								ZOHOCreator.getCurrentView().setSelectedCustomFilter(custFil);
								actionsFlag = 1;
							}
							// Unlike setCustomFilterView, this dropdown does not clear the records
							// before reloading; CUSTOMFILTER then appends the fetched page.
							if (actionsFlag != 0) {
								state = CUSTOMFILTER;
								disableActions();
								viewTask = new ZCAsyncTask(ViewActivity.this);
								viewTask.execute();
							}
							return false;
						}
					});
					
					cutomFilterLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							popupMenu.show();										
						}
					});
					
					getSupportActionBar().setCustomView(v);										
				}
				
				// Attaches the adapter, header and footer, or the empty layout, now that the
				// adapter matches the grouped or plain mode.
				buildListView();
				
				if(menu!=null){
					if(getIntent().getBooleanExtra("STORED_VIEW", false)){
						menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
						getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					}					
				}
				
			} else if(state == LOAD_OFFLINE_ENTRIES) {
				// Offline entries use the plain list without header buttons. An empty result shows
				// listRecempty instead of setting an adapter.
				currentView = ZOHOCreator.getCurrentView();
				recordsListView = (ListView) findViewById(R.id.list_view);
				zcRecords = currentView.getRecords();
				viewAdap = new ViewArrayAdapter(this,zcRecords);
				invalidateOptionsMenu();
				if(zcRecords.size() > 0){
					recordsListView.setAdapter(viewAdap);
				}else{
					findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
				}
			} else if(state == LOAD_UNSYNCED_ENTRIES) {
				
				// An empty offlineMap means the component has no unsynced entries left, so the
				// activity returns RESULT_OK to its caller and closes.
				if(offlineMap.size()>0){					
					recordsListView = (ListView) findViewById(R.id.list_view);
					zcRecords = currentView.getRecords();
					viewAdap = new ViewArrayAdapter(this,zcRecords);
					invalidateOptionsMenu();
					if(zcRecords.size() > 0){
						recordsListView.setAdapter(viewAdap);					
					}else{
						findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
					}
					
				}else{
					
					setResult(RESULT_OK);
					finish();
				}
				
			}else if(state == LOAD_STORED_RECORDS_CODE){
				
				recordsListView = (ListView) findViewById(R.id.list_view);
				zcRecords = currentView.getRecords();
				viewAdap = new ViewArrayAdapter(this,zcRecords);
				invalidateOptionsMenu();
				if(zcRecords.size() > 0){
					recordsListView.setAdapter(viewAdap);					
				}else{
					findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
				}
				if(menu!=null){
					menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
					
				}				
				
			}
			else if(state == ACTION){
				// After a reload requested by a child screen, the fetched page is appended to the
				// view that onActivityResult cleared. The footer is added back, and paging is
				// armed again unless the last page was reached.
				currentView.addRecords(resultRecords);
				zcGroups = currentView.getGroups();
				zcRecords = currentView.getRecords();
				if(viewAdap!=null)
					viewAdap.notifyDataSetChanged();
				else
				{
					finish();	
				}
				if(recordsListView.getFooterViewsCount() == 0)
				{
					recordsListView.addFooterView(footer);
				}
				
				recordsListView.setOnScrollListener(this);
				
				if(ZOHOCreator.getCurrentView().isLastReached())
				{	
					recordsListView.setOnScrollListener(null);
					if(recordsListView.getFooterViewsCount() > 0)
						recordsListView.removeFooterView(footer);
				}
				
				// Three outcomes. If Add or Delete emptied the view, listRecempty shows and the
				// menu hides. If records or groups exist, the list refills at full height.
				// Otherwise the list shrinks to wrap its content and the no-records text shows.
				if(actionsFlag == -1  && (zcRecords==null || zcRecords.isEmpty()) && (zcGroups==null || zcGroups.isEmpty()))
				{
					noRecordstextView.setVisibility(View.GONE);
					recordsListView.setVisibility(View.GONE);					
					findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
					menuVisibility = false;
					supportInvalidateOptionsMenu();
				}
				else if((zcRecords!=null && !zcRecords.isEmpty()) || (zcGroups!=null && !zcGroups.isEmpty()))
				{
					recordsListView.setLayoutParams( new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
					noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);
					noRecordstextView.setVisibility(View.GONE);
					recordsListView.setVisibility(View.VISIBLE);
					findViewById(R.id.listRecempty).setVisibility(View.GONE);
					
					// A plain adapter is made when there are records but no groups, and a grouped
					// one when there are both. With groups but no records the previous adapter is
					// kept.
					if ((zcRecords!=null && !zcRecords.isEmpty()) && (zcGroups==null || zcGroups.isEmpty()))
					{
						viewAdap = new ViewArrayAdapter(this, zcRecords);
					}
					else if((zcRecords!=null && !zcRecords.isEmpty()) && (zcGroups!=null && !zcGroups.isEmpty()))
					{
						viewAdap =  new GroupByArrayAdapter(ViewActivity.this, zcGroups, currentView.getGroupedListLinkNames());
					}
					recordsListView.setAdapter(viewAdap);
				
				}
				else
				{
					menuVisibility = false;
					supportInvalidateOptionsMenu();
					
					if (noRecordstextView != null) {
						recordsListView.setLayoutParams( new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);
						noRecordstextView.setVisibility(View.VISIBLE);
					}
				}
				// Search and filter conditions may have changed in the child screen, so the header
				// badge counts are refreshed before actions are enabled again.
				updateNotification();
				enableActions();
				
				if(menu!=null){
				if(getIntent().getBooleanExtra("STORED_VIEW", false)){
					menu.findItem(R.id.action_overflow_formlisting).setVisible(false);				
				}	
				}
				
				addMenuOptions();
				
			}
			
			else if(state ==CUSTOMFILTER)
			{
				// Same append as ACTION, but the existing adapter is kept and only notified.
				// Actions are enabled again only when the filtered view has records or groups;
				// otherwise the list shrinks and the no-records text shows.
				currentView.addRecords(resultRecords);				
				zcGroups = currentView.getGroups();
				zcRecords = currentView.getRecords();
				viewAdap.notifyDataSetChanged();
				if((zcRecords!=null && !zcRecords.isEmpty()) || (zcGroups!=null && !zcGroups.isEmpty()))
				{
					recordsListView.setLayoutParams( new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
					recordsListView.setVisibility(View.VISIBLE);
					findViewById(R.id.listRecempty).setVisibility(View.GONE);
					viewAdap.notifyDataSetChanged();
					if(recordsListView.getFooterViewsCount() == 0)
					{	
						recordsListView.addFooterView(footer);
					}
					if(currentView.isLastReached())
					{			
						recordsListView.setOnScrollListener(null);						
						recordsListView.removeFooterView(footer);
					}
					enableActions();						
					addMenuOptions();
				}
				else
				{
					viewAdap.notifyDataSetChanged();
					if(currentView.isLastReached())
					{	
						recordsListView.setOnScrollListener(null);
						recordsListView.removeFooterView(footer);
					}
					menuVisibility = false;
					supportInvalidateOptionsMenu();
					recordsListView.setLayoutParams( new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					findViewById(R.id.textview_to_display_no_records_available).setVisibility(View.VISIBLE);			
				}				
			}
			else if (state == LOADMORE) {
			    // Online in cached mode, the view, now holding the new page, goes to
			    // CacheViewService with ISLOADMORE so the cache grows as well. This is skipped
			    // when getRecordsString is null or empty.
			    if(isNetworkAvailable()) {
					if(isFromCached && currentView.getRecordsString()!=null && currentView.getRecordsString().length()>0) {				
						Intent intent = new Intent(this,
								CacheViewService.class);
						intent
								.addCategory("zc_"
										+ currentView
												.getAppOwner()
										+ "_"
										+ currentView
												.getAppLinkName()
										+ "_"
										+ currentView
												.getComponentLinkName()
										+ "_cache");
						intent
								.putExtra(
										"ISLOADMORE",
										true);					
						MobileUtil.setUserObject("CACHEDZCVIEW",
								currentView);
						startService(intent);					
					}
			    }
				// Stored views page from their local table, so they carry on without network. Live
				// views offline get the same retry footer as global search.
				if (isNetworkAvailable() || currentView.isStoredInOffline()) {
					viewAdap.notifyDataSetChanged();
					if(currentView.isLastReached()) {
						recordsListView.setOnScrollListener(null);
						recordsListView.removeFooterView(footer);
					}
					enableActions();
				} else {
					recordsListView.removeFooterView(footer);
					final RelativeLayout footerErrMes = (RelativeLayout) inflater
							.inflate(R.layout.networkerror_layout_loadmore, null);
					recordsListView.addFooterView(footerErrMes, null, false);
					recordsListView.setOnScrollListener(null);
					footerErrMes.findViewById(R.id.imageViewReloadForNetwork)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (isNetworkAvailable()) {
										recordsListView.removeFooterView(footerErrMes);
										recordsListView.addFooterView(footer);
										viewTask = new ZCAsyncTask(ViewActivity.this);
										state = LOADMORE;
										recordsListView.setOnScrollListener(ViewActivity.this);
										MobileUtil.setShowLoading(false);
										viewTask.execute();										
									}
								}
							});
				}
				MobileUtil.setShowLoading(true);
			} else if (state == GROUPED) {
				// After a group-by change the layout is chosen again, because grouping decides
				// between group_by_records and activity_view. layoutButton, built by the first
				// LOAD, is reused as the header of the new list, and its group badge shows how
				// many group-by columns are set.
				currentView.addRecords(resultRecords);
				viewAdap.notifyDataSetChanged();
				if (currentView != null && currentView.isGrouped()) {
					setContentView(R.layout.group_by_records);												
					mSlideHolder = MobileUtil.getHamburger(this,R.id.toolbarViewActivityGroupBy, R.id.drawer_layout_groupby_activity, zohoUser,groupPosition);
					getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_icon));
					setTitleView(TITLE_WITHOUT_CUSTOMFILTER);
					if(currentView != null && 
							currentView.getCustomFilters().size() > 0 && !getIntent().getBooleanExtra("STORED_VIEW", false) && MobileUtil.isNetworkAvailable(this)){
						 setCustomFilterView(currentView);		 	
					}
					
					noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);					
					getSupportActionBar().setBackgroundDrawable(
							getResources().getDrawable(R.drawable.actionbar_bg));					
					 if(getIntent().getBooleanExtra("STORED_VIEW", false)){
						 ((Toolbar) findViewById(R.id.toolbarViewActivityGroupBy)).setNavigationIcon(null);
					 } 
					recordsListView = (ListView) findViewById(R.id.groupbylistview);
                    zcGroups = currentView.getGroups();
                    // A null group list or an empty group-by column list hides the badge. For
                    // example, two group-by columns show 2.
                    if(zcGroups!=null)
                    {
                    	if(currentView!=null && currentView.getGroupByColumns()!=null)
                		{
                			List<ZCColumn> zcCol = currentView.getGroupByColumns();
                			if(zcCol.size()>0)
                			{
                				((TextView) layoutButton.findViewById(R.id.textViewGrp))
                				.setVisibility(View.VISIBLE);
                				((TextView) layoutButton.findViewById(R.id.textViewGrp))
                				.setText(zcCol.size()+"");
                			}
                			else 
                			{
                				((TextView) layoutButton.findViewById(R.id.textViewGrp))
                				.setVisibility(View.GONE);
                			}
                		}
                    }else
            		{
            			((TextView) layoutButton.findViewById(R.id.textViewGrp))
            			.setVisibility(View.GONE);
            		}
					viewAdap = new GroupByArrayAdapter(
							ViewActivity.this, zcGroups,
							currentView.getGroupedListLinkNames());
					MobileUtil.dismissProgressBar((RelativeLayout) findViewById(R.id.relativelayout_progressbar));
				} else {
					setContentView(R.layout.activity_view);					
					mSlideHolder = MobileUtil.getHamburger(this,R.id.toolbarViewActivity, R.id.drawer_layout_view_activity, zohoUser,groupPosition);
					getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_icon));
					setTitleView(TITLE_WITHOUT_CUSTOMFILTER);
					
					if(currentView != null && 
							currentView.getCustomFilters().size() > 0 && !getIntent().getBooleanExtra("STORED_VIEW", false) && MobileUtil.isNetworkAvailable(this)){
						 setCustomFilterView(currentView);		 	
					}
					
					noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);					
					
					getSupportActionBar().setBackgroundDrawable(
							getResources().getDrawable(R.drawable.actionbar_bg));
					if(getIntent().getBooleanExtra("STORED_VIEW", false)){
						 ((Toolbar) findViewById(R.id.toolbarViewActivity)).setNavigationIcon(null);
					}
					
					recordsListView = (ListView) findViewById(R.id.list_view);
                    zcGroups = currentView.getGroups();
                    if(zcGroups!=null)
                    {
                    	if(currentView!=null && currentView.getGroupByColumns()!=null)
                		{
                			List<ZCColumn> zcCol = currentView.getGroupByColumns();
                			if(zcCol.size()>0)
                			{
                				((TextView) layoutButton.findViewById(R.id.textViewGrp))
                				.setVisibility(View.VISIBLE);
                				((TextView) layoutButton.findViewById(R.id.textViewGrp))
                				.setText(zcCol.size()+"");
                			}
                			else
                			{
                				((TextView) layoutButton.findViewById(R.id.textViewGrp))
                				.setVisibility(View.GONE);
                			}
                		}
                    }else
            		{
            			((TextView) layoutButton.findViewById(R.id.textViewGrp))
            			.setVisibility(View.GONE);
            		}
					zcRecords = currentView.getRecords();
					viewAdap = new ViewArrayAdapter(this,
							zcRecords);
					MobileUtil.dismissProgressBar((RelativeLayout) findViewById(R.id.relativelayout_progressbar));
				}
				buildListView();
				enableActions();
			}
			
			// A tap opens the record. The offline, unsynced and stored flags from the launch
			// intent are passed on so the detail screen knows the record's source.
			recordsListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View view, int position, long id) {
							
							boolean isUnsyncedEntries = getIntent().getBooleanExtra("UNSYNCED_ENTRIES",false);
							
							if(!isUnsyncedEntries){
								boolean passRec = true;
								// In grouped views the tapped row may be a section header, checked
								// at position - 1 to skip the button header; such a tap does
								// nothing.
								if (currentView.isGrouped()) {
									if (((GroupByArrayAdapter) viewAdap)
											.isSectionHeader(position - 1)) {
										passRec = false;
									}
								}
								if (passRec) {
									Intent intent = new Intent(getContext(),RecordsDetailActivity.class);
									
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									// With the button header, position 0 is the header, so adapter
									// index = position - 1. For example, the third record is
									// position 3 and index 2. Lists with no header views use the
									// position as it is.
									int pos = position-1;
									if(recordsListView.getHeaderViewsCount() == 0)
									{
										pos = position;
									}
									intent.putExtra("POSITION", pos);
									boolean offline = getIntent()
											.getBooleanExtra("OFFLINE_ENTRIES",
													false);
									boolean storedView = getIntent().getBooleanExtra("STORED_VIEW", false);
									intent.putExtra("STORED_VIEW", storedView);
									if (offline) {
										intent.putExtra("OFFLINE_ENTRIES", true);
										// TOCONSTRUCTCOMP is split on _split_, and its first three
										// parts are joined with underscores. For example,
										// a_split_b_split_c_split_d gives a_b_c as
										// COMPCOMPLETELINK.
										if (getIntent().hasExtra("ISFROMAPPLISTACTIVITY")
												&& getIntent().getExtras()
														.getBoolean("ISFROMAPPLISTACTIVITY")) {
											String formId = getIntent()
											.getStringExtra("TOCONSTRUCTCOMP");
											String[] formIdArray = formId
													.split("_split_");
											formId = formIdArray[0] + "_" + formIdArray[1]
													+ "_" + formIdArray[2];
											intent
													.putExtra("COMPCOMPLETELINK",
															formId);
										}
										Bundle mBundle = new Bundle();
										mBundle.putParcelable("ZOHOUSER",
												zohoUser);
										intent.putExtras(mBundle);
									}
									// A record id is sent only for ungrouped views, where the
									// adapter item at pos is a ZCRecord.
									if (!ZOHOCreator.getCurrentView().isGrouped()) {									
										intent.putExtra("RECID",
												((ZCRecord)viewAdap.getItem(pos)).getRecordId());
									}
									if(getIntent().hasExtra("IS_OFFLINE_ENTRIES_UNSYNCED")){
										intent.putExtra("IS_OFFLINE_ENTRIES_UNSYNCED",getIntent().getExtras().getBoolean("IS_OFFLINE_ENTRIES_UNSYNCED",false));
									}								
									intent.putExtra("FROM", "VIEW");
									startActivityForResult(intent, REQUEST_CODE);
								}
							}else{
								// Unsynced entries open in FormActivity for editing at the raw
								// position, since that list has no header. The result comes back
								// as REQUEST_CODE_UNSYNCED, which reloads the entry list.
								Intent intent = new Intent(getContext(),FormActivity.class);
								intent.putExtra("RECID", ((ZCRecord)viewAdap.getItem(position)).getRecordId());
								intent.putExtra("UNSYNCED_ENTRIES", true);
								String compLinkName=  getIntent().getStringExtra("UNSYNCED_COMP_LINK_NAME");						
								String compId = getIntent().getStringExtra("UNSYNCED_COMP_ID");
								intent.putExtra("UNSYNCED_COMP_ID",compId);
								intent.putExtra("UNSYNCED_COMP_LINK_NAME", compLinkName);					
								startActivityForResult(intent, REQUEST_CODE_UNSYNCED);
							}
						}
					});
			
			//MultiSearch
			if (btnSearch != null) btnSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {					
					Intent intent = new Intent(ViewActivity.this, MultiSearchActivity.class);
					actionsFlag = 0;
					startActivityForResult(intent, REQUEST_CODE_SEARCH);					
				}
			});
			
			if (currentView.getFilters().size() > 0) {
				btnFilter.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						Intent intent = new Intent(ViewActivity.this, MultiSearchActivity.class);
						actionsFlag = 0;
						startActivityForResult(intent, REQUEST_CODE_SEARCH);
					}
				});
			}
			
			//Filter
			if (currentView != null && currentView.getFilters().size() > 0 && btnFilter != null) {
				// Filter opens FilterRecordsActivity. A RESULT_OK reloads through the ACTION path
				// in onActivityResult, and updateNotification then recounts the selected filter
				// values.
				btnFilter.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						Intent intent = new Intent(ViewActivity.this, FilterRecordsActivity.class);
						actionsFlag = 0;
						startActivityForResult(intent, REQUEST_CODE_FILTER);
					}
				});
			}
			
			// Group By

			if (btnGroup != null) {
				// With no group-by columns set, the column picker GroupRecordsActivity opens;
				// otherwise GroupRecordsSelectedActivity opens. A RESULT_OK comes back as a
				// GROUPED reload.
				btnGroup.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ZCView zcView = ZOHOCreator.getCurrentView();
						actionsFlag = 0;
						Class nextActivity = GroupRecordsSelectedActivity.class;
						if(zcView!=null && zcView.getGroupByColumns().isEmpty()){
							nextActivity = GroupRecordsActivity.class;
						}
						Intent intent = new Intent(ViewActivity.this, nextActivity);			
						startActivityForResult(intent, REQUEST_CODE_GROUP);
					}
				});				
			}
			if (btnGroup != null) btnGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					currentView = ZOHOCreator.getCurrentView();
					actionsFlag = 0;
					Class nextActivity = GroupRecordsSelectedActivity.class;
					if(currentView.getGroupByColumns().isEmpty()){
						nextActivity = GroupRecordsActivity.class;
						
					}
					
					Intent intent = new Intent(ViewActivity.this, nextActivity);			
					startActivityForResult(intent, REQUEST_CODE_GROUP);
				}
			});

			
			// Marks the load as handled; EMPTY also tells onStop that there is nothing to resume.
			state = EMPTY;
		}

		// Applies to every branch, including early returns of the main one, so a stored view never
		// shows the overflow or the home-up arrow once the menu exists.
		if (getIntent().getBooleanExtra("STORED_VIEW", false)) {
			if (menu != null) {
				menu.findItem(R.id.action_overflow_formlisting).setVisible(
						false);	
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
		}
	}
	
	/**
	 * True when the activity was opened with a true ISFROMSECTION. It sends LOAD, LOADMORE and
	 * reloads through the cache table and CacheViewService.
	 */
	private boolean isFromCached = false;

	/**
	 * The background half of each task fetches data for the current state into ZOHOCreator's
	 * current objects or into resultRecords; all view changes wait for onPostExecute. A
	 * ZCException propagates to the caller.
	 */
	@Override
	public void doInBackground() throws ZCException {
		resultRecords = new ArrayList<ZCRecord>();
		// The section list is reloaded only for an application with a non-empty link name and
		// owner. Otherwise the gap is reported through submitUnsupportedUrl unless the BAIHUI
		// preference flag is set.
		if(isAccessedComponent)
		{
			ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
			if(zcApplication != null && zcApplication.getAppLinkName() != null && 
					zcApplication.getAppOwner() != null && zcApplication.getAppLinkName().length() > 0 && 
					zcApplication.getAppOwner().length() > 0)
			{
				ZOHOCreator.setCurrentSectionList(ZOHOCreator.getSectionList(zcApplication , false));
			}
			else
			{
				SharedPreferences sharedPreference=getSharedPreferences("BAIHUI", MODE_PRIVATE);
				boolean isBaihui = sharedPreference.getBoolean("ISBAIHUI", false);
				if(!isBaihui)
					ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside ViewActivity..");
			}
		}
		if (state == LOAD) {
			if(isFromCached) {
				
				// Cache table name. For example, owner o, application a and component c give
				// zc_o_a_c_cache.
				String tableName = "zc_"
					+ ZOHOCreator
							.getCurrentComponent()
							.getAppOwner()
					+ "_"
					+ ZOHOCreator
							.getCurrentComponent()
							.getAppLinkName()
					+ "_"
					+ ZOHOCreator
							.getCurrentComponent()
							.getComponentLinkName()
					+ "_cache";
				ZOHOCreator.getCurrentComponent()
						.setOfflineStoredTableName(tableName);			
			}
			ZOHOCreator.loadSelectedView(MobileUtil.isNetworkAvailable(
					getContext()),isFromCached);

		}
		else if (state == LOAD_STORED_RECORDS_CODE){
			
			// The component is marked stored and pointed at the TABLE_NAME extra before loading
			// with network off. The loaded view is marked stored too, so later load-mores and
			// reloads read the same table.
			ZOHOCreator.getCurrentComponent().setStoredInOffline(true);
			ZOHOCreator.getCurrentComponent().setOfflineStoredTableName(
					getIntent().getStringExtra("TABLE_NAME"));
			ZOHOCreator.loadSelectedView(false,isFromCached);
			ZOHOCreator.getCurrentView().setStoredInOffline(true);
			state = LOAD;			
			
		}
		else if (state == LOAD_OFFLINE_ENTRIES) {
			ZCForm zcForm = ZOHOCreator.getCurrentForm();
			// The form named by TOCONSTRUCTCOMP is loaded when the current form is none or another.
			if(zcForm == null || (getIntent().hasExtra("TOCONSTRUCTCOMP") && !getIntent().getStringExtra("TOCONSTRUCTCOMP").split("_split_")[2].equals(zcForm.getComponentLinkName()))){
				String formId = getIntent().getStringExtra("TOCONSTRUCTCOMP");			
				String[] formIdArray = formId.split("_split_");			
				// TOCONSTRUCTCOMP holds at least four parts separated by _split_. They are passed
				// to ZCComponent in the order 1, 0, "form", 3, 2, and part 2 is compared with the
				// current form's link name above.
				ZCComponent zcComp = new ZCComponent(formIdArray[1],formIdArray[0],"form",formIdArray[3],formIdArray[2],0);			
				ZOHOCreator.setCurrentComponent(zcComp);
				ZOHOCreator.loadSelectedForm(false);
				zcForm = ZOHOCreator.getCurrentForm();
			}
			ZOHOCreator.loadRecordsFromOfflineSubmissions(zcForm,true);	
		}
		else if (state == LOAD_UNSYNCED_ENTRIES) {
			String compLinkName=  getIntent().getStringExtra("UNSYNCED_COMP_LINK_NAME");						
			String compId = getIntent().getStringExtra("UNSYNCED_COMP_ID");	
			ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
			// Entries are read from the table zc_<UNSYNCED_COMP_ID>. The row's FORM_TYPE goes
			// through Integer.parseInt, so a missing or non-numeric value throws
			// NumberFormatException.
			offlineMap = dbHelper.readValuesFromOfflineSubmissionsTable("zc_"+compId);	
			if(offlineMap.size()>0){
			
				String appLinkName=  offlineMap.get("APP_LINK_NAME");						
				String appOwner = offlineMap.get("APP_OWNER");
				int formType = Integer.parseInt(offlineMap.get("FORM_TYPE"));
				
				ZCForm form = ZOHOCreator.getZCFormFromCompLinkName(compLinkName, appLinkName, appOwner, formType);
				ZOHOCreator.loadRecordsFromOfflineSubmissions(form, true);
			}
		}
		else if(state == STORE_RECORDS_CODE){					
					ZOHOCreator.getCurrentView();
		}
		else if (state == LOADMORE) {
			if(isFromCached) {
				String tableName = "zc_"
						+ ZOHOCreator
								.getCurrentComponent()
								.getAppOwner()
						+ "_"
						+ ZOHOCreator
								.getCurrentComponent()
								.getAppLinkName()
						+ "_"
						+ ZOHOCreator
								.getCurrentComponent()
								.getComponentLinkName()
						+ "_cache";
			ZOHOCreator.getCurrentComponent()
					.setOfflineStoredTableName(tableName);
			}
			// Stored views page from their table with network off. Live views page only while the
			// network is up; offline nothing is fetched, and onPostExecute shows the retry footer.
			currentView = ZOHOCreator.getCurrentView();
				if (currentView != null && currentView.isStoredInOffline()) {
				currentView.loadMore(false,isFromCached);
			} else if (currentView != null && isNetworkAvailable()) {

				if(!currentView.isStoredInOffline())
					currentView.loadMore(MobileUtil.isNetworkAvailable(getContext()),isFromCached);
			}
		} else if(state == LOADMORE_GLOBAL_SEARCH_RESULT) {
			// The next page of search results replaces resultRecords. Offline the list stays
			// empty, and onPostExecute shows the retry footer.
			if(isNetworkAvailable()) {
				currentView = ZOHOCreator.getCurrentView();
				resultRecords.clear();
				resultRecords =  currentView.loadMoreGlobalSearchResult();
			}						
		}else if (state == ACTION || state == GROUPED || state == CUSTOMFILTER ) {

			// ACTION, GROUPED and CUSTOMFILTER all refetch through getReloadRecords into
			// resultRecords. A view opened as stored is marked stored and read with the network
			// flag off.
			currentView = ZOHOCreator.getCurrentView();
			if(getIntent().getBooleanExtra("STORED_VIEW", false))
			{
				currentView.setStoredInOffline(true);
				resultRecords = currentView.getReloadRecords(false,isFromCached);
			}
			else
			{
			resultRecords = currentView.getReloadRecords(MobileUtil
					.isNetworkAvailable(getContext()),isFromCached);
			}

		}
		else if(state == LINK_NAME_ERROR){
			
			// Remove the cached sections file before reloading the application
			File sectionsFile = new File(getFilesDir().getPath().toString()+"/sections_"+ZOHOCreator.getCurrentApplication().getAppOwner()+"_"+ZOHOCreator.getCurrentApplication().getAppLinkName()+"List.xml");
			if(sectionsFile.exists()){
				sectionsFile.delete();
			}
			

			// Sections are scanned in order, and the first component of type view whose display
			// name equals the current component's becomes current. The break after the inner loop
			// stops the outer scan as well.
			List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false);
			for(int i=0; i < sections.size(); i++){

				List<ZCComponent> components = sections.get(i).getComponents();
				String compDispName = ZOHOCreator.getCurrentComponent().getComponentName();
				for(int j=0; j < components.size(); j++){
					ZCComponent zccomp = components.get(j);
					if(zccomp.getType().equals("view") && zccomp.getComponentName().equals(compDispName)){
						ZOHOCreator.setCurrentComponent(zccomp);
						isZCComponentObtained = true;
						break;
					}
				}
				if(isZCComponentObtained){
					break;
				}	
					
				
			}
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Reacts to child screens. A group change reloads as GROUPED, record detail with RESULT_OK
	 * redraws, cancelled screens redraw, and other results reload as ACTION. Any exception is
	 * printed and swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
		
		// Records are cleared and the adapter notified before the task starts, so the list empties
		// while loading. disableActions keeps menu items disabled until the GROUPED branch enables
		// them.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GROUP) {
			state = GROUPED;
			 ZOHOCreator.getCurrentView().clearRecords();
			viewAdap.notifyDataSetChanged();
			viewTask = new ZCAsyncTask(ViewActivity.this);
			disableActions();
			viewTask.execute();
		}		
		else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {

			// Back from record detail with RESULT_OK: if the view is now empty, buildListView
			// shows the empty layout; otherwise the adapter is only redrawn.
			zcRecords = ZOHOCreator.getCurrentView().getRecords();

			if(zcRecords.isEmpty()){
				buildListView();
			} else{
				viewAdap.notifyDataSetChanged();	
			}

		
		}else if(resultCode==0&&(requestCode==REQUEST_CODE_GROUP||
				requestCode==REQUEST_CODE_FILTER||requestCode==REQUEST_CODE_SEARCH||
				requestCode == REQUEST_CODE_ACTION || requestCode == REQUEST_CODE_ADDRECORD)){			
			// resultCode 0 is RESULT_CANCELED. Cancelled child screens cause no reload, only a
			// redraw when the adapter has rows.
			if(viewAdap.getCount()>0){
			viewAdap.notifyDataSetChanged();
			}			
		} else {
			// Every other result, including RESULT_OK from search, filter, action or add, reloads the
			// view as ACTION (an unsynced edit reloads its entries). The exception is an open-URL custom
			// action in the same window, which closes this activity instead. Without the extra,
			// same-window is assumed.
			boolean isSameWindowTypeOpenUrl = true;
			if(requestCode==REQUEST_CODE_ACTION && resultCode==RESULT_OK && data!=null && data.hasExtra(IS_SAME_WINDOW_OPEN_URL_TYPE))
			{
				isSameWindowTypeOpenUrl = data.getBooleanExtra(IS_SAME_WINDOW_OPEN_URL_TYPE,true);
			}
				if(MobileUtil.isOpenURLCustomAction() && isSameWindowTypeOpenUrl)
				{
					MobileUtil.setOpenURLValueCustomAction(false);
					finish();
				}	
				else
				{
					// The open-URL flag is cleared in both branches, so it affects only this one
					// result.
					if(MobileUtil.isOpenURLCustomAction()) 
						MobileUtil.setOpenURLValueCustomAction(false);
					state = ACTION;
					// An entry sent from the list of offline entries leaves it: the list is read again.
					if (requestCode == REQUEST_CODE_UNSYNCED) {
						state = isOfflineEntries ? LOAD_OFFLINE_ENTRIES : LOAD_UNSYNCED_ENTRIES;
					}
					 ZOHOCreator.getCurrentView().clearRecords();
					viewAdap.notifyDataSetChanged();
					viewTask = new ZCAsyncTask(ViewActivity.this);
					disableActions();
					viewTask.execute();
				}
			
			
			

		}
		
	} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a load-more when the last row, footer included, is on screen and no task is running.
	 * For example, first 10 plus 8 visible equals a total of 18 and loads, while a total of 19
	 * does not. Search views page while isHasMoreElements holds; others page until isLastReached.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int loadedItems = firstVisibleItem + visibleItemCount;
		if (loadedItems == totalItemCount
				&& viewTask.getStatus() == AsyncTask.Status.FINISHED) {
			if(currentView.isGlobalSearchResultView()) {	
				if (currentView.isHasMoreElements()) {
					viewTask = new ZCAsyncTask(ViewActivity.this);
					MobileUtil.setShowLoading(false);
					setShowCrouton(true);
					state = LOADMORE_GLOBAL_SEARCH_RESULT;
					viewTask.execute();
				}
			} else if (!currentView.isLastReached()) {
				viewTask = new ZCAsyncTask(ViewActivity.this);
				MobileUtil.setShowLoading(false);
				setShowCrouton(true);
				state = LOADMORE;
				viewTask.execute();
			}		   
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	
	/**
	 * Keeps the overflow item hidden for offline and unsynced listings and for stored views
	 * whenever the menu is shown again.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (state == LOAD_OFFLINE_ENTRIES || state == LOAD_UNSYNCED_ENTRIES
				|| getIntent().getBooleanExtra("STORED_VIEW", false)) {
			menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
		}

		return true;
	}
	
	/**
	 * Item 0 of view_menu holds the submenu that addMenuOptions fills. It is filled here only when
	 * a load has already set currentView; otherwise onPostExecute fills it. The overflow stays
	 * hidden for stored, offline and unsynced listings and whenever the network is down.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.view_menu, menu);		
		this.menu = menu;
		MenuItem menuItem = menu.getItem(0);
		subMenu = menuItem.getSubMenu();

		ZOHOCreator.getRecordDBHelper();
		if(currentView != null){
			
			addMenuOptions();
			
		}
		

		if (menu != null) {
			if (getIntent().getBooleanExtra("STORED_VIEW", false)) {
				menu.findItem(R.id.action_overflow_formlisting).setVisible(
						false);				
			}			
		}

		if((getIntent().getBooleanExtra("OFFLINE_ENTRIES",false)) ||
				(getIntent().getBooleanExtra("UNSYNCED_ENTRIES",false)) ||
				(!MobileUtil.isNetworkAvailable(getContext()))) {
			menu.findItem(R.id.action_overflow_formlisting).setVisible(false);			
		}

		return true;
	}

	/**
	 * The hardware menu key opens the overflow item instead of the default menu.
	 */
	@Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	menu.performIdentifierAction(R.id.action_overflow_formlisting, 0);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }	 
    
	/**
	 * Rebuilds the overflow submenu from the current view's permissions. Add needs network and a
	 * created menu. Edit, Delete, Duplicate, the header custom actions, Export with its two items
	 * and, outside the customer portal and online, Download need loaded records. count sets each
	 * item's order: with only Add and Delete allowed, Add is 1, Delete 2 and Export 3.
	 */
	@SuppressLint("NewApi")
	private void addMenuOptions()
	{
		
		int count = 1;

		if(subMenu!=null)
			subMenu.clear();
		currentView = ZOHOCreator.getCurrentView();
		if (currentView != null && subMenu!=null) {
			if (currentView.isAddAllowed()  && MobileUtil.isNetworkAvailable(getContext()) && menu!=null) {
				menuVisibility = true;
				subMenu.add(0, ADD, count++, getResources().getString(
						R.string.add_record));
			}
			
			// Export is always added when records exist, so any non-empty view shows the overflow
			// item; menuVisibility is never lowered here.
			if(currentView.getRecords() != null && currentView.getRecords().size() > 0)
			{
				if (currentView.isBulkEditAllowed() ) {
					menuVisibility = true;
					subMenu.add(0, EDIT, count++, getResources().getString(
							R.string.Edit));
				}
				if (currentView.isDeleteAllowed() ) {
					menuVisibility = true;
					subMenu.add(0, ACTION, count++,
							getResources().getString(R.string.Delete));
				}
				if (currentView.isDuplicateAllowed() ) {
					menuVisibility = true;
					subMenu.add(0, 10003, count++, getResources().getString(
							R.string.Duplicate));
				}
				List<ZCCustomAction> listCustomActions = currentView
						.getHeaderCustomActions();
				for (int i = 0; i < listCustomActions.size(); i++) {
					subMenu.add(0, i, count++, listCustomActions.get(i).getName());
					menuVisibility = true;
				}
				
				menuVisibility = true;
				SubMenu exportSubMenu = subMenu.addSubMenu(0, EXPORT, count++, getResources().getString(
						R.string.export));
				exportSubMenu.add(0,EXPORT_WHOLE_REPORT,1,getResources().getString(
						R.string.export_full_report));
				exportSubMenu.add(0,EXPORT_SELECTED_RECORD,2,getResources().getString(
						R.string.export_selected_records));
				
				if(MobileUtil.isNetworkAvailable(getContext()) && subMenu!=null){
					
					SharedPreferences customerportalPref=getSharedPreferences("CUSTOMERPORTAL", MODE_PRIVATE);
					boolean isCustomerPortal=customerportalPref.getBoolean("ISCUSTOMERPORTAL",true);
					if(!isCustomerPortal){
						menuVisibility = true;
						subMenu.add(0, R.id.action_offline_reclisting,
								count++, getResources().getString(
										R.string.action_download));
					}
					
				}								
			}
			
			if(menu != null)
			{
				MenuItem overFlowIcon = menu.getItem(0);
				if(menuVisibility == false)
				{
					overFlowIcon.setVisible(menuVisibility);
				}
				else
				{
					overFlowIcon.setVisible(menuVisibility);
				}
			}
		}
		// The last step applies menuVisibility to item 0 for every view not opened as a stored
		// view.
		if (((state == LOAD_OFFLINE_ENTRIES) ||
				(state == LOAD_UNSYNCED_ENTRIES) || (state == LOAD_STORED_RECORDS_CODE)) && menu != null) {					
			menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
			
		}
		
		if(menu!=null && !getIntent().getBooleanExtra("STORED_VIEW", false)){
			menu.getItem(0).setVisible(menuVisibility);
		}		
	}	
	
	/**
	 * Closes an open drawer first. Otherwise an offline listing returns RESULT_OK, and the running
	 * task is cancelled. Opened from a section while offline, the activity just finishes; in every
	 * other case normal back handling runs.
	 */
	@Override
	public void onBackPressed() {
		
		if (mSlideHolder != null && mSlideHolder.isOpened()) {
			mSlideHolder.toggle();
		} else {
			if(getIntent().hasExtra("OFFLINE_ENTRIES")
					&& getIntent().getExtras().getBoolean("OFFLINE_ENTRIES",
							false)){
				setResult(RESULT_OK);
				finish();
			}
			if(viewTask != null){
				viewTask.cancel(true);	
			}


			// The two conditions are exact complements, so exactly one of them runs.
			if(MobileUtil.isNetworkAvailable(this) || !getIntent().hasExtra("ISFROMSECTION") ||
					(getIntent().hasExtra("ISFROMSECTION") &&
							!getIntent().getExtras().getBoolean("ISFROMSECTION", false))){
				super.onBackPressed();
			}else if(!MobileUtil.isNetworkAvailable(this) && getIntent().hasExtra("ISFROMSECTION") && 
					getIntent().getExtras().getBoolean("ISFROMSECTION", false)){
				finish();
			}

		}
	}

	/**
	 * Attaches viewAdap to the list, with layoutButton as header and a loading footer while more
	 * pages exist. An empty result hides the menu and shows listRecempty, or, after ACTION or
	 * GROUPED, the no-records text with the list shrunk. zcRecords or zcGroups for the current
	 * mode, footer and layoutButton must already be set.
	 */
	@SuppressLint("NewApi")
	private void buildListView() {
		// If the records are 0 then hiding the list view and displaying
		// no records message

		currentView = ZOHOCreator.getCurrentView();
		if(currentView.isGrouped())
		{
			if(!zcGroups.isEmpty()){
				if(!currentView.isLastReached()){
					recordsListView.addFooterView(footer);
				}
			}
			else
			{
				menuVisibility = false;
				supportInvalidateOptionsMenu();
					recordsListView.setLayoutParams( new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
			}
		// The header is removed and added again so it appears exactly once, even when this runs
		// more than once on the same list. Headers and footers are added before setAdapter, as
		// Android versions before 4.4 require.
		if (recordsListView.getHeaderViewsCount() > 0) {
			recordsListView.removeHeaderView(layoutButton);			
		}
		if (recordsListView.getHeaderViewsCount() == 0) {
			recordsListView.addHeaderView(layoutButton);			
		}
		}
		else
		{
		if (!zcRecords.isEmpty()) {			
			if(!currentView.isLastReached()){
				recordsListView.addFooterView(footer);
			}
			
		} else {			
		
			menuVisibility = false;
			supportInvalidateOptionsMenu();
			if (state == ACTION || state == GROUPED) {
				recordsListView.setLayoutParams( new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				findViewById(R.id.textview_to_display_no_records_available).setVisibility(View.VISIBLE);
			} else {				
				findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
			}
		}
		if (recordsListView.getHeaderViewsCount() > 0) {
			recordsListView.removeHeaderView(layoutButton);			
		}
		if (recordsListView.getHeaderViewsCount() == 0) {
			recordsListView.addHeaderView(layoutButton);									
		}
		}
		// Paging is armed only when the adapter has rows, so an empty view never triggers
		// load-more.
		recordsListView.setAdapter(viewAdap);
		if (viewAdap.getCount() > 0) {
			recordsListView.setOnScrollListener(ViewActivity.this);
		}		
	}
	private int dpToPx(int dp) {
		 DisplayMetrics metrics =  getContext().getResources().getDisplayMetrics();
		 int value = Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		 return value;
	}

   
	private int getStatusBarHeight() {
		 int result = 0;
		 int resourceId = getResources().getIdentifier(
		"status_bar_height", "dimen", "android");
		 if (resourceId > 0) {
		 result = getResources().getDimensionPixelSize(resourceId);         
		 }
		 return result;
	}
	/**
	 * Sets the header badges. Search shows the number of columns with a non-null condition, and
	 * filter shows the number of selected values across all filters; a count of zero hides the
	 * badge. For example, two searched columns and three ticked values show 2 and 3.
	 */
	private void updateNotification(){
		currentView = ZOHOCreator.getCurrentView();
		int searchCount = 0;
		List<ZCColumn> zcColoumns=currentView.getColumns();			
		for(int i=0;i<zcColoumns.size();i++){
			if(zcColoumns.get(i).getCondition()!=null){
				searchCount++;
			}
		}
		if(searchCount > 0){
			((TextView) layoutButton.findViewById(R.id.search_notification)).setVisibility(View.VISIBLE);	
			
			((TextView)layoutButton.findViewById(R.id.search_notification)).setText(""+searchCount);
		} else {
			if(layoutButton!=null&&(TextView) layoutButton.findViewById(R.id.search_notification)!=null){
				((TextView) layoutButton.findViewById(R.id.search_notification)).setVisibility(View.GONE);	
			}
			
		}
		
		// btnFilter exists whenever the view has filters, because LOAD chose the three-button
		// header in that case.
		if(currentView.getFilters() != null && currentView.getFilters().size() > 0) 
		{		
			TextView textViewFilter = (TextView) btnFilter
					.findViewById(R.id.TextViewFltr);
			
			int count = 0;
			List<ZCFilter> zcFilters = currentView.getFilters();
			for (int i = 0; i < zcFilters.size(); i++) {

				List<ZCFilterValue> zcFilVal = zcFilters.get(i).getValues();
				for (int j = 0; j < zcFilVal.size(); j++) {
					if (zcFilVal.get(j).isSelected()) {
						count++;
					}
				}
			}
			if (count > 0) {
				textViewFilter.setVisibility(View.VISIBLE);
				textViewFilter.setText("" + count);
			} else
				textViewFilter.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	@Override
	public int getProgressBarId() {
		return progressBarId;
	}

	@Override
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}

	private boolean isNetworkAvailable() {
		return MobileUtil.isNetworkAvailable(getContext());
	}

	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		
	}

	@Override
	public boolean getShowCrouton() {

		return false;
	}

	/**
	 * Turns every top-level menu item off, or on in enableActions, while a reload runs; menu must
	 * already be created.
	 */
	private void disableActions() {

		for (int size = 0; size < menu.size(); size++)
			menu.getItem(size).setEnabled(false);
	}

	private void enableActions() {

		for (int size = 0; size < menu.size(); size++)
			menu.getItem(size).setEnabled(true);
	}

	private void setCustomViewForActionBar(){
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitleViewActivity);
		
		if (ZOHOCreator
				.getCurrentComponent() != null && ZOHOCreator
				.getCurrentComponent().getComponentName() != null){
			
			titleTextView.setText(ZOHOCreator
					.getCurrentComponent().getComponentName());
			
		}
	
	}
	
	ZOHOUser getZOHOUser(){
		return zohoUser;
	}

	/**
	 * Only the exact string LINK_NAME_ERROR changes state. Any other value is ignored, and null
	 * throws NullPointerException.
	 */
	public void setState(String linkNameError) {
		if(linkNameError.equals("LINK_NAME_ERROR")){
			state = LINK_NAME_ERROR;
		}

		
	}

	/**
	 * Title text comes from titleString when a custom filter was chosen, and otherwise from the
	 * component name. The custom-filter variant also puts the dropdown arrow on the title.
	 */
	private void setTitleView(final int type){
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitleViewActivity);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.actionBarLayoutReportListingWithMenu);
		TextView customFilterTitleTextView = (TextView) findViewById(R.id.actionBarReportTitleWithMenu);
		customFilterTitleTextView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_analyticsdropdown, 0);
		
		if(type==TITLE_WITHOUT_CUSTOMFILTER){
			if(ZOHOCreator.getCurrentComponent() != null && ZOHOCreator.getCurrentComponent().getComponentName() != null) {
				if(!titleString.toString().equals("")){
					titleTextView.setText(titleString);
				}else{
				titleTextView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
				}
			}else if(isOfflineEntries) {
				// Offline entries without a component take part 3 of TOCONSTRUCTCOMP as their
				// title.
				titleTextView.setText(getIntent().getStringExtra("TOCONSTRUCTCOMP").split("_split_")[3]);
			}
			titleTextView.setVisibility(View.VISIBLE);	
			
		} else if(type==TITLE_WITH_CUSTOMFILTER){
			if(ZOHOCreator.getCurrentComponent().getComponentName() != null) {				
				if(!titleString.toString().equals("")){
					titleTextView.setText(titleString);
				}else{
				titleTextView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
				}
			}
			titleTextView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_analyticsdropdown, 0);
			titleTextView.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Turns the toolbar title into a dropdown listing the report followed by its custom filters.
	 * Picking an entry stores its title in titleString, sets or clears the selected filter on
	 * currentView, and, once any filter has been picked, clears the records and reloads as
	 * CUSTOMFILTER.
	 */
	private void setCustomFilterView(final ZCView zcView) {
		
		final float scale = getContext().getResources().getDisplayMetrics().density;
		
		Display display = ((ViewActivity) getContext()).getWindowManager().getDefaultDisplay();
		int width = display.getWidth();		
		setTitleView(TITLE_WITH_CUSTOMFILTER);		
		List<String> custFiltersList = new ArrayList<String>();
		custFiltersList.add(zcView.getComponentName());
		
		final List<ZCCustomFilter> zcCustomFilters=zcView.getCustomFilters();
		
		for(int i=0;i<zcCustomFilters.size();i++){
			custFiltersList.add(zcCustomFilters.get(i).getName());
		}			
		

		RelativeLayout layout = (RelativeLayout)findViewById(R.id.actionBarLayoutReportListingWithMenu);
		final ProximaNovaTextView textView= (ProximaNovaTextView) findViewById(R.id.actionBarTitleViewActivity);
	
		// The popup is anchored to the title text, centred under it.
		final PopupMenu popupMenu=new PopupMenu(getContext(),textView,Gravity.CENTER);
		
		int count=0;				
		Menu menu=popupMenu.getMenu();
		menu.add(Menu.NONE, Menu.NONE,count++,zcView.getComponentName());
		for(int i=0;i<zcCustomFilters.size();i++){
			popupMenu.getMenu().add(Menu.NONE, Menu.NONE,count++,zcCustomFilters.get(i).getName());			
		}			
		
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				titleString = item.getTitle().toString();
				textView.setText(item.getTitle().toString());
				// Order 0 is the report itself and clears the filter; order n selects filter n-1.
				if(item.getOrder() == 0)
				{
					currentView.setSelectedCustomFilter(null);
				}
				else
				{	    
					ZCCustomFilter custFil =  zcCustomFilters.get(item.getOrder()-1);							
					currentView.setSelectedCustomFilter(custFil);
					actionsFlag = 1;
				}
				if (actionsFlag != 0) {
					state = CUSTOMFILTER;
					currentView.clearRecords();
					viewAdap.notifyDataSetChanged();
					disableActions();
					viewTask = new ZCAsyncTask(ViewActivity.this);
					viewTask.execute();	
				}
				return false;
			}
		});
		
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupMenu.show();										
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if(viewAdap != null){
		viewAdap.notifyDataSetChanged();
		}
		// Screens opened from here can change ZOHOCreator's current view, so this activity's view
		// is set back on return, once it has one (a first load may finish before this runs).
		if (currentView != null) {
			ZOHOCreator.setCurrentView(currentView);
		}
	}
	
	/**
	 * Builds the export URL for the current view in the given format, limited to selectedRecords
	 * or covering the whole report when that is null. It queues the file in Downloads as
	 * <component name>.<format>, with a notification on completion, and keeps its id for the
	 * receiver.
	 */
	@SuppressLint("NewApi")
	static void downloadFile(String fileFormat,Context context,List<Long> selectedRecords){		
		
		String downLoadFileURL =ZOHOCreator.getExportURLString(ZOHOCreator.getCurrentView().getAppOwner(), fileFormat,ZOHOCreator.getCurrentView().getComponentLinkName(),
				0, 1, ZOHOCreator.getCurrentView().getAppLinkName(), selectedRecords);
		
		DownloadManager.Request request = new
		DownloadManager.Request(Uri.parse(downLoadFileURL));
		request.setTitle(ZOHOCreator.getCurrentView().getComponentName());		
		
		request.setDescription("Report from creator");
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,ZOHOCreator.getCurrentView().getComponentName()+"."+fileFormat);		
		downloadReferenceId=downloadManager.enqueue(request);
	}
	
	/**
	 * Queues a download of url as fileName in Downloads, on a new thread that first fetches the
	 * current user. A ZCException is printed, and nothing is queued.
	 */
	@SuppressLint("NewApi")
	static void downloadFile(final String url,final String fileName){
		
		   new Thread(new Runnable() {
	          public void run() {
	           try {	        	  
	        	  ZOHOUser user = ZOHOCreator.getZohoUser(true);
	        	  if(user!=null){
	        		  authToken = user.getAuthToken();
	        	  }
	            DownloadManager.Request request =
	            new DownloadManager.Request(Uri.parse(url));            
	            // The Authorization header is sent only for a non-zero portal id and an existing
	            // user.
	            if(ZOHOCreator.getPortalID()!=0&&ZOHOCreator.getZohoUser(true)!=null){
	            	request.addRequestHeader("Authorization", authToken);	   
	            }	            
	            request.setTitle(fileName);
	            request.setDescription(fileName);
	            request.allowScanningByMediaScanner();
	            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);	           
	            downloadReferenceId=downloadManager.enqueue(request);
	           } catch (ZCException e) {	        	 
				e.printStackTrace();
			}
	          }
	      }).start();
					
	}
	
	/**
	 * Cancels the running task and unregisters the receiver. The catch covers activities that
	 * finished in onCreate before registering it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		state = EMPTY;
		if(viewTask != null){
			viewTask.cancel(true);	
		}
		if(mBroadCastReceiver!=null){
			try{
			unregisterReceiver(mBroadCastReceiver);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	/**
	 * Inflater factory that sets the bundled font from assets on menu item views and plain
	 * TextViews. The typeface is set in a posted runnable, which runs after inflation has returned
	 * the view. Returning null, including when creation fails, lets the inflater create the view
	 * as usual.
	 */
	private void setMenuTextStyle(){
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") ||
						name.equalsIgnoreCase("TextView") ) {
				      try { // Ask our inflater to create the view
				          LayoutInflater f = LayoutInflater.from(context);
				          final View view = f.createView(name, null, attrs);
				          /* The typeface is applied after the view is created,
				          * using a runnable posted on a handler */
				          new Handler().post(new Runnable() {
				              public void run () {
				                  // sets the typeface
				                  ((TextView) view).setTypeface(Typeface.createFromAsset(getAssets(), "proximanova/ProximaNova-Regular.otf"));
				              }
				          });
				          return view;
				      }
				      catch (InflateException e) {}
				      catch (ClassNotFoundException e) {}
					}
				return null;
			}
		});
	}

	/**
	 * An unfinished task's state is kept in stoppedState so onRestart can run it again. state
	 * becomes EMPTY and the task is cancelled either way.
	 */
	@Override
	public void onStop(){
		super.onStop();
		if(viewTask != null && viewTask.getStatus() != AsyncTask.Status.FINISHED){
			stoppedState = state;
		}
		state = EMPTY;
		if(viewTask != null){
			viewTask.cancel(true);	
		}
	}

	private int stoppedState = EMPTY;

	@Override
	public void onRestart(){
		super.onRestart();
		// A task cancelled in onStop runs again for the state it had.
		if(stoppedState != EMPTY){
			state = stoppedState;
			stoppedState = EMPTY;
			viewTask = new ZCAsyncTask(ViewActivity.this);
			viewTask.execute();
		}
	}
	
	/**
	 * On each download-complete broadcast, queries downloadReferenceId and shows a toast for
	 * success or failure. Other statuses, or no matching row, show nothing, and the cursor is
	 * closed in both cases.
	 */
	BroadcastReceiver mBroadCastReceiver=new BroadcastReceiver()
    {
           @Override
           public void onReceive(Context context, Intent intent)
           {
        	   String action=intent.getAction();
        	   if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
        	   {
                  intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);  
                  
                  DownloadManager.Query query=new DownloadManager.Query();
                  query.setFilterById(downloadReferenceId);
                  
                  Cursor cursor=downloadManager.query(query);
                  
                  if(cursor.moveToFirst())
                  {
                	  int colindex=cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                	  
                	  if(DownloadManager.STATUS_SUCCESSFUL==cursor.getInt(colindex))
                	  {
                		 
                		 Toast.makeText(ViewActivity.this, "Download completed!", Toast.LENGTH_LONG).show();
                	  }
                	  else if(DownloadManager.STATUS_FAILED==cursor.getInt(colindex))
                	  {
                		  Toast.makeText(ViewActivity.this, "Download Failed", Toast.LENGTH_LONG).show();
                	  }
                  }
                  cursor.close();
           }
        }     
    };
	/**
	 * Unlike cancelCurrentTask, this also resets state to EMPTY, so the state that was running is
	 * not kept.
	 */
	public void cancelAsyncTask()
	{
		state = EMPTY;
		if(viewTask != null){
			viewTask.cancel(true);	
		}
	}

	@Override
	public void cancelCurrentTask() {
		if(viewTask != null){
			viewTask.cancel(true);	
		}
	}
	
}
