/*
 * Lists the current application's sections in a flat ListView. A tap opens ComponentsAsNewActivity
 * with the section's index in the full list as the "POS" extra. onCreate stores the progress and
 * reload layout ids and starts a ZCAsyncTask with this activity as its invoker. onPostExecute
 * fills the index map and adapter from ZOHOCreator.getCurrentSectionList(). Search rebuilds the
 * adapter from matching sections on each keystroke, and collapsing the search restores the full
 * list.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionsAsNewActivity extends ZCActionBarActivity implements ZCTaskInvoker,SearchView.OnQueryTextListener {

	/**
	 * Rebuilt on each filter change, so getItem(position) in the click listener returns the
	 * section shown in that visible row.
	 */
	private SectionAsNewActivityAdapter adapSections;
	private int progressBarId;
	private int reloadPageId;
	/**
	 * Assigned only in onPostExecute; the search callbacks call setAdapter on it and so depend on
	 * that having run.
	 */
	private ListView listSections;
	// Index of each section in the full list, so filtered results still open the right section
	private HashMap<ZCSection, Integer> sectionPositionMap = new HashMap<ZCSection, Integer>();
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar() .setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(ZOHOCreator.getCurrentApplication().getAppName());
		setContentView(R.layout.activity_sections_as_new);
		setReloadPageId(R.id.networkerrorlayout);
		setProgressBarId(R.id.relativelayout_progressbar);
		ZCAsyncTask sectAsNewTask = new ZCAsyncTask(this);
		sectAsNewTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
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
				// Re-reads the current section list instead of keeping a copy, so the restored
				// list is whatever ZOHOCreator holds when the search collapses.
				adapSections = new SectionAsNewActivityAdapter(getContext(), ZOHOCreator.getCurrentSectionList());
				listSections.setAdapter(adapSections);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both cases return true at once; sign-out proceeds only after the dialog's positive
		// button is pressed.
		switch (item.getItemId()) {
		case android.R.id.home:
			break;
		
		case R.id.action_log_out_standalone:
			MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, getResources().getString(R.string.sign_out), getResources().getString(R.string.sign_out_confirm_dialogue), getResources().getString(R.string.confirm)).findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
						// In-house builds delete credentials through the content resolver, and a file
						// in the files dir is removed, on the UI thread before the background logout.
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
	                     		// In-house builds open a login activity in another package with a
	                     		// logout flag and this package's name; otherwise the app's own
	                     		// login activity is used.
	                     		if(MobileUtil.isInHouseApp()){
	                     			intent = new Intent();
	                     			intent.putExtra("FROMLOGOUT", true);
	                     	        intent.putExtra("PACKAGENAME", getPackageName());
	                     	        intent.setComponent(new ComponentName("com.zoho.mcreator", "com.zoho.mcreator.MCreatorLogin"));
	                     		}else{
	                     			intent = new Intent(getContext(), ZohoCreatorLogin.class);
								}
										// CLEAR_TASK with NEW_TASK clears the back stack, so back
										// from the login screen cannot reach this list again.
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
	 * Nothing is fetched here; onPostExecute uses the sections ZOHOCreator already holds.
	 */
	@Override
	public void doInBackground() throws ZCException {

	}

	@Override
	public void onPostExecute() {
		List<ZCSection> zcSections = ZOHOCreator.getCurrentSectionList();
		// Lookups go through ZCSection's equals and hashCode. The filtered lists come from
		// getCurrentSectionList(), so a lookup resolves as long as that call yields objects equal
		// to the ones stored here.
		for(int i=0;i<zcSections.size();i++){
			sectionPositionMap.put(zcSections.get(i), i);
		}
		adapSections = new SectionAsNewActivityAdapter(getContext(), zcSections);
		listSections = (ListView)findViewById(R.id.list_sectionasnew);
		listSections.setAdapter(adapSections);
		listSections.setDivider(null);
		listSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SectionsAsNewActivity.this, ComponentsAsNewActivity.class);
				// For example, with sections A, B and C and the query "c", only C is shown, at row
				// 0. getItem(0) returns C, the map gives 2, and 2 is sent as "POS".
				int pos = sectionPositionMap.get(adapSections.getItem(position));
				intent.putExtra("POS", pos);
				startActivity(intent);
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
	 * Croutons are off: the setter ignores its argument and the getter always returns false.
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
		List<ZCSection> zcSections = ZOHOCreator.getCurrentSectionList();
		ArrayList<ZCSection> searchedSections = new ArrayList<ZCSection>();
		// Whitespace-only input counts as empty and shows every section.
		if(searchString.trim().length()==0){
			searchedSections.addAll(zcSections);
			adapSections = new SectionAsNewActivityAdapter(getContext(), searchedSections);
		}
		else{
			for(int k=0;k<zcSections.size();k++){
				// Case-insensitive substring match against the trimmed query.
				if(zcSections.get(k).getSectionName().toLowerCase().contains(searchString.trim().toLowerCase())){
					searchedSections.add(zcSections.get(k));
				}
			}
			adapSections = new SectionAsNewActivityAdapter(getContext(), searchedSections);
		}
		listSections.setAdapter(adapSections);
		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	@Override
	public void onBackPressed() {
		// Super is not called, so back only leaves the activity when the dialog's positive button
		// triggers finish().
		MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "",getString(R.string.quit_message)+getString(R.string.app_name_zoho_creator), getResources().getString(R.string.ok)).findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
