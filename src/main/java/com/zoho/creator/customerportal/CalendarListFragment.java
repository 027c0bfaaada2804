/*
 * Shows the current calendar view's records for one month as a grouped list, and lets the user
 * page between months, search, filter, add a record or switch to the calendar grid. Each load runs
 * through ZCAsyncTask, which calls doInBackground and then onPostExecute on this fragment. The
 * state field is set before each execute, and it picks both which fetch runs and how the result is
 * applied. The first load (LOAD) builds the header buttons, moves cal to the records' month and
 * wires the click listeners; later loads rebuild or refresh the adapter. The cal field carries the
 * shown month between the navigation handlers, doInBackground and the title, and controls are
 * disabled during navigation, add and search/filter reloads until onPostExecute re-enables them.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi") public class CalendarListFragment extends Fragment implements ZCTaskInvoker{

	/**
	 * State codes choose the branch in doInBackground and onPostExecute; ADD and CALENDAR also
	 * serve as menu item ids, matched in onOptionsItemSelected.
	 */
	private static final int LOAD=1000,ACTION=10002,LOADNXTMNTH=1001, ADD=999, CALENDAR=998,LOADPREVMNTH=10003, RELOADFORADD=10004;
	private RelativeLayout btnSearch,btnFilter;
	private TextView extraFooter;
	/**
	 * Starts as LOAD so the first task, run from onCreateView, does the one-time setup; each later
	 * task sets it before execute.
	 */
	private int state=LOAD;
	private ZCAsyncTask calListTask=null;
	private GroupByArrayAdapter calListAdap;
	private View v;
	private ListView recordsListView;
	private LinearLayout layButton = null ;
	/**
	 * The shown month; only its month and year feed the record fetch and the title.
	 */
	private Calendar cal;
	/**
	 * Kept from onCreateOptionsMenu so loads can rebuild or disable its items; null until the menu
	 * is created.
	 */
	private Menu menu;
	private int progressBarId;
	private int reloadPageId;
	/**
	 * Groups from the last buildListView, read again by adjustListView to choose the footer form.
	 */
	private List<ZCGroup> zcGroups;
    /**
     * True for month navigation and false for the initial, add and search/filter loads; exposed
     * through getShowCrouton.
     */
    private boolean isShowCrouton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Starts at the current date; the first load may move it to the month the records belong
		// to.
		cal = Calendar.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.calendar_list_fragment, container, false);
		// Stored for the task to read back through getProgressBarId and getReloadPageId.
		this.setProgressBarId(R.id.relativelayout_progressbar);
		this.setReloadPageId(R.id.networkerrorlayout);
		recordsListView =(ListView)v.findViewById(R.id.cal_list);
		calListTask = new ZCAsyncTask(this);
        this.setShowCrouton(false);
		// Runs with state still LOAD, so the result goes through the one-time setup branch of
		// onPostExecute.
		calListTask.execute();
		
		return v;
	}
	
	@Override
	public void onPostExecute(){
			// Rebuilds the menu items on every load so they follow the view's all-day and
			// add-allowed flags.
			ZCView zcView = ZOHOCreator.getCurrentView();
			if (null != zcView) {
					addMenuOptions();
				}
		
		if(state==LOAD){
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With filters, the two-button header adds a Filter button next to Search; otherwise
			// only Search is inflated and btnFilter stays unset.
			if (zcView.getFilters().size() > 0) {
					layButton =  (LinearLayout) inflater.inflate(R.layout.two_buttons, null);
					btnSearch = (RelativeLayout)layButton.findViewById(R.id.btnSearch);
					btnFilter = (RelativeLayout)layButton.findViewById(R.id.btnGroup);
					((TextView)layButton.findViewById(R.id.txtGroup)).setText(getString(R.string.filter));
			} else {
					layButton =  (LinearLayout) inflater.inflate(R.layout.one_button_for_callist, null);
					btnSearch = (RelativeLayout)layButton.findViewById(R.id.btnSearch);
			}
				
			// Moves cal to the month (getOne) and year (getTwo) reported with the loaded records.
			// Day 1 keeps a current day such as 31 from rolling into the next month when the month
			// becomes a shorter one.
			if (null != zcView && null != zcView.getRecordsMonthYear()) {
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.MONTH, zcView.getRecordsMonthYear().getOne());
					cal.set(Calendar.YEAR, zcView.getRecordsMonthYear().getTwo());
			}
			// The header takes list position 0, which is why the click handler and buildListView
			// offset positions by one.
			recordsListView.addHeaderView(layButton);	

			buildListView();


			// The old filler footer is dropped first because adjustListView sizes a new one from
			// the new rows. Then cal moves, the title updates, the controls lock and a fresh task
			// fetches the new month.
			RelativeLayout previousMnth = (RelativeLayout)getActivity().findViewById(R.id.previousMnth);
			previousMnth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(recordsListView.getFooterViewsCount() > 0){
					recordsListView.removeFooterView(extraFooter);
				}
                state = LOADPREVMNTH;
				setPreviousMonth();
				setTitleForCalendar();   
				disableActions();
				calListTask = new ZCAsyncTask(CalendarListFragment.this);
                ((CalenderActivity)getActivity()).disableIconsandTabs();
                setShowCrouton(true);
				calListTask.execute();
				
				
			}
		});
		
		// Same flow as the previous-month handler, one month forward.
		RelativeLayout nextMnth = (RelativeLayout)getActivity().findViewById(R.id.nextMnth);
		nextMnth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(recordsListView.getFooterViewsCount() > 0){
					recordsListView.removeFooterView(extraFooter);
				}
                state = LOADNXTMNTH;
				setNextMonth();
				setTitleForCalendar();
                disableActions();
				calListTask = new ZCAsyncTask(CalendarListFragment.this);
                ((CalenderActivity) getActivity()).disableIconsandTabs();
                setShowCrouton(true);
                calListTask.execute();
			}
		});
		
		recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position counts the header at 0, so position - 1 is the adapter index: tapping
				// position 1 opens adapter item 0. Section headers are not records and are
				// ignored.
				if(!calListAdap.isSectionHeader(position -1)){
					
					Intent intent = new Intent(getContext(), RecordsDetailActivity.class);
					intent.putExtra("POSITION", position - 1);
					intent.putExtra("FROM", "CAL");
					intent.putExtra("RECID", ((ZCRecord)calListAdap.getItem(position -1)).getRecordId());
					// Started on the activity with request code 10, so the result reaches the
					// activity's onActivityResult.
					getActivity().startActivityForResult(intent, 10);
				}

			}
		});
		}else if (state==ACTION) {
			// Search or filter reload: the adapter built earlier is notified rather than rebuilt,
			// then both badges are recounted.
			calListAdap.notifyDataSetChanged();
			// Counts columns that carry a search condition; the count shows as a badge on Search
			// and is hidden at zero.
			int searchCount=0;
			List<ZCColumn> zcColoumns = zcView.getColumns();
			for(int i=0;i<zcColoumns.size();i++){
				if(zcColoumns.get(i).getCondition()!=null){
					searchCount++;
				}
			}
			if(searchCount>0){
				((TextView)layButton.findViewById(R.id.search_notification)).setVisibility(View.VISIBLE);
				((TextView)layButton.findViewById(R.id.search_notification)).setText(searchCount+"");
			}else{
				((TextView)layButton.findViewById(R.id.search_notification)).setVisibility(View.GONE);
			}

			if (zcView.getFilters() != null) {

				// Counts selected values across all filters: two filters with one and two values
				// selected show a badge of 3.
				int count = 0;

				List<ZCFilter> zcFilters = zcView.getFilters();

				for (int i = 0; i < zcFilters.size(); i++) {
					List<ZCFilterValue> zcFilVal = zcFilters.get(i).getValues();
					for (int j = 0; j < zcFilVal.size(); j++) {
						if (zcFilVal.get(j).isSelected()) {
							count++;
						}
					}
				}

				if (count > 0) {
					((TextView)layButton.findViewById(R.id.textViewGrp)).setVisibility(View.VISIBLE);
					((TextView)layButton.findViewById(R.id.textViewGrp)).setText(count+"");
				} else if ((TextView)layButton.findViewById(R.id.textViewGrp) != null) {
					((TextView)layButton.findViewById(R.id.textViewGrp)).setVisibility(View.GONE);
				}
			}
			// The row count may have changed, so the filler footer is resized.
			adjustListView();
			enableActions();

		} else if(state==RELOADFORADD){
			
			// After an add, a list that was empty has no adapter yet, so it is built; otherwise
			// the existing one is notified.
			if(calListAdap == null){
				refreshList();
			} else{
					calListAdap.notifyDataSetChanged();
			}
			enableActions();
		}else{
			// Month navigation result: updates the title popup and rebuilds the adapter for the
			// new month.
			refreshList();
			enableActions();
		}
		
		// Reattached after every load; request code 11 returns to the activity.
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getContext(),MultiSearchActivity.class);
				getActivity().startActivityForResult(intent, 11);
			}
		});

		// btnFilter exists only when the two-button header was inflated under this same filter
		// check; request code 13 returns to the activity.
		if (zcView.getFilters().size() > 0) {
				btnFilter.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getContext(),FilterRecordsActivity.class);
					getActivity().startActivityForResult(intent, 13);
				}
			});
		 }
		
	((CalenderActivity) getActivity()).enableIconsandTabs();
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void doInBackground() throws ZCException {
			// LOAD only reads the current view. ACTION reloads the view's records with network
			// availability and the cached flag. The month states and RELOADFORADD load records for
			// cal's month (0-based, as Calendar.MONTH) and year.
			if (state == LOAD) {
				ZOHOCreator.getCurrentView();
			}else if (state==ACTION) {
				ZOHOCreator.getCurrentView().reloadRecords(MobileUtil.isNetworkAvailable(getContext()),((CalenderActivity)getActivity()).isFromCached());
			} else{
				ZOHOCreator.getCurrentView().loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),((CalenderActivity)getActivity()).isFromCached());
			}
	}
	
	protected void setNextMonth() {
		// From month 11 this sets month 0 of the next year on day 1; other months step forward by
		// one, keeping the day.
		if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH)) {
			cal.set((cal.get(Calendar.YEAR) + 1), cal.getActualMinimum(Calendar.MONTH), 1);
		} else
			cal.add(Calendar.MONTH, 1);
	}

	protected void setPreviousMonth() {
		// Mirror of setNextMonth: from month 0 it goes to month 11 of the previous year on day 1.
		if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
			cal.set((cal.get(Calendar.YEAR) - 1), cal.getActualMaximum(Calendar.MONTH), 1);
		} else
			cal.add(Calendar.MONTH, -1);
	}

	/**
	 * Updates the activity's title popup for cal, then rebuilds the list from the view's current
	 * groups.
	 */
	private void refreshList() {
	
		((CalenderActivity)getActivity()).updatePopUpMenu(cal, (TextView)getActivity().findViewById(R.id.titleCal), false);
		buildListView();
		
	}
	
	private int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
	    // Scales by horizontal density over the 160 dpi baseline: at an xdpi of 320, 45 dp becomes
	    // 90 px.
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}

	private int pxToDp(int px) {
	    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
	    // Inverse of dpToPx with the same scale, rounded: 90 px at xdpi 320 gives 45 dp.
	    int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return dp;
	}
	
	private int getStatusBarHeight() {
	      int result = 0;
	      // Looks up the platform's status bar height dimension by name; returns 0 when it is not
	      // found.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      }
	      return result;
	}
	
	private void buildListView() {

		ZCView zcView = ZOHOCreator.getCurrentView();
		zcGroups = zcView.getGroups();
		// With groups, a new adapter replaces the old one after any old footer is removed; with
		// none, the empty view replaces the list and the menu is reset.
		if (!zcGroups.isEmpty()) {
			if(recordsListView.getFooterViewsCount() > 0){
				recordsListView.removeFooterView(extraFooter);
			}
			LinearLayout layForView = (LinearLayout) v.findViewById(R.id.container_callistfrag);
			layForView.findViewById(R.id.cal_listempty).setVisibility(View.GONE);
			layForView.findViewById(R.id.cal_list).setVisibility(View.VISIBLE);
			calListAdap = new GroupByArrayAdapter(getContext(), zcGroups,zcView.getGroupedListLinkNames());
			recordsListView.setAdapter(calListAdap);
			adjustListView();
			// Position 0 is the search/filter header, so selecting 1 puts the first row at the
			// top.
			recordsListView.setSelection(1);
		} else {
			clearMenu();
			LinearLayout layForView = (LinearLayout) v.findViewById(R.id.container_callistfrag);
			layForView.findViewById(R.id.cal_listempty).setVisibility(View.VISIBLE);
			layForView.findViewById(R.id.cal_list).setVisibility(View.GONE);
		} 
		
	}
	
	// Adds a blank footer so the list fills the space left below the action bar and status bar
	private void adjustListView(){
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenHeight = displaymetrics.heightPixels;
		
		// Estimates the rows in dp: 45 per section header and 65 per other row, taking getCount
		// (which includes header and footer views) minus 2 and minus the sections. With 3 sections
		// and a count of 12, that is 135 + 7 × 65 = 590 dp.
		int listViewHeight = dpToPx(calListAdap.getSectionCount()* 45 + ((recordsListView.getCount() - 2 - calListAdap.getSectionCount()) * 65));
		
		// Fixed height allowed for the search/filter header row.
		int headerHeight = dpToPx(46);

        int actionBarHeight = ((ActionBarActivity) getActivity()).getSupportActionBar().getHeight();
		
		int stausBarHeight = getStatusBarHeight();
		
		if (!zcGroups.isEmpty()) {
				if (recordsListView.getFooterViewsCount() > 0) {
					recordsListView.removeFooterView(extraFooter);
				}
				// A footer is added only when the rows leave space on screen; it is 65 dp shorter
				// than the gap and not selectable.
				if (screenHeight
						- (listViewHeight + actionBarHeight + stausBarHeight + headerHeight) > 0) {
					
					int diff = (screenHeight
							- (listViewHeight + actionBarHeight + stausBarHeight + headerHeight) - dpToPx(65));
					
					extraFooter = new TextView(getActivity());
					
					extraFooter.setHeight(diff);
					recordsListView.addFooterView(extraFooter, null,false);
				}
			
		} else {
			// With no groups the footer carries the centered grey no-records text, and the header
			// height is left out of the gap.
			if (screenHeight
					- (listViewHeight + actionBarHeight + stausBarHeight) > 0) {
				if (recordsListView.getFooterViewsCount() > 0) {
					recordsListView.removeFooterView(extraFooter);
				}
				int diff = (screenHeight
						- (dpToPx(calListAdap.getSectionCount()* 45 + ((recordsListView.getCount() - 2 -calListAdap.getSectionCount()) * 65))
								+ actionBarHeight + stausBarHeight) - dpToPx(65));
				
				extraFooter = new TextView(getActivity());
				
				extraFooter.setHeight(diff);
				
				if(zcGroups.isEmpty()){
					extraFooter.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
					extraFooter.setTextSize(25);
					extraFooter.setTextColor(Color.rgb(170, 170, 170));
					extraFooter.setText(getResources().getString(R.string.no_records_available));
				}

				recordsListView.addFooterView(extraFooter, null,false);
			}
		}
		
	}
	
	public void notifyChange(){
		// Redraws rows from data changed elsewhere without refetching; needs an adapter from a
		// load that had records.
		calListAdap.notifyDataSetChanged();
	}
	
	/**
	 * Reload after a record is added; the RELOADFORADD branch fetches cal's month, then builds or
	 * notifies the adapter.
	 */
	public void notifyForAddRecords(){
		state = RELOADFORADD;
		disableActions();
		calListTask = new ZCAsyncTask(this);
        setShowCrouton(false);
        calListTask.execute();
	}
	
	/**
	 * Reload after search or filter changes; the ACTION branch then updates the badges.
	 */
	public void startTask(){
		state = ACTION;
		disableActions();
		calListTask = new ZCAsyncTask(this);
        setShowCrouton(false);
		calListTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
		// If the view is already loaded the items are added now; otherwise the first onPostExecute
		// adds them.
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.view, menu);
		this.menu = menu;
        if (null != ZOHOCreator.getCurrentView()) {
            addMenuOptions();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item is reported handled, including unknown ones.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onOptionsItemSelected(item);
			break;

		case ADD://Add action code for showing Add form
			ZCView zcView = ZOHOCreator.getCurrentView();
			Intent intent = new Intent(getActivity(), FormActivity.class);
			// Passes the view's start and end date field names when present, and empty selected
			// dates; the result returns to the activity with request code 15.
			if(null != zcView.getStartDateField()) {
				intent.putExtra("START_DATE_FIELD", zcView.getStartDateField().getFieldName()); 
			}
			if(null != zcView.getEndDateField()) {
				intent.putExtra("END_DATE_FIELD", zcView.getEndDateField().getFieldName()); 
			}
			intent.putExtra("FORM_ENTRY_TYPE", 2);
			intent.putExtra("CAL_SELECTED_STARTDATE", "");
			intent.putExtra("CAL_SELECTED_ENDDATE", "");
			getActivity().startActivityForResult(intent, 15);
			break;

		case CALENDAR:{
			((CalenderActivity) getActivity()).setFlagCal(true);
			((CalenderActivity) getActivity()).toggleChkCal(0);
			// Swaps this list for the month grid in the same container after flagging the
			// activity.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.cal_fragment, new CalendarFragment()).commit();
		}
		break;

		default:
			break;

		}
		return true;
	}

	private void addMenuOptions() {
		// A load that ends before the menu exists leaves it to onCreateOptionsMenu.
		if (this.menu == null) {
			return;
		}
		this.menu.clear();
		// All-day views get only Add; others also get the Calendar switch, ordered before Add.
		if(!ZOHOCreator.getCurrentView().getIsAllDay()){
			MenuItemCompat.setShowAsAction(this.menu.add(0, CALENDAR, 1,getResources().getString(R.string.Calendar)).setIcon(R.drawable.ic_month),MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			if (ZOHOCreator.getCurrentView().isAddAllowed()) {
				MenuItemCompat.setShowAsAction(this.menu.add(0, ADD, 2,getResources().getString(R.string.add_record)).setIcon(R.drawable.ic_add),MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			}
		}else{
			if (ZOHOCreator.getCurrentView().isAddAllowed()) {
				MenuItemCompat.setShowAsAction(this.menu.add(0, ADD, 0,getResources().getString(R.string.add_record)).setIcon(R.drawable.ic_add),MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			}
		}
		
	}
	
	/**
	 * After detach, the support Fragment's private child manager field is set to null by
	 * reflection; a missing field or denied access is rethrown unchecked.
	 */
	@Override
    public void onDetach() {
       super.onDetach();
        try {
            Field mChildFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManagerField.setAccessible(true);
            mChildFragmentManagerField.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId= progressBarId;
	}

	@Override
	public int getProgressBarId() {
		return this.progressBarId;
	}
	
/**
 * Menu for the empty state: Calendar always, and Add when allowed, whatever the all-day flag.
 */
private void clearMenu(){
	   if (this.menu == null) {
		   return;
	   }
	   this.menu.clear();
	   MenuItemCompat.setShowAsAction(this.menu.add(0, CALENDAR, 1,getResources().getString(R.string.Calendar)).setIcon(R.drawable.ic_month),MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	   if (ZOHOCreator.getCurrentView().isAddAllowed()) {
		   MenuItemCompat.setShowAsAction(this.menu.add(0, ADD, 2,getResources().getString(R.string.add_record)).setIcon(R.drawable.ic_add),MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	   }
   }
	
	@Override
	public void setReloadPageId(int pageID){
		this.reloadPageId = pageID;
	}
	
	@Override
	public int getReloadPageId(){
		return this.reloadPageId;
	}

    @Override
    public void setShowCrouton(boolean showCrouton) {
        this.isShowCrouton = showCrouton;
    }

    @Override
    public boolean getShowCrouton() {
        return this.isShowCrouton;
    }
    
    private void setTitleForCalendar(){
    	TextView title = ((TextView)getActivity().findViewById(R.id.titleCal));
		// Formats cal with the month-year pattern from resources.
		title.setText((String) DateFormat.format(this.getString(R.string.date_format_MMMM_yyyy), cal));
    }
    
    /**
     * Locks menu items and the month and title controls while a load runs; enableActions undoes
     * this in onPostExecute.
     */
    private void disableActions(){
    	for(int i = 0; i < menu.size(); i++){
    		menu.getItem(i).setEnabled(false);
		}
		((RelativeLayout)getActivity().findViewById(R.id.previousMnth)).setEnabled(false);
		((RelativeLayout)getActivity().findViewById(R.id.nextMnth)).setEnabled(false);	
		((RelativeLayout)getActivity().findViewById(R.id.titleCalDisp)).setEnabled(false);	
    }
    
    private void enableActions(){
    		for(int i = 0; i < menu.size(); i++){
    			menu.getItem(i).setEnabled(true);
    		}
    		((RelativeLayout)getActivity().findViewById(R.id.nextMnth)).setEnabled(true);
    		((RelativeLayout)getActivity().findViewById(R.id.titleCalDisp)).setEnabled(true);
    		((RelativeLayout)getActivity().findViewById(R.id.previousMnth)).setEnabled(true);
    }

	/**
	 * The task most recently started; each load replaces it.
	 */
	public ZCAsyncTask getCurrentTask(){
		return  calListTask;
	}

}
