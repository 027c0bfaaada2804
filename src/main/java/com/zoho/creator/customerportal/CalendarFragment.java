/*
 * Shows a month calendar for the current view: a grid of day cells sits as the list header, and
 * the records of one chosen day are listed under it. Every load runs through a ZCAsyncTask built
 * on this fragment, and state decides both what doInBackground fetches and what onPostExecute then
 * does with monthEvents, the map from day to records. Each month change or refresh sets state,
 * makes a new task and runs it, and the activity's icons and tabs are disabled until the result is
 * applied. cal holds the month shown and dateRecDisp the day listed. The hosting CalenderActivity
 * keeps the selected day, which the add form later reads.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.examples.android.calendar.CalendarAdapter;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * doInBackground fills monthEvents for cal's month, and onPostExecute applies it to the grid and
 * list according to state.
 */
@SuppressLint("NewApi")
public class CalendarFragment extends Fragment implements
		ZCTaskInvoker {

	/**
	 * Values of state, one per kind of load. LOAD is the first load, which builds the grid and
	 * wires its listeners; later states only refresh what LOAD built.
	 */
	private static final int LOAD = 1000;
	/**
	 * LIST and ADD are menu item ids, checked in onOptionsItemSelected.
	 */
	private static final int LIST = 998;
	private static final int ADD = 996;
	private static final int LOADNXTMNTH = 1001;
	/**
	 * Set in onCreateOptionsMenu and null before that; addMenuOptions checks for null, but
	 * disableActions and enableActions assume it is set.
	 */
	private Menu menu;
	/**
	 * Starts at LOAD so that the task run from onCreateView does the full first load.
	 */
	private int state = LOAD;
	/**
	 * Started by notifyMonthFrag; doInBackground re-queries cal's month, and onPostExecute
	 * rebuilds only the list.
	 */
	private static final int RELOAD = 998;
	private ListView listCalRec;
	private View calView;
	/**
	 * Started by notifyRecordsForAdd; the view's records are reloaded before cal's month is
	 * queried, and the grid is told its data changed.
	 */
	private static final int RELOADFORADD = 997;
	private ZCAsyncTask calTask;
	/**
	 * Display density, used to turn the dp sizes of the header and the empty-list filler into
	 * pixels.
	 */
	private float scale;
	/**
	 * Month shown in the grid; its time fields are zeroed in onCreateView.
	 */
	private GregorianCalendar cal;
	private CalendarAdapter adapCal;
	private CalenderViewArrayAdapter viewAdapter;
	/**
	 * Entered only through setState; the background step then searches the application's sections
	 * for a matching calendar component.
	 */
	private static final int LINK_NAME_ERROR = 1002;
	/**
	 * Request code for opening a record's details from the list.
	 */
	private static final int REQUEST_CODE = 10;
	/**
	 * 1 after a tap on a day of an adjacent month, so the month load keeps that tapped day in
	 * dateRecDisp instead of picking the default day; reset to 0 once the load is applied.
	 */
	private int flagCalChk = 0;
	private static final int LOADPREVMNTH = 10003;
	/**
	 * Holds the grid and is added as the list header, so the grid scrolls with the records and
	 * list positions are shifted by one.
	 */
	private View headerView = null;
	private GridView gridview = null;
	/**
	 * Set by the LINK_NAME_ERROR search when a match is found; onPostExecute then starts a normal
	 * LOAD.
	 */
	private boolean isZCComponentObtained = false;
	/**
	 * Read from the launching intent; when true, every background run first reloads the section
	 * list.
	 */
	private boolean isAccessedComponent = false;
	private boolean doSync = false;
	private boolean isShowCrouton;
	private int reloadPageId;
	private int progressBarId;
	/**
	 * Records of cal's month keyed by day; replaced by every background run except the
	 * LINK_NAME_ERROR search.
	 */
	private HashMap<Date, List<ZCRecord>> monthEvents;
	/**
	 * Day whose records are listed, with time fields zeroed when it comes from getDateForListView.
	 */
	private Date dateRecDisp;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAccessedComponent = getActivity().getIntent().getBooleanExtra("isAccessedComponent", false);
		setHasOptionsMenu(true);
		cal = ((GregorianCalendar) GregorianCalendar.getInstance());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity().getIntent().getBooleanExtra("ISFROMSECTION",false)) {
			doSync = true;
		}
		calView = inflater.inflate(R.layout.calendar_fragment_layout,
				container, false);
		scale = getContext().getResources().getDisplayMetrics().density;

		ZCView zcView = ZOHOCreator.getCurrentView();

		// A view that already has a month loaded reopens on that month, on the day of month kept
		// by the activity; getOne supplies the month index and getTwo the year.
		if (zcView != null && zcView.getRecordsMonthYear() != null) {
			cal.set(GregorianCalendar.MONTH, zcView.getRecordsMonthYear()
					.getOne());
			cal.set(GregorianCalendar.YEAR, zcView.getRecordsMonthYear()
					.getTwo());
			cal.set(GregorianCalendar.DAY_OF_MONTH,((CalenderActivity) getActivity()).getCurrentCalObject().get(Calendar.DAY_OF_MONTH));
		}
		
		// Zeroing the time keeps dates taken from cal at midnight.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		
		// state is still LOAD here, so this first run builds the whole calendar.
		calTask = new ZCAsyncTask(this);
		setShowCrouton(false);
		// Inflated without a parent; buildAdapterForList sets its size later.
		headerView = getActivity().getLayoutInflater().inflate(
				R.layout.calendar_fragment_header_view, null);
		listCalRec = (ListView) calView.findViewById(R.id.listRecCal);
		((CalenderActivity)getActivity()).disableIconsandTabs();
		calTask.execute();
		return calView;
	}

	/**
	 * Applies a finished background run. For LINK_NAME_ERROR it retries as a LOAD when a component
	 * was found, or else shows an alert that finishes the activity. Any other state rebuilds the
	 * menu, updates the grid and list for that state, and re-enables the activity's icons and
	 * tabs.
	 */
	@Override
	public void onPostExecute() {
		if (state == LINK_NAME_ERROR) {
			if (isZCComponentObtained) {
				calTask = new ZCAsyncTask(this);
				isZCComponentObtained = false;
				state = LOAD;
				calTask.execute();
			} else {
				final AlertDialog dialog = MobileUtil.showAlertDialog(
						getActivity(), "Unable to find "
								+ ZOHOCreator.getCurrentComponent()
										.getComponentName(), "");
				dialog.findViewById(R.id.containerOnebtnDialogMessage)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Records the error as a user object before the activity is
								// closed.
								MobileUtil.setUserObject("ISLINKNAMEERROR",
										true);
								dialog.dismiss();
								getActivity().finish();
							}
						});
			}
		} else {
			addMenuOptions();
			if (state == LOAD) {
				// Created once here; later month loads reuse it through refreshCalendar.
				adapCal = new CalendarAdapter(getContext(), cal, monthEvents);
				// The default is today when cal shows the current month, else the 1st. A day kept
				// by the activity replaces that day of month and is highlighted.
				dateRecDisp = getDateForListView();
				if (((CalenderActivity) getActivity()).getCurrentCalObject() != null) {
					Calendar calObj = Calendar.getInstance();
					calObj.setTime(dateRecDisp);

					Calendar curCal = ((CalenderActivity) getActivity()).getCurrentCalObject();
					calObj.set(Calendar.DAY_OF_MONTH, curCal.get(Calendar.DAY_OF_MONTH));
					dateRecDisp = calObj.getTime();
					adapCal.setCurrentDate(new SimpleDateFormat("yyyy-MM-dd",
							Locale.US).format(dateRecDisp));
				}
				gridview = (GridView) headerView.findViewById(R.id.gridview);
				((TextView) getActivity().findViewById(R.id.titleCal))
						.setText((String) android.text.format.DateFormat
								.format(getString(R.string.date_format_MMMM_yyyy), cal));
				gridview.setAdapter(adapCal);

				// The header is added before buildAdapterForList sets an adapter, and only once,
				// because LOAD runs only once.
				listCalRec.addHeaderView(headerView);

				buildAdapterForList(dateRecDisp);
				RelativeLayout previousMnth = (RelativeLayout) getActivity()
						.findViewById(R.id.previousMnth);
				previousMnth.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Moves cal back, retitles, blocks input and clears the highlighted day,
						// so refreshCalendar highlights the day chosen when the load ends.
						state = LOADPREVMNTH;
						setPreviousMonth();
						 setTitleForCalendar();
						disableActions();
						adapCal.setCurrentDate(null);
						calTask = new ZCAsyncTask(CalendarFragment.this);
						((CalenderActivity)getActivity()).disableIconsandTabs();
						setShowCrouton(true);
						calTask.execute();
					}
				});

				RelativeLayout nextMnth = (RelativeLayout) getActivity()
						.findViewById(R.id.nextMnth);
				nextMnth.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same as the previous-month arrow, one month forward.
						state = LOADNXTMNTH;
						setNextMonth();
						setTitleForCalendar();
						disableActions();
						adapCal.setCurrentDate(null);
						calTask = new ZCAsyncTask(CalendarFragment.this);
						((CalenderActivity)getActivity()).disableIconsandTabs();
						setShowCrouton(true);
						calTask.execute();
					}
				});

				gridview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// dayString holds each cell's date as yyyy-MM-dd, indexed by grid
						// position.
						String selDate = CalendarAdapter.dayString
								.get(position);
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date dateSel = null;
						try {
							dateSel = format.parse(selDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						dateRecDisp = dateSel;
						adapCal.setCurrentDate(null);
						((CalendarAdapter) parent.getAdapter()).setSelected(
								v.findViewById(R.id.datecontainer), dateSel,
								position);
						// Day of month as a number, for example "2024-xx-05" gives 5.
						int dayValue = Integer.parseInt(selDate.split("-")[2]
								.replaceFirst("^0*", ""));
						boolean isNexOrPrevMnthClicked = false;
						// Days of the adjacent months shown in the first or last rows switch the month
						if (dayValue > 10 && position < 8) {
							// Only a day from the previous month can show a number above 10 among
							// the first cells, for example 30 at position 2.
							isNexOrPrevMnthClicked = true;
							state = LOADPREVMNTH;
							setPreviousMonth();
							setTitleForCalendar();
							disableActions();
							adapCal.setCurrentDate(selDate);
							// Keeps dateRecDisp as the tapped day when this load is applied.
							flagCalChk = 1;
							calTask = new ZCAsyncTask(CalendarFragment.this);
							((CalenderActivity)getActivity()).disableIconsandTabs();
							setShowCrouton(true);
							calTask.execute();

						} else if (dayValue < 7 && position > 28) {
							// Only a day of the next month can show a number below 7 after cell
							// 28, for example 3 at position 33.
							isNexOrPrevMnthClicked = true;
							state = LOADNXTMNTH;
							setNextMonth();
							setTitleForCalendar();
							disableActions();
							adapCal.setCurrentDate(selDate);
							flagCalChk = 1;
							calTask = new ZCAsyncTask(CalendarFragment.this);
							((CalenderActivity)getActivity()).disableIconsandTabs();
							setShowCrouton(true);
							calTask.execute();
						}
						// Stores the tapped day in cal's month for the add form. It is skipped for
						// a previous-month tap; after a next-month tap, cal has already moved.
						if (dayValue <= 10 || position >= 8) {
							GregorianCalendar gCal = (GregorianCalendar) cal
									.clone();
							gCal.set(Calendar.DAY_OF_MONTH, dayValue);
							((CalenderActivity) getActivity())
									.setCurrentCalObject(gCal);
						}
						// A tap that changes the month lists its records once the load is done,
						// because monthEvents still holds the old month.
						if (isNexOrPrevMnthClicked == false) {
							buildAdapterForList(dateSel);
						}
					}
				});

				getActivity().findViewById(R.id.header).setVisibility(View.VISIBLE);
			} else if (state == LOADPREVMNTH) {
				// Without a tapped adjacent day, the default day of the new month is listed.
				if (flagCalChk == 0) {
					dateRecDisp = getDateForListView();
				}
				refreshCalendar();
				buildAdapterForList(dateRecDisp);
				flagCalChk = 0;
				enableActions();
				// Shares the listed day with the activity so that a later add prefills it.
				GregorianCalendar calSet = (GregorianCalendar) Calendar
						.getInstance();
				calSet.setTime(dateRecDisp);
				((CalenderActivity) getActivity()).setCurrentCalObject(calSet);

			} else if (state == LOADNXTMNTH) {
				if (flagCalChk == 0) {
					dateRecDisp = getDateForListView();
				}
				refreshCalendar();
				
				buildAdapterForList(dateRecDisp);
				flagCalChk = 0;
				enableActions();
				GregorianCalendar calSet = ((GregorianCalendar) Calendar
						.getInstance());
				calSet.setTime(dateRecDisp);
				((CalenderActivity) getActivity()).setCurrentCalObject(calSet);
			} else if (state == RELOAD) {
				// Only the list is rebuilt; the grid keeps its cells.
				buildAdapterForList(dateRecDisp);
			} else if (state == RELOADFORADD) {
				// New records can add event marks to the grid, so it is redrawn as well.
				adapCal.notifyDataSetChanged();
				buildAdapterForList(dateRecDisp);
			}
			((CalenderActivity)getActivity()).enableIconsandTabs();
		}
	}

	/**
	 * Rebuilds the menu from the current view. The List action appears only for views that are not
	 * all-day, and Add only when the view allows adding. The 2 passed to setShowAsAction is the
	 * always-show flag.
	 */
	private void addMenuOptions() {
		ZCView zcView = ZOHOCreator.getCurrentView();
		// A load that ends before the menu exists leaves it to onCreateOptionsMenu.
		if (menu == null) {
			return;
		}
		// Also removes the items inflated from R.menu.view.
		menu.clear();
		if (!zcView.getIsAllDay()) {

			MenuItemCompat
					.setShowAsAction(
							menu.add(
									0,
									LIST,
									1,
									getResources().getString(
											R.string.List))
									.setIcon(R.drawable.ic_listicon), 2);

			if (zcView.isAddAllowed()) {
				MenuItemCompat
						.setShowAsAction(
								menu.add(
										0,
										ADD,
										2,
										getResources().getString(
												R.string.add_record))
										.setIcon(R.drawable.ic_add), 2);
			}
		} else {
			if (zcView.isAddAllowed()) {
				MenuItemCompat.setShowAsAction(menu.add(0, ADD, 0,
						getResources().getString(R.string.add_record))
						.setIcon(R.drawable.ic_add), 2);

			}
		}		
	}

	/**
	 * Home goes to the activity. Add opens the form with the selected day prefilled into the
	 * view's start and end fields, formatted for each field's type. List swaps in the list
	 * fragment. It returns true for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().onOptionsItemSelected(item);
		} else if (item.getItemId() == ADD) {
			ZCView zcView = ZOHOCreator.getCurrentView();
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"dd-MMM-yyyy", Locale.US);
			SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(
					"dd-MMM-yyyy HH:mm:ss", Locale.US);
			Intent intent = new Intent(getActivity(), FormActivity.class);
			intent.putExtra("FORM_ENTRY_TYPE", 2);
			// Falls back to now when another activity hosts this fragment.
			Calendar currCalObj = Calendar.getInstance();
			if (getActivity() instanceof CalenderActivity) {
				currCalObj = ((CalenderActivity) getActivity())
						.getCurrentCalObject();
			}
			if (zcView.getStartDateField() != null) {
				intent.putExtra("START_DATE_FIELD", zcView.getStartDateField()
						.getFieldName());
				// DATE fields get dd-MMM-yyyy; DATE_TIME fields add HH:mm:ss. Other field types
				// get only the field name.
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
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Started from the activity, so the activity's onActivityResult receives the result.
			getActivity().startActivityForResult(intent, 15);

		} else if (item.getItemId() == LIST) {

			((CalenderActivity) getActivity()).setFlagCal(false);
			((CalenderActivity) getActivity()).toggleChkLst(0);
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// Replaces this fragment in the same container.
			ft.replace(R.id.cal_fragment, new CalendarListFragment())
					.commit();
		}
		return true;
	}

	@Override
	public Context getContext() {
		// The hosting activity, which is null while the fragment is detached.
		return getActivity();
	}

	/**
	 * Fetches data for the current state. It first reloads the sections when isAccessedComponent
	 * is set, then either loads the view, reloads it for RELOADFORADD, runs the component search
	 * for LINK_NAME_ERROR, or queries cal's month.
	 */
	@Override
	public void doInBackground() throws ZCException {
		if (isAccessedComponent) {
			ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
			// Sections are loaded only when the link name and owner are non-empty; otherwise the
			// case is reported unless the ISBAIHUI preference is set.
			if (zcApplication != null && zcApplication.getAppLinkName() != null
					&& zcApplication.getAppOwner() != null
					&& zcApplication.getAppLinkName().length() > 0
					&& zcApplication.getAppOwner().length() > 0) {
				ZOHOCreator.setCurrentSectionList(ZOHOCreator
						.getSectionList(zcApplication, false));
			} else {
				boolean isBaihui=getActivity().getSharedPreferences("BAIHUI",0).getBoolean("ISBAIHUI",false);
				if(!isBaihui)
				{
					ZOHOCreator
							.submitUnsupportedUrl("Applinkname and appowner empty inside CalendarFragment..");
				}
			}
		}
		if (doSync) {
			doSync = false;
		}
		ZCView zcView = ZOHOCreator.getCurrentView();
		if (state == LOAD) {
			// The view is loaded only when none is current. monthEvents then comes from the view's
			// event map rather than from a month query.
			if(zcView==null)
			{
			ZOHOCreator
					.loadSelectedView(MobileUtil.isNetworkAvailable(getContext()),((CalenderActivity) getActivity()).isFromCached());
			}
			
			monthEvents = ZOHOCreator.getCurrentView()
					.getEventRecordsMap();

		} else if (state == RELOADFORADD) {
			zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()),((CalenderActivity) getActivity())
							.isFromCached());
			monthEvents = zcView
					.loadCalendarRecords(cal.get(Calendar.MONTH),
							cal.get(Calendar.YEAR),((CalenderActivity) getActivity())
							.isFromCached());
		} else if (state == LINK_NAME_ERROR) {
			// Removes the stored section list of this application before its sections are fetched
			// again.
			File f = new File(getActivity().getFilesDir().getPath().toString()
					+ "/sections_"
					+ ZOHOCreator.getCurrentApplication().getAppOwner() + "_"
					+ ZOHOCreator.getCurrentApplication().getAppLinkName()
					+ "List.xml");
			if (f.exists()) {
				f.delete();
			}

			List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(
					ZOHOCreator.getCurrentApplication(), false);

			for (int i = 0; i < sections.size(); i++) {
				ZCSection section = sections.get(i);

				List<ZCComponent> components = section.getComponents();
				String compDispName = ZOHOCreator.getCurrentComponent()
						.getComponentName();

				for (int j = 0; j < components.size(); j++) {
					ZCComponent zccomp = components.get(j);
					
					// The first calendar whose name contains the current component's name wins;
					// for example, "Events" matches "Team Events".
					if (zccomp.getType().equals("calendar")) {
						if (zccomp.getComponentName().contains(compDispName)) {
							ZOHOCreator.setCurrentComponent(zccomp);
							isZCComponentObtained = true;
							return;
						}
						
					}

				}
			}
			// With no match, isZCComponentObtained stays false and onPostExecute shows the alert.
			return;
		} else {
			// Covers LOADPREVMNTH, LOADNXTMNTH and RELOAD: records of cal's month and year.
			monthEvents = zcView
					.loadCalendarRecords(cal.get(Calendar.MONTH),cal.get(Calendar.YEAR),((CalenderActivity) getActivity()).isFromCached());
		}
	}

	/**
	 * From the last month it moves to day 1 of the first month of the next year; otherwise only
	 * the month changes.
	 */
	protected void setNextMonth() {
		if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH)) {
			cal.set((cal.get(Calendar.YEAR) + 1), cal
					.getActualMinimum(Calendar.MONTH), 1);
		} else {
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		}

	}

	/**
	 * From the first month it moves to day 1 of the last month of the previous year; otherwise
	 * only the month changes.
	 */
	protected void setPreviousMonth() {
		if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
			cal.set((cal.get(Calendar.YEAR) - 1), cal
					.getActualMaximum(Calendar.MONTH), 1);
		} else {
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		}

	}

	/**
	 * Points the adapter at cal's new month and recomputes its cells. It highlights dateRecDisp
	 * unless a tapped day was already set, and clears any selected cell.
	 */
	public void refreshCalendar() {
		adapCal.setCalObject(cal);
		adapCal.refreshDays();
		if (adapCal.getCurrentDate() == null)
			adapCal.setCurrentDate(new SimpleDateFormat("yyyy-MM-dd",
					Locale.US).format(dateRecDisp));
		adapCal.setSelectedPosition(-1);
		adapCal.notifyDataSetChanged();
		ZOHOCreator.getCurrentView();
	}

	/**
	 * Keeps the menu for later rebuilds; items are added now only if a view is already current, or
	 * else the LOAD result adds them.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.view, menu);
		this.menu = menu;
		if (null != ZOHOCreator.getCurrentView()) {
			addMenuOptions();
		}
	}
	
	/**
	 * Lists the records of selDate under the grid, or a filler row when there are none, and sizes
	 * the header to the grid's rows.
	 */
	private void buildAdapterForList(Date selDate) {
		List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
		// Date.toString drops milliseconds, so a key that differs from selDate only in
		// milliseconds still matches; the containsKey check after it covers exact equality.
		Iterator<Date> iterator = monthEvents.keySet().iterator();
		while (iterator.hasNext()) {
			Date d = iterator.next();
			if (d.toString().equals(selDate.toString())) {
				zcRecords = monthEvents.get(d);
				break;
			}
		}

		if (monthEvents.containsKey(selDate)) {
			zcRecords = monthEvents.get(selDate);
		}
		
		// Number of week rows: the adapter's maximum week number, else the cell count over 7, for
		// example 42 cells give 6.
		int rowCount = 0;
		
	    if(adapCal != null)
	    {
	    	int maxWeeknum =  adapCal.getMaxWeekNumber();
	    	if(maxWeeknum != 0)
	    	{
	    		rowCount = maxWeeknum;
	    	}else{
	    		rowCount = gridview.getCount()/7;
	    	}
	    }
	    // Each row is 50dp, plus 4dp. For example, 6 rows at density 2 give 304 * 2 + 0.5, cast to
	    // 608 px.
	    AbsListView.LayoutParams params= new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
	            (int) ((rowCount*50+4) * scale + 0.5f));
	    headerView.setLayoutParams(params);
		
		if (zcRecords.isEmpty()) {
			Display display = getActivity().getWindowManager()
			        .getDefaultDisplay();

			// A single empty entry, so the filler adapter draws one row.
			List<String> list = new ArrayList<String>();
			list.add("");
			Rect rectangle= new Rect();
		    Window window= getActivity().getWindow();
		    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		    int statusBarHeight= rectangle.top;
			NoRecordsAvailableAdapter noRecAdap = new NoRecordsAvailableAdapter(
					getActivity(), list, (float) (display.getHeight()-((rowCount * 50+180)*scale+0.5f) - statusBarHeight));
			listCalRec.setAdapter(noRecAdap);
		} else {

			viewAdapter = new CalenderViewArrayAdapter(getContext(),
					zcRecords);

			listCalRec.setAdapter(viewAdapter);
			listCalRec.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the header, so records start at 1 and position - 1 indexes
					// viewAdapter.
					if (position > 0) {
						// The no-records row is not opened.
						if (view.findViewById(R.id.norecordslayout) == null) {
							Intent intent = new Intent(getContext(),
									RecordsDetailActivity.class);
							intent.putExtra("POSITION", position);
							intent.putExtra("RECID", viewAdapter
									.getItem(position - 1).getRecordId());
							intent.putExtra("FROM", "CAL");
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							getActivity().startActivityForResult(intent,
									REQUEST_CODE);
						}
					}
				}
			});

		}
	}

	/**
	 * Re-queries cal's month without a crouton and rebuilds the list for dateRecDisp.
	 */
	public void notifyMonthFrag() {
		state = RELOAD;
		calTask = new ZCAsyncTask(CalendarFragment.this);
		((CalenderActivity)getActivity()).disableIconsandTabs();
		setShowCrouton(false);
		calTask.execute();

	}
	
	/**
	 * Reloads the view's records, then the month, and redraws both the grid and the list.
	 */
	public void notifyRecordsForAdd() {
		state = RELOADFORADD;
		calTask = new ZCAsyncTask(CalendarFragment.this);
		((CalenderActivity)getActivity()).disableIconsandTabs();
		setShowCrouton(false);
		calTask.execute();
	}
	
	/**
	 * Default listed day: today when cal shows the current month and year, else the 1st of cal's
	 * month, both at midnight.
	 */
	private Date getDateForListView() {
		GregorianCalendar calChk = ((GregorianCalendar) GregorianCalendar
				.getInstance());
		GregorianCalendar g = (GregorianCalendar) cal.clone();
		if (cal.get(Calendar.MONTH) == calChk.get(Calendar.MONTH)
				&& cal.get(Calendar.YEAR) == calChk.get(Calendar.YEAR)) {
			g.set(Calendar.DAY_OF_MONTH, calChk.get(Calendar.DAY_OF_MONTH));
		} else {
			g.set(Calendar.DAY_OF_MONTH, 1);
		}
		g.set(Calendar.HOUR_OF_DAY, 0);
		g.set(Calendar.MINUTE, 0);
		g.set(Calendar.SECOND, 0);
		g.set(Calendar.MILLISECOND, 0);
		return g.getTime();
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

	/**
	 * True for month changes and adjacent-day taps; false for the first load and the notify
	 * reloads.
	 */
	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
	}

	@Override
	public boolean getShowCrouton() {
		return isShowCrouton;
	}
	
	private void setTitleForCalendar()
	{
		((TextView) getActivity().findViewById(R.id.titleCal))
		.setText((String) android.text.format.DateFormat
				.format(getString(R.string.date_format_MMMM_yyyy), cal));
	}
	
	/**
	 * Blocks the menu items, both arrows and the title while a month loads; enableActions undoes
	 * this after LOADPREVMNTH or LOADNXTMNTH.
	 */
	private void disableActions()
	{
		for(int i=0;i<menu.size();i++){
			menu.getItem(i).setEnabled(false);
		}
		((RelativeLayout)getActivity().findViewById(R.id.previousMnth)).setEnabled(false);
		((RelativeLayout)getActivity().findViewById(R.id.nextMnth)).setEnabled(false);
		((RelativeLayout)getActivity().findViewById(R.id.titleCalDisp)).setEnabled(false);
	}
	
	private void enableActions()
	{
		for(int i=0;i<menu.size();i++){
			menu.getItem(i).setEnabled(true);
		}
		((RelativeLayout)getActivity().findViewById(R.id.nextMnth)).setEnabled(true);
		((RelativeLayout)getActivity().findViewById(R.id.titleCalDisp)).setEnabled(true);
		((RelativeLayout)getActivity().findViewById(R.id.previousMnth)).setEnabled(true);
	}
	
	/**
	 * The latest task; every new load replaces it.
	 */
	public ZCAsyncTask getCurrentTask() {
		return calTask;
	}
	
	/**
	 * Only the name "LINK_NAME_ERROR" is recognised; any other string leaves state unchanged. It
	 * changes which branch the next doInBackground and onPostExecute take.
	 */
	public void setState(String state) {
		if (state.equals("LINK_NAME_ERROR")) {
			this.state = LINK_NAME_ERROR;
		}
	}
}
