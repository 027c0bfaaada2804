package com.zoho.creator.customerportal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The standalone start screen: the signed-in user's applications of one drawer group
 * (GROUPPOSITION 0 personal, 1 shared, 2 work), with search by name and pull-to-refresh. A tap
 * makes the application current and opens its sections. Without a network the forms holding
 * offline entries are listed instead (OfflineCompListAdapter), and a tap opens their entries.
 */
public class AppListActivity extends ZCActionBarActivity implements ZCTaskInvoker, OnRefreshListener {

	private int progressBarId;
	private int reloadPageId;
	private boolean isShowCrouton = false;
	private int groupPosition = 0;
	private int childPosition = 0;
	private ZOHOUser zohoUser = null;
	private SlideHolder mSlideHolder = null;
	private ListView appListView;
	private View searchHeaderLayout;
	private ProximaNovaEditText editTxtSearch;
	private TextView textViewCancel;
	private PullToRefreshLayout appsPullToRefreshLayout;
	private boolean isPullToRefreshRunning = false;
	private ZCAsyncTask appTask = null;
	private List<ZCApplication> zcApps = new ArrayList<ZCApplication>();
	private AppArrayAdapter appAdapter = null;
	private boolean isOffline = false;
	private HashMap<String, List<ZCComponent>> offlineComponents = null;
	/**
	 * Adapter row to component for the offline list, filled by OfflineCompListAdapter.
	 */
	private HashMap<Integer, ZCComponent> mapPosition = new HashMap<Integer, ZCComponent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		groupPosition = getIntent().getIntExtra("GROUPPOSITION", 0);
		childPosition = getIntent().getIntExtra("CHILDPOSITION", 0);
		if (ZOHOCreator.getRecordDBHelper() == null) {
			ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
		}
		setContentView(R.layout.activity_app_list);
		mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbarAppList, R.id.drawer_layout_app_list, zohoUser, groupPosition);
		int title = R.string.drawer_personal_apps;
		if (groupPosition == 1) {
			title = R.string.shared_apps;
		} else if (groupPosition == 2) {
			title = R.string.drawer_work_apps;
		}
		((TextView) findViewById(R.id.actionBarTitleAppList)).setText(getString(title));
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);

		appListView = (ListView) findViewById(R.id.list_app);
		searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview, null);
		appListView.addHeaderView(searchHeaderLayout);
		editTxtSearch = (ProximaNovaEditText) searchHeaderLayout.findViewById(R.id.edittextSearch);
		textViewCancel = (TextView) searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
		editTxtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					editTxtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					textViewCancel.setVisibility(View.VISIBLE);
					editTxtSearch.setHint("");
				}
			}
		});
		textViewCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editTxtSearch.setText("");
				editTxtSearch.setGravity(Gravity.CENTER);
				editTxtSearch.setHint(getString(R.string.search));
				editTxtSearch.clearFocus();
				textViewCancel.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
			}
		});
		editTxtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showApps();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The search box is the list header, so row p is adapter row p - 1.
				if (isOffline) {
					ZCComponent zcComp = mapPosition.get(position - 1);
					if (zcComp != null) {
						openOfflineEntries(zcComp);
					}
				} else if (position > 0 && appAdapter != null && position - 1 < appAdapter.getCount()) {
					openApplication(appAdapter.getItem(position - 1));
				}
			}
		});

		appsPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayoutApplisting);
		ActionBarPullToRefresh.from(this)
		.allChildrenArePullable()
		.listener(this)
		.setup(appsPullToRefreshLayout);

		// Opened by the edit-support chooser with a URL: the application its path names opens, read as
		// SectionListActivity reads a creator link (/owner/app/...), once.
		String url = new FileHelperImpl().readFile(getFilesDir() + "/editSupportURL.txt");
		List<String> params = url == null ? null : Uri.parse(url.trim()).getPathSegments();
		if (params != null && new File(getFilesDir(), "editSupportURL.txt").delete() && params.size() >= 2) {
			ZOHOCreator.setCurrentApplication(params.get(0), null, params.get(1));
			startActivity(new Intent(this, SectionListActivity.class));
		}

		appTask = new ZCAsyncTask(this);
		appTask.execute();
	}

	@Override
	public void doInBackground() throws ZCException {
		isOffline = !MobileUtil.isNetworkAvailable(this);
		if (isOffline) {
			offlineComponents = ZOHOCreator.getRecordDBHelper().getOfflinedComponentList(false);
			return;
		}
		if (zohoUser == null) {
			zohoUser = ZOHOCreator.getZohoUser(true);
		}
		zcApps = ZOHOCreator.getApplicationList(groupPosition);
	}

	@Override
	public void onPostExecute() {
		appsPullToRefreshLayout.setRefreshComplete();
		enableSearchEditText();
		if (isOffline) {
			searchHeaderLayout.setVisibility(View.GONE);
			mapPosition.clear();
			appListView.setAdapter(new OfflineCompListAdapter(offlineComponents, this, false));
			findViewById(R.id.listAppEmpty).setVisibility(offlineComponents.isEmpty() ? View.VISIBLE : View.GONE);
			return;
		}
		searchHeaderLayout.setVisibility(View.VISIBLE);
		appAdapter = new AppArrayAdapter(this, new ArrayList<ZCApplication>());
		appListView.setAdapter(appAdapter);
		showApps();
	}

	/**
	 * Fills the list with the applications whose name contains the search text (any case); an
	 * empty search shows them all.
	 */
	private void showApps() {
		if (appAdapter == null) {
			return;
		}
		String searchString = editTxtSearch.getText().toString().trim().toLowerCase();
		List<ZCApplication> matches = new ArrayList<ZCApplication>();
		for (ZCApplication zcApp : zcApps) {
			String name = zcApp.getAppName() != null ? zcApp.getAppName() : zcApp.getAppLinkName();
			if (searchString.length() == 0 || name.toLowerCase().contains(searchString)) {
				matches.add(zcApp);
			}
		}
		appAdapter.clear();
		appAdapter.addAll(matches);
		findViewById(R.id.listAppEmpty).setVisibility(zcApps.isEmpty() ? View.VISIBLE : View.GONE);
		boolean noMatch = searchString.length() > 0 && matches.isEmpty();
		findViewById(R.id.listAppNoResultsFound).setVisibility(noMatch ? View.VISIBLE : View.GONE);
		if (noMatch) {
			((TextView) findViewById(R.id.searchStringTextView)).setText("\"" + searchString + "\"");
		}
	}

	/**
	 * The application becomes current and opens in the section screen the standalone settings name;
	 * the plain section list when they name none.
	 */
	private void openApplication(ZCApplication zcApp) {
		ZOHOCreator.setCurrentApplication(zcApp);
		Class nextActivityClass = MobileUtil.getNextActivityForStandAlone(this);
		if (nextActivityClass == AppListActivity.class) {
			nextActivityClass = SectionListActivity.class;
		}
		Intent intent = new Intent(this, nextActivityClass);
		Bundle bundle = new Bundle();
		bundle.putParcelable("ZCAPPLICATION", zcApp);
		bundle.putParcelable("ZOHOUSER", zohoUser);
		intent.putExtras(bundle);
		intent.putExtra("GROUPPOSITION", groupPosition);
		intent.putExtra("CHILDPOSITION", childPosition);
		// Sections opened from here offer the application's settings with sharing.
		intent.putExtra("ISFROMAPPLISTACTIVITY", true);
		startActivity(intent);
	}

	/**
	 * Opens the form's stored offline entries in ViewActivity. TOCONSTRUCTCOMP carries app link
	 * name, owner, form link name and form name joined by "_split_", as ViewActivity reads it.
	 */
	private void openOfflineEntries(ZCComponent zcComp) {
		Intent intent = new Intent(this, ViewActivity.class);
		intent.putExtra("OFFLINE_ENTRIES", true);
		intent.putExtra("ISFROMAPPLISTACTIVITY", true);
		intent.putExtra("TOCONSTRUCTCOMP", zcComp.getAppLinkName() + "_split_" + zcComp.getAppOwner() + "_split_"
				+ zcComp.getComponentLinkName() + "_split_" + zcComp.getComponentName());
		Bundle bundle = new Bundle();
		bundle.putParcelable("ZOHOUSER", zohoUser);
		intent.putExtras(bundle);
		intent.putExtra("GROUPPOSITION", groupPosition);
		startActivity(intent);
	}

	@Override
	public void onRefreshStarted(View view) {
		if (MobileUtil.isNetworkAvailable(this)) {
			isPullToRefreshRunning = true;
			editTxtSearch.setEnabled(false);
			editTxtSearch.setFocusable(false);
			editTxtSearch.setFocusableInTouchMode(false);
			appTask = new ZCAsyncTask(this);
			appTask.execute();
		} else {
			appsPullToRefreshLayout.setRefreshComplete();
		}
	}

	boolean isPullToRefreshRunning() {
		return isPullToRefreshRunning;
	}

	/**
	 * Ends a refresh and unlocks the search box; ZCAsyncTask also calls it when the task failed.
	 */
	void enableSearchEditText() {
		isPullToRefreshRunning = false;
		appsPullToRefreshLayout.setRefreshComplete();
		editTxtSearch.setEnabled(true);
		editTxtSearch.setFocusable(true);
		editTxtSearch.setFocusableInTouchMode(true);
	}

	int getGroupPosition() {
		return groupPosition;
	}

	int getChildPosition() {
		return childPosition;
	}

	void setPositionHashMap(HashMap<Integer, ZCComponent> mapPosition) {
		this.mapPosition = mapPosition;
	}

	@Override
	public void onBackPressed() {
		if (mSlideHolder != null && mSlideHolder.isOpened()) {
			mSlideHolder.toggle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appTask != null) {
			appTask.cancel(true);
		}
	}

	@Override
	public Context getContext() {
		return this;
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

	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
	}

	@Override
	public boolean getShowCrouton() {
		return isShowCrouton;
	}
}
