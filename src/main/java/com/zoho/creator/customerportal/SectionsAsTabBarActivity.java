/*
 * Shows the sections of the current application as a tab bar, marking the selected tab with an
 * indicator view, above a list of that section's components. onCreate titles the action bar with
 * the application name and starts a ZCAsyncTask with this activity as invoker; its onPostExecute
 * callback loads the first section's components, retitles the bar with that section's name and
 * builds one tab per section. Tab taps swap zcComponents and the adapter, the search box filters
 * zcComponents by name, and row taps open the activity matching the component type. The menu also
 * offers sign-out, and back asks for confirmation.
 */
package com.zoho.creator.customerportal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own ZCTaskInvoker, holding the layout ids the getters return, and as the
 * SearchView listener.
 */
public class SectionsAsTabBarActivity extends ZCActionBarActivity implements
		ZCTaskInvoker, SearchView.OnQueryTextListener {

	// /////////////////////////////////////////////////////////////////////////
	//
	// Local variables
	//
	// ////////////////////////////////////////////////////////////////////////

	private List<ZCComponent> zcComponents;
	/**
	 * Adapter currently on listComp; it is replaced on every tab switch, query change or search
	 * collapse, so row clicks resolve against the list on screen.
	 */
	private ComponentsAsNewActivityAdapter adapComp;
	/**
	 * Assigned only in onPostExecute; search, collapse and tab handlers use it afterwards.
	 */
	private ListView listComp;
	/**
	 * Layout ids set in onCreate before the task starts and read back only through the invoker
	 * getters.
	 */
	private int progressBarId;
	private int reloadPageId;

	// /////////////////////////////////////////////////////////////////////////
	//
	// Method override onCreate
	//
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_sections_as_tab_bar);

		// This application-name title shows until onPostExecute replaces it with the first
		// section's name.
		getSupportActionBar().setTitle(ZOHOCreator.getCurrentApplication().getAppName());

		// Ids are set before the task is created, since the invoker exposes them through the
		// getters.
		setReloadPageId(R.id.networkerrorlayout);
		setProgressBarId(R.id.relativelayout_progressbar);
		ZCAsyncTask sectAsTabBarTask = new ZCAsyncTask(this);
		sectAsTabBarTask.execute();

	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Below two methods are overriden for creation of ActionBar Options Menu
	//
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater()
				.inflate(R.menu.sections_as_expandable_collapsible_list, menu);

		// The search item's action view is a SearchView whose text changes reach
		// onQueryTextChange.
		MenuItem searchItem = menu.findItem(R.id.action_search_standalone);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		searchView.setQueryHint(getResources().getString(R.string.search));
		searchView.setOnQueryTextListener(this);
		MenuItemCompat.setOnActionExpandListener(searchItem,
				new MenuItemCompat.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {

						// Closing the search restores the full component list of the current
						// section, clearing any filter the last query applied.
						adapComp = new ComponentsAsNewActivityAdapter(
								getApplicationContext(), zcComponents);
						listComp.setAdapter(adapComp);
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {

						// Returning true allows the search view to expand.
						return true;
					}
				});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Home is consumed with no action; home and up displays are turned off in onCreate.
		case android.R.id.home:

			return true;

		case R.id.action_log_out_standalone:

			// Sign-out runs only after the dialog's positive button is pressed.
			View positveBtn = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, getResources().getString(R.string.sign_out), getResources().getString(R.string.sign_out_confirm_dialogue), getResources().getString(R.string.confirm)).findViewById(R.id.containerpositivebtnDialogMessage);

			positveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// In-house builds delete the auth entry at this content URI; every build
					// deletes the salesforcelogin file in the app's files directory.
					Uri uri = Uri.parse("content://com.zoho.mcreator/auth");
					if (MobileUtil.isInHouseApp())
						getContentResolver().delete(uri, null, null);
					new File(getFilesDir() + "/salesforcelogin").delete();
					class LogOutTask extends AsyncTask<Object, Object, Object> {

						@Override
						protected Object doInBackground(Object... params) {
							// Logout runs on the AsyncTask worker thread; the login screen is
							// launched in onPostExecute only once it has returned.
							ZOHOCreator.logout(true);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							Intent intent;
							// In-house builds open the external MCreatorLogin activity with
							// FROMLOGOUT and this package name as extras; other builds open
							// ZohoCreatorLogin.
							if(MobileUtil.isInHouseApp()) {
								intent = new Intent();
								intent.putExtra("FROMLOGOUT", true);
								intent.putExtra("PACKAGENAME", getPackageName());
								intent.setComponent(new ComponentName("com.zoho.mcreator", "com.zoho.mcreator.MCreatorLogin"));
							}
							else {
								intent = new Intent(getContext(),
										ZohoCreatorLogin.class);
							}
							// CLEAR_TASK with NEW_TASK empties the current task, so back from the
							// login screen cannot reach this activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}

					LogOutTask task = new LogOutTask();
					task.execute();

				}
			});

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPostExecute() {

		// Precondition: at least one section, since index 0 is read; the first section is shown at
		// start and its tab gets the highlight and indicator.
		List<ZCSection> zcSections = ZOHOCreator.getCurrentSectionList();

		zcComponents = zcSections.get(0).getComponents();

		getSupportActionBar().setTitle(zcSections.get(0).getSectionName());

		adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(),
				zcComponents);

		listComp = (ListView) findViewById(R.id.listViewForSecTabBar);
		listComp.setDivider(null);
		// The divider is removed before the adapter is set; the order has no effect on the items
		// shown.
		listComp.setAdapter(adapComp);
		listComp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View darkviewbtn,
					int position, long id) {

				Class nextActivityClass = null;
				// The item comes from adapComp, not zcComponents, so a position in a filtered list
				// maps to the matching component, not to the section's component at that index.
				ZCComponent zcComp = (ZCComponent) adapComp.getItem(position);

				// Form, the four record-view types, calendar, html and the two pivot types each
				// map to an activity; any other type leaves nextActivityClass null.
				if (zcComp.getType().equals("form"))
					nextActivityClass = com.zoho.creator.customerportal.FormActivity.class;

				else if (zcComp.getType().equals("view") || zcComp.getType().equals("summary") || zcComp.getType().equals("grid") || zcComp.getType().equals("spreadsheet"))
					nextActivityClass = com.zoho.creator.customerportal.ViewActivity.class;

				else if (zcComp.getType().equals("calendar"))
					nextActivityClass = com.zoho.creator.customerportal.CalenderActivity.class;

				else if (zcComp.getType().equals("html"))
					nextActivityClass = com.zoho.creator.customerportal.HTMLViewActivity.class;

				else if (zcComp.getType().equals("pivotchart") || zcComp.getType().equals("pivottable"))
					nextActivityClass = com.zoho.creator.customerportal.PivotViewActivity.class;

				// Unmapped types are ignored and nothing opens.
				if (nextActivityClass == null)
					return;

				Intent intent = new Intent(SectionsAsTabBarActivity.this,
						nextActivityClass);
				intent.putExtra("ISFROMSECTION", true);

				// The tapped component is stored in ZOHOCreator before the activity starts, and
				// the intent carries ISFROMSECTION set to true.
				ZOHOCreator.setCurrentComponent(zcComp);
				startActivity(intent);
			}
		});

		LinearLayout linearLayoutForTabs = (LinearLayout) findViewById(R.id.layoutForDispOfSecBtnTabBar);
		buildTabsForSections(zcSections, linearLayoutForTabs);

	}

	/*
	 * This method is used to build the buttons for displaying sections
	 */

	private void buildTabsForSections(List<ZCSection> zcSections,
			final LinearLayout linearLayoutForTabs) {

		// Tabs are added in section order, so child j is section j; each carries its ZCSection as
		// its tag for the click handler.
		for (int i = 0; i < zcSections.size(); i++) {

			RelativeLayout relLayoutForBtn = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_for_tabs_in_sectionsastabbar, null);

			relLayoutForBtn.setTag(zcSections.get(i));

			((TextView) relLayoutForBtn.findViewById(R.id.textViewSecAsTabBar)).setText(zcSections.get(i).getSectionName());

			if (i == 0) {
				// Only the first tab starts with the visible indicator and highlight, matching the
				// section onPostExecute displays.
				relLayoutForBtn.findViewById(R.id.indicatorForCurrentTab).setVisibility(View.VISIBLE);
				((TextView) relLayoutForBtn.findViewById(R.id.textViewSecAsTabBar)).setTextColor(Color.rgb(221, 75, 57));
				((TextView) relLayoutForBtn.findViewById(R.id.textViewSecAsTabBar)).setTypeface(null, Typeface.BOLD);
			}

			relLayoutForBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Every tab's indicator is hidden and its text reset to grey normal before the
					// tapped one is marked; each child must be a tab RelativeLayout with both
					// views.
					int linaerLayoutChildCount = linearLayoutForTabs.getChildCount();

					for (int j = 0; j < linaerLayoutChildCount; j++) {

						((RelativeLayout) linearLayoutForTabs.getChildAt(j)).findViewById(R.id.indicatorForCurrentTab).setVisibility(View.GONE);
						((TextView) ((RelativeLayout) linearLayoutForTabs.getChildAt(j)).findViewById(R.id.textViewSecAsTabBar)).setTextColor(Color.rgb(144, 144, 144));
						((TextView) ((RelativeLayout) linearLayoutForTabs.getChildAt(j)).findViewById(R.id.textViewSecAsTabBar)).setTypeface(null, Typeface.NORMAL);

					}

					((TextView) v.findViewById(R.id.textViewSecAsTabBar)).setTextColor(Color.rgb(221, 75, 57));
					((TextView) v.findViewById(R.id.textViewSecAsTabBar)).setTypeface(null, Typeface.BOLD);
					// The indicator is shown after the reset loop; done before it, the loop would
					// hide it again.
					v.findViewById(R.id.indicatorForCurrentTab).setVisibility(View.VISIBLE);

					// The tapped section replaces zcComponents, dropping any filter, while the
					// SearchView text is left as typed.
					zcComponents = ((ZCSection) v.getTag()).getComponents();

					getSupportActionBar().setTitle(((ZCSection) v.getTag()).getSectionName());

					adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(), zcComponents);
					listComp.setAdapter(adapComp);
				}
			});

			linearLayoutForTabs.addView(relLayoutForBtn);
		}

	}

	/**
	 * Converts dp to pixels with the horizontal physical density: at xdpi 240, 20 dp gives
	 * round(20 * 1.5) = 30 px.
	 */
	private int dpToPx(int dp) {

		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / 160f));
		return px;
	}

	@Override
	public Context getContext() {

		return this;
	}

	/**
	 * No work is done on the background thread, so onPostExecute relies on what
	 * ZOHOCreator.getCurrentSectionList() already holds.
	 */
	@Override
	public void doInBackground() throws ZCException {

	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;

	}

	@Override
	public int getProgressBarId() {
		return this.progressBarId;
	}

	@Override
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;

	}

	@Override
	public int getReloadPageId() {
		return this.reloadPageId;
	}

	/**
	 * Crouton display is off here: the setter ignores its argument and the getter always returns
	 * false.
	 */
	@Override
	public void setShowCrouton(boolean isShowCrouton) {

	}

	@Override
	public boolean getShowCrouton() {

		return false;
	}

	/**
	 * Each change rebuilds the adapter from zcComponents, never from the previous result, so
	 * shortening the query widens the match again.
	 */
	@Override
	public boolean onQueryTextChange(String srchTxt) {

		List<ZCComponent> srchResultComps = new ArrayList<ZCComponent>();

		// A blank or whitespace query copies all components into a new list rather than handing
		// zcComponents to the adapter.
		if (srchTxt.trim().length() == 0) {

			srchResultComps.addAll(zcComponents);
			adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(),
					srchResultComps);
			listComp.setAdapter(adapComp);

		}

		else {

			for (int i = 0; i < zcComponents.size(); i++) {
				// Case-insensitive substring match on the component name, with the query
				// untrimmed: "rep" matches "Reports" and "Daily report", while " rep" matches only
				// "Daily report".
				if (zcComponents.get(i).getComponentName().toLowerCase()
						.contains(srchTxt.toLowerCase()))
					srchResultComps.add(zcComponents.get(i));
			}

			adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(),
					srchResultComps);
			listComp.setAdapter(adapComp);

		}

		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) {
		return false;
	}
	
	/**
	 * Back opens a quit dialog instead of finishing, and the activity finishes only on the
	 * positive button.
	 */
	@Override
	public void onBackPressed() {
		
		View positionbtn = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "",getString(R.string.quit_message) + getString(R.string.app_name_zoho_creator), getResources().getString(R.string.ok)).findViewById(R.id.containerpositivebtnDialogMessage);
		
		positionbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
