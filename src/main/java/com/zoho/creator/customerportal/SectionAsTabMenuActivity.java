/*
 * Shows the current application's sections as a row of tabs over one shared ListView, built once
 * the ZCAsyncTask started in onCreate reaches onPostExecute. The first three sections get fixed
 * tabs, and any sections after them are grouped under a fourth tab that lists them. The ListView
 * holds either the selected section's components or those extra sections. boolSecDisplay records
 * which, and item clicks, search filtering and search collapse all read it to pick the list and
 * adapter. Sign-out and quit both go through a confirmation dialog first.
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
import java.util.HashMap;
import java.util.List;

public class SectionAsTabMenuActivity extends ZCActionBarActivity implements ZCTaskInvoker,SearchView.OnQueryTextListener { 

	private SectionAsNewActivityAdapter adapSections;
	private ComponentsAsNewActivityAdapter adapComp;
	
	private ListView listSections;
	
	/**
	 * secMorethanThree is set once when there are more than three sections. boolSecDisplay is true
	 * only while the ListView shows the extra sections instead of components.
	 */
	private boolean secMorethanThree=false,boolSecDisplay=false;
	
	/**
	 * Maps each extra section to its index in the full section list, so a click in a filtered list
	 * can still send the original index. With six sections, the fifth is stored as 4.
	 */
	private HashMap<ZCSection, Integer> sectionPositionMap = new HashMap<ZCSection, Integer>();

	/**
	 * Holds the sections from index 3 onward in their original order. It is the unfiltered source
	 * for section search and for restoring the list when search collapses.
	 */
	private List<ZCSection> listSecmoreThanThree = new ArrayList<ZCSection>();

	private int	progressBarId;
	private int	reloadPageId;

	/**
	 * Components of the tab now selected among the first three. Search filters this list and
	 * collapse restores it, so every tab handler must reassign it.
	 */
	private List<ZCComponent> zcComponents	;
	
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		
		// Home and up are hidden, which is why the android.R.id.home case below does nothing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);	
		
		setContentView(R.layout.activity_section_as_tab_menu);  
		// The reload and progress layout ids are set before the task starts, and the task receives
		// this activity as its ZCTaskInvoker.
		setReloadPageId(R.id.networkerrorlayout);
		setProgressBarId(R.id.relativelayout_progressbar);
	
		ZCAsyncTask sectAsTabMenuTask = new ZCAsyncTask(this);
        sectAsTabMenuTask.execute(); 
	}  
	
	/**
	 * Wires the search view to this activity's query listener and resets the list when the search
	 * view is collapsed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sections_as_expandable_collapsible_list, menu);
		
		MenuItem searchItem = menu.findItem(R.id.action_search_standalone);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getResources().getString(R.string.search));
		searchView.setOnQueryTextListener(this);
		
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
	        @Override
	        public boolean onMenuItemActionCollapse(MenuItem item) {
	        	// Restore the unfiltered list when the search view closes
	        	if(boolSecDisplay){
	        		// The new adapter is built from the stored full list, so a filtered adapter
	        		// left by onQueryTextChange is discarded.
	        		adapSections = new SectionAsNewActivityAdapter(getContext(), listSecmoreThanThree);
	        		listSections.setAdapter(adapSections);
	        	}else{
	        		adapComp = new ComponentsAsNewActivityAdapter(getContext(),zcComponents);
	        		listSections.setAdapter(adapComp);
	        	}
	        	
	        	
	            return true;  // Return true to collapse action view
	        }

	        @Override
	        public boolean onMenuItemActionExpand(MenuItem item) {
	            return true;  // Return true to expand action view
	        }
	    });
		return super.onCreateOptionsMenu(menu);
	}  

	
	
	/**
	 * Sign-out only happens when the dialog's positive container is tapped. Handled ids return
	 * true, and any other id goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {			
		case R.id.action_log_out_standalone:
			MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(SectionAsTabMenuActivity.this,
					getResources().getString(R.string.sign_out),
					getResources().getString(R.string.sign_out_confirm_dialogue),
					getResources().getString(R.string.confirm)).findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					logOut();					
				}
			});
			
			break;	

		case android.R.id.home:
			break;
		
		
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}


	/**
	 * Deletes the stored auth record through the content resolver (in-house builds only) and
	 * removes a local file before the background logout. The login screen is started only after
	 * that logout returns.
	 */
	private void logOut() {
		Uri deleteuri = Uri.parse("content://com.zoho.mcreator/auth");
		if (MobileUtil.isInHouseApp()) {
			getContentResolver().delete(deleteuri, null, null);
		}
		File file = new File(getFilesDir() + "/salesforcelogin");
		file.delete();
		
 
		class LogOutTask extends AsyncTask<Object, Object, Object>{
		 
			protected Object doInBackground(Object... params) {
				ZOHOCreator.logout(true);
				return null;
			}
			
			
			protected void onPostExecute(Object result) {
				Intent loginAct= null;
				// An in-house build opens a login activity in another package by explicit
				// component, passing FROMLOGOUT and this package's name. Other builds open the
				// in-app login activity.
				if (MobileUtil.isInHouseApp()) {
					loginAct = new Intent();
					loginAct.putExtra("FROMLOGOUT", true);
					loginAct.putExtra("PACKAGENAME", getPackageName());
					loginAct.setComponent(new ComponentName("com.zoho.mcreator", "com.zoho.mcreator.MCreatorLogin"));
					
				} else {
					loginAct = new Intent(getContext(),ZohoCreatorLogin.class);
				}
				// CLEAR_TASK together with NEW_TASK empties the current task, so back from the
				// login screen cannot return to this signed-in screen.
				loginAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				loginAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				loginAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(loginAct);
			}
		}
		
		new LogOutTask().execute();
		
	}
	

	/**
	 * Reads indices 0, 1 and 2 of the section list without a size check, so it expects at least
	 * three sections. It opens with the first tab highlighted, its name as the title and its
	 * components listed.
	 */
	public void onPostExecute() {  
	
		final List<ZCSection> zcSections =  ZOHOCreator.getCurrentSectionList();
		
		getSupportActionBar().setTitle(zcSections.get(0).getSectionName());
			
		final LinearLayout linearLayoutForTabMenu=(LinearLayout)findViewById(R.id.layoutForTabMenu);
		
		RelativeLayout relLayoutFoeSec1 =(RelativeLayout)findViewById(R.id.layoutForSec1);
		RelativeLayout relLayoutFoeSec2 =(RelativeLayout)findViewById(R.id.layoutForSec2);
		RelativeLayout relLayoutFoeSec3 =(RelativeLayout)findViewById(R.id.layoutForSec3);
		
		((TextView)relLayoutFoeSec1.findViewById(R.id.textViewSec1)).setText(zcSections.get(0).getSectionName());
		((TextView)relLayoutFoeSec1.findViewById(R.id.textViewSec1)).setTextColor(Color.rgb(221, 75, 57));
		((TextView)relLayoutFoeSec1.findViewById(R.id.textViewSec1)).setTypeface(null,Typeface.BOLD);
		((TextView)relLayoutFoeSec2.findViewById(R.id.textViewSec2)).setText(zcSections.get(1).getSectionName());
		((TextView)relLayoutFoeSec3.findViewById(R.id.textViewSec3)).setText(zcSections.get(2).getSectionName());
	
		listSections = (ListView)findViewById(R.id.listViewForSecTabMenu);
		listSections.setDivider(null);
		
		zcComponents = zcSections.get(0).getComponents();

		adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(), zcComponents);				
		listSections.setAdapter(adapComp);
		
	    
		
		// With five sections, indices 3 and 4 go into listSecmoreThanThree and sectionPositionMap
		// maps them to 3 and 4. The fourth tab is then made visible.
		if(zcSections.size()>3){
			
			for(int i=3;i<zcSections.size();i++){
				sectionPositionMap.put(zcSections.get(i), i);
				listSecmoreThanThree.add(zcSections.get(i));
			}
			
			final RelativeLayout relLayoutFoeSec4 =(RelativeLayout)findViewById(R.id.layoutForSec4);
			relLayoutFoeSec4.setVisibility(View.VISIBLE);
			secMorethanThree=true;
			
			// Shows the app name as the title, greys every tab and bolds this one, then switches
			// the list to the extra sections. zcComponents keeps the last tab's components for
			// when a fixed tab is chosen again.
			relLayoutFoeSec4.setOnClickListener(new View.OnClickListener() {	
				
				@Override
				public void onClick(View v) {
					
					getSupportActionBar().setTitle(ZOHOCreator.getCurrentApplication().getAppName());
					
					int linaerLayoutChildCount=linearLayoutForTabMenu.getChildCount();
					
					// Every child of the tab strip must be a RelativeLayout whose first child is a
					// TextView, or these casts throw.
					for(int j=0;j<linaerLayoutChildCount;j++){
						
						((TextView)((RelativeLayout)linearLayoutForTabMenu.getChildAt(j)).getChildAt(0)).setTextColor(Color.rgb(144,144,144));
						((TextView)((RelativeLayout)linearLayoutForTabMenu.getChildAt(j)).getChildAt(0)).setTypeface(null,Typeface.NORMAL);
						
					}	
					
					((TextView)((RelativeLayout)v).getChildAt(0)).setTextColor(Color.rgb(221, 75, 57));
					((TextView)((RelativeLayout)v).getChildAt(0)).setTypeface(null,Typeface.BOLD);
					
					boolSecDisplay = true;
					adapSections = new SectionAsNewActivityAdapter(getContext(), listSecmoreThanThree);
					listSections.setAdapter(adapSections);
								
				}
			});
		}
		
		listSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Component mode applies when there are no extra sections or the extra-sections
				// tab is not selected. adapComp is the adapter now shown, including a filtered
				// one, so the position matches the visible item.
				if(!secMorethanThree || !boolSecDisplay){
					
					Class nextActivityClass = null;
					ZCComponent zcComp = (ZCComponent) adapComp.getItem(position);
					ZOHOCreator.setCurrentComponent(zcComp);
					// The component's type string chooses the screen to open. The component is
					// stored in ZOHOCreator first so that screen can read it.
					if(zcComp.getType().equals("form")){
						nextActivityClass = FormActivity.class;
					}else if(zcComp.getType().equals("view") || zcComp.getType().equals("summary") || zcComp.getType().equals("grid") || zcComp.getType().equals("spreadsheet")){
						nextActivityClass = ViewActivity.class;
					}else if(zcComp.getType().equals("calendar")){
						nextActivityClass = CalenderActivity.class;
					}else if(zcComp.getType().equals("html")){
						nextActivityClass = HTMLViewActivity.class;
					}else if(zcComp.getType().equals("pivotchart") || zcComp.getType().equals("pivottable")){
						nextActivityClass = PivotViewActivity.class;
					}
					if(nextActivityClass == null){
						return;
					}
					Intent intent = new Intent(SectionAsTabMenuActivity.this, nextActivityClass);
					intent.putExtra("ISFROMSECTION", true);
					startActivity(intent);
					
				}else{
					Intent intent = new Intent(SectionAsTabMenuActivity.this,
							ComponentsAsNewActivity.class);
					// Turns a position in a possibly filtered list back into a full-list index. If
					// the query leaves only the section stored as 4, position 0 sends POS 4.
					int pos = sectionPositionMap.get(adapSections.getItem(position));
					intent.putExtra("POS", pos);
					startActivity(intent);
				}
				
			}
			
		});
		
		// Each fixed tab repeats the same steps for its own index: set the title, highlight itself
		// and leave section mode. It then reloads its components into zcComponents so later
		// searches filter that section.
		relLayoutFoeSec1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getSupportActionBar().setTitle(zcSections.get(0).getSectionName());
				
				int linaerLayoutChildCount=linearLayoutForTabMenu.getChildCount();
				
				for(int j=0;j<linaerLayoutChildCount;j++){
					
					((TextView)((RelativeLayout)linearLayoutForTabMenu.getChildAt(j)).getChildAt(0)).setTextColor(Color.rgb(144,144,144));
					((TextView)((RelativeLayout)linearLayoutForTabMenu.getChildAt(j)).getChildAt(0)).setTypeface(null,Typeface.NORMAL);
					
				}
				
				((TextView)((RelativeLayout)v).getChildAt(0)).setTextColor(Color.rgb(221, 75, 57));
				((TextView)((RelativeLayout)v).getChildAt(0)).setTypeface(null,Typeface.BOLD);
				
				boolSecDisplay=false;
				zcComponents = zcSections.get(0).getComponents();
				adapComp = new ComponentsAsNewActivityAdapter(getContext(), zcComponents);
				listSections.setAdapter(adapComp);
				
			}
		});
		
		relLayoutFoeSec2.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				
				getSupportActionBar().setTitle(zcSections.get(1).getSectionName());
				
				int linaerLayoutChildCount=linearLayoutForTabMenu.getChildCount();
				
				for(int j=0;j<linaerLayoutChildCount;j++){
					
					((TextView)((RelativeLayout)linearLayoutForTabMenu.getChildAt(j)).getChildAt(0)).setTextColor(Color.rgb(144,144,144));
					((TextView)((RelativeLayout)linearLayoutForTabMenu.getChildAt(j)).getChildAt(0)).setTypeface(null,Typeface.NORMAL);
					
				}
				
				((TextView)((RelativeLayout)v).getChildAt(0)).setTextColor(Color.rgb(221, 75, 57));
				((TextView)((RelativeLayout)v).getChildAt(0)).setTypeface(null,Typeface.BOLD);
				
				boolSecDisplay=false;
				zcComponents = zcSections.get(1).getComponents();
				adapComp = new ComponentsAsNewActivityAdapter(getContext(), zcComponents);
				listSections.setAdapter(adapComp);
				
			}
		});
		
		
		relLayoutFoeSec3.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				
				getSupportActionBar().setTitle(zcSections.get(2).getSectionName());
				
				int linaerLayoutChildCount=linearLayoutForTabMenu.getChildCount();
				
				for(int j=0;j<linaerLayoutChildCount;j++){
					
					((TextView)((RelativeLayout)linearLayoutForTabMenu.getChildAt(j)).getChildAt(0)).setTextColor(Color.rgb(144,144,144));
					((TextView)((RelativeLayout)linearLayoutForTabMenu.getChildAt(j)).getChildAt(0)).setTypeface(null,Typeface.NORMAL);
					
				}
				
				((TextView)((RelativeLayout)v).getChildAt(0)).setTextColor(Color.rgb(221, 75, 57));
				((TextView)((RelativeLayout)v).getChildAt(0)).setTypeface(null,Typeface.BOLD);
				
				boolSecDisplay=false;
				zcComponents = zcSections.get(2).getComponents();				
				adapComp = new ComponentsAsNewActivityAdapter(getContext(), zcComponents);	
				listSections.setAdapter(adapComp);
				
			}
		});

	

	}

	/**
	 * Returns the activity itself. Adapters and dialogs here use it as their context.
	 */
	public Context getContext() {  
		return this;  
	}  

	/**
	 * Does no work. onPostExecute reads the section list ZOHOCreator already holds.
	 */
	public void doInBackground() throws ZCException {

	}

	
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;		
	}

	public int getProgressBarId() {
		return progressBarId;
	}

	
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	public int getReloadPageId() {
		return this.reloadPageId;
	}

	
	/**
	 * Croutons are ignored here, and getShowCrouton always reports false.
	 */
	public void setShowCrouton(boolean isShowCrouton) {
		
	}

	public boolean getShowCrouton() {
		return false;
	}

	/**
	 * Rebuilds the adapter on every change, filtering whichever list boolSecDisplay selects by
	 * case-insensitive substring match on names. Returning false leaves the search view's default
	 * handling in place.
	 */
	@Override
	public boolean onQueryTextChange(String searchString) {		
		
		if(boolSecDisplay){
		
		ArrayList<ZCSection> searchedSections = new ArrayList<ZCSection>();

		// A query of only spaces trims to empty, so "  " shows every extra section.
		if (searchString.trim().length() == 0) {
			searchedSections.addAll(listSecmoreThanThree);
			
			adapSections = new SectionAsNewActivityAdapter(getContext(),
					searchedSections);

		} else {

			for (int k = 0; k < listSecmoreThanThree.size(); k++) {
				// The query is trimmed and lowercased, so " acc" matches a section named
				// "Accounts".
				if ((listSecmoreThanThree.get(k).getSectionName()
						.toLowerCase()).contains(searchString.trim()
						.toLowerCase())) {
					searchedSections.add(listSecmoreThanThree.get(k));
				}
			}
		
			adapSections = new SectionAsNewActivityAdapter(getContext(),
					searchedSections);
		}

		listSections.setAdapter(adapSections);
		
		}else{
			
			List<ZCComponent> srchResultComps = new ArrayList<ZCComponent>();

			// Only the emptiness check trims here. The match itself uses the lowercased query as
			// typed.
			if (searchString.trim().length() == 0) {
				srchResultComps.addAll(zcComponents);
				adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(), srchResultComps);

			} else {

				for (int i = 0; i < zcComponents.size(); i++) {

					if (zcComponents.get(i).getComponentName().toLowerCase()
							.contains(searchString.toLowerCase())) {

						srchResultComps.add(zcComponents.get(i));
					}

				}
				adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(), srchResultComps);

			}
			listSections.setAdapter(adapComp);
			
			
		}

		return false;
	}

	/**
	 * Filtering already happens on each text change, so submitting adds nothing.
	 */
	@Override
	public boolean onQueryTextSubmit(String arg0) {
		return false;
	}
	
	 /**
	  * Back does not leave straight away. The activity finishes only when the dialog's positive
	  * container is tapped, and the message is the quit text followed by the app name and a
	  * question mark.
	  */
	 @Override
    public void onBackPressed() {
		 
			MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(SectionAsTabMenuActivity.this, "",
					getResources().getString(R.string.quit_message)+getString(R.string.app_name_zoho_creator)+"?",
					getResources().getString(R.string.ok)).findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();			
				}
			});
    }

}
