/*
 * Shows one application's sections and their components as a searchable, pull-to-refresh list, and
 * also acts as the landing screen for links that name an application and, optionally, a component.
 * onCreate either takes the application from the intent or parses the link URI into appOwner,
 * appLinkName and remfragment, then starts appTask. The doInBackground and onPostExecute callbacks
 * on this class then load the sections, keeping only offlined components when there is no network,
 * and then build the list, open the linked component, send the user to login, or report the link
 * through the UNSUPPORTEDLINKSUBMIT thread state. mapPosition is the shared index from list row to
 * component; every adapter build and search filter rewrites it so that a clicked row can be
 * resolved back to its component. Menu items follow actionMenuEnabled and actionVisibility, which
 * are turned off while a load runs and turned back on when the network is available.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.customerportal.SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCURL;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * This class displays the list of components(form,view and report) in an application.
 */

public class SectionListActivity extends ZCActionBarActivity implements OnQueryTextListener,ZCTaskInvoker, OnRefreshListener {

	/**
	 * threadState value that makes the next appTask run submit urlString as an unsupported link
	 * instead of loading sections; onPostExecute resets threadState to NORMAL afterwards.
	 */
	private static final int UNSUPPORTEDLINKSUBMIT = 2;
	private static final int REQUEST_NOTIFY_SELECT = 999;
	private static final int NORMAL = 1; 
	/**
	 * Value that setState stores in state when it is given the string "LINK_NAME_ERROR".
	 */
	public static final int LINK_NAME_ERROR = 1;
	private LinearLayout searchResultLayout;
	private View searchHeaderLayout;
	private LinearLayout noResultsFoundLayout;
	/**
	 * Maps an adapter row index, not counting the search header, to the component shown there.
	 * Section header rows get no key, so clicking one opens nothing.
	 */
	private HashMap<Integer, ZCComponent> mapPosition = new HashMap<Integer, ZCComponent>();
	private int progressBarId;
	private int reloadPageId;
	private Menu menu;
	/**
	 * Starts as the framework's current application; an intent extra or a parsed link replaces it
	 * in onCreate.
	 */
	private ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
	private List<ZCSection> zcSections = new ArrayList<ZCSection>();
	/**
	 * Both positions are read from the intent and passed on unchanged to the component screens and
	 * the settings screen.
	 */
	private int groupPosition=0; 
	private int childPosition=0; 
	/**
	 * True only after a restore from a saved bundle, so that the next doInBackground keeps the
	 * restored zcSections instead of reloading them. doInBackground, onSaveInstanceState and
	 * updateSectionFiles clear it.
	 */
	private boolean isSavedinstanceState = false;
	private ZOHOUser zohoUser = null;
	private ScrollView sectionListEmpty;
	private ListView sectionlistview = null;
	private ProximaNovaEditText editTxtSearch = null; 

	private SectionArrayAdapter sectionarrayadapter = null;
	private List<ZCSection> zcSectionsSearchList = null;
	private String searchedString ="";

	private int state = 0;

	private PullToRefreshLayout sectionsPullToRefreshLayout;
	/**
	 * True from updateSectionFiles until buildSectionsView ends. While it is set,
	 * buildSectionsView takes the refresh branch, which resets the search box and replaces the
	 * adapter.
	 */
	private boolean isPullToRefreshRunning=false;	
	private boolean isShowCrouton=false;
	
	private boolean doSync=false;
	/**
	 * Network state recorded at the start of each doInBackground; onResume compares it with the
	 * current state to decide whether to reload.
	 */
	private boolean isNetworkAvailableOnstart = true;
	/**
	 * Set when the launch names a component to open; onPostExecute then tries to open that
	 * component instead of only building the list.
	 */
	private boolean loadComponent=false;
	/**
	 * Target component text taken from the link, such as "MyForm?x=1" or
	 * "record-summary/Report/123", which onPostExecute splits into a link name and a query string.
	 */
	private String remfragment=null;
	private String appOwner="";
	private String appLinkName="";
	/**
	 * Set when no user can be obtained; onPostExecute then sends the user to ZohoCreatorLogin with
	 * the link state as extras.
	 */
	private boolean isAuthtokenNull = false;
	private boolean isFromLink = false;
	/**
	 * isHttps is set for http or https links and makes onPostExecute finish this screen after
	 * opening the component. isZohoCreator is set for any other scheme; it makes onPostExecute
	 * build the list before opening the component and makes the back button go to AppListActivity.
	 */
	private boolean isHttps = false;
	private boolean isZohoCreator = false;
	private int threadState = NORMAL;
	/**
	 * Number of path segments in the launch URI. The branches in onCreate compare it with 1 and 2.
	 */
	private int paramSize = 0;
	private TextView textViewCancel;
	/**
	 * Set when sections loaded but no component matched remfragment. After the unsupported-link
	 * submission, it makes onPostExecute build the list instead of leaving for the app list.
	 */
	private boolean doesSectionExistsCompNotObtained = false;
	/**
	 * Full launch URI text. It is submitted as an unsupported link and compared with the bare /m
	 * and /mobile links.
	 */
	private String urlString = "";
	/**
	 * Enabled state for the global search and settings items, applied in onPrepareOptionsMenu. It
	 * is false while doInBackground runs.
	 */
	private boolean actionMenuEnabled = true; 
	private ZCAsyncTask appTask;
	/**
	 * Set by doInBackground when the application has no owner or link name; onPostExecute then
	 * leaves for AppListActivity.
	 */
	private boolean isAppDetailsEmpty = false;
    /**
     * Set when any of the login-return extras is present. In this class it is only written into
     * the diagnostic text sent with submitUnsupportedUrl.
     */
    private boolean isAgainFromLogin = false;
    private SlideHolder mSlideHolder;
    private ProximaNovaTextView userEmailAddressTextView;
    /**
     * Visibility of the global search and settings items, applied in onPrepareOptionsMenu. It is
     * true only when the network was available at the last check.
     */
    private boolean actionVisibility = false;
    private ProximaNovaTextView titleTextView = null;
    private boolean isCustomerPortal = false;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MobileUtil.setUserObject("IS_BACK_FROM_SECTION", true);
		// The files path is registered before any other work, because later steps load and delete
		// section files under getFilesDir.
		ZOHOCreator.setUserProperty("FILES_DIR_PATH",getFilesDir().getPath().toString());

		if (getIntent().getParcelableExtra("ZCAPPLICATION")!=null) {
			zcApplication = (ZCApplication)getIntent().getParcelableExtra("ZCAPPLICATION");	
		}
		zohoUser = (ZOHOUser)getIntent().getParcelableExtra("ZOHOUSER");
		
		// For servers outside the known creator domains, the shared flag that disables feedback
		// and error reporting is turned on.
		if (MobileUtil.isOtherCreatorDomains(ZCURL.serverURLwithDomain())) {
			MobileUtil.isFeedbackAndErrorOccurredDisabled=true;
		}

		// After a restore, the saved sections and user are put back and the framework's current
		// application, section list, file helper and records database helper are registered again
		// from this activity's state.
		if (savedInstanceState != null) {	
			isSavedinstanceState = true;
			zcSections = savedInstanceState.getParcelableArrayList("ZCSECTIONSLIST");
			zohoUser	 = savedInstanceState.getParcelable("ZOHOUSER"); 
			ZOHOCreator.setCurrentApplication(zcApplication);
			ZOHOCreator.setCurrentSectionList(zcSections);	
			ZOHOCreator.setUserProperty("FILES_DIR_PATH",getFilesDir().getPath().toString());
			ZOHOCreator.setFileHelper(new FileHelperImpl());
			ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
		}
		// Makes sure a records database helper exists on a fresh start too, not only after a
		// restore.
		if(ZOHOCreator.getRecordDBHelper() == null) {
			ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
		}

		groupPosition = getIntent().getIntExtra("GROUPPOSITION", 0);
		childPosition = getIntent().getIntExtra("CHILDPOSITION", 0);
		setContentView(R.layout.activity_section);
		sectionListEmpty = (ScrollView) findViewById(R.id.listSecempty);
		noResultsFoundLayout = (LinearLayout)findViewById(R.id.listAppNoResultsFound);
		
		titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		titleTextView.setSelected(true);		
		titleTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		if(zcApplication!=null && zcApplication.getAppName()!=null){
			titleTextView.setText(Html.fromHtml(zcApplication.getAppName()));
		}

		mSlideHolder = MobileUtil.getHamburger(this,R.id.toolbar,R.id.drawer_layout_section_activity,zohoUser,groupPosition);

		userEmailAddressTextView = (ProximaNovaTextView)findViewById(R.id.userNameDisplayLeftPane);

		// The CUSTOMERPORTAL preference defaults to true. When it is set, the toolbar's navigation
		// icon is removed.
		SharedPreferences customerportalPref = getSharedPreferences("CUSTOMERPORTAL", 0);
		isCustomerPortal = customerportalPref.getBoolean("ISCUSTOMERPORTAL", true);
		if (isCustomerPortal) {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbar.setNavigationIcon(null);

		}

			// Giving the drawer layout an empty click listener makes it clickable, so taps on it
			// are consumed there and do nothing.
			RelativeLayout drawerLayoutSectionListing = (RelativeLayout)findViewById(R.id.drawer_layout_sectionListing);
			drawerLayoutSectionListing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//do nothing
				}
			});
			// These ids are stored for the getProgressBarId and getReloadPageId overrides.
			setReloadPageId(R.id.networkerrorlayout);
			setProgressBarId(R.id.relativelayout_progressbar);	


			sectionlistview = (ListView)findViewById(R.id.section_listheader);
			searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview, null);
			// The search box is added as a list header, so list row positions are one higher than
			// adapter indexes; the click handler subtracts 1 to correct for this.
			sectionlistview.addHeaderView(searchHeaderLayout);
			LinearLayout searchDivider = (LinearLayout) searchHeaderLayout.findViewById(R.id.searchDivider);
			searchDivider.setVisibility(View.VISIBLE);
			editTxtSearch = (ProximaNovaEditText)searchHeaderLayout.findViewById(R.id.edittextSearch);
			textViewCancel = (TextView)searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
			searchResultLayout = (LinearLayout)searchHeaderLayout.findViewById(R.id.searchResultLayout);

			// Soft keyboard hide listener
			SoftKeyboardHandledLinearLayout mainView = (SoftKeyboardHandledLinearLayout)findViewById(R.id.softKeyBoardHandelerLayout);
			// When the soft keyboard hides, focus moves to the list layout and the search box
			// layout is restored according to searchedString.
			mainView.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardVisibilityChangeListener() {

				@Override
				public void onSoftKeyboardShow() {
				}

				@Override
				public void onSoftKeyboardHide() {	
					findViewById(R.id.sectionListingLayout).requestFocus();
					clearFocusForSearchEditText();

				}
			});



			// Now find the PullToRefreshLayout to setup
			sectionsPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayoutSeclisting);
			// Now setup the PullToRefreshLayout
			ActionBarPullToRefresh.from(this)
			.allChildrenArePullable()
			.listener(this)
			.setup(sectionsPullToRefreshLayout);
		

		

			// These extras match those that onPostExecute sends to ZohoCreatorLogin when no user
			// is found. Any one of them marks isAgainFromLogin, and a non-empty REMFRAGMENT also
			// asks for the component to be opened.
			remfragment = getIntent().getStringExtra("REMFRAGMENT");
			if(remfragment!=null && remfragment.length()!=0){
				loadComponent = true;
				isAgainFromLogin = true;
			}
			if (getIntent().getBooleanExtra("GETAUTHTOKENFROMSECTIONLIST", false)) {
				isFromLink = true;
				isAgainFromLogin = true;
			}
			
			if (getIntent().getBooleanExtra("ISHTTPS", false)) {
				isHttps =true;
				isAgainFromLogin = true;
			}
			if (getIntent().getBooleanExtra("ISZOHOCREATOR", false)) {
				isZohoCreator =true;
				isAgainFromLogin = true;
			}

			Uri data = getIntent().getData();

			// A plain launch with an application and no link URI loads the sections right away,
			// and the menu is hidden when there is no network.
			if (zcApplication != null && data==null ) {
				if (!MobileUtil.isNetworkAvailable(this)) 
					actionVisibility = false;
				else
					actionVisibility = true;
				appTask = new ZCAsyncTask(this);
				disableActions();
				appTask.execute();
			}else if(data!=null){

				// The fragment of the URI is kept as the component target; path-based forms below
				// may overwrite it.
				String scheme = data.getScheme();
				remfragment = data.getFragment();
				urlString = data.toString();

				// An http or https scheme marks isHttps, and any other scheme marks isZohoCreator.
				if (scheme!=null && (scheme.equals("https") || scheme.equals("http"))) {
					isHttps = true;
				}else {
					isZohoCreator = true;
				}
				// Path segments are split on "/"; for a URI path "/owner/app/form-perma/MyForm",
				// params is [owner, app, form-perma, MyForm], with paramSize 4.
				List<String> params = data.getPathSegments();

				if (params!=null && params.size()>0) {
					paramSize = params.size();
					// The first two segments must both be non-empty to be read as owner and
					// application link name.
					if (paramSize >=2 && params.get(0)!=null && params.get(1)!=null
							&& params.get(1).length()>0 && params.get(0).length()>0) {
						appOwner = params.get(0);
						appLinkName = params.get(1);
						// These two fixed segment pairs are not applications: the first restarts
						// at SplashScreen, and "userhome" returns to AppListActivity with a
						// cleared task.
						if(appOwner.equals("signup-thankyou") && appLinkName.equals("plan=27")){
							Intent intent = new Intent(SectionListActivity.this, SplashScreen.class);
							startActivity(intent);
							finish();
						}
						else if (appOwner.equals("userhome")) {
							Intent intent = new Intent(SectionListActivity.this, AppListActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Bundle bundle = new Bundle();
							bundle.putParcelable("ZOHOUSER", zohoUser);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}else if(appOwner.equals("jsp") && appLinkName.equals("showapp.jsp")){
							String queryStringOfUrl = data.getQuery();

							if(queryStringOfUrl!=null){
								// The query is split on "&" and then "=". For "appurl=/owner/app",
								// query[1] split on "/" gives ["", "owner", "app"], so indexes 1
								// and 2 are used; without the leading slash, "owner/app" gives
								// indexes 0 and 1.
								String[] splittedQuery =queryStringOfUrl.split("&");

								for (int i =0;i<splittedQuery.length;i++)
								{
									String[] query = splittedQuery[i].split("=");

									if (query !=null && query.length!=0) {

										if(query[0].equals("appurl") && query.length>=2){
											String[] appUrl = query[1].split("/");
											if(query[1].startsWith("/") && appUrl.length>=3){
												appOwner = appUrl[1]; 
												appLinkName = appUrl[2];

											}else if(!query[1].startsWith("/") && appUrl.length>=2){
												appOwner = appUrl[0]; 
												appLinkName = appUrl[1];

											}
											titleTextView.setText(Html.fromHtml(appLinkName));
											break;
										}
									}
								}

							}

							// If no usable appurl was found, owner and link name still hold "jsp"
							// and "showapp.jsp", so the user is sent to the app list instead.
							if(appOwner.equals("jsp") && appLinkName.equals("showapp.jsp")){
								Intent intent = new Intent(SectionListActivity.this, AppListActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								Bundle bundle = new Bundle();
								bundle.putParcelable("ZOHOUSER", zohoUser);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}else{
								// The application link name is passed as its display name as well.
								// The real name is shown once onPostExecute sees the loaded
								// application.
								ZOHOCreator.setCurrentApplication(appOwner,appLinkName,appLinkName);
								zcApplication = ZOHOCreator.getCurrentApplication();

								if(remfragment!=null && remfragment.length()!=0){
									loadComponent = true;
								}
								isFromLink = true;

								appTask = new ZCAsyncTask(this);
								disableActions();
								appTask.execute();
							}
						}
						else {
							titleTextView.setText(Html.fromHtml(appLinkName));
							// With at least four segments, a permalink or embed type in segment 2
							// makes segment 3 the component. For example,
							// "/owner/app/view-perma/Orders?status=open" gives remfragment
							// "Orders?status=open".
							if(params.size()>=4){								
								if(params.get(2).equalsIgnoreCase("form-perma") ||
										params.get(2).equalsIgnoreCase("view-perma") ||
										params.get(2).equalsIgnoreCase("report-perma") ||
										params.get(2).equalsIgnoreCase("form-embed") ||
										params.get(2).equalsIgnoreCase("view-embed") ||
										params.get(2).equalsIgnoreCase("report-embed") ||
										params.get(2).equalsIgnoreCase("form-mobile")) {
									if(data.getQuery()!=null){
										remfragment = params.get(3) +"?"+ data.getQuery();
										
									}else if (params.size()>=5 && params.get(4)!=null && params.get(4).contains("=")) {
										remfragment = params.get(3) +"?"+ params.get(4);
										
									}else{
										remfragment = params.get(3);
									}
								}else if (params.size()>=5 && params.get(2).equalsIgnoreCase("record-summary")) {
									remfragment =  params.get(2)+"/"+params.get(3)+"/"+ params.get(4);

								}
							}
							ZOHOCreator.setCurrentApplication(appOwner, appLinkName,appLinkName);
							zcApplication = ZOHOCreator.getCurrentApplication();

							if(remfragment!=null && remfragment.length()!=0){
								loadComponent = true;
							}
							isFromLink = true;
							appTask = new ZCAsyncTask(this);
							disableActions();
							appTask.execute();
						}
					}
					else if(paramSize == 1 && params.get(0).equalsIgnoreCase("confirmuser.do") && data.getQueryParameter("redirectUrl")!=null ){
						String key = data.getQueryParameter("redirectUrl");
						String subString = null;
						if (key.contains(ZCURL.serverURLwithDomain() +"/")) { 
							subString =  key.substring(key.indexOf(ZCURL.serverURLwithDomain()) + (ZCURL.serverURLwithDomain() +"/").length());
						}else if (key.contains("app.zohocreator.com/")) {
							subString =  key.substring(key.indexOf("app.zohocreator.com") + "app.zohocreator.com/".length());
						}
						if (subString!=null) {
							
							if (subString.length()>0 && subString.contains("/") && subString.split("/").length>=2) {
								String[] stringArray = subString.split("/");
								appOwner =  stringArray[0];
								appLinkName =  stringArray[1];
								ZOHOCreator.setCurrentApplication(appOwner, appLinkName,appLinkName);
								zcApplication = ZOHOCreator.getCurrentApplication();

								appTask = new ZCAsyncTask(this);
								appTask.execute();
							}else {
								// A redirect that cannot be resolved is submitted as an
								// unsupported link.
								setThreadStateAndExecute();
							}
						}else {
							setThreadStateAndExecute();
						}	
					}else if (paramSize>0 && !urlString.equals("zohocreator://"+ZCURL.serverURLwithDomain()+"/m") && !urlString.equals("zohocreator://"+ZCURL.serverURLwithDomain()+"/mobile")) {
						setThreadStateAndExecute();
					} else {
						Intent intent = new Intent(SectionListActivity.this, AppListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putParcelable("ZOHOUSER", zohoUser);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}else {
					Intent intent = new Intent(SectionListActivity.this, AppListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}else {
				// With neither an application nor a link URI there is nothing to show, so the
				// screen closes.
				finish();
			}
		}

		@Override
		protected void onSaveInstanceState(Bundle b) {
			super.onSaveInstanceState(b);
			// The cast requires zcSections to be an ArrayList instance.
			b.putParcelableArrayList("ZCSECTIONSLIST", (ArrayList<ZCSection>) zcSections);
			b.putParcelable("ZOHOUSER", zohoUser);
			// Clears the restore flag; onCreate sets it again only when a saved bundle comes back.
			isSavedinstanceState = false;
		}

		int getGroupPosition(){
			return groupPosition;
		}
		int getChildPosition(){
			return childPosition;
		}
		/**
		 * Starts with the list hidden and the empty view shown, then fills the list when there are
		 * sections. A normal build also installs the row click handler. A refresh build resets the
		 * search box and swaps in a fresh adapter. Both cases re-attach the search listeners and
		 * end any refresh in progress.
		 */
		public void buildSectionsView() {
			sectionlistview.setDivider(null);

			sectionlistview.setVisibility(View.GONE);
			sectionListEmpty.setVisibility(View.VISIBLE);
			if(zcSections.size()>0 && !isPullToRefreshRunning){
				
				sectionlistview.setVisibility(View.VISIBLE);
				sectionListEmpty.setVisibility(View.GONE);
				sectionarrayadapter = getInitialAdapterForListView();

				sectionlistview.setAdapter(sectionarrayadapter);

				sectionlistview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
						// The list is disabled for each click and enabled again 300 ms later, so a
						// quick double tap cannot start two screens.
						sectionlistview.setEnabled(false);
						// Subtracting 1 removes the search header row. With sections A (2
						// components) and B (1 component), row 2 is key 1, the first component of
						// A, and row 4 is key 3, which is B's header and has no entry.
						if (mapPosition.containsKey(position-1)) {

							Class nextActivityClass=null;
							ZCComponent zcCompObj = mapPosition.get(position-1);

							// Each opened component is recorded as accessed, together with its
							// application name.
							MobileUtil.insertAccessedComponents(SectionListActivity.this,zcApplication.getAppName(), 
									zcCompObj.getAppLinkName(), 
									zcCompObj.getComponentName(), 
									zcCompObj.getComponentLinkName(), 
									zcCompObj.getAppOwner(), 
									zcCompObj.getType());

							// View-like types, forms, calendars, HTML pages and pivot reports each
							// have a screen. Any other type leaves nextActivityClass null, so
							// nothing is started.
							if(zcCompObj.getType().equals("view") || zcCompObj.getType().equals("summary") ||
									zcCompObj.getType().equals("grid") || zcCompObj.getType().equals("spreadsheet")){ 
								nextActivityClass=ViewActivity.class;
							}else if(zcCompObj.getType().equals("form")){
								nextActivityClass=FormActivity.class;
							}else if (zcCompObj.getType().equals("calendar")) {
								nextActivityClass=CalenderActivity.class;
							}else if (zcCompObj.getType().equals("html")) {
								nextActivityClass=HTMLViewActivity.class;
							}else if (zcCompObj.getType().equals("pivotchart")||zcCompObj.getType().equals("pivottable")) {
								nextActivityClass=PivotViewActivity.class;
							}
							editTxtSearch.clearFocus();

							clearFocusForSearchEditText();

							// The keyboard is hidden only when some view still has focus, because
							// its window token is needed for the call.
							if (getCurrentFocus()!=null) {				
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							}

							if(nextActivityClass!=null){
								Intent intent = new Intent(SectionListActivity.this,nextActivityClass);
								// Offline, view-like components also get their application and
								// component link names as plain extras alongside the parcelled
								// component.
								if((zcCompObj.getType().equals("view") || zcCompObj.getType().equals("summary") || 
									zcCompObj.getType().equals("grid") || zcCompObj.getType().equals("spreadsheet")) && 
									!MobileUtil.isNetworkAvailable(getContext())) {

									 intent.putExtra("APP_LINK_NAME", zcCompObj.getAppLinkName());
									 intent.putExtra("APP_OWNER", zcCompObj.getAppOwner());
									 intent.putExtra("COMP_LINK_NAME", zcCompObj.getComponentLinkName());
									 intent.putExtra("COMP_DISP_NAME", zcCompObj.getComponentName());
								}
								Bundle mBundle = new Bundle();
								mBundle.putParcelable("ZCCOMPONENT",zcCompObj);
								mBundle.putParcelable("ZOHOUSER", zohoUser);
								intent.putExtras(mBundle);
								intent.putExtra("ISFROMSECTION", true);

								// The framework's current component is set before the screen
								// starts, alongside the ZCCOMPONENT extra.
								ZOHOCreator.setCurrentComponent(zcCompObj);

								intent.putExtra("ISFROMSECTIONLIST", true);
								intent.putExtra("CHILDPOSITION", childPosition);
								intent.putExtra("GROUPPOSITION",groupPosition);
								startActivity(intent);
							}
						}

						Handler handler = sectionlistview.getHandler();
						Runnable runnable = new Runnable() {
							public void run() {
								sectionlistview.setEnabled(true);
							}
						};
						handler.postDelayed(runnable, 300);
					}
				});
			}else if(zcSections.size()>0 && isPullToRefreshRunning){
				sectionlistview.setVisibility(View.VISIBLE);
				sectionListEmpty.setVisibility(View.GONE);
				editTxtSearch.setText("");
				editTxtSearch.setHint(getResources().getString(R.string.search));
				editTxtSearch.setGravity(Gravity.CENTER);
				textViewCancel.setVisibility(View.GONE);
				editTxtSearch.clearFocus();

				sectionarrayadapter = getInitialAdapterForListView();

				sectionlistview.setAdapter(sectionarrayadapter);
			} 
			// Gaining focus left-aligns the box, clears the hint and shows Cancel. Losing focus is
			// handled by clearFocusForSearchEditText.
			editTxtSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						editTxtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						textViewCancel.setVisibility(View.VISIBLE);
						editTxtSearch.setHint("");
					}
				}
			});
		
			// Cancel restores the full list of non-hidden sections, rebuilds mapPosition through
			// getSectionsForSearchAdapter, empties the search text and hides the keyboard.
			textViewCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					List<ZCSection> zcSectionsForSearch = new ArrayList<ZCSection>();
					zcSectionsForSearch.addAll((removehiddenSections(zcSections)));
					searchedString = "";		
					editTxtSearch.setText("");			
					sectionarrayadapter.clear();
					sectionarrayadapter.setSectionMap(getSectionsForSearchAdapter(zcSectionsForSearch));
					sectionarrayadapter.setZcSectionsList(zcSectionsForSearch);
					sectionarrayadapter.notifyDataSetChanged();
					textViewCancel.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.GONE);
					editTxtSearch.setText("");
					editTxtSearch.setGravity(Gravity.CENTER);
					editTxtSearch.setHint(getResources().getString(R.string.search));
					editTxtSearch.clearFocus();
					sectionListEmpty.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
				}
			});

			// Each edit refilters the visible sections, rewriting mapPosition and the adapter's
			// section map. It does nothing until buildSectionsView has created
			// sectionarrayadapter.
			editTxtSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence searchString, int start, int before, int count) {
					mapPosition.clear();
					int positionCount=1;
					List<ZCSection> zcSectionsForSearch = new ArrayList<ZCSection>();
					zcSectionsForSearch.clear();
					 zcSectionsForSearch.addAll((removehiddenSections(zcSections)));
					searchedString = searchString.toString();
					
					if(sectionarrayadapter!=null)
					{
						// Blank or whitespace-only text restores the unfiltered sections and hides
						// both the result and no-result labels.
						if(searchString.toString().trim().length()==0){
							sectionarrayadapter.clear();
							sectionarrayadapter.setSectionMap(getSectionsForSearchAdapter(zcSectionsForSearch));
							sectionarrayadapter.setZcSectionsList(zcSectionsForSearch);
							sectionarrayadapter.notifyDataSetChanged();

							searchResultLayout.setVisibility(View.GONE);
							sectionListEmpty.setVisibility(View.GONE);	
							noResultsFoundLayout.setVisibility(View.GONE);

						}else{

							// Components whose name contains the text, ignoring case, are
							// collected first. For example, "ord" matches "Orders" and "Add
							// Order".
							HashMap<ZCComponent,Boolean> mapSearchResult = new HashMap<ZCComponent, Boolean>();
							HashMap<Integer, List<ZCComponent>> comphashMap = new HashMap<Integer,List<ZCComponent>>();

							for(int i=0;i<zcSectionsForSearch.size();i++)
							{
								List<ZCComponent> zcComp=zcSectionsForSearch.get(i).getComponents();
								for(int j=0;j<zcComp.size();j++)
								{
									if(zcComp.get(j).getComponentName().toLowerCase().contains(searchString.toString().toLowerCase()))
									{
										mapSearchResult.put(zcComp.get(j),true);
									}
								}
							}
							if(mapSearchResult.size()>0)
							{
								sectionListEmpty.setVisibility(View.GONE);
								// Rows are numbered like the full list, with a header slot for
								// each section that has matches. positionCount starts at 1 to
								// leave room for the first header. Two matches in the first
								// section take keys 1 and 2; the count then becomes 4, so a match
								// in a later section takes key 4 after its header at 3.
								for(int i=0;i<zcSectionsForSearch.size();i++)
								{

									List<ZCComponent> compList = zcSectionsForSearch.get(i).getComponents();
									List<ZCComponent> components = new ArrayList<ZCComponent>();
									for(int j=0;j<compList.size();j++)
									{
										if(mapSearchResult.containsKey(compList.get(j)))
										{    
											if(mapSearchResult.get(compList.get(j)))
											{
												components.add(compList.get(j));
												mapPosition.put(positionCount, compList.get(j));
												positionCount++;

											}
										}
									}
									// A section is kept only when it has at least one match, and
									// it is keyed by its index in zcSectionsForSearch.
									if(components.size()>0)
									{
										comphashMap.put(i, components);
										positionCount++;
									}
								}
								sectionarrayadapter.clear();								
								sectionarrayadapter.setSectionMap(comphashMap);
								sectionarrayadapter.setZcSectionsList(zcSectionsForSearch);
								sectionarrayadapter.notifyDataSetChanged();

								// Labels.
								noResultsFoundLayout.setVisibility(View.GONE);
								searchResultLayout.setVisibility(View.VISIBLE);
								TextView searchResultTextView = (TextView)searchHeaderLayout.findViewById(R.id.searchResultTextView);
								searchResultTextView.setText(getResources().getString(R.string.search_result_for));	
								TextView searchResultValue = (TextView)searchHeaderLayout.findViewById(R.id.searchResultValue);
								searchResultValue.setText(" \"" + String.valueOf(searchString) + "\"");
							}
							else
							{    
								// Empty the adapter 	
								sectionarrayadapter.clear();
								searchResultLayout.setVisibility(View.GONE);
								noResultsFoundLayout.setVisibility(View.VISIBLE);
								TextView searchStringTextView = (TextView)findViewById(R.id.searchStringTextView);
								searchStringTextView.setText("\"" + searchString + "\"");
							}
						}
					} 
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
			editTxtSearch.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
					boolean handled = false;

					// Done on the keyboard drops focus, restores the box layout and hides the
					// keyboard. Other actions return false.
					if (actionId == EditorInfo.IME_ACTION_DONE) {					
						editTxtSearch.clearFocus();

						clearFocusForSearchEditText();
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
						handled = true;			
					}
					return handled;
				}
			});


			// Any pull-to-refresh spinner is stopped here, and the search box, which
			// updateSectionFiles disabled, is enabled again only when a refresh was running.
			sectionsPullToRefreshLayout.setRefreshComplete();
			if(isPullToRefreshRunning){
				editTxtSearch.setClickable(true);
				editTxtSearch.setEnabled(true);
				editTxtSearch.setFocusable(true);
				editTxtSearch.setFocusableInTouchMode(true);

			}
			isPullToRefreshRunning = false;
			setShowCrouton(false);
			// Menu items are enabled again only with a network; offline they stay disabled after a
			// load.
			if(MobileUtil.isNetworkAvailable(SectionListActivity.this))
				enableActions();

		}

		/**
		 * Runs the load for appTask. It first makes sure there is a user; without one, it sets
		 * isAuthtokenNull and loads nothing. In the UNSUPPORTEDLINKSUBMIT state it only submits
		 * urlString. Otherwise it loads the application's sections, unless they came from a
		 * restore.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void doInBackground() throws ZCException {
			// The menu is disabled for the length of the load, and onPostExecute turns it back on
			// when the network is available.
			actionMenuEnabled = false;
			supportInvalidateOptionsMenu();
			isNetworkAvailableOnstart = MobileUtil.isNetworkAvailable(this); 
			if(zohoUser==null){				
				// The user is fetched only when none came from the intent or a saved bundle.
				zohoUser = ZOHOCreator.getZohoUser(MobileUtil.isNetworkAvailable(getContext()));
				if(zohoUser==null){
					isAuthtokenNull = true;
				}	
			}
			if (!isAuthtokenNull) {
				
				if (threadState == UNSUPPORTEDLINKSUBMIT) {
					if (urlString.length()>0){
						// The submission is skipped when the ISBAIHUI preference is true.
						SharedPreferences sharedPreference = getSharedPreferences("BAIHUI", 0);
						boolean isBaihui = sharedPreference.getBoolean("ISBAIHUI", false);
						if(!isBaihui) {
							ZOHOCreator.submitUnsupportedUrl(urlString);
						}
						
					}
				}else {
					if (!isSavedinstanceState) {	
						sectionlistview = (ListView)findViewById(R.id.section_listheader);	
						// Sections are loaded only when the owner and link name are both
						// non-empty; otherwise the request text is submitted with diagnostic flags
						// and isAppDetailsEmpty is set.
						if(zcApplication.getAppOwner()!=null && zcApplication.getAppLinkName()!=null && zcApplication.getAppOwner()!=null  
								&& zcApplication.getAppOwner().length() > 0	&& zcApplication.getAppLinkName().length() > 0){
							List<ZCSection> tempSections = new ArrayList<ZCSection>();
							tempSections = ZOHOCreator.loadSelectedApplication(zcApplication,false);	

							// Offline, only offlined components are kept. Each offlined link name
							// is looked up in the loaded sections, and the first match is added to
							// a copy of its section, with one copy per section link name. For
							// example, offlined names [F1, R1, F2], with F1 and F2 in Sales and R1
							// in Reports, give [Sales{F1, F2}, Reports{R1}].
							if(!MobileUtil.isNetworkAvailable(SectionListActivity.this)) {	
								List<String> compLinkNames = ZOHOCreator.getOfflinedAppSectionLinkNames(zcApplication.getAppLinkName(),zcApplication.getAppOwner());
								zcSections = new ArrayList<ZCSection>();
								ZCSection section=null;
								ZCComponent comp=null;
								for (int i=0;i<compLinkNames.size();i++) {
									String compLinkName = compLinkNames.get(i);
									for (int j=0;j<tempSections.size();j++) {
										section = tempSections.get(j);
										List<ZCComponent> comps = section.getComponents();
										boolean isCompFound = false;
										
										for (int k=0;k<comps.size();k++) {
											comp = comps.get(k);
											if (compLinkName.equals(comp.getComponentLinkName())) {
												isCompFound = true;
												// The loop adds the component to an existing copy
												// with the same section link name. When the last
												// copy checked does not match, a new copy is
												// appended.
												if (zcSections.size() > 0) {
													for(int l=0;l<zcSections.size();l++)	{
														ZCSection tmpsection = zcSections.get(l);
														if (tmpsection.getSectionLinkName().equals(section.getSectionLinkName())) {
															tmpsection.addofflinedComponents(comp);
															break;
														} else if(zcSections.size()-1==l) {
															ZCSection sec = new ZCSection(section.getAppOwner(),section.getAppLinkName(), section.getSectionName(),section.getSectionLinkName(),section.isHidden(),section.getSectionID(),section.getModifiedTime());
															sec.addofflinedComponents(comp);
															zcSections.add(sec);
															break;
														}
													}
												} else {
													ZCSection sec = new ZCSection(section.getAppOwner(),section.getAppLinkName(), section.getSectionName(),section.getSectionLinkName(),section.isHidden(),section.getSectionID(),section.getModifiedTime());
													sec.addofflinedComponents(comp);
													zcSections.add(sec);
												}
												// Only the first matching component in a section is
												// used, and once one section has matched, the
												// remaining sections are not searched for this link
												// name.
												break;
											}
										}	
										if(isCompFound)
											break;	
									}
								}
							} else {
								zcSections = tempSections;
							}
						} else {
							SharedPreferences sharedPreference = getSharedPreferences("BAIHUI", 0);
							boolean isBaihui = sharedPreference.getBoolean("ISBAIHUI", false);
							if(!isBaihui) {
								
								
								ZOHOCreator.submitUnsupportedUrl(urlString+"" + "   (Additional info - this is to identify the case in which the appowner " +
										"and applinkname is empty. isAgainFromlogin:"+isAgainFromLogin+",isHTTPS:"+isHttps+",isZohoCreator:"+isZohoCreator+")");
							}
							isAppDetailsEmpty = true;
						}
					} 
				}
			}
			// Cleared at the end so that later loads, such as refreshes or network changes, fetch
			// the sections again.
			isSavedinstanceState = false;
		}

		/**
		 * Handles the end of a load. The cases are tried in order: missing application details, a
		 * finished unsupported-link submission, a plain list build, a missing user, and finally
		 * opening the component named by remfragment. The menu and the first-open refresh are then
		 * updated.
		 */
		@Override
		public void onPostExecute() {
			if(zcApplication!=null && zcApplication.getAppName()!=null){
				titleTextView.setText(Html.fromHtml(zcApplication.getAppName()));
			}
			if(userEmailAddressTextView!=null && zohoUser!=null && 
					zohoUser.getEmailAddresses().size()>0) { 
				userEmailAddressTextView.setText(zohoUser.getEmailAddresses().get(0));
			}
			// Missing owner or link name leaves this screen for the app list and clears the task.
			if (isAppDetailsEmpty) {
				Intent intent = new Intent(SectionListActivity.this, AppListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Bundle bundle = new Bundle();
				bundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}else if (threadState == UNSUPPORTEDLINKSUBMIT && !isAuthtokenNull) {
				threadState = NORMAL;
				if (doesSectionExistsCompNotObtained) {
					doesSectionExistsCompNotObtained = false; 
					buildSectionsView();
				}else {

					Intent intent = new Intent(SectionListActivity.this, AppListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Bundle bundle = new Bundle();
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}else if(!loadComponent && !isAuthtokenNull){
				buildSectionsView();
			}else if(isAuthtokenNull){
				Intent intent = new Intent(SectionListActivity.this,ZohoCreatorLogin.class);
				intent.putExtra("GETAUTHTOKENFROMSECTIONLIST", true);
				intent.putExtra("APPOWNERFROMSECTIONLIST",appOwner);
				intent.putExtra("APPLINKFROMSECTIONLIST",appLinkName);
				intent.putExtra("REMFRAGMENT",remfragment);
				intent.putExtra("ISHTTPS",isHttps);
				intent.putExtra("ISZOHOCREATOR",isZohoCreator);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}else{
				// Sections are read from the framework's current list here instead of from
				// zcSections.
				zcSections = ZOHOCreator.getCurrentSectionList();
				ZCComponent zcComp=null;
				boolean isComponentObtained = false;
				if (zcSections!=null && zcSections.size()>0) {
					String queryString = "";
					boolean isRecordSummary = false;
					
					// "Orders?status=open" becomes the component "Orders" with the query
					// "status=open". A trailing "?" leaves an empty query.
					if (remfragment.contains("?")) {
						String[] querystringArray = remfragment.split("\\?");
						remfragment = querystringArray[0];
						queryString = querystringArray.length>1 ? querystringArray[1] : "";
					} else if (remfragment.startsWith("record-summary")) {
						String[] links = remfragment.split(Pattern.quote("/"));
						if (links!=null && links.length>=3) {
							isRecordSummary = true;
							remfragment = links[1];
							String compLinkName = links[1];
							queryString = links[2];
						}
					}
					// Typed prefixes are stripped. "Form:", "View:" and "Page:" are each 5
					// characters, so "View:Orders" gives "Orders"; "Report:" is 7 characters.
					String compLinkName = remfragment;
					if(remfragment.startsWith("Form:")||remfragment.startsWith("View:")||remfragment.startsWith("Page:")){
						compLinkName = remfragment.substring("Form:".length(), remfragment.length());
					}else if (remfragment.startsWith("Report:")) {
						compLinkName = remfragment.substring("Report:".length(), remfragment.length());
					}
					
					// The first component whose link name matches receives the query string. When
					// nothing matches, zcComp still holds the last component checked, so only
					// isComponentObtained decides the result.
					for (int i=0;i<zcSections.size();i++) {
						ZCSection zcSec = zcSections.get(i);
						List<ZCComponent> zcComps = zcSec.getComponents();
						for (int j=0;j<zcComps.size();j++) {
							zcComp = zcComps.get(j);
							if (zcComp.getComponentLinkName().equals(compLinkName)) {
								isComponentObtained = true;
								zcComp.setQueryString(queryString);
								break;
							}		
						}
						if (isComponentObtained) {
							break;
						}
					}

					if (isComponentObtained) {
						Class classActivity =  MobileUtil.chooseActivity(zcComp.getType());
						// For non-web links the list is built under the component screen, so
						// coming back shows it. Https links finish this screen once the component
						// starts.
						if(isZohoCreator){
							buildSectionsView();
						}
						if (isRecordSummary) {
							classActivity = RecordsDetailActivity.class;
						}else {
							ZOHOCreator.setCurrentComponent(zcComp);
						}
						Intent intent = new Intent(SectionListActivity.this, classActivity);
						if (isRecordSummary) {
							intent.putExtra("ZCComponentForRecordSummary", zcComp);
						}
						intent.putExtra("FROM_LINK_URL", true);
						intent.putExtra("ISZOHOCREATOR",isZohoCreator);
						Bundle bundle = new Bundle();
						bundle.putParcelable("ZOHOUSER", zohoUser);
						intent.putExtras(bundle);
						startActivity(intent);		 
						if (isHttps ) {
							finish();
						} 
					}else {
						doesSectionExistsCompNotObtained = true;
						appTask = new ZCAsyncTask(this);
						threadState = UNSUPPORTEDLINKSUBMIT;
						appTask.execute();
					}
					
				}else {
					// With no sections at all, the link is submitted as unsupported, and
					// onPostExecute then leads to the app list.
					if (!isComponentObtained) {
						appTask = new ZCAsyncTask(this);
						threadState = UNSUPPORTEDLINKSUBMIT;
						appTask.execute();
					}
				}
			}
			// Re-enables and shows the global search and settings items, but only when a network
			// is available.
			if (MobileUtil.isNetworkAvailable(this)) {
				actionMenuEnabled = true;
				actionVisibility = true;
				supportInvalidateOptionsMenu();
			}
			// For launches that carry an application, a files-map count of 1 under
			// "SECTION_owner_app" starts a refresh once. The count is set to 2 first, so the next
			// onPostExecute does not start another.
			if (getIntent().getParcelableExtra("ZCAPPLICATION")!=null) {
				if (zcApplication!=null && zcApplication.getAppOwner()!=null && zcApplication.getAppLinkName()!=null) {
					if (MobileUtil.isNetworkAvailable(this)) {
						HashMap<String, Integer> filesHashMap = ZOHOCreator.getFilesHashmap();
						Integer count = filesHashMap.get("SECTION_"+zcApplication.getAppOwner()+"_"+zcApplication.getAppLinkName());

						if (count!=null && count==1) {
							sectionsPullToRefreshLayout.setRefreshing(true);
							filesHashMap.put("SECTION_"+zcApplication.getAppOwner()+"_"+zcApplication.getAppLinkName(), 2);

							updateSectionFiles();
						}
					}
				}
			}
		}
		
		/**
		 * Stops the pull-to-refresh spinner.
		 */
		public void setRefreshComplete(){
			sectionsPullToRefreshLayout.setRefreshComplete();	
		}

		@Override
		public void onResume() {
			super.onResume();
			// The current subform is cleared on every return to this screen.
			ZOHOCreator.setCurrentSubForm(null);

			// After a link-name error, the adapter is rebuilt in place from the framework's
			// current sections, using the same row numbering as getInitialAdapterForListView.
			if(MobileUtil.getUserObject("ISLINKNAMEERROR")!=null && (Boolean)((Boolean)MobileUtil.getUserObject("ISLINKNAMEERROR")==true)){	
				MobileUtil.setUserObject("ISLINKNAMEERROR", false);
				zcSections = ZOHOCreator.getCurrentSectionList();
				sectionarrayadapter.clear();
				zcSections = ZOHOCreator.getCurrentSectionList();
				List<ZCSection> sections = removehiddenSections(zcSections);
				sectionarrayadapter.setZcSectionsList(sections);
				HashMap<Integer, List<ZCComponent>> sectionMap=new HashMap<Integer,List<ZCComponent>>();
				int count=0;
				for(int i=0;i<sections.size();i++)
				{
					List<ZCComponent> comp = sections.get(i).getComponents();
					sectionMap.put(i, comp);
					count++;
					for(int j=0;j<comp.size();j++){
						mapPosition.put(count, comp.get(j));
						count++;
					}
				}
				sectionarrayadapter.setSectionMap(sectionMap);
				sectionarrayadapter.notifyDataSetChanged();
			}else if(MobileUtil.getUserObject("ISAPPLINKNAMEERROR")!=null && (Boolean)((Boolean)MobileUtil.getUserObject("ISAPPLINKNAMEERROR")==true)){
				finish();
			}else if(MobileUtil.getUserObject("NETWORK_STATE_CHANGED")!=null && (Boolean)MobileUtil.getUserObject("NETWORK_STATE_CHANGED")){

				appTask = new ZCAsyncTask(this);
				disableActions();
				appTask.execute();
				MobileUtil.setUserObject("NETWORK_STATE_CHANGED", false);
			}else if(MobileUtil.getUserObject("IS_BACK_FROM_COMPONENT")!=null && (Boolean)MobileUtil.getUserObject("IS_BACK_FROM_COMPONENT") &&
					((!isNetworkAvailableOnstart  &&  MobileUtil.isNetworkAvailable(this)) || 
					 (isNetworkAvailableOnstart &&  !MobileUtil.isNetworkAvailable(this))) ){

				appTask = new ZCAsyncTask(this);
				disableActions();
				if (!MobileUtil.isNetworkAvailable(SectionListActivity.this)) {
					actionVisibility = false;
				}else {
					actionVisibility = true;
				}
				supportInvalidateOptionsMenu();
				appTask.execute();
				// Visibility is set from the current network before the reload starts, and the
				// return flag is then cleared.
				MobileUtil.setUserObject("IS_BACK_FROM_COMPONENT", false);
			}
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {

			MenuInflater inflater = getMenuInflater();
			// The base section menu is always inflated. Customer-portal mode adds its own menu;
			// otherwise a standalone or edit-support user gets the expandable-list menu unless a
			// component is being opened, and the app-list menu is added only for group 0 launched
			// from AppListActivity.
			inflater.inflate(R.menu.section_list, menu);

			if (isCustomerPortal) {
				inflater.inflate(R.menu.customerportal_section_menu, menu);
			}else {
				if((MobileUtil.getIsStandAloneApp() || MobileUtil.isEditSupportUser()) && !loadComponent)
				{
					inflater.inflate(R.menu.sections_as_expandable_collapsible_list, menu);
				}else if(groupPosition==0 && getIntent().getBooleanExtra("ISFROMAPPLISTACTIVITY", false))
				{
					inflater.inflate(R.menu.sectionlist_action_menu, menu);
				}
			}
				// Kept so that disableActions, enableActions and changeActionVisibility can reach
				// the items later.
				this.menu = menu;
				return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			// Customer-portal sign-out asks for confirmation only when online, then logs out
			// through MobileUtil.
			if(item.getItemId() == R.id.action_log_out_scustomerportal){
				if(MobileUtil.isNetworkAvailable(SectionListActivity.this)){
					final AlertDialog dialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(getContext(), "", getResources().getString(R.string.sign_out_confirm_dialogue),
							getResources().getString(R.string.confirm));
					dialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							MobileUtil.logOut(SectionListActivity.this, false);
						}
					});
				}
			}else
			if (item.getItemId() == R.id.btn_global_search) {
				Intent intent = new Intent(this, GlobalSearchActivity.class);
				// Global search receives the non-hidden sections through the shared user-object
				// store.
				MobileUtil.setUserObject("ZCSectionsForGlobalSearch",removehiddenSections(zcSections));
				startActivity(intent);
			}else {
				
			
			// Home, settings and standalone sign-out are acted on only after appTask has finished,
			// so they cannot interrupt a load.
			if (appTask.getStatus()==Status.FINISHED) {
				switch (item.getItemId()) {
				case android.R.id.home:
					onBackPressed();
					break;
				case R.id.notify_select:
					Intent intent = new Intent(SectionListActivity.this, AppSettingsActivity.class);

					// Settings receives the non-hidden current sections for notification selection
					// and the full zcSections list through the shared user-object store.
					MobileUtil.setUserObject("COMPONENTSELECTFORPUSHNOTIFICATION_ZCSECTIONS", removehiddenSections(ZOHOCreator.getCurrentSectionList()));
					MobileUtil.setUserObject("ALLSECTIONS", zcSections);			
					intent.putExtra("GROUPPOSITION",groupPosition);
					intent.putExtra("ISFROMAPPLISTACTIVITY", getIntent().getBooleanExtra("ISFROMAPPLISTACTIVITY", false));
					startActivity(intent);
					break;

				case R.id.action_log_out_standalone:
					final AlertDialog dialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this,
							getResources().getString(R.string.sign_out),getResources().getString(R.string.sign_out_confirm_dialogue),
							getResources().getString(R.string.confirm));
					dialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Standalone sign-out deletes the shared auth content when this is an
							// in-house app, removes a stored login file, then signs out in the
							// background behind a spinner.
							Uri uri = Uri.parse("content://com.zoho.mcreator/auth");
							if (MobileUtil.isInHouseApp()) {
								getContentResolver().delete(uri, null,null);
							}
							File file = new File(getFilesDir() + "/salesforcelogin");
							file.delete();
							
							class LogOutTask extends AsyncTask<Object, Object, Object>{
								protected ProgressDialog progressDialog = null;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									dialog.dismiss();
									progressDialog = new ProgressDialog(getContext());
									progressDialog.setMessage(getString(R.string.signingout));
									if(!progressDialog.isShowing()){
										progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										progressDialog.show();
									}
								}

								@Override
								protected Object doInBackground(Object... params) {
									// Stored files and the edit-support flag are cleared before
									// the framework logout.
									MobileUtil.deleteStoredFiles(SectionListActivity.this);
									MobileUtil.setEditSupportUser(false);
									ZOHOCreator.logout(true);
									return null;
								}

								@Override
								protected void onPostExecute(Object result){

									progressDialog.dismiss();
									Intent intent=null;
									// In-house apps return to a login activity in another package;
									// other builds use ZohoCreatorLogin. Either way the task is
									// cleared.
									if(MobileUtil.isInHouseApp()){
										intent = new Intent();
										intent.putExtra("FROMLOGOUT", true);
										intent.putExtra("PACKAGENAME", getPackageName());
										intent.putExtra("ISFROMAPP", true);	
										intent.setComponent(new ComponentName("com.zoho.mcreator", "com.zoho.mcreator.MCreatorLogin"));
									}else{
										intent = new Intent(getContext(), ZohoCreatorLogin.class);
									}
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							};					
							new LogOutTask().execute();
						}
					});
					return true;

				default:
					break;
				}
			}
		}
			return super.onOptionsItemSelected(item);
		}

		public Menu getMenu()
		{
			return menu;
		}

		/**
		 * SearchView variant of the filter. It applies only after appTask has finished and uses
		 * the same row numbering as the text watcher. The list stays hidden behind the empty view
		 * unless at least one component name matches.
		 */
		@Override
		public boolean onQueryTextChange(String srchTxt) {
			if(appTask.getStatus()==Status.FINISHED){
				mapPosition.clear();
				int count=1;
				ListView sectionListView = (ListView)findViewById(R.id.section_listheader);
				SectionArrayAdapter adapter = (SectionArrayAdapter) sectionListView.getAdapter();
				HashMap<Integer, List<ZCComponent>> comphashMap = new HashMap<Integer,List<ZCComponent>>();
				HashMap<ZCComponent,Boolean> mapSearchResult = new HashMap<ZCComponent, Boolean>();
				List<ZCSection> zcSectionsForAdapter = removehiddenSections(zcSections);
				for(int i=0;i<zcSectionsForAdapter.size();i++)
				{
					List<ZCComponent> zcComp=zcSectionsForAdapter.get(i).getComponents();
					for(int j=0;j<zcComp.size();j++)
					{
						if(zcComp.get(j).getComponentName().toLowerCase().contains(srchTxt.toLowerCase()))
						{
							mapSearchResult.put(zcComp.get(j),true);
						}
					}
				}

				sectionListView.setVisibility(View.GONE);
				sectionListEmpty.setVisibility(View.VISIBLE);
				if(mapSearchResult.size()>0)
				{
					for(int i=0;i<zcSectionsForAdapter.size();i++)
					{

						List<ZCComponent> compList = zcSectionsForAdapter.get(i).getComponents();
						List<ZCComponent> components = new ArrayList<ZCComponent>();
						for(int j=0;j<compList.size();j++)
						{
							if(mapSearchResult.containsKey(compList.get(j)))
							{    
								if(mapSearchResult.get(compList.get(j)))
								{
									components.add(compList.get(j));
									mapPosition.put(count, compList.get(j));
									count++;
								}
							}
						}
						if(components.size()>0)
						{
							comphashMap.put(i, components);
							count++;
						}
					}
					sectionListView.setVisibility(View.VISIBLE);
					sectionListEmpty.setVisibility(View.GONE);
					SectionArrayAdapter sectionArrayAdapter = new SectionArrayAdapter(getApplicationContext(), 
							zcSectionsForAdapter, comphashMap);
					sectionListView.setAdapter(sectionArrayAdapter);	 			

				}
			}
			return true;
		}
		@Override
		public boolean onQueryTextSubmit(String arg0) {
			// Submitting a query is not handled here, so the false return lets the default
			// handling run.
			return false;
		}

		@Override
		public Context getContext() {
			return this;
		}
		@Override
		public void onBackPressed() {
			// A standalone app asks before quitting. Otherwise an open drawer is closed first.
			if(MobileUtil.getIsStandAloneApp()) {
				AlertDialog dialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "", 
						getString(R.string.quit_message) +getString(R.string.app_name_zoho_creator),getResources().getString(R.string.ok));
				dialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();

					}
				});
			} else if (mSlideHolder.isOpened()) {
				mSlideHolder.toggle();
			} else {
				// Links with a non-web scheme go back to a fresh app list showing the application
				// owner. Group position 1 is requested when the owner is not the signed-in user.
				if(isZohoCreator){
					Intent intent = new Intent(SectionListActivity.this, AppListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);
					intent.putExtra("ISZOHOCREATOR", true);

					if(zcApplication!=null){
						intent.putExtra("APPOWNERNAMETHROUGHLINK",zcApplication.getAppOwner());
                        if(zohoUser!=null && !zcApplication.getAppOwner().equals(zohoUser.getLoginName())){
                            intent.putExtra("GROUPPOSITION",1);
                        }
					}
					startActivity(intent);
					finish();
                }else{
					if (!MobileUtil.isNetworkAvailable(this)) {
						super.onBackPressed(); 
					}else{
						super.onBackPressed(); 
					}
				}
			}
		}
		@Override
		public void setProgressBarId(int progress) {
			progressBarId = progress;
		}
		@Override
		public int getProgressBarId() {
			return progressBarId;
		}
		@Override
		public void setReloadPageId(int reloadpage) {
			reloadPageId = reloadpage;
		}
		@Override
		public int getReloadPageId() {
			return reloadPageId;
		}
		@Override
		public void setShowCrouton(boolean croutonvalue) {
			isShowCrouton = croutonvalue;
		}
		@Override
		public boolean getShowCrouton() {
			return isShowCrouton;
		}

		/*
		 * This implementation method get the initial adapter of listView for 
		 * displaying normal values where no search key pressed.
		 */
		private SectionArrayAdapter getInitialAdapterForListView(){

			// Every non-hidden section takes one row index for its header and then one per
			// component, and each component row is recorded in mapPosition. Sections A (2
			// components) and B (1) give A at 0, its components at 1 and 2, B at 3 and its
			// component at 4.
			List<ZCSection> zcSectionsForAdapter = removehiddenSections(zcSections);
			SectionArrayAdapter adapter;	
			HashMap<Integer, List<ZCComponent>> sectionMap=new HashMap<Integer,List<ZCComponent>>();
			int count=0;
			for(int i=0;i<zcSectionsForAdapter.size();i++){
				List<ZCComponent> comp = zcSectionsForAdapter.get(i).getComponents();
				sectionMap.put(i, comp);
				count++;
				for(int j=0;j<comp.size();j++)
				{
					mapPosition.put(count, comp.get(j));
					count++;
				}

			}
			adapter = new SectionArrayAdapter(SectionListActivity.this, 
					zcSectionsForAdapter, sectionMap);	

			return adapter;
		}

		/**
		 * Returns a new list without hidden sections or sections with no components; the list
		 * passed in is not changed. After a removal, i is stepped back so that the element shifted
		 * into index i is still checked. In [hidden, visible], removing index 0 makes i -1, and
		 * the loop then checks "visible" at 0.
		 */
		private List<ZCSection> removehiddenSections(List<ZCSection> zcSectionsWithHiddenFields) {
			List<ZCSection> zcSectionsWithoutHiddenFields = new ArrayList<ZCSection>(zcSectionsWithHiddenFields);	
			if(zcSectionsWithoutHiddenFields!=null)
				for(int i=0;i<zcSectionsWithoutHiddenFields.size();i++)
				{   
					if(zcSectionsWithoutHiddenFields.get(i).isHidden() || (zcSectionsWithoutHiddenFields.get(i).getComponents().size()==0)){
						zcSectionsWithoutHiddenFields.remove(i);
						i--;
					}
				}
			return zcSectionsWithoutHiddenFields;
		}
		public boolean isPullToRefreshRunning(){
			return isPullToRefreshRunning;
		}
		/**
		 * Online, the files map is reset, which also cancels any pending first-open refresh, and
		 * the sections are reloaded from scratch. Offline, the spinner is stopped and a plain
		 * reload runs, but only if appTask was already created.
		 */
		@Override
		public void onRefreshStarted(View view) {
			MobileUtil.hideCrouton();
			if(MobileUtil.isNetworkAvailable(this)){
				ZOHOCreator.setFilesHashMap(new HashMap<String, Integer>());
				updateSectionFiles();
			}else if(sectionsPullToRefreshLayout.isRefreshing()){
				sectionsPullToRefreshLayout.setRefreshComplete();
				isPullToRefreshRunning = false;
				setShowCrouton(false);
				if (appTask!=null) {
					appTask = new ZCAsyncTask(this);
					disableActions();

					appTask.execute();
				}
			}
		}
		/**
		 * Puts the screen into refresh mode: the search box is locked, the keyboard is hidden, the
		 * cached section file is deleted so that the load fetches fresh data, and a new appTask
		 * starts with the restore flag cleared.
		 */
		void updateSectionFiles(){

			setShowCrouton(true);
			isPullToRefreshRunning = true;
			editTxtSearch.setClickable(false);
			editTxtSearch.setEnabled(false);
			editTxtSearch.setFocusable(false);
			editTxtSearch.setFocusableInTouchMode(false);
			if(sectionarrayadapter!=null)
				sectionarrayadapter.notifyDataSetChanged();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
			if (zcApplication!=null) {
				// The cache file name joins the owner and link name, so owner "acme" with app
				// "crm" gives "sections_acme_crmList.xml" in the files directory.
				File f=new File(getFilesDir().getPath().toString()+"/sections_"+zcApplication.getAppOwner()+"_"+zcApplication.getAppLinkName()+"List.xml");
				if (f.exists())
				{
					f.delete();
				}
			}else {
				sectionsPullToRefreshLayout.setRefreshComplete();
				finish();
			}

			appTask = new ZCAsyncTask(this);
			disableActions();
			isSavedinstanceState = false;
			appTask.execute();
		}
		/**
		 * Disables every menu item that exists; before the menu is created, there is nothing to
		 * change.
		 */
		private void disableActions()
		{
			if(menu!=null)
			{
				for(int i=0;i<menu.size();i++)
				{
					menu.getItem(i).setEnabled(false);
				}
			}
		}
		private void enableActions()
		{
			if(menu!=null)
			{
				for(int i=0;i<menu.size();i++)
				{
					menu.getItem(i).setEnabled(true);
				}
			}
		}
		ZOHOUser getZOHOUser(){
			return zohoUser;
		}
		private void showKeyBoard(){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the soft keyboard to toggle into view.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		/**
		 * Builds the section map for the given sections after removing hidden or empty ones, and
		 * rewrites mapPosition with the same numbering as getInitialAdapterForListView.
		 */
		private HashMap<Integer, List<ZCComponent>> getSectionsForSearchAdapter(List<ZCSection> zcSectionsSearchList) {  	 
			List<ZCSection> zcSectionsForAdapter = removehiddenSections(zcSectionsSearchList);
			HashMap<Integer, List<ZCComponent>> sectionMapSearchList=new HashMap<Integer,List<ZCComponent>>();
			int count=0;
			for(int i=0;i<zcSectionsForAdapter.size();i++){

				List<ZCComponent> comp = zcSectionsForAdapter.get(i).getComponents();
				sectionMapSearchList.put(i, comp);
				count++;
				for(int j=0;j<comp.size();j++)
				{
					mapPosition.put(count, comp.get(j));
					count++;
				}		
			}
			return sectionMapSearchList;
		}
		/**
		 * Only the exact string "LINK_NAME_ERROR" changes state; any other string leaves it as it
		 * is.
		 */
		public void setState(String string) {
			if(string.equals("LINK_NAME_ERROR"))
				state = LINK_NAME_ERROR;
		}

		/**
		 * Applies actionMenuEnabled and actionVisibility to the global search and settings items,
		 * whichever of them the inflated menus contain.
		 */
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {

			if (menu != null) {	

				MenuItem item=menu.findItem(R.id.btn_global_search);
				if(item!=null){
					item.setEnabled(actionMenuEnabled);
					item.setVisible(actionVisibility);
				}
				MenuItem settingsicon =menu.findItem(R.id.notify_select);
				if(settingsicon!=null){
					settingsicon.setEnabled(actionMenuEnabled);
					settingsicon.setVisible(actionVisibility);
				}

			}
			return true;
		}
		ZCApplication getZCApplication(){
			return zcApplication;
		}
		/**
		 * A non-empty searchedString keeps the left-aligned layout and the Cancel button; an empty
		 * one restores the centred hint and hides Cancel.
		 */
		private void clearFocusForSearchEditText(){
			if(searchedString.length()!=0) {
				editTxtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				textViewCancel.setVisibility(View.VISIBLE);
			}else {
				editTxtSearch.setHint(getResources().getString(R.string.search));
				editTxtSearch.setGravity(Gravity.CENTER);
				textViewCancel.setVisibility(View.GONE);
			}
		}
		/**
		 * Switches the next appTask run to submitting urlString as an unsupported link, then
		 * starts that run.
		 */
		void setThreadStateAndExecute(){

			threadState = UNSUPPORTEDLINKSUBMIT;		
			appTask = new ZCAsyncTask(this);
			appTask.execute();
		}
		
		/**
		 * The argument is passed straight to setVisible, so true makes every item visible and
		 * false hides them all.
		 */
		void changeActionVisibility(boolean isHidden){
			if(menu!=null){
				for(int i=0;i<menu.size();i++)
				{
					menu.getItem(i).setVisible(isHidden);
				}
			}
			supportInvalidateOptionsMenu();
		}

		@Override
        @SuppressLint("NewApi")
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);	
			// Resets the scrolling title to its start after a configuration change.
			titleTextView.setScrollX(0);
		}

		@Override
		public void cancelCurrentTask()
		{
			// Asks appTask to cancel with interruption, if a task has been created.
			if(appTask!=null){
				appTask.cancel(true);
			}
		}

        /**
         * Customer-portal logout: shows a non-cancellable spinner, signs out, deletes stored
         * files, and resets the CUSTOMERPORTAL preferences to their defaults with the current
         * application cleared, then restarts at SplashScreen with the task cleared.
         */
        class CustomerPortalLogoutTask extends AsyncTask<Object, Object, Object>{
            protected ProgressDialog progressDialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(SectionListActivity.this);
                progressDialog.setMessage(getString(R.string.signingout));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                if(!progressDialog.isShowing()){
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                }
            }

            @Override
            protected Object doInBackground(Object... params) {
                ZOHOCreator.logout(true);
                MobileUtil.deleteStoredFiles(SectionListActivity.this);
                // The portal preferences are reset to customer-portal mode with empty portal
                // details, a zero portal id and both flags false, and commit writes them before
                // the method returns.
                SharedPreferences sharedPref = getSharedPreferences("CUSTOMERPORTAL", 0);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("ISCUSTOMERPORTAL", true);
                editor.putString("PORTALSHAREDBY", "");
                editor.putString("PORTALURL", "");
                editor.putString("PORTALAPPLINKNAME","");
                editor.putLong("PORTALID", 0);
                editor.putBoolean("PORTALSELFSIGNUP",false);
                editor.putBoolean("AUTHGEN",false);
                ZOHOCreator.setCurrentApplication(null);
                editor.commit();
                return null;
            }

            @Override
            protected void onPostExecute(Object result){
                Intent intent = new Intent(SectionListActivity.this, SplashScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        };

	}
