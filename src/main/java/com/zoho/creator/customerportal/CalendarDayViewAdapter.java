/*
 * Renders one calendar day as 24 hourly rows, drawing records as vertical bars in side-by-side
 * columns. The constructor assigns each record to a column once and stores the column lists in
 * fillRecs. getView then rebuilds a whole hour row on each call, adding one weighted cell per
 * column. Each cell's background (top, middle or bottom), top margin or height places the event
 * within that hour. Tapping a cell tagged with a record id opens that record's detail screen.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarDayViewAdapter extends ArrayAdapter<ZCRecord>{
	
	private Context context;
	private List<ZCRecord> zcRecords;
	/**
	 * Day being displayed; only its day of month is read, to decide how multi-day records are
	 * drawn.
	 */
	private Calendar cal;
	private static final int HOURS_PER_DAY = 24;
	/**
	 * Number of columns built by the constructor, which is also the number of cells getView adds
	 * to each hour row when records exist.
	 */
	private int count;
	/**
	 * Maps a column index to the records in that column; keys run contiguously from 0 to count-1,
	 * so getView's lookup by index finds a list.
	 */
	private HashMap<Integer, List<ZCRecord>> fillRecs = new HashMap<Integer, List<ZCRecord>>();
	
	public CalendarDayViewAdapter(Context context, List<ZCRecord> zcRecords,Calendar cal) {
		super(context, 0,zcRecords);
		this.context = context;
		this.zcRecords = zcRecords;
		this.cal  = cal;
		
		

		// Groups the records into columns so that events in one column do not overlap
		if(!zcRecords.isEmpty()) {
			count  = 0;
			List<ZCRecord> toAD = new ArrayList<ZCRecord>();
			toAD.add(zcRecords.get(0));
			// The first record always opens column 0.
			fillRecs.put(count++, toAD);
			// Greedy placement. A record joins the first column whose every record ends on the
			// record's start day, by day of month only, with an end time no later than its start
			// time. Otherwise it opens a new column.
			for(int j=1;j<zcRecords.size();j++) {
				ZCRecord rec = zcRecords.get(j);
				List<ZCRecord> toAdd = new ArrayList<ZCRecord>();
				for(int k=0;k<count;k++) {
					if(fillRecs.containsKey(k)) {
						int flag=0,flagChk=0;
						List<ZCRecord> zcRec = fillRecs.get(k);
						// flag counts column records that end on the record's start day no later
						// than its start time; flagChk holds the end day of a record examined.
						for(int m=0;m<zcRec.size();m++) {
							if(rec.getStartTime().getDate() == zcRec.get(m).getEndTime().getDate()) {
								// Times are compared as minutes since midnight, so 9:30 becomes
								// 570.
								if(rec.getStartTime().getHours()*60 + rec.getStartTime().getMinutes() >= zcRec.get(m).getEndTime().getHours()*60 + zcRec.get(m).getEndTime().getMinutes()) {
									flag++;
									flagChk = zcRec.get(m).getEndTime().getDate();
								}
							}
							else {
								flagChk = zcRec.get(m).getEndTime().getDate();
							}
						}
						// Example, all on one day: A 9:00–10:00 opens column 0. B 10:00–11:00
						// starts at 600, not before A's end of 600, so flag equals 1 and B joins
						// column 0. C 9:30–10:30 starts at 570, fails against A, and opens column
						// 1, leaving count at 2.
						if(flag == zcRec.size() && rec.getStartTime().getDate() == flagChk) {
							toAdd = fillRecs.get(k);
							toAdd.add(rec);
							fillRecs.remove(k);
							fillRecs.put(k, toAdd);
							break;
						}
						else if(k+1 == count) {
							toAdd.add(rec);
							fillRecs.put(count++, toAdd);
							break;
						}
					}
				}
			}
		}
		
	}

	@Override
	public int getViewTypeCount() {
		// getCount is fixed, so this is always 24, while getItemViewType reports only type 0.
		return getCount() != 0 ? getCount():1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Hour rows are not selectable; taps are handled by the event cells' own listeners.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Never reports empty, so the 24 hour rows show even with no records.
		return false;
	}

	@Override
	public int getCount() {
		// One row per hour; rows do not map to records, which is why getItem gives null and
		// getItemId gives 0.
		return HOURS_PER_DAY;
	}

	@Override
	public ZCRecord getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused; each call inflates a fresh row, so no cells from earlier rows
		// carry over.
		View listitem = ((ActionBarActivity) context).getLayoutInflater().inflate(R.layout.cal_dayview_fragment_item, null, false);
		TextView hourTV = (TextView) listitem.findViewById(R.id.hourTV);
		TextView meridian = (TextView) listitem.findViewById(R.id.meridian);
		LinearLayout eventDisp = (LinearLayout) listitem.findViewById(R.id.eventsDisp);
		if(position==23) {
			listitem.findViewById(R.id.lastview).setVisibility(View.VISIBLE);
		}
		
		// Hour label mapping: 0 is 12 AM, 1 to 11 keep their number with AM, 12 is 12 PM, and 13
		// to 23 subtract 12, so 15 shows 3 PM.
		if(position==0){
			hourTV.setText("12");
			meridian.setText("AM");
		}
		else if(position>=1 && position<12) {
			hourTV.setText(position + "");
			meridian.setText("AM");			
		}
		else if(position>=12) {
			hourTV.setText((position == 12 ? 12 : position-12) + "");
			meridian.setText("PM");
		}
		// Density turns minutes into pixels at one dp per minute, rounded by adding 0.5 before
		// truncating; 15 minutes at density 2 gives 30 pixels.
		float scale = getContext().getResources().getDisplayMetrics().density;
		if(!zcRecords.isEmpty()) {
			// A zero-length animation with fill-after draws each cell at half opacity from the
			// start.
			AlphaAnimation alpha50 = new AlphaAnimation(1.0F, 0.5F);
			alpha50.setDuration(0);
			alpha50.setFillAfter(true);
			for(int i=0;i<count;i++){
				ProximaNovaTextView tv = new ProximaNovaTextView(getContext(), null);
				tv.setTextStyle(ProximaNovaTextStyle.NORMAL);
				tv.startAnimation(alpha50);
				// Equal weight with MATCH_PARENT makes the column cells share the row width
				// evenly.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
				params.setMargins(5, 0, 0, 0);
				// flag records whether a record claimed this column's cell in this hour.
				int flag=0;
					List<ZCRecord> tofillRecs = fillRecs.get(i);
					for(int j=0;j<tofillRecs.size();j++) {
						// Multi-day record: start and end fall on different days of month.
						if(tofillRecs.get(j).getStartTime().getDate() != tofillRecs.get(j).getEndTime().getDate()) {
							// On the record's first day, rows from the start hour onward are
							// filled, and the start row is offset by the start minutes and carries
							// the title.
							if(tofillRecs.get(j).getStartTime().getDate() == cal.getTime().getDate()){
								if(position >= tofillRecs.get(j).getStartTime().getHours()) {
									tv.setBackgroundResource(R.drawable.cal_dayview_roundmiddle);
									tv.setTag(tofillRecs.get(j).getRecordId());
									if(position == tofillRecs.get(j).getStartTime().getHours()) {
										params.setMargins(5, (int)((tofillRecs.get(j).getStartTime().getMinutes() * scale) + 0.5f), 0, 0);
										tv.setBackgroundResource(R.drawable.cal_dayview_roundtop);
										tv.setText(Html.fromHtml(tofillRecs.get(j).getEventTitle()));
									}
									flag=1;
									eventDisp.addView(tv, params);
								}
							}
							else if(tofillRecs.get(j).getEndTime().getDate() == cal.getTime().getDate()){
								if(position == tofillRecs.get(j).getEndTime().getHours()) {
									if(tofillRecs.get(j).getEndTime().getMinutes()>0){
										LinearLayout l = new LinearLayout(getContext());
										l.setOrientation(LinearLayout.VERTICAL);
										tv.setBackgroundResource(R.drawable.cal_dayview_roundmiddle);
										tv.setTag(tofillRecs.get(j).getRecordId());
										tv.setHeight((int)((tofillRecs.get(j).getEndTime().getMinutes() * scale) + 0.5f));
										TextView tv1 = new TextView(getContext());
										tv1.setBackgroundResource(R.drawable.cal_dayview_roundbottom);
										tv1.setHeight((int)(((60-tofillRecs.get(j).getEndTime().getMinutes()) * scale) + 0.5f));
										l.addView(tv);
										l.addView(tv1);
										eventDisp.addView(l, params);
										flag=1;
									}
								}
								else if(position < tofillRecs.get(j).getEndTime().getHours()){
									if(position == 0){
										tv.setText(Html.fromHtml(tofillRecs.get(j).getEventTitle()));
									}
									tv.setBackgroundResource(R.drawable.cal_dayview_roundmiddle);
									tv.setTag(tofillRecs.get(j).getRecordId());
									flag=1;
									eventDisp.addView(tv, params);
								}
							}
							else {
								if(position == 0){
									tv.setText(Html.fromHtml(tofillRecs.get(j).getEventTitle()));
								}
								tv.setBackgroundResource(R.drawable.cal_dayview_roundmiddle);
								tv.setTag(tofillRecs.get(j).getRecordId());
								flag=1;
								eventDisp.addView(tv, params);
							}
						}
						else {
							 
							// Single-day record: covers rows from the start hour up to two before
							// the end hour. The parent check keeps one record per cell when
							// several records in the column qualify.
							if(tofillRecs.get(j).getStartTime().getHours()<= position && (tofillRecs.get(j).getEndTime().getHours()-1 > position) && tv.getParent() == null) {
								
								tv.setTag(tofillRecs.get(j).getRecordId());
								if(position == tofillRecs.get(j).getStartTime().getHours()) {
									tv.setBackgroundResource(R.drawable.cal_dayview_roundtop);
									params.setMargins(5, (int)((tofillRecs.get(j).getStartTime().getMinutes() * scale) + 0.5f), 0, 0);
									tv.setText(Html.fromHtml(tofillRecs.get(j).getEventTitle()));
								}
								else{
									tv.setBackgroundResource(R.drawable.cal_dayview_roundmiddle);
								}
								flag=1;
								eventDisp.addView(tv, params);
							}
							// Row just before the end hour: rounded bottom when the end is on the
							// hour, otherwise the bar continues. Example 9:15–11:30: row 9 is the
							// top with a 15 dp margin, row 10 is middle, and row 11 is the bottom,
							// 30 dp tall.
							if(position == tofillRecs.get(j).getEndTime().getHours()-1 && position >= tofillRecs.get(j).getStartTime().getHours() && tv.getParent() == null) {
								if(tofillRecs.get(j).getEndTime().getMinutes()== 0){
									tv.setBackgroundResource(R.drawable.cal_dayview_roundbottom);
									tv.setTag(tofillRecs.get(j).getRecordId());
									
								}
								else {
									tv.setBackgroundResource(R.drawable.cal_dayview_roundmiddle);
									tv.setTag(tofillRecs.get(j).getRecordId());
								}
								if(position == tofillRecs.get(j).getStartTime().getHours()) {
									tv.setText(Html.fromHtml(tofillRecs.get(j).getEventTitle()));

								}
								flag=1;
								eventDisp.addView(tv, params);
							}
							// The end row holds only the part sized by the end minutes.
							if(position == tofillRecs.get(j).getEndTime().getHours()){
								if(tofillRecs.get(j).getEndTime().getMinutes()>0 && tv.getParent() == null){
									LinearLayout l = new LinearLayout(getContext());
									l.setOrientation(LinearLayout.VERTICAL);
									tv.setBackgroundResource(R.drawable.cal_dayview_roundbottom);
									tv.setTag(tofillRecs.get(j).getRecordId());
									tv.setHeight((int)((tofillRecs.get(j).getEndTime().getMinutes() * scale) + 0.5f));
									TextView tv1 = new TextView(getContext());
									tv1.setBackgroundResource(R.drawable.view_bg_calday_default);
									tv1.setHeight((int)(((60-tofillRecs.get(j).getEndTime().getMinutes()) * scale) + 0.5f));
									l.addView(tv);
									eventDisp.addView(l, params);
									flag=1;
								}
							}
						}
					}
				// An untouched cell is still added so the column keeps its width in this row.
				if(flag==0){
					eventDisp.addView(tv, params);
				}
				
				// Only cells tagged with a record id respond. The tag is read back as the Long
				// record id, and the detail screen starts for a result with request code 10.
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(v.getTag() != null) {
							Intent intent = new Intent(getContext(),RecordsDetailActivity.class);
							intent.putExtra("POSITION", 0);
							intent.putExtra("RECID", (Long)v.getTag());
							intent.putExtra("FROM","CAL");
							((ActionBarActivity) context).startActivityForResult(intent, 10);
						}
					}
				});
				
				// Padding is in raw pixels, not scaled by density.
				tv.setPadding(8, 5, 4, 5);
			}
		}
		else {
				// With no records, a single default-background filler spans the row.
				TextView tv = new TextView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
				tv.setBackgroundResource(R.drawable.view_bg_calday_default);
				eventDisp.addView(tv, params);
		}
		
		return listitem;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
	
}
