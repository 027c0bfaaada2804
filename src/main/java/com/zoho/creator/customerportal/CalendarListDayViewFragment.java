/*
 * Shows the calendar records of one day as a list and lets the user step a day forward or back,
 * open a record, add a record for that day or switch to the calendar layout. The shared Calendar
 * cal holds the shown day at midnight, and monthEvents holds the loaded month's records keyed by
 * date. Each action sets state and runs a new ZCAsyncTask with this fragment as its invoker.
 * doInBackground reads state to decide whether the month map must be fetched again, and
 * onPostExecute reads it to rebuild the list, wire the day buttons or refresh the title. During a
 * day change the menu items and day buttons are disabled, and they are enabled again in
 * onPostExecute.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalendarListDayViewFragment extends Fragment implements ZCTaskInvoker {

	/**
	 * Values of state, which selects both the background load and the follow-up work in
	 * onPostExecute.
	 */
	protected static final int LOAD = 1000;
	/**
	 * Menu item ids; onOptionsItemSelected dispatches on them.
	 */
	private static final int CALENDAR = 997;
	private static final int ADD = 998;
	private static final int RELOADFORADD = 999;
	protected static final int LOADNXTDAY = 1001;
	protected static final int LOADPREVDAY = 10003;
	/**
	 * The shown day, kept at midnight so its Date matches the keys of monthEvents.
	 */
	private Calendar cal = null;
	/**
	 * Records of the loaded month, each list keyed by the Date of its day.
	 */
	private HashMap<Date, List<ZCRecord>> monthEvents;
	private Menu menu;
	private View v;
	private ListView listDayView;
	private ZCAsyncTask dayViewTask;
	private int state = LOAD;
	private int progressBarId;
	private int reloadPageId;
	private ArrayAdapter calAdap;
	private boolean isShowCrouton;

	/**
	 * Builds cal from the activity's current day, takes month and year from the view's loaded
	 * month when one exists, and hands the result back to the activity as the current day.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cal = Calendar.getInstance();
		setHasOptionsMenu(true);
		Calendar calObj = ((CalenderActivity) getActivity())
				.getCurrentCalObject();
		// The day of the month comes from the activity, while month and year come from the records
		// already loaded, so the list opens within the loaded month.
		cal.set(Calendar.DATE, calObj.get(Calendar.DATE));
		ZCView zcView = ZOHOCreator.getCurrentView();
		if (zcView != null && zcView.getRecordsMonthYear() != null) {
			cal.set(Calendar.MONTH,
					zcView.getRecordsMonthYear().getOne());
			cal.set(Calendar.YEAR,
					zcView.getRecordsMonthYear().getTwo());
		}
		// Zeroing the time fields lets buildAdapterForList match cal against the midnight keys of
		// monthEvents.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		((CalenderActivity) getActivity()).setCurrentCalObject(cal);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.cal_listview_fragment, container,
				false);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		
		listDayView = (ListView) v.findViewById(R.id.list_cal_dayview);
		listDayView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Opens the tapped record; RECID is read from the adapter, so a tap relies
						// on buildAdapterForList having set calAdap.
						Intent intent = new Intent(getContext(),
								RecordsDetailActivity.class);
						intent.putExtra("POSITION", position);
						intent.putExtra("RECID",
								((ZCRecord) calAdap.getItem(position))
										.getRecordId());
						intent.putExtra("FROM", "CAL");
						getActivity().startActivityForResult(intent, 10);
					}
				});
		// The first run uses state LOAD, so it reads the cached month map without a fetch and
		// without a crouton.
		dayViewTask = new ZCAsyncTask(this);
		setShowCrouton(false);
		dayViewTask.execute();
		return v;
	}

	@Override
	public void onPostExecute() {
		if (ZOHOCreator.getCurrentView() != null) {
			addMenuOptions();
		}
		// Only LOAD wires the day buttons; each later LOAD sets new listeners that replace the
		// earlier ones.
		if (state == LOAD) {
			buildAdapterForList();
			RelativeLayout previousMnth = (RelativeLayout) getActivity()
					.findViewById(R.id.previousMnth);
			previousMnth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Moves cal one day back and updates the title before the load, then locks the
					// controls until onPostExecute enables them again.
					state = LOADPREVDAY;
					setPreviousDay();
					setTitleForCalendar();
					disableActions();
					dayViewTask = new ZCAsyncTask(
							CalendarListDayViewFragment.this);
					((CalenderActivity) getActivity()).disableIconsandTabs();
					setShowCrouton(true);
					dayViewTask.execute();
				}
			});
			RelativeLayout nextMnth = (RelativeLayout) getActivity()
					.findViewById(R.id.nextMnth);
			nextMnth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					state = LOADNXTDAY;
					setNextDay();
					setTitleForCalendar();
					disableActions();
					dayViewTask = new ZCAsyncTask(
							CalendarListDayViewFragment.this);
					((CalenderActivity) getActivity()).disableIconsandTabs();
					setShowCrouton(true);
					dayViewTask.execute();
				}
			});
		} else if (state == RELOADFORADD) {
			buildAdapterForList();
		} else {
			// Reached after a day step: the activity's current day and popup follow cal, the list
			// is rebuilt and the controls are enabled again.
			refreshList();
			enableActions();
		}
		((CalenderActivity) getActivity()).enableIconsandTabs();
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Runs the load that state selects; a null current view is not checked here.
	 */
	@Override
	public void doInBackground() throws ZCException {
		ZCView zcView = ZOHOCreator.getCurrentView();
		if (state == LOAD) {
			monthEvents = zcView.getEventRecordsMap();
		} else if (state == LOADNXTDAY) {
			if (zcView.getRecordsMonthYear() != null) {
				// A fetch is needed only when the new day is past the loaded month. For example,
				// with December 2023 loaded, stepping to 1 January 2024 gives month 0 > 11 false
				// but year 2024 > 2023 true, so January is fetched. Otherwise monthEvents is kept.
				if (cal.get(Calendar.MONTH) > zcView
						.getRecordsMonthYear().getOne()
						|| cal.get(Calendar.YEAR) > zcView
								.getRecordsMonthYear().getTwo()) {
					monthEvents = zcView.loadCalendarRecords(
							cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),
							((CalenderActivity) getActivity()).isFromCached());
				}
			}
		} else if (state == LOADPREVDAY) {
			if (zcView.getRecordsMonthYear() != null) {
				// The mirror check for stepping back. For example, from 1 January 2024 to 31
				// December 2023, month 11 < 0 is false but year 2023 < 2024 is true, so December
				// is fetched.
				if (cal.get(Calendar.MONTH) < zcView
						.getRecordsMonthYear().getOne()
						|| cal.get(Calendar.YEAR) < zcView
								.getRecordsMonthYear().getTwo()) {
					monthEvents = zcView.loadCalendarRecords(
							cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),
							((CalenderActivity) getActivity()).isFromCached());

				}
			}
		} else if (state == RELOADFORADD) {
			// Reloads from the network when one is available, then takes the refreshed map so a
			// new record shows up.
			zcView.reloadRecords(
					MobileUtil.isNetworkAvailable(getContext()),
					((CalenderActivity) getActivity()).isFromCached());
			monthEvents = zcView.getEventRecordsMap();
		}
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	@Override
	public int getProgressBarId() {
		return progressBarId;
	}

	/**
	 * Calendar is lenient by default, so the day overflows into the next month: 31 January plus
	 * one becomes 1 February. setPreviousDay likewise turns 1 March into the last day of February.
	 */
	protected void setNextDay() {
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
	}

	protected void setPreviousDay() {
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
	}

	/**
	 * Finds the list for cal's day, or an empty list when no key matches.
	 */
	private void buildAdapterForList() {
		List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
		for (Date d : monthEvents.keySet()) {
			// Keys are matched by their toString text, which includes the time and zone, so both
			// sides must be at midnight.
			if (d.toString().equals(cal.getTime().toString())) {
				zcRecords = monthEvents.get(d);
				break;
			}
		}
		LinearLayout layForView = (LinearLayout) v
				.findViewById(R.id.container_callistdayfrag);
		// The empty-day label is shown first. On an empty day calAdap keeps its previous adapter,
		// but the list stays hidden.
		layForView.findViewById(R.id.cal_listemptyday).setVisibility(
				View.VISIBLE);
		layForView.findViewById(R.id.list_cal_dayview).setVisibility(View.GONE);
		if (!zcRecords.isEmpty()) {
			layForView.findViewById(R.id.cal_listemptyday).setVisibility(
					View.GONE);
			layForView.findViewById(R.id.list_cal_dayview).setVisibility(
					View.VISIBLE);
			calAdap = new ViewArrayAdapter(getActivity(), zcRecords);
			listDayView.setAdapter(calAdap);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.view, menu);
		this.menu = menu;
		if (null != ZOHOCreator.getCurrentView()) {
			addMenuOptions();
		}
	}

	@SuppressLint("NewApi")
	private void addMenuOptions() {
		ZCView zcView = ZOHOCreator.getCurrentView();
		// The menu is cleared first so that repeated onPostExecute calls do not add duplicate
		// items. A load that ends before the menu exists leaves it to onCreateOptionsMenu.
		if (menu == null) {
			return;
		}
		menu.clear();
		// All-day views get only Add, at order 0; other views get Calendar at order 1, then Add at
		// order 2.
		if (!zcView.getIsAllDay()) {
			MenuItemCompat.setShowAsAction(
					menu.add(0, CALENDAR, 1,
							getResources().getString(R.string.Calendar))
							.setIcon(R.drawable.ic_month),
					MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			if (zcView.isAddAllowed()) {
				MenuItemCompat.setShowAsAction(
						menu.add(
								0,
								ADD,
								2,
								getResources().getString(R.string.add_record))
								.setIcon(R.drawable.ic_add),
						MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

			}
		} else {
			if (zcView.isAddAllowed()) {
				MenuItemCompat.setShowAsAction(
						menu.add(
								0,
								ADD,
								0,
								getResources().getString(R.string.add_record))
								.setIcon(R.drawable.ic_add),
						MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is passed to the activity.
		if (item.getItemId() == android.R.id.home) {
			getActivity().onOptionsItemSelected(item);
		} else if (item.getItemId() == ADD) {
			ZCView zcView = ZOHOCreator.getCurrentView();
			// A DATE field gets, for example, "05-Mar-2024"; a DATE_TIME field gets "05-Mar-2024
			// 00:00:00" when the day is at midnight. A field of another type sends only its name.
			DateFormat dateFormatter = new SimpleDateFormat(
					"dd-MMM-yyyy", Locale.US);
			DateFormat dateTimeFormatter = new SimpleDateFormat(
					"dd-MMM-yyyy HH:mm:ss", Locale.US);
			Intent intent = new Intent(getActivity(), FormActivity.class);
			Calendar currCalObj = Calendar.getInstance();
			if (getActivity() instanceof CalenderActivity)
				currCalObj = ((CalenderActivity) getActivity())
						.getCurrentCalObject();
			intent.putExtra("FORM_ENTRY_TYPE", 2);
			if (zcView.getStartDateField() != null) {
				intent.putExtra("START_DATE_FIELD", zcView.getStartDateField()
						.getFieldName());
				if (zcView.getStartDateField().getType() == FieldType.DATE) {
					intent.putExtra("CAL_SELECTED_STARTDATE",
							dateFormatter.format(currCalObj.getTime()));
				} else if (zcView.getStartDateField().getType() == FieldType.DATE_TIME) {
					intent.putExtra("CAL_SELECTED_STARTDATE",
							dateTimeFormatter.format(currCalObj.getTime()));
				}
			}
			if (zcView.getEndDateField() != null) {
				intent.putExtra("END_DATE_FIELD", zcView.getEndDateField()
						.getFieldName());
				if (zcView.getEndDateField().getType() == FieldType.DATE) {
					intent.putExtra("CAL_SELECTED_ENDDATE",
							dateFormatter.format(currCalObj.getTime()));
				} else if (zcView.getEndDateField().getType() == FieldType.DATE_TIME) {
					intent.putExtra("CAL_SELECTED_ENDDATE",
							dateTimeFormatter.format(currCalObj.getTime()));
				}
			}
			// Request code 15 is for the add form and 10 is for record details; the activity
			// receives the results.
			getActivity().startActivityForResult(intent, 15);
		} else if (item.getItemId() == CALENDAR) {
			((CalenderActivity) getActivity()).setFlagCal(true);
			((CalenderActivity) getActivity()).toggleChkCal(1);
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Swaps this list for CalendarDayViewFragment in the same container.
			ft.replace(R.id.cal_fragment, new CalendarDayViewFragment())
					.commit();
		}
		return true;
	}

	private void refreshList() {
		((CalenderActivity) getActivity()).setCurrentCalObject(cal);
		((CalenderActivity) getActivity()).updatePopUpMenu(cal,
				(TextView) getActivity().findViewById(R.id.titleCal), false);
		buildAdapterForList();
	}

	/**
	 * Starts a silent reload from the cached month map, which also rewires the day buttons.
	 */
	public void notifyListDayFrag() {
		state = LOAD;
		setShowCrouton(false);
		dayViewTask = new ZCAsyncTask(CalendarListDayViewFragment.this);
		dayViewTask.execute();
	}

	/**
	 * Refetches the view's records and rebuilds the list without touching the day buttons or
	 * enabling actions.
	 */
	public void notifyRecordsForAdd() {
		state = RELOADFORADD;
		setShowCrouton(false);
		dayViewTask = new ZCAsyncTask(CalendarListDayViewFragment.this);
		dayViewTask.execute();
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

	/**
	 * Shows cal in the title bar using the app's date pattern string.
	 */
	private void setTitleForCalendar() {
		((TextView) getActivity().findViewById(R.id.titleCal))
				.setText(android.text.format.DateFormat.format(
						getString(R.string.date_format_EEE_d_MMMM_yyyy), cal));

	}

	/**
	 * Reads menu without a null check, so onCreateOptionsMenu must have run before a day button is
	 * tapped.
	 */
	private void disableActions() {
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(false);
		}
		((RelativeLayout) getActivity().findViewById(R.id.previousMnth))
				.setEnabled(false);
		((RelativeLayout) getActivity().findViewById(R.id.nextMnth))
				.setEnabled(false);
		((RelativeLayout) getActivity().findViewById(R.id.titleCalDisp))
				.setEnabled(false);
	}

	private void enableActions() {
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(true);
		}
		((RelativeLayout) getActivity().findViewById(R.id.nextMnth))
				.setEnabled(true);
		((RelativeLayout) getActivity().findViewById(R.id.titleCalDisp))
				.setEnabled(true);
		((RelativeLayout) getActivity().findViewById(R.id.previousMnth))
				.setEnabled(true);
	}

	/**
	 * Returns the most recently started task, which replaces the earlier one on each load.
	 */
	public ZCAsyncTask getCurrentTask() {
		return dayViewTask;
	}
}
