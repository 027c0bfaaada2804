/*
 * Lists the components of one section, chosen by the "POS" intent extra, and opens the screen that
 * matches each component's type. A search view in the menu filters the list by name, ignoring
 * case, by building a new adapter over the matches. Collapsing the search restores the full list.
 * The menu also offers sign-out, which deletes stored credentials, logs out in the background and
 * then opens the login screen with the task cleared.
 */
package com.zoho.creator.customerportal;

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

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ComponentsAsNewActivity extends ZCActionBarActivity  implements
SearchView.OnQueryTextListener {

	private ListView listComp;
	private ComponentsAsNewActivityAdapter adapComp;
	/**
	 * The unfiltered components of the chosen section. Search results are built as new lists, so
	 * this list is never changed here.
	 */
	private List<ZCComponent>zcComponents;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_components_as_new);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		List<ZCSection> zcSections = ZOHOCreator.getCurrentSectionList();
		// POS defaults to 0, so a missing extra shows the first section. The index must fall
		// within the current section list.
		getSupportActionBar().setTitle(zcSections.get(getIntent().getIntExtra("POS",0)).getSectionName());
		zcComponents = zcSections.get(getIntent().getIntExtra("POS",0)).getComponents();
		adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(),zcComponents);
		listComp = (ListView)findViewById(R.id.list_componentasnew);
		listComp.setDivider(null);
		listComp.setAdapter(adapComp);
		listComp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				@SuppressWarnings("rawtypes")
				Class nextActivityClass = null;
				// The item comes from the current adapter, so after filtering the position refers
				// to the filtered list, not to zcComponents.
				final ZCComponent zcComp = adapComp.getItem(position);
				// Form, view (with summary, grid and spreadsheet), calendar, html and pivots map
				// to a screen.
				if(zcComp.getType().equals("form")) {
					nextActivityClass = FormActivity.class;

				} else if(zcComp.getType().equals("view") || zcComp.getType().equals("summary") || zcComp.getType().equals("grid") || zcComp.getType().equals("spreadsheet")){
					nextActivityClass = ViewActivity.class;

				} else if(zcComp.getType().equals("calendar")) {
					nextActivityClass = CalenderActivity.class;

				} else if(zcComp.getType().equals("html")) {
					nextActivityClass = HTMLViewActivity.class;

				} else if(zcComp.getType().equals("pivotchart") || zcComp.getType().equals("pivottable")) {
					nextActivityClass = PivotViewActivity.class;
				}
				// A component of any other type does nothing when tapped.
				if(nextActivityClass == null){
					return;
				}
				Intent intent = new Intent(ComponentsAsNewActivity.this, nextActivityClass);
				intent.putExtra("ISFROMSECTION", true);
				// The component reaches the next screen through ZOHOCreator's current component
				// rather than the intent, so it must be set before startActivity.
				ZOHOCreator.setCurrentComponent(zcComp);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sections_as_expandable_collapsible_list, menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search_standalone);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setQueryHint(getResources().getString(R.string.search));
		searchView.setOnQueryTextListener(this);

		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing the search replaces the filtered adapter with one over the full list;
				// otherwise the last filter would stay applied.
				adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(),zcComponents);
				listComp.setAdapter(adapComp);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		// Only the dialog's positive button gets a listener here, so cancelling performs no
		// sign-out.
		case R.id.action_log_out_standalone:
			MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this,
					getResources().getString(R.string.sign_out),
					getResources().getString(R.string.sign_out_confirm_dialogue),
					getResources().getString(R.string.confirm))
					.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Stored credentials are deleted through the content provider (in-house builds
					// only) and the file before logout runs on a background thread. Navigation to
					// the login screen happens only after logout returns.
					final Uri uri = Uri.parse("content://com.zoho.mcreator/auth"); 
					if(MobileUtil.isInHouseApp()) {
						getContentResolver().delete(uri, null, null);
					}
					new File(getFilesDir() + "/salesforcelogin").delete();

					class LogOutTask extends AsyncTask<Object, Object, Object>{
						@Override
						protected Object doInBackground(Object... args) {
							ZOHOCreator.logout(MobileUtil.isNetworkAvailable(ComponentsAsNewActivity.this));
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							Intent intent = new Intent(ComponentsAsNewActivity.this,ZohoCreatorLogin.class);
							// CLEAR_TASK together with NEW_TASK clears the existing task, so Back
							// from the login screen cannot return to the signed-in screens.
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
		// Home is consumed without any action, since the method returns true below.
		case android.R.id.home:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	public boolean onQueryTextChange(String srchTxt) {
		ArrayList<ZCComponent> srchResultComps = new ArrayList<ZCComponent>();

		// Text that is only whitespace counts as empty and shows a copy of the full list.
		if(srchTxt.trim().length() == 0) {
			srchResultComps.addAll(zcComponents);
			adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(), srchResultComps);
			listComp.setAdapter(adapComp);
		} else {
			for(int i =0;i<zcComponents.size();i++) {
				// Matching is a substring test on lowercased names, so "rep" matches "Monthly
				// Report". The query is not trimmed here, so " rep" requires the leading space.
				if(zcComponents.get(i).getComponentName().toLowerCase().contains(srchTxt.toLowerCase())) {
					srchResultComps.add(zcComponents.get(i));
				}
			}
			adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(), srchResultComps);
			listComp.setAdapter(adapComp);
		}
		// Returning false leaves the search view's default handling in place. Submit also returns
		// false, so pressing search adds no action of its own.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) {
		return false;
	}

}
