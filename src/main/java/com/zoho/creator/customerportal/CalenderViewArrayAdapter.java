/*
 * Renders a list of ZCRecord items as rows of two ProximaNovaTextView lines, a title and a
 * summary. The layout chosen depends on the type of the view held statically by ZOHOCreator, not
 * on the record itself. For a "calendar" view, the title shows the event title in the event's
 * colors and the summary shows its date or time range. For any other type, getView builds styled
 * spans from the record's primary and secondary values through
 * getPropertyAppliedSpannableStringBuilder, which sets colors, font face, underline and
 * strikethrough on each value.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

public class CalenderViewArrayAdapter extends ArrayAdapter<ZCRecord> {
	private Context context;
	private List<ZCRecord> zcRecords;
	private LayoutInflater inflater;

	/**
	 * The resource id passed to super is 0 because getView inflates its own row layout.
	 */
	public CalenderViewArrayAdapter(Context context, List<ZCRecord> zcRecords) {
		super(context, 0,zcRecords);
		this.context = context; 
		this.zcRecords = zcRecords;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View v;
		v = inflater.inflate(R.layout.calender_list_view_item, null);
		ProximaNovaTextView primaryValues = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_view);
		ProximaNovaTextView secondaryValues = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_view);
		primaryValues.setTextStyle(ProximaNovaTextStyle.NORMAL);
		secondaryValues.setTextStyle(ProximaNovaTextStyle.LIGHT);
		
		ZCView zcView = ZOHOCreator.getCurrentView(); 		
		
		// The same branch is taken for every row, because it reads the current view's type.
		if(zcView.getType().equals("calendar")){
			String secstr = "";
			ZCRecord record = zcRecords.get(position);
			String strPrim = record.getEventTitle();
			
			// All-day events show only the day and month, with no times.
			if(zcView.getIsAllDay()) {
				secstr = (String) DateFormat.format(context.getResources().getString(R.string.date_format_d_MMM), zcRecords.get(position).getEventDate());
			} else {
				// The start and end are compared as day-month strings: when they match, only the
				// two times are shown, otherwise each side shows its date and time.
				if(DateFormat.format(context.getString(R.string.date_format_d_MMM), zcRecords.get(position).getStartTime()).equals(DateFormat.format(context.getString(R.string.date_format_d_MMM), zcRecords.get(position).getEndTime())) ) {
					secstr = (String) DateFormat.format(context.getResources().getString(R.string.date_format_hh_mm), zcRecords.get(position).getStartTime()) + "  -  " + (String) DateFormat.format(context.getString(R.string.date_format_hh_mm), zcRecords.get(position).getEndTime());
				} else {
					secstr = (String) DateFormat.format(context.getString(R.string.date_format_d_MMM_hh_mm), zcRecords.get(position).getStartTime()) + "  -  " + (String) DateFormat.format(context.getResources().getString(R.string.date_format_d_MMM_hh_mm), zcRecords.get(position).getEndTime());
				}
			}
			
			if(primaryValues != null) {
				// Color.parseColor throws IllegalArgumentException if the record's color strings
				// cannot be parsed.
				primaryValues.setBackgroundColor(Color.parseColor(record.getEventTitleBgColor()));
				primaryValues.setTextColor(Color.parseColor(record.getEventTitleTextColor()));
		        primaryValues.setText(Html.fromHtml(strPrim));
		        // Horizontal padding is added only when the background color is not 0 (fully
		        // transparent) and the title has text, so text on a colored background is inset
		        // while plain text stays flush.
		        if(Color.parseColor(record.getEventTitleBgColor()) != 0 && primaryValues.getText() != null && primaryValues.getText().length() != 0) {
		        	primaryValues.setPadding(20, 10, 20, 10);
		        } else {
		        	primaryValues.setPadding(0, 10, 0, 10);
		        }
			}
			
			if(secondaryValues != null) {
				secondaryValues.setText(Html.fromHtml(secstr));
			}
		}
		else {
		List<ZCRecordValue> zcRecValues = zcRecords.get(position).getPrimaryValues(null);
       
        // Each pass replaces the title text, so the value from the last iteration is the one left
        // on screen.
        for(int i=0;i<zcRecValues.size();i++ )
		{
			ZCRecordValue zcRecValue = zcRecValues.get(i);
			SpannableStringBuilder sb = new SpannableStringBuilder(""+zcRecValue.getDisplayValue());
			sb = getPropertyAppliedSpannableStringBuilder(sb,zcRecValue,false);
			primaryValues.setText(sb);
		}

		List<ZCRecordValue> zcSecRecValues = zcRecords.get(position).getSecondaryValues(null);
		
		SpannableStringBuilder sb = new SpannableStringBuilder(",");
		SpannableStringBuilder sb1 = new SpannableStringBuilder(",");
		SpannableStringBuilder sb2 = new SpannableStringBuilder(",");
		sb = new SpannableStringBuilder("");
		// At most the first three secondary values are shown, comma separated
		for(int i=0;i<zcSecRecValues.size();i++ )
		{
			ZCRecordValue zcRecValue = zcSecRecValues.get(i);
			// A comma is appended to every value except the last in the whole list, so with four
			// values the third shown still ends with a comma.
			if(i + 1 < zcSecRecValues.size())
				sb = getPropertyAppliedSpannableStringBuilder(new SpannableStringBuilder(zcRecValue.getDisplayValue()+","),zcRecValue,true);
			else
				sb = getPropertyAppliedSpannableStringBuilder(new SpannableStringBuilder(zcRecValue.getDisplayValue()),zcRecValue,true);
			// sb1 and sb2 keep the first two pieces, and each step resets the summary to
			// everything built so far.
			if(i == 0) {
				sb1 = sb;
				secondaryValues.setText(TextUtils.concat(sb1));
			}
			if(i == 1) {
				sb2 = sb;
				secondaryValues.setText(TextUtils.concat(sb1,sb2));
			}
			if(i == 2) {
				secondaryValues.setText(TextUtils.concat(sb1,sb2,sb));
			}
		}
		}
		return v;

	}
	
	/**
	 * Every span covers only the first getDisplayValue().length() characters, so a comma added by
	 * the caller stays unstyled. The builder passed in is changed in place and returned.
	 */
	SpannableStringBuilder getPropertyAppliedSpannableStringBuilder(SpannableStringBuilder sb, ZCRecordValue zcRecValue,boolean isSecondary){
		BackgroundColorSpan bgs = new BackgroundColorSpan(Color.parseColor(zcRecValue.getBgColor()));
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(zcRecValue.getTextColor()));
		sb.setSpan(fcs, 0,  zcRecValue.getDisplayValue().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		sb.setSpan(bgs, 0, zcRecValue.getDisplayValue().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		Typeface font = null;
		// Secondary values always get the light face, and a bold or italic face span may be added
		// on the same range afterwards.
		if(isSecondary){
			font = Typeface.createFromAsset(context.getAssets(), ProximaNovaTextStyle.LIGHT.getFontName());
			sb.setSpan( new ProximaNovaTypeFaceSpan("", font), 0, zcRecValue.getDisplayValue().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 
		}
		// The combined case is tested first; otherwise a value that is both bold and italic would
		// match the bold branch alone.
		if(zcRecValue.isBold() && zcRecValue.isItalic()){
			font = Typeface.createFromAsset(context.getAssets(), ProximaNovaTextStyle.BOLD_ITALIC.getFontName());
			sb.setSpan( new ProximaNovaTypeFaceSpan("", font), 0, zcRecValue.getDisplayValue().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 
		}
		else if(zcRecValue.isBold()){
			font = Typeface.createFromAsset(context.getAssets(), ProximaNovaTextStyle.BOLD.getFontName());
			sb.setSpan( new ProximaNovaTypeFaceSpan("", font), 0, zcRecValue.getDisplayValue().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 
		}
		else if(zcRecValue.isItalic()){
			font = Typeface.createFromAsset(context.getAssets(), ProximaNovaTextStyle.ITALIC.getFontName());
			sb.setSpan( new ProximaNovaTypeFaceSpan("", font), 0, zcRecValue.getDisplayValue().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 
		}
		
        // Underline and strikethrough are checked independently, so one value can carry both.
        if(zcRecValue.isUnderLine()) {
        	 sb.setSpan( new UnderlineSpan(), 0, zcRecValue.getDisplayValue().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 
        }
        if(zcRecValue.isLineThrough()){
        	sb.setSpan(new StrikethroughSpan(), 0, zcRecValue.getDisplayValue().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        
        return sb;
	}


}
