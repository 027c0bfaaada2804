/*
 * Lays out one month as a grid of whole weeks for an adapter-backed calendar view, with one
 * yyyy-MM-dd string per cell. The constructor pins the given month to day 1 and calls refreshDays.
 * refreshDays fills the static dayString list, starting from the Sunday on or before the first and
 * running through the end of the last week. getView draws each cell from that string: it greys
 * days outside the month, styles the selected cell and today, and shows an event marker when
 * monthEvents holds that day. setSelected later moves the highlight, using previousView to reset
 * the old cell.
 */
package com.examples.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.zoho.creator.customerportal.MobileUtil;
import com.zoho.creator.customerportal.ProximaNovaTextStyle;
import com.zoho.creator.customerportal.ProximaNovaTextView;
import com.zoho.creator.customerportal.R;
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

//Calendar adapter
public class CalendarAdapter extends BaseAdapter {
    private Calendar cal;
    /**
     * Selected date as a yyyy-MM-dd string; getView highlights the cell whose string equals it,
     * unless that cell is today.
     */
    private String currentDate;
    /**
     * Today's date in yyyy-MM-dd, taken once at construction; a cell with the same string gets the
     * today styling.
     */
    String curentDateString;

    private Context mContext;

    /**
     * Month being shown, moved to day 1 by the constructor; it is the caller's own calendar
     * object, not a copy.
     */
    private Calendar month;
    public GregorianCalendar pmonth; // calendar instance for previous month
    /**
     * calendar instance for previous month for getting complete view
     */
    public GregorianCalendar pmonthmaxset;
    private GregorianCalendar selectedDate;
    String itemvalue;
    /**
     * All date strings here use yyyy-MM-dd with US locale, so plain string equality compares days.
     */
    DateFormat df;//date format

    private ArrayList<String> items; // container to store calendar items
    /**
     * Static, so every instance shares it: each constructor call empties it and refreshDays
     * refills it with one string per grid cell.
     */
    public static List<String> dayString;
    /**
     * Last highlighted date container, kept so setSelected can undo its styling.
     */
    private View previousView;
    private Context c = null;
    /**
     * Dates that have records; only their day part counts, because keys are formatted with df
     * before comparing.
     */
    private HashMap<Date, List<ZCRecord>> monthEvents;
    /**
     * -1 means no selected cell; getView and setSelected both write it.
     */
    private int selectedPosition = -1;

    public CalendarAdapter(Context c, GregorianCalendar monthCalendar, HashMap<Date, List<ZCRecord>> monthEvents) {
        this.c = c;
        CalendarAdapter.dayString = new ArrayList<String>();
        // Sets the default locale for the whole process, not just for this adapter.
        Locale.setDefault(Locale.US);
        month = monthCalendar;
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Cloned before month is moved to day 1, so currentDate keeps the caller's original day.
        selectedDate = (GregorianCalendar) monthCalendar.clone();
        mContext = c;

        setCurrentDate(df.format(selectedDate.getTime()));
        // The grid needs day 1, because refreshDays reads the weekday of the first and starts
        // pmonth from this date.
        month.set(GregorianCalendar.DAY_OF_MONTH, 1);

        this.items = new ArrayList<String>();
        curentDateString = df.format(Calendar.getInstance().getTime());
        this.monthEvents = monthEvents;
        refreshDays();

    }

    /**
     * Pads one-character entries, for example "5" becomes "05"; the caller's list is changed in
     * place and then kept.
     */
    public void setItems(ArrayList<String> items) {
        for (int i = 0; i != items.size(); i++) {
            if (items.get(i).length() == 1) {
                items.set(i, "0" + items.get(i));
            }
        }
        this.items = items;
    }

    /**
     * One cell per string in dayString, which is a multiple of seven after refreshDays.
     */
    public int getCount() {
        return dayString.size();
    }

    public Object getItem(int position) {
        return dayString.get(position);
    }

    /**
     * Every cell reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only stores the index; the highlight appears when getView next binds that position.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    // create a new view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.calendar_item, null);

        }

        ProximaNovaTextView dayView = (ProximaNovaTextView) v.findViewById(R.id.date);
        RelativeLayout datecontainer = (RelativeLayout) v.findViewById(R.id.datecontainer);
        datecontainer.setBackgroundDrawable(null); //This will reset the drawable of a view. This will be helpful when the recycled view contains previous set drawable.
        View eventIndicator = v.findViewById(R.id.eventIndicat);
        // Hidden on each bind so a recycled cell does not keep an earlier day's marker; the event
        // scan below shows it again.
        eventIndicator.setVisibility(View.GONE);

        // For "2024-03-05" the third part is "05", and stripping leading zeros gives "5" for the
        // label and the checks below.
        String[] separatedTime = dayString.get(position).split("-");
        // taking last part 
        String gridvalue = separatedTime[2].replaceFirst("^0*", "");

        // Set the Day GridCell
        if ((Integer.parseInt(gridvalue) > 1) && (position < firstDay)) {
            // Leading cells before the first: with firstDay 6 (Friday), positions 0 to 4 hold
            // earlier days such as 25 to 29, while position 5 holds day 1 and fails the
            // greater-than-one test.
            dayView.setTextColor(Color.rgb(150, 150, 150));// Prev days getting font colour
            dayView.setClickable(false);
            dayView.setFocusable(false);
            v.setBackgroundResource(R.drawable.cal_othr_mnth_bg); //Prev days getting background cal_othr_mnth_bg
        } else if ((Integer.parseInt(gridvalue) < 7) && (position > 28)) {
            // Trailing cells: past position 28, a day below 7 belongs to the next month, for
            // example positions 36 to 41 showing 1 to 6 in a six-row grid.
            dayView.setTextColor(Color.rgb(150, 150, 150));//Next days getting font colour
            dayView.setClickable(false); // this will disable clicks on the dates
            dayView.setFocusable(false);// dont make the focus
            v.setBackgroundResource(R.drawable.cal_othr_mnth_bg);//Next days getting background cal_othr_mnth_bg
        } else {

            v.setBackgroundResource(R.drawable.cal_cur_mnth_bg);

            dayView.setTextColor(Color.parseColor("#191c27"));// Currrent month color

        }

        // Highlight for the index stored by setSelectedPosition or by an earlier bind; the
        // MobileUtil app-mode check decides which styling draws it.
        if (selectedPosition != -1 && selectedPosition == position) {
            if (MobileUtil.isZohoBoxApp(c)) {
                MobileUtil.setContainerForAppBox(datecontainer, eventIndicator, c);

                dayView.setTextColor(Color.parseColor("#FFFFFF")); // Font white color set only after container
            } else {

                datecontainer.setBackgroundResource(R.drawable.bg_calender_selected_color_);
            }

            dayView.setTextStyle(ProximaNovaTextStyle.BOLD);
        } else {
            // Clearing the background and weight matters for recycled cells that were selected
            // before.
            datecontainer.setBackgroundResource(0);
            dayView.setTextStyle(ProximaNovaTextStyle.NORMAL);
            if (MobileUtil.isZohoBoxApp(c)) {
                eventIndicator.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.eventindicat_bg));
            }
        }


        //This is for set the current date to specifiy graphic style, by default android calendar date will never differentiate the current date.

        boolean isCurrentDate = false;
        // Today gets its own colour. In app mode a selected today stays white; otherwise it takes
        // the theme colour read through the context cast to Activity.
        if (dayString.get(position).equals(curentDateString)) {
            if (MobileUtil.isZohoBoxApp(c)) {
                if (selectedPosition != -1 && selectedPosition == position) {
                    dayView.setTextColor(Color.parseColor("#FFFFFF"));
                } else {

                    //theme color
                    int themeColor = MobileUtil.getThemeColor((Activity) c);
                    dayView.setTextColor(themeColor);


                }
            } else {
                dayView.setTextColor(Color.parseColor("#7d8296"));
                datecontainer.setBackgroundResource(R.drawable.cal_cur_mnth_bg_selection_color);
            }

            isCurrentDate = true;
        }

        // The currentDate cell is highlighted unless it is today, and its position becomes
        // selectedPosition.
        if (!isCurrentDate && dayString.get(position).equals(currentDate)) {
            if (MobileUtil.isZohoBoxApp(c)) {
                MobileUtil.setContainerForAppBox(datecontainer, eventIndicator, c);

                dayView.setTextColor(Color.parseColor("#FFFFFF")); // Font white color set only after container
            } else {

                datecontainer.setBackgroundResource(R.drawable.bg_calender_selected_color_);
            }
            selectedPosition = position;
            dayView.setTextStyle(ProximaNovaTextStyle.BOLD);
            // Saved so that a later setSelected can reset this container.
            previousView = datecontainer;
        }

        dayView.setText(gridvalue);

        // create date string for comparison
        String date = dayString.get(position);

        if (date.length() == 1) {
            date = "0" + date;
        }
        String monthStr = "" + (month.get(GregorianCalendar.MONTH) + 1);
        if (monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }

        // Linear scan of the event dates for each cell; the first key whose formatted day equals
        // the cell string shows the marker.
        if (monthEvents != null) {
            Iterator iterable = monthEvents.keySet().iterator();
            while (iterable.hasNext()) {
                Date curDate = (Date) iterable.next();
                if (df.format(curDate).equals(dayString.get(position))) {
                    eventIndicator.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        return v;
    }

    /**
     * Moves the highlight: the old container loses its background and bold text, then the new view
     * is styled and remembered. The view is treated as a RelativeLayout with the date text as
     * child 0 and the marker as child 1. The same view is returned.
     */
    public View setSelected(View view, Date date, int position) {
        selectedPosition = position;
        if (previousView != null) {
            previousView.setBackgroundResource(0);

            ProximaNovaTextView dateView = (ProximaNovaTextView) ((RelativeLayout) previousView).getChildAt(0);
            dateView.setTextStyle(ProximaNovaTextStyle.NORMAL);
            if (MobileUtil.isZohoBoxApp(c)) {
                dateView.setTextColor(Color.parseColor("#191c27"));
                ((RelativeLayout) previousView).getChildAt(1).setBackgroundDrawable(c.getResources().getDrawable(R.drawable.eventindicat_bg));
            }
        }

        // In app mode the new cell is styled even when it is today.
        if (MobileUtil.isZohoBoxApp(c)) {
            previousView = view;
            previousView.setBackgroundResource(R.drawable.bg_calender_selected_color_);
            ((ProximaNovaTextView) ((RelativeLayout) previousView).getChildAt(0)).setTextStyle(ProximaNovaTextStyle.BOLD);
            ((ProximaNovaTextView) ((RelativeLayout) previousView).getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
            ((RelativeLayout) previousView).getChildAt(1).setBackgroundDrawable(MobileUtil.getEventDrawable(c));
        } else {
            // Day of month, month and year are compared. On a match, the cell keeps
            // today's own styling and nothing is stored as previousView.
            if (date.getDate() == Calendar.getInstance().getTime().getDate() && date.getMonth() == Calendar.getInstance().getTime().getMonth() && date.getYear() == Calendar.getInstance().getTime().getYear()) {
                previousView = null;
            } else {
                previousView = view;
                previousView.setBackgroundResource(R.drawable.bg_calender_selected_color_);
                ProximaNovaTextView dateView = (ProximaNovaTextView) ((RelativeLayout) previousView).getChildAt(0);
                dateView.setTextStyle(ProximaNovaTextStyle.BOLD);
            }
        }

        return view;
    }

    /**
     * Number of rows in the grid, from the last refreshDays call.
     */
    public int getMaxWeekNumber() {
        return maxWeeknumber;
    }

    /**
     * Weekday of the month's first day, Sunday 1 through Saturday 7; getView uses it to find
     * leading cells.
     */
    int firstDay;
    int maxWeeknumber = 0;
    int maxP;
    int calMaxP;
    int lastWeekDay;
    int leftDays;
    /**
     * Cell count, equal to rows times seven.
     */
    int mnthlength;

    /**
     * Rebuilds dayString for the month now held in month, which must be on day 1. Any earlier
     * items are cleared as well.
     */
    public void refreshDays() {
        // clear items
        items.clear();
        dayString.clear();
        Locale.setDefault(Locale.US);
        pmonth = (GregorianCalendar) month.clone();
        // month start day. ie; sun, mon, etc
        firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
        // finding number of weeks in current month.
        int firstWeekDays = Calendar.SATURDAY - (firstDay - 1);
        maxWeeknumber = 1;
        // Counts rows. For March 2024 the first is a Friday (6), so firstWeekDays starts at 2.
        // Adding 7 gives 9, 16, 23, 30 and 37, stopping at 37 with 6 rows for 31 days.
        while (firstWeekDays < month.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)) {
            firstWeekDays += 7;
            maxWeeknumber++;
        }

        mnthlength = maxWeeknumber * 7;
        maxP = getMaxP(); // previous month maximum day 31,30....
        // With February 2024 at 29 days, calMaxP is 29 - 5 = 24, so the grid starts on the 25th, a
        // Sunday.
        calMaxP = maxP - (firstDay - 1);// day before the first day of the previous month shown in the grid
        pmonthmaxset = (GregorianCalendar) pmonth.clone();
        // setting the starting row
        pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);
        // it loads date strings to dayString
        for (int n = 0; n < mnthlength; n++) {
            // Adding one day at a time lets the calendar roll across month and year ends, such as
            // from 29 February to 1 March.
            itemvalue = df.format(pmonthmaxset.getTime());
            pmonthmaxset.add(GregorianCalendar.DATE, 1);
            dayString.add(itemvalue);
        }
    }

    // find the maximum allowed days in the previous month
    private int getMaxP() { 
        int maxP;
        // Also moves pmonth, which refreshDays then clones for the grid start. January is the
        // minimum month, so the previous month is December of the year before; otherwise one is
        // subtracted from the month, which cannot spill into another month because pmonth is on
        // day 1.
        if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
            pmonth.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            pmonth.set(GregorianCalendar.MONTH,month.get(GregorianCalendar.MONTH) - 1);
        }
        // calculating maximum number of days in previous month
        maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        return maxP;
    }

    /**
     * Only stores the string; getView uses it on the next bind.
     */
    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setCalObject(Calendar cal) {
        this.cal = cal;
    }

    public String getCurrentDate() {
        return currentDate;
    }
}
