/*
 * Shows the current application's sections as an expandable list, with one group per section and
 * its components as children, and opens the matching screen when a child is tapped. onCreate
 * stores the progress and reload layout ids and starts a ZCAsyncTask with this activity as its
 * invoker. The list is built in onPostExecute from ZOHOCreator.getCurrentSectionList(). The
 * action-bar search rebuilds the adapter from matching sections on every keystroke, and collapsing
 * the search restores the full list.
 */
package com.zoho.creator.customerportal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SectionsAsExpandableCollapsibleList extends
		ZCActionBarActivity implements ZCTaskInvoker,SearchView.OnQueryTextListener {

	/**
	 * Replaced rather than updated on every filter change, so getChild in the click listener
	 * always reads from the list that is currently shown.
	 */
	private ExpandableCollapsibleListAdapter adapSec;
	/**
	 * Snapshot taken in onPostExecute; the search-collapse handler rebuilds from this field
	 * instead of re-reading the current list.
	 */
	private List<ZCSection> zcSections;
	/**
	 * Assigned only in onPostExecute, so the search callbacks that call setAdapter on it depend on
	 * that having run first.
	 */
	private ExpandableListView listViewSec;
	private int progressBarId;
	private int reloadPageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sections_as_expandable_collapsible_list);
		getSupportActionBar().setTitle(
				ZOHOCreator.getCurrentApplication().getAppName());
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Both ids are stored before the task starts, so getReloadPageId and getProgressBarId
		// already return them while it runs.
		setReloadPageId(R.id.networkerrorlayout);
		setProgressBarId(R.id.relativelayout_progressbar);
		ZCAsyncTask sectAsExpandCollapseTask = new ZCAsyncTask(this);
		sectAsExpandCollapseTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sections_as_expandable_collapsible_list, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search_standalone);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getResources().getString(R.string.search));
		searchView.setOnQueryTextListener(this);
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				// Restore the full, unfiltered section list when the search closes
				List<ExpandableListGroup> expandableGrpLst = new ArrayList<ExpandableListGroup>();
				// Builds groups the same way onPostExecute does: each group is named after a
				// section and holds that section's components as children.
				for(int i = 0; i < zcSections.size(); i++){
					ExpandableListGroup secGrp = new ExpandableListGroup();
					secGrp.setName(zcSections.get(i).getSectionName());
					secGrp.setComponentItems(zcSections.get(i).getComponents());
					expandableGrpLst.add(secGrp);
				}
				adapSec = new ExpandableCollapsibleListAdapter(expandableGrpLst, getContext());
				listViewSec.setAdapter(adapSec);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case is consumed with no action. The sign-out case also returns true at once,
		// because the real work runs only if the dialog's positive button is pressed.
		switch (item.getItemId()) {
		case android.R.id.home:
			break;
		
		case R.id.action_log_out_standalone:
			MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, getResources().getString(R.string.sign_out), getResources().getString(R.string.sign_out_confirm_dialogue), getResources().getString(R.string.confirm)).findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
						// In-house builds delete stored credentials through the content resolver,
						// and a file in the files dir is removed, on the UI thread before the
						// background logout starts.
						Uri uri = Uri.parse("content://com.zoho.mcreator/auth");
						if(MobileUtil.isInHouseApp()){
							getContentResolver().delete(uri, null, null);
						}
						new File(getFilesDir() + "/salesforcelogin").delete();
						class LogOutTask extends AsyncTask<Object, Object, Object>{

							@Override
							protected Object doInBackground(Object... params) {
								ZOHOCreator.logout(true);
								return null;
							}
							
							@Override
							protected void onPostExecute(Object result) {
								Intent intent;
								// In-house builds hand off to a login activity in another package,
								// passing a logout flag and this package's name as extras; other
								// builds use the app's own login activity.
								if(MobileUtil.isInHouseApp()){
									intent = new Intent();
	                     			intent.putExtra("FROMLOGOUT", true);
	                     	        intent.putExtra("PACKAGENAME", getPackageName());
	                     	        intent.setComponent(new ComponentName("com.zoho.mcreator", "com.zoho.mcreator.MCreatorLogin"));
								}else{
									intent = new Intent(getContext(), ZohoCreatorLogin.class);
								}
	                     		// CLEAR_TASK together with NEW_TASK empties the whole back stack,
	                     		// so back from the login screen cannot return to this list.
	                     		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                     		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                     	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                     	    startActivity(intent);
							}
							
						}
						new LogOutTask().execute();
					}
			});
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Nothing is loaded here; onPostExecute reads the sections ZOHOCreator already holds.
	 */
	@Override
	public void doInBackground() throws ZCException {

	}

	@Override
	public void onPostExecute() {
			// An empty section list yields an adapter with no groups.
			zcSections = ZOHOCreator.getCurrentSectionList();
			List<ExpandableListGroup> expandableGrpLst = new ArrayList<ExpandableListGroup>();
			for(int i = 0; i < zcSections.size(); i++){
				ExpandableListGroup secGrp = new ExpandableListGroup();
				secGrp.setName(zcSections.get(i).getSectionName());
				secGrp.setComponentItems(zcSections.get(i).getComponents());
				expandableGrpLst.add(secGrp);
			}
			listViewSec = (ExpandableListView)findViewById(R.id.expandablelistview_for_secList);
			adapSec = new ExpandableCollapsibleListAdapter(expandableGrpLst, getContext());
			listViewSec.setAdapter(adapSec);
			listViewSec.setDivider(null);
			listViewSec.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				Class nextActivityClass = null;
				ZCComponent zcCompObj = (ZCComponent)adapSec.getChild(groupPosition, childPosition);
				// Maps the component's type string to the screen that displays it: "view" (with
				// "summary", "grid" and "spreadsheet"), "form", "calendar", "html" and pivots.
				if(zcCompObj.getType().equals("view") || zcCompObj.getType().equals("summary") || zcCompObj.getType().equals("grid") || zcCompObj.getType().equals("spreadsheet")){
					nextActivityClass = ViewActivity.class;
				}else if(zcCompObj.getType().equals("form")){
					nextActivityClass = FormActivity.class;
				}else if (zcCompObj.getType().equals("calendar")){
					nextActivityClass = CalenderActivity.class;
				}else if(zcCompObj.getType().equals("html")){
					nextActivityClass = HTMLViewActivity.class;
				}else if(zcCompObj.getType().equals("pivotchart") || zcCompObj.getType().equals("pivottable")){
					nextActivityClass = PivotViewActivity.class;
				}
				if(nextActivityClass == null){
					return true;
				}
				// Recorded as the current component before launching, since the Intent carries no
				// extra identifying which component to open.
				ZOHOCreator.setCurrentComponent(zcCompObj);
				Intent intent = new Intent(SectionsAsExpandableCollapsibleList.this, nextActivityClass);
				intent.putExtra("ISFROMSECTION", true);
				startActivity(intent);
				return true;
			}
		});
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
	 * Croutons are off for this screen: the setter ignores its argument and the getter always
	 * returns false.
	 */
	@Override
	public void setShowCrouton(boolean isShowCrouton) {
	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String searchString) {
		// This local list shadows the field and is read fresh on every keystroke.
		List<ZCSection> zcSections = ZOHOCreator.getCurrentSectionList();
		ArrayList<ZCSection> searchedSections = new ArrayList<ZCSection>();
		// Whitespace-only input counts as empty and shows every section.
		if(searchString.trim().length()==0){
			searchedSections.addAll(zcSections);
		}
		else{
			for(int k=0;k<zcSections.size();k++){
				// Case-insensitive substring match on the trimmed query; for example, " rep "
				// matches a section named "Weekly Reports" but not "Sales".
				if(zcSections.get(k).getSectionName().toLowerCase().contains(searchString.trim().toLowerCase())){
					searchedSections.add(zcSections.get(k));
				}
			}
		}
		List<ExpandableListGroup> expandableGrpLst = new ArrayList<ExpandableListGroup>();
		for(int i = 0; i < searchedSections.size(); i++){
			ExpandableListGroup secGrp = new ExpandableListGroup();
			secGrp.setName(searchedSections.get(i).getSectionName());
			secGrp.setComponentItems(searchedSections.get(i).getComponents());
			expandableGrpLst.add(secGrp);
		}
		adapSec = new ExpandableCollapsibleListAdapter(expandableGrpLst, getContext());
		listViewSec.setAdapter(adapSec);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Super is not called, so back leaves the activity open unless the dialog's positive
		// button is pressed, which calls finish().
		MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "",getString(R.string.quit_message)+getString(R.string.app_name_zoho_creator), getResources().getString(R.string.ok)).findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
