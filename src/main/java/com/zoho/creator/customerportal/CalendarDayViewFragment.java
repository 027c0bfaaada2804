/*
 * Shows one calendar day for the current view. All-day records appear as a list, and timed records
 * appear in a 24-row hourly grid, laid out in side-by-side columns. Loading runs through the
 * ZCTaskInvoker callbacks: a caller sets state and starts a ZCAsyncTask, doInBackground fills
 * monthEvents for the month holding cal, and onPostExecute redraws and wires navigation. The
 * fragment and its CalenderActivity share the shown day through the activity's current calendar
 * object, which the Add action reads to prefill the form. Menu items and the day arrows are
 * disabled while a day change loads and re-enabled when it finishes.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

/**
 * Every load creates a new ZCAsyncTask with this fragment as invoker and stores it in dayViewTask.
 */
@SuppressLint("NewApi")
public class CalendarDayViewFragment extends Fragment implements ZCTaskInvoker {

	/**
	 * Load modes read by both doInBackground and onPostExecute. LOAD takes the view's current map
	 * and wires the day arrows. The two day moves refetch only when cal leaves the loaded month.
	 */
	protected static final int LOAD = 1000;
	protected static final int LOADNXTDAY = 1001;
	protected static final int LOADPREVDAY = 10003;
	/**
	 * Set by notifyRecordsForAdd: the view's records are reloaded and the day redrawn, without
	 * rewiring the arrows or changing whether controls are enabled.
	 */
	private static final int RELOADFORADD = 999;
	/**
	 * Starts as LOAD so the first task from onCreateView takes the initial path; each later load
	 * sets it before calling execute.
	 */
	private int state=LOAD;
	private LinearLayout dayViewLinLay;
	private LinearLayout dayViewTimeLinLay;
	private ArrayAdapter calAdap;
	/**
	 * Records grouped by day for one month. buildScrollView looks up the shown day here by cal's
	 * time.
	 */
	private HashMap<Date, List<ZCRecord>> monthEvents;
	/**
	 * The shown day, with its time cleared in onCreate so cal.getTime() can serve as a key into
	 * monthEvents.
	 */
	private Calendar cal = null;
	private ZCAsyncTask dayViewTask;
	private ListView listDayView;
	private ScrollView scrollView;
	private TextView textView;
	private int progressBarId;
	private int reloadPageId;
	private boolean isShowCrouton;
	private Menu menu;
	/**
	 * Used as menu item ids, and ADD also as the group id of every item added in addMenuOptions.
	 */
	private static final int ADD = 0;
	private static final int LIST = (ADD + 1);
	private View v;
	/**
	 * Builds cal from three sources: the day of month from the activity's current calendar, the
	 * month (getOne) and year (getTwo) the view last loaded records for, and zeroed time fields.
	 * The result is handed back to the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.calAdap = null;
		this.cal = Calendar.getInstance();
		setHasOptionsMenu(true);
		Calendar calObj = ((CalenderActivity)getActivity()).getCurrentCalObject();
			cal.set(Calendar.DATE, calObj.get(Calendar.DATE));
			ZCView zcView = ZOHOCreator.getCurrentView();
			// With no loaded month, cal keeps the current month and year, combined with the
			// activity's day of month.
			if(zcView != null && zcView.getRecordsMonthYear()!=null)
			{
			cal.set(Calendar.MONTH, zcView.getRecordsMonthYear().getOne());
			cal.set(Calendar.YEAR, zcView.getRecordsMonthYear().getTwo());
			}
		// Clearing the time lets cal.getTime() equal a day key exactly, as the containsKey lookup
		// in buildScrollView needs; leftover milliseconds would make that lookup miss.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		((CalenderActivity)getActivity()).setCurrentCalObject(cal);
	}

	/**
	 * Inflates the layout, caches the views that buildScrollView fills, and starts the first LOAD
	 * task with no crouton. The records list only gets a click listener for all-day views, the
	 * only mode that shows it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(
				R.layout.cal_dayview_fragment, container, false);
		// Exposed through getProgressBarId and getReloadPageId; both name layouts inside this
		// fragment's view.
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		dayViewLinLay = (LinearLayout) v.findViewById(R.id.dayviewlinlayout);
		dayViewTimeLinLay = (LinearLayout) v.findViewById(R.id.dayviewtimelinlayout);
		listDayView = (ListView) v.findViewById(R.id.listview_cal_dayview);
		scrollView = (ScrollView) v.findViewById(R.id.list_cal_dayview);
		textView=(TextView)v.findViewById(R.id.cal_listemptyday);
		if(ZOHOCreator.getCurrentView().getIsAllDay()){
		listDayView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getContext(),
						RecordsDetailActivity.class);
				intent.putExtra("POSITION", position);
				// calAdap is only created in all-day mode, so the record id is read from it only
				// then. The detail screen also gets the row position and FROM set to CAL.
				if(ZOHOCreator.getCurrentView().getIsAllDay()){
				intent.putExtra(
						"RECID",
						((ZCRecord) calAdap.getItem(position))
								.getRecordId());
				}
				intent.putExtra("FROM", "CAL");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Started through the activity with request code 10, so the result is delivered to
				// the activity rather than to this fragment.
				getActivity().startActivityForResult(intent, 10);
			}
		});
		}
		// setShowCrouton(false) here and for notify reloads; only arrow presses set it true.
		dayViewTask = new ZCAsyncTask(this);
		setShowCrouton(false);
		dayViewTask.execute();
		return v;
	}
	/**
	 * Runs after every load. The menu is rebuilt first, then state decides how much to redo. Icons
	 * and tabs are re-enabled on every path.
	 */
	@Override
	public void onPostExecute() {
		if(ZOHOCreator.getCurrentView()!=null)
		{
			addMenuOptions();
		}
		// Arrow listeners are attached only on LOAD. They sit in the activity layout, so a later
		// notifyDayFrag replaces them with new ones.
		if (state == LOAD) {
			buildScrollView();
			RelativeLayout leftDay = (RelativeLayout) getActivity()
					.findViewById(R.id.previousMnth);
			leftDay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order matters here. The state must be set and cal moved before execute,
					// because doInBackground decides from cal's new month whether to fetch.
					// Disabling the controls keeps another press from moving cal while this load
					// runs.
					state = LOADPREVDAY;
					setPreviousDay();
					setTitleForCalendar();
					disableActions();
					dayViewTask = new ZCAsyncTask(
							CalendarDayViewFragment.this);
					((CalenderActivity) (getActivity()))
							.disableIconsandTabs();
					setShowCrouton(true);
					dayViewTask.execute();
				}
			});
			RelativeLayout rightDay = (RelativeLayout) getActivity()
					.findViewById(R.id.nextMnth);
			rightDay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					state = LOADNXTDAY;
					setNextDay();
					setTitleForCalendar();
					disableActions();
					dayViewTask = new ZCAsyncTask(
							CalendarDayViewFragment.this);
					((CalenderActivity) (getActivity()))
							.disableIconsandTabs();
					setShowCrouton(true);
					dayViewTask.execute();
				}
			});
			setTitleForCalendar();
		} else if (state == LOADNXTDAY) {
			refreshList();
			setTitleForCalendar();
			enableActions();
		} else if (state == LOADPREVDAY) {
			refreshList();
			setTitleForCalendar();
			enableActions();
		}else if(state == RELOADFORADD){
			buildScrollView();
		}
		((CalenderActivity) (getActivity())).enableIconsandTabs();
	}
	/**
	 * The owning activity serves as context for intents, inflation and the network check.
	 */
	@Override
	public Context getContext() {
		return getActivity();
	}
	/**
	 * Only assigns monthEvents; no views are touched. For a day move it fetches only when cal has
	 * passed the loaded month or year in that direction. Otherwise the map stays as it is and the
	 * new day is looked up in it.
	 */
	@Override
	public void doInBackground() throws ZCException {
		ZCView zcView = ZOHOCreator.getCurrentView();
		if (state == LOAD) {
			monthEvents = zcView.getEventRecordsMap();
		} else if (state == LOADNXTDAY) {
			// Example: with month index 4 loaded, moving from the 31st into month 5 gives 5 > 4,
			// so month 5 is fetched. From December (11) to January (0) the month test fails but
			// the higher year passes.
			if(zcView.getRecordsMonthYear()!=null && ( cal.get(Calendar.MONTH) > zcView.getRecordsMonthYear().getOne() || cal.get(Calendar.YEAR) > zcView.getRecordsMonthYear().getTwo()))
			{
				monthEvents = zcView.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), ((CalenderActivity)getActivity()).isFromCached());
			}
		} else if (state == LOADPREVDAY) {
			// Mirror of the next-day test: stepping back from January (0) to December (11) is
			// caught by the lower year.
			if(zcView.getRecordsMonthYear()!=null && (  cal.get(Calendar.MONTH) < zcView.getRecordsMonthYear().getOne() || cal.get(Calendar.YEAR) < zcView.getRecordsMonthYear().getTwo()))
			{
				monthEvents = zcView.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), ((CalenderActivity)getActivity()).isFromCached());
			}			}
		else if(state ==RELOADFORADD)
		{
			// Reloads the view's records, passing whether the network is up and the activity's
			// cached flag, then takes the view's refreshed map.
			zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), ((CalenderActivity)getActivity()).isFromCached());
			monthEvents = zcView.getEventRecordsMap();
		}
	}

	/**
	 * Calendar is lenient by default, so day 32 normalizes to the 1st of the next month, and day 0
	 * in setPreviousDay normalizes to the last day of the previous month.
	 */
	protected void setNextDay() {
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
	}

	protected void setPreviousDay() {
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
	}

	/**
	 * Hands cal to the activity so the Add action prefills the day now shown, then redraws.
	 */
	@SuppressWarnings("deprecation")
	private void refreshList() {
		((CalenderActivity) getActivity()).setCurrentCalObject(cal);
		buildScrollView();
	}

	@SuppressWarnings("deprecation")
	private void buildAdapterForList() {
		ZCView zcView = ZOHOCreator.getCurrentView();
		List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
		if (monthEvents.containsKey(this.cal.getTime())) {
			zcRecords = monthEvents.get(this.cal.getTime());
		}
	}

	/**
	 * Clears both row containers and redraws the shown day from monthEvents. It needs monthEvents
	 * loaded and the views found in onCreateView. Timed views first split the day's records into
	 * columns of non-overlapping records, then build 24 rows with one cell per column.
	 */
	@SuppressWarnings("deprecation")
	public void buildScrollView() {
		if (dayViewTimeLinLay != null) {
			dayViewTimeLinLay.removeAllViews();
		}
		if (dayViewLinLay != null) {
			dayViewLinLay.removeAllViews();
		}
		ZCView zcView = ZOHOCreator.getCurrentView();
		List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
		// Matches keys by their toString text, which has second precision, so a key that differs
		// only in milliseconds still matches. An exact key found by the next lookup takes
		// precedence.
		for (Date d : monthEvents.keySet()) {
			if (d.toString().equals(cal.getTime().toString())) {
				zcRecords = monthEvents.get(d);
				break;
			}
		}
		if (monthEvents.containsKey(this.cal.getTime())) {
			zcRecords = monthEvents.get(this.cal.getTime());
		}
		// Starts from the empty-day message and switches to the list only when the day has
		// records.
		if (zcView.getIsAllDay()) {
			listDayView.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			if (!zcRecords.isEmpty()) {
				textView.setVisibility(View.GONE);
				listDayView.setVisibility(View.VISIBLE);
				calAdap = new ViewArrayAdapter(getActivity(),
						zcRecords);
				listDayView.setAdapter(calAdap);
			}
		} else {
			listDayView.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			// Maps column index to that column's records in input order. Here i counts the columns
			// so far, and a record that fits no existing column is stored under key i.
			HashMap<Integer, List<ZCRecord>> fillRecs = new HashMap<Integer, List<ZCRecord>>();
			if (!zcRecords.isEmpty()) {
				scrollView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				// Group the records into columns; a record joins an existing column
				// when it starts after every record already in that column ends
				List<ZCRecord> toAD = new ArrayList<ZCRecord>();
				toAD.add(zcRecords.get(0));
				int j = 0;
				int i = 0;
				fillRecs.put(i++, toAD);
				for (j = 1; j < zcRecords.size(); j++) {
					ZCRecord rec = zcRecords.get(j);
					List<ZCRecord> toAdd = new ArrayList<ZCRecord>();
					// Only keys below i exist, so containsKey skips the values of k from i up to
					// j-1.
					for (int k = 0; k < j; k++) {
						if (fillRecs.containsKey(k)) {
							int flag = 0;
							int flagChk = 0;
							List<ZCRecord> zcRec = fillRecs.get(k);
							for (int m = 0; m< zcRec.size(); m++) {
								// Counts the records in column k that end on rec's start day at or
								// before its start time. flagChk keeps the end day of the last
								// record that either ended before rec or ended on another day.
								if (rec.getStartTime().getDate() == zcRec.get(m).getEndTime().getDate())
								{
									// Compares minutes since midnight: a 10:00 end is 600, so a
									// record starting at 10:00 (600) fits after it, but one
									// starting at 9:30 (570) does not.
									if(rec.getStartTime().getHours() * 60 + rec.getStartTime().getMinutes() >=
										zcRec.get(m).getEndTime().getHours() * 60 + zcRec.get(m).getEndTime().getMinutes())
									{
										flag++;
										flagChk = zcRec.get(m).getEndTime().getDate();
									}
								}
								else
								{
									flagChk = zcRec.get(m).getEndTime().getDate();
								}
							}
							// rec joins column k only if every record there ends by rec's start on
							// the same day. Otherwise, once the last column k = i-1 is checked,
							// rec opens a new column. Example: A 9:00-10:00 goes to column 0; B
							// 9:30-11:00 overlaps A, so it opens column 1; C 10:00-12:00 fits
							// after A, giving {0:[A,C], 1:[B]}.
							if (flag == zcRec.size() && rec.getStartTime().getDate() == flagChk) {
								toAdd = fillRecs.get(k);
								toAdd.add(rec);
								fillRecs.remove(k);
								fillRecs.put(k, toAdd);
								break;
							} else if (k == (i - 1)) {
								toAdd.add(rec);
								fillRecs.put(i++, toAdd);
								break;
							}
						}
					}
				}
				Display display = getActivity().getWindowManager()
						.getDefaultDisplay();
				// Pixels are derived as (int)(dp*scale+0.5f); at density 1.5 the 55dp label
				// becomes 83px and a 60dp row becomes 90px.
				final float scale = getContext().getResources()
						.getDisplayMetrics().density;
				// One row per hour, 0 to 23. Each row is 60dp tall, so one minute of an event maps
				// to one dp in the margins and heights below.
				for (int i1 = 0; i1 < 24; i1++) {
					View listitem = getActivity().getLayoutInflater()
							.inflate(
									R.layout.cal_dayview_fragment_item, null,
									false);
					LinearLayout.LayoutParams linTimeparams = new LinearLayout.LayoutParams(
							(int) (55 * scale + 0.5f),
							(int) (60 * scale + 0.5f));
					View listitemTime = getActivity()
							.getLayoutInflater()
							.inflate(R.layout.cal_dayview_time_fragment_item,
									null, false);
					// The event row gets the screen width less 70dp, leaving space for the 55dp
					// time label.
					LinearLayout.LayoutParams linparams = new LinearLayout.LayoutParams(
							display.getWidth() - (int) (70 * scale + 0.5f),
							(int) (60 * scale + 0.5f));
					dayViewTimeLinLay.addView(listitemTime, linTimeparams);
					dayViewLinLay.addView(listitem, linparams);
					TextView hourTV = (TextView) listitemTime
							.findViewById(R.id.hourTV);
					TextView meridian = (TextView) listitemTime
							.findViewById(R.id.meridian);
					LinearLayout eventDisp = (LinearLayout) listitem
							.findViewById(R.id.eventsDisp);
					// Only the 11 PM row shows its lastview.
					if (i1 == 23) {
						View v = listitem.findViewById(R.id.lastview);
						v.setVisibility(View.VISIBLE);
					}
	
					// Converts the 24-hour index to a 12-hour label: 0 is 12 AM, 12 is 12 PM and
					// 15 is 3 PM.
					if (i1 == 0) {
						hourTV.setText(12 + "");
						meridian.setText("AM");
					} else if (i1 >= 1 && i1 < 12) {
						hourTV.setText(i1 + "");
						meridian.setText("AM");
					} else if (i1 == 12) {
						hourTV.setText(i1 + "");
						meridian.setText("PM");
					} else if (i1 >= 12) {
						hourTV.setText(i1 - 12 + "");
						meridian.setText("PM");
					}
					if (!zcRecords.isEmpty()) {
						// Zero-duration fill-after animations set opacity at once: alpha80 dims
						// cells holding an event to 0.8, while alpha leaves other cells fully
						// opaque.
						AlphaAnimation alpha80 = new AlphaAnimation(1, 0.8f);
						alpha80.setDuration(0);
						alpha80.setFillAfter(true);
						AlphaAnimation alpha = new AlphaAnimation(1, 1);
						alpha.setDuration(0);
						alpha.setFillAfter(true);
	
						// i is reused as the column index once grouping is done. fillRecs keys run
						// from 0 to size-1, so every column gets exactly one cell in this row.
						for (i = 0; i < fillRecs.size(); i++) {
							ProximaNovaTextView tv = new ProximaNovaTextView(getContext(), null);
							tv.setTextStyle(ProximaNovaTextStyle.NORMAL);
							tv.startAnimation(alpha);
							Drawable topDrawable = getResources().getDrawable(R.drawable.cal_dayview_roundtop);
							Drawable bottomDrawable = getResources().getDrawable(R.drawable.cal_dayview_roundbottom);
							Drawable midDrawable = getResources().getDrawable(R.drawable.cal_dayview_roundmiddle);
							// Width 0 with weight 1 gives every column an equal share of the row;
							// the 1px left margin keeps columns apart.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									0,
									LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
	
							params.setMargins(1, 0, 0, 0);
							int flag = 0;
							List<ZCRecord> toFillRecs = fillRecs.get(i);
							for (int fillrecsize = 0; fillrecsize < toFillRecs
									.size(); fillrecsize++) {
	
							}
							for (j = 0; j < toFillRecs.size(); j++) {
	
								// A record whose start and end days of month differ crosses
								// midnight. It is drawn according to whether the shown day is its
								// start day, its end day or neither.
								if (toFillRecs.get(j).getStartTime().getDate() != toFillRecs.get(j).getEndTime().getDate())
								{
									// Start day: every row from the start hour on is filled. The
									// start row gets the top piece, the title, and a top margin
									// equal to the start minutes, so a 22:45 start pushes the cell
									// 45dp down.
									if(toFillRecs.get(j).getStartTime().getDate() == cal.getTime().getDate())
									{
										if (i1 >= toFillRecs.get(j).getStartTime().getHours()) {
											tv.setBackgroundDrawable(midDrawable);
											tv.startAnimation(alpha80);
											tv.setTag(toFillRecs.get(j).getRecordId());
											if(i1 == toFillRecs.get(j).getStartTime().getHours()) {
												params.setMargins(1, (int) (toFillRecs.get(j).getStartTime().getMinutes() * scale + 0.5f), 0, 0);
												tv.setBackgroundDrawable(topDrawable);
												tv.startAnimation(alpha80);
												tv.setText(Html.fromHtml(toFillRecs.get(j).getEventTitle()));
											}
											flag = 1;
											if (tv.getParent() != eventDisp) {
												eventDisp.addView(tv, params);
											}
										}
									}
									else if(toFillRecs.get(j).getEndTime().getDate() == cal.getTime().getDate())
									{
										// End day: if the end has minutes, the end-hour row gets a
										// bottom cell as tall as those minutes, so a 02:20 end
										// gives a 20dp cell.
										if(i1 == toFillRecs.get(j).getEndTime().getHours()) {
											if(toFillRecs.get(j).getEndTime().getMinutes() > 0)
											{
												LinearLayout l = new LinearLayout(getContext());
												l.setOrientation(LinearLayout.VERTICAL);
												tv.setBackgroundDrawable(bottomDrawable);
												tv.startAnimation(alpha80);
												tv.setTag(toFillRecs.get(j).getRecordId());
												tv.setHeight((int)(toFillRecs.get(j).getEndTime().getMinutes()*scale+0.5f));
												TextView tv1 = new TextView(getContext());
												tv1.setBackgroundDrawable(bottomDrawable);
												tv1.startAnimation(alpha80);
												tv1.setHeight((int)((60-toFillRecs.get(j).getEndTime().getMinutes())*scale+0.5f));
												l.addView(tv1);
												params = new LinearLayout.LayoutParams(0, (int) (toFillRecs.get(j).getEndTime().getMinutes() * scale + 0.5f), 1.0f);
												params.setMargins(1, 0, 0, 0);
												if (tv.getParent() != eventDisp) {
													eventDisp.addView(tv, params);
												}
												flag = 1;
											}
										}
										else if(i1 < toFillRecs.get(j).getEndTime().getHours())
										{
											// Rows before the end hour get middle cells; the title
											// goes on row 0 because the record started on an
											// earlier day.
											if(i1 == 0){
												tv.setText(Html.fromHtml(toFillRecs.get(j).getEventTitle()));
											}
											tv.setBackgroundDrawable(midDrawable);
											tv.startAnimation(alpha80);
											tv.setTag(toFillRecs.get(j).getRecordId());
											if (tv.getParent() != eventDisp) {
												eventDisp.addView(tv, params);
											}
											flag = 1;
										}
									}
									else
									{
										// Neither the start day nor the end day: every row gets a
										// middle cell, with the title at row 0.
										if(i1 == 0){
											tv.setText(Html.fromHtml(toFillRecs.get(j).getEventTitle()));
										}
										tv.setBackgroundDrawable(midDrawable);
										tv.startAnimation(alpha80);
										tv.setTag(toFillRecs.get(j).getRecordId());
										flag = 1;
										if (tv.getParent() != eventDisp) {
											eventDisp.addView(tv, params);
										}
									}
								}
								else{
									// Same-day record: rows from the start hour up to two before
									// the end hour get the top or middle piece. For 9:15-11:30,
									// row 9 is the top, with a 15dp margin and the title.
									if (toFillRecs.get(j).getStartTime().getHours() <= i1
											&& (toFillRecs.get(j).getEndTime().getHours() - 1) > i1) {
										tv.setTag(toFillRecs.get(j).getRecordId());
										if (i1 == toFillRecs.get(j).getStartTime().getHours()) {										
											tv.setBackgroundDrawable(topDrawable);
											tv.startAnimation(alpha80);
											params.setMargins(1, (int) (toFillRecs.get(j).getStartTime().getMinutes() * scale + 0.5f), 0, 0);
											tv.setText(Html.fromHtml(toFillRecs.get(j).getEventTitle()));
										} else {
											tv.setBackgroundDrawable(midDrawable);
											tv.startAnimation(alpha80);
										}
										flag = 1;
										if (tv.getParent() != eventDisp) {
											eventDisp.addView(tv, params);
										}
									}
	
										// The row just before the end hour closes the shape when
										// the end falls on the hour, and continues it otherwise.
										// For 9:00-10:00, row 9 is the bottom and also carries the
										// title; for 9:15-11:30, row 10 is a middle.
										if (i1 == ((toFillRecs.get(j).getEndTime().getHours()) - 1) && i1 >= toFillRecs.get(j).getStartTime().getHours()) {
											if(toFillRecs.get(j).getEndTime().getMinutes() == 0){								
											tv.setBackgroundDrawable(bottomDrawable);
											tv.startAnimation(alpha80);
											tv.setTag(toFillRecs.get(j).getRecordId());
											}
											else{
												tv.setBackgroundDrawable(midDrawable);
												tv.startAnimation(alpha80);
												tv.setTag(toFillRecs.get(j).getRecordId());
											}
											if (i1 == toFillRecs.get(j).getStartTime().getHours()) {
												tv.setText(Html.fromHtml(toFillRecs.get(j).getEventTitle()));
											}
											flag = 1;
											if (tv.getParent() != eventDisp) {
												eventDisp.addView(tv, params);
											}
										} 
										// An end with minutes gives the end-hour row a bottom cell
										// as tall as those minutes, so an 11:30 end gives 30dp in
										// row 11.
										if(i1 == toFillRecs.get(j).getEndTime().getHours()){
											if(toFillRecs.get(j).getEndTime().getMinutes() > 0){
												LinearLayout l = new LinearLayout(getContext());
												l.setOrientation(LinearLayout.VERTICAL);
												tv.setBackgroundDrawable(bottomDrawable);
												tv.startAnimation(alpha80);
												tv.setTag(toFillRecs.get(j).getRecordId());
												tv.setHeight((int)(toFillRecs.get(j).getEndTime().getMinutes()*scale+0.5f));
												TextView tv1 = new TextView(getContext());
												tv1.setBackgroundResource(R.drawable.view_bg_calday_default);
												if (i1 == toFillRecs.get(j).getStartTime().getHours()) {
													tv.setText(Html.fromHtml(toFillRecs.get(j).getEventTitle()));
												}
												tv1.setHeight((int)((60-toFillRecs.get(j).getEndTime().getMinutes())*scale+0.5f));
												if (tv.getParent() != eventDisp) {
													eventDisp.addView(tv, params);
												}
												flag = 1;
											}
										}
								}}
							// A column with no record in this hour still gets its untagged cell,
							// so the columns after it keep their positions.
							if (flag == 0)
							{
								if(tv.getParent()!=eventDisp){
								eventDisp.addView(tv, params);
								}
							}
							// Only tagged cells open a record. The tag holds the record id set
							// above and is sent as RECID, with request code 10 through the
							// activity.
							tv.setOnClickListener(new View.OnClickListener() {
								@SuppressWarnings("deprecation")
								@Override
								public void onClick(View v) {
									if (v.getTag() != null) {
										Intent intent = new Intent(
												getContext(),
												RecordsDetailActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										intent.putExtra("POSITION", (int) 0);
										intent.putExtra("RECID", (long) v.getTag());
										intent.putExtra("FROM", "CAL");
										getActivity()
												.startActivityForResult(
														intent, 10);
									}
								}
							});
						}
					} else {
						TextView tv = new TextView(getContext());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
						tv.setBackgroundResource(R.drawable.view_bg_calday_default);
						eventDisp.addView(tv, params);
					}
				}
			}
		}
	}

	/**
	 * Returns to LOAD: rereads the view's current map, redraws, and reattaches the arrow
	 * listeners, without a crouton.
	 */
	public void notifyDayFrag() {
			this.state = LOAD;
			setShowCrouton(false);
			dayViewTask = new ZCAsyncTask(this);
			dayViewTask.execute();
	}
	/**
	 * Unlike notifyDayFrag, doInBackground reloads the view's records for this state before the
	 * redraw.
	 */
	public void notifyRecordsForAdd(){
		this.state = RELOADFORADD;
		setShowCrouton(false);
		dayViewTask = new ZCAsyncTask(this);
		dayViewTask.execute();
	}
	/**
	 * Home is passed to the activity, ADD opens the form with the shown day prefilled, and LIST
	 * swaps in the list-based day view. Every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().onOptionsItemSelected(item);
		} else if (item.getItemId() == ADD) {
			ZCView zcView = ZOHOCreator.getCurrentView();
			// Locale.US keeps month abbreviations in English whatever the device locale. Date
			// fields get dd-MMM-yyyy, and date-time fields get the same pattern with HH:mm:ss
			// added.
			DateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
			DateFormat dateTimeFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
			Intent intent = new Intent(getActivity(),FormActivity.class);
			intent.putExtra("FORM_ENTRY_TYPE", 2);
			// Falls back to the current moment when the host is not a CalenderActivity.
			Calendar currCalObj = Calendar.getInstance();
			if(getActivity() instanceof CalenderActivity){
				currCalObj = ((CalenderActivity)getActivity()).getCurrentCalObject();
			}
			if(zcView.getStartDateField()!=null){
			intent.putExtra("START_DATE_FIELD", zcView.getStartDateField().getFieldName());
			// A field of any other type still gets its name sent, but no preset value.
			if(zcView.getStartDateField().getType()==FieldType.DATE){
				intent.putExtra("CAL_SELECTED_STARTDATE", dateFormatter.format(currCalObj.getTime()));
			}else if(zcView.getStartDateField().getType()==FieldType.DATE_TIME){
				intent.putExtra("CAL_SELECTED_STARTDATE", dateTimeFormatter.format(currCalObj.getTime()));
			}
			}
			if(zcView.getEndDateField()!=null){
			intent.putExtra("END_DATE_FIELD", zcView.getEndDateField().getFieldName());
			if(zcView.getEndDateField().getType()==FieldType.DATE){
				intent.putExtra("CAL_SELECTED_ENDDATE", dateFormatter.format(currCalObj.getTime()));
			}else if(zcView.getEndDateField().getType()==FieldType.DATE_TIME){
				intent.putExtra("CAL_SELECTED_ENDDATE", dateTimeFormatter.format(currCalObj.getTime()));
			}
			}
			// Request code 15 is used, and the result is delivered to the activity.
			getActivity().startActivityForResult(intent, 15);
		} else if (item.getItemId() == LIST) {
			((CalenderActivity) getActivity()).setFlagCal(false);
			((CalenderActivity) getActivity()).toggleChkLst(1);
			// Replaces the content of cal_fragment, which removes this fragment.
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.cal_fragment,
					new CalendarListDayViewFragment())
					.commit();
		}
		return true;
	}

	/**
	 * Keeps the menu for addMenuOptions and the enable and disable helpers. Items inflated from
	 * R.menu.view are cleared once addMenuOptions runs.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.view, menu);
		this.menu =menu;
		if (null != ZOHOCreator.getCurrentView()) {
			addMenuOptions();
		}
	}

	private void addMenuOptions() {
		ZCView zcView = ZOHOCreator.getCurrentView();
		// The menu is cleared first so repeated loads don't duplicate items. The List toggle
		// appears only for timed views, and Add only when the view allows adding. A load that ends
		// before the menu exists leaves it to onCreateOptionsMenu.
		if (menu == null) {
			return;
		}
		menu.clear();
		if(!zcView.getIsAllDay()){
		// menu.add takes group, item id, order and title: List has order 1 and Add has order 2, so
		// List comes first in timed views.
		MenuItemCompat.setShowAsAction(menu.add(ADD, LIST, LIST,getResources().getString(R.string.List))
				.setIcon(R.drawable.ic_listicon), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		if(zcView.isAddAllowed()){
		MenuItemCompat.setShowAsAction(menu.add(ADD, ADD, 2,getResources().getString(R.string.add_record))
				.setIcon(R.drawable.ic_add), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		}
		else{
			if(zcView.isAddAllowed()){
				MenuItemCompat.setShowAsAction(menu.add(ADD, ADD, ADD,getResources().getString(R.string.add_record))
						.setIcon(R.drawable.ic_add), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				}
		}
	}
	/**
	 * Layout ids that the invoker exposes for the progress and network-error screens.
	 */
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
		return reloadPageId;
	}
	/**
	 * True only for loads started by the day arrows.
	 */
	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
	}
	@Override
	public boolean getShowCrouton() {
		return this.isShowCrouton;
	}
	/**
	 * Shows cal in the activity title, using the pattern from the date_format_EEE_d_MMMM_yyyy
	 * string resource.
	 */
	private void setTitleForCalendar() {
		((TextView) getActivity().findViewById(R.id.titleCal))
				.setText(android.text.format.DateFormat.format(
						getString(R.string.date_format_EEE_d_MMMM_yyyy), cal));
	}
	/**
	 * Expects menu to be set already by onCreateOptionsMenu. Disables every menu item, both arrows
	 * and the title area while a day move loads.
	 */
	private void disableActions() {
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(false);
		}
		((RelativeLayout) getActivity().findViewById(R.id.previousMnth)).setEnabled(false);
		((RelativeLayout) getActivity().findViewById(R.id.nextMnth)).setEnabled(false);
		((RelativeLayout) getActivity().findViewById(R.id.titleCalDisp)).setEnabled(false);
	}
	/**
	 * Counterpart of disableActions, called when a day-move load finishes.
	 */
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
	 * The most recently started task; each load replaces this field.
	 */
	public ZCAsyncTask getCurrentTask() {
		return dayViewTask;
	}
	
}
