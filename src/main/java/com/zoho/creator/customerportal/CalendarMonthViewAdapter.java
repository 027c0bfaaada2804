/*
 * Builds the day grid for one month of a calendar and draws each day cell. Days spilling over from
 * the neighbouring months are greyed, today and the current date are highlighted, and a marker
 * appears on days that have records. The constructor sets the given calendar to midnight and calls
 * buildCurrentMonth, which fills monthDates with whole weeks of consecutive dates starting in the
 * previous month. getView formats each date as yyyy-MM-dd and compares it with today, currentDate
 * and the keys of monthEvents. setSelected moves the selection highlight between cells through
 * previousView, which getView also sets.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CalendarMonthViewAdapter extends BaseAdapter {
	private Context context;
	private Calendar cal;
	private List<Date> monthDates = new ArrayList<Date>();
	/**
	 * Records keyed by date; only the day part of a key matters, because getView compares keys by
	 * their yyyy-MM-dd text.
	 */
	HashMap<Date, List<ZCRecord>> monthEvents = null;
	private String currentDate;
	private View previousView;
	private GregorianCalendar previousMonth;
	private DateFormat dateFormatter ;
	/**
	 * Day of week of cal (Sunday = 1) taken in buildCurrentMonth; the grid puts firstDayOfMonth -
	 * 1 days of the previous month before day 1.
	 */
	private int firstDayOfMonth;
	 /**
	  * Today's date as yyyy-MM-dd, captured once in the constructor; the cell matching it gets the
	  * today background.
	  */
	 String currentSelMonth;
	public CalendarMonthViewAdapter(Context c,GregorianCalendar cal,HashMap<Date, List<ZCRecord>> monthEvents){
		Locale.setDefault(Locale.US);
		context = c;
		this.cal = cal;
		// Setting cal to midnight makes every date built from it fall at the start of its day.
		this.cal.set(Calendar.HOUR_OF_DAY, 0);
		this.cal.set(Calendar.MINUTE, 0);
		this.cal.set(Calendar.SECOND, 0);
		this.cal.set(Calendar.MILLISECOND, 0);
		this.monthEvents = monthEvents;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		dateFormatter = f;
		 currentSelMonth = f.format(Calendar.getInstance().getTime());
		setCurrentDate(dateFormatter.format(cal.getTime()));
	    buildCurrentMonth();
	}
	public int getCount() {
		return monthDates.size();
	}
	
	public Object getItem(int position) {
		return monthDates.get(position);
	}
	
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Binds a cell from scratch each time. Background and marker are reset first so a reused row
	 * keeps nothing from the date it showed before.
	 */
	public View getView(int position, View row, ViewGroup parent) {
		View v = row;
		boolean matchfound = false;
		
		if (row == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);
	    }
		RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.datecontainer);
		rl.setBackgroundDrawable(null);
		View indicator = v.findViewById(R.id.eventIndicat);
		// 8 is View.GONE; the marker is shown (0) further down only when an event date matches.
		indicator.setVisibility(8);
		TextView dayView = (TextView)v.findViewById(R.id.date);
		// Day of month with leading zeros removed, e.g. a day part of 07 gives 7.
		String dayValue = dateFormatter.format(monthDates.get(position)).split("-")[2].replaceFirst("^0*", "");
		// A day above 1 before position firstDayOfMonth belongs to the previous month, and a day
		// below 7 after position 28 belongs to the next month; both are greyed. With
		// firstDayOfMonth 4 and a 30-day previous month, positions 0 to 2 show 28, 29 and 30 in
		// grey.
		if(Integer.parseInt(dayValue) > 1 && position< firstDayOfMonth){
			dayView.setTextColor(Color.rgb(150, 150, 150));
		}
		else if(Integer.parseInt(dayValue) < 7 && position > 28){
			dayView.setTextColor(Color.rgb(150, 150, 150));
		}
		else{
			dayView.setTextColor(Color.rgb(42, 42, 42));
		}
		// When today and currentDate fall on the same cell, today's background is used.
		if(dateFormatter.format(monthDates.get(position)).equals(currentSelMonth) ){
			matchfound = true;
			v.setBackgroundResource(R.drawable.cal_cell_selectd);
		}
		if(!matchfound){
			if(dateFormatter.format(monthDates.get(position)).equals(currentDate)){
				v.setBackgroundResource(R.drawable.cal_cell_selection);
				// Remembered so that setSelected can reset this cell's background when another
				// date is chosen.
				previousView = v;
			}else{
				v.setBackgroundResource(R.drawable.cal_item_cell_bg);
			}
		}
		dayView.setText(dayValue);

		// Scans every event date for each cell and matches by formatted day rather than Date
		// equality, so keys carrying a time of day still match.
		Iterator<Date> it = monthEvents.keySet().iterator();
		while(it.hasNext()){
			Date d=it.next();
			if(dateFormatter.format(d).equals(dateFormatter.format(monthDates.get(position)))){
				indicator.setVisibility(0);
				break;
			}
		}
		return v;
	}
	/**
	 * Resets the previously highlighted cell to the plain background, then restyles and returns
	 * the given view.
	 */
	public View setSelected(View view,Date date){
		if(previousView != null){
			previousView.setBackgroundResource(R.drawable.cal_item_cell_bg);
		}
		// Today is matched by day, month and year. Today's cell is not remembered, so it keeps its
		// own highlight when another cell is chosen.
		if(date.getDate() == Calendar.getInstance().getTime().getDate() && date.getMonth() == Calendar.getInstance().getTime().getMonth() && date.getYear() == Calendar.getInstance().getTime().getYear()){
			previousView = null;
			view.setBackgroundResource(R.drawable.cal_cell_selectd);
		}else{
			previousView = view;
			view.setBackgroundResource(R.drawable.cal_cell_selection);
		}
		return view;
	}
	public void setCurrentDate(String date){
		currentDate = date;
	}
	/**
	 * Only swaps the calendar; monthDates stays unchanged until buildCurrentMonth runs again.
	 */
	public void setCalObject(Calendar cal){
		this.cal = cal;
	}
	public String getCurrentDate(){
		return currentDate;
	}
    public void buildCurrentMonth(){
			monthDates.clear();
			Locale.setDefault(Locale.US);
			// previousMonth starts as a copy of cal and is then moved back one month by
			// getDaysInPreviousMonth, so the clone must come first.
			previousMonth = (GregorianCalendar) this.cal.clone();
			firstDayOfMonth = cal.get(Calendar.DAY_OF_WEEK);
			// one cell per day for every week of the month
			int rowsInMonth = cal.getActualMaximum(Calendar.WEEK_OF_MONTH) * 7;
			int DaysInPrevMnth = getDaysInPreviousMonth();
			// Previous-month day shown in the first cell, minus one. E.g. 31 days and
			// firstDayOfMonth 3 give 29, so the grid starts on the 30th and day 1 lands at
			// position 2.
			int previousMax = DaysInPrevMnth - (firstDayOfMonth - 1);
			GregorianCalendar calObj = (GregorianCalendar) previousMonth.clone();
			calObj.set(Calendar.DAY_OF_MONTH, previousMax+1);
		    for(int i = 0; i<rowsInMonth;i++){
				monthDates.add(calObj.getTime());
				calObj.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	/**
	 * Moves previousMonth to the month before cal and returns that month's length. January wraps
	 * to December of the previous year, with the day set to 1.
	 */
	private int getDaysInPreviousMonth() {
		if (cal.get(Calendar.MONTH) == cal
				.getActualMinimum(Calendar.MONTH)) {
			previousMonth.set((cal.get(Calendar.YEAR) - 1),
					cal.getActualMaximum(Calendar.MONTH), 1);
		} else {
			previousMonth.set(GregorianCalendar.MONTH,
					cal.get(GregorianCalendar.MONTH) - 1);
		}

		return previousMonth
				.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
	}
}
