/*
 * Builds each list row for a list of records, and picks one of two layouts from the framework's
 * current view. A calendar view shows the event title, with its own colors, above a date or
 * time-range summary. Any other view shows the record's first primary value as the title and up to
 * three secondary values joined by comma views. Inflated rows are reused through a ViewHolder
 * stored in the row's tag, so every branch resets the visibility, text and padding that an earlier
 * record may have left. setTextProps styles each value, and for offline stored views it reformats
 * date values through formatStoredValue.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.HashMap;
import java.util.List;

public class ViewArrayAdapter extends ArrayAdapter<ZCRecord> {

	/**
	 * Must be an AppCompatActivity, because setTextProps casts it to read the launching intent.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The same list given to super, so getView reads records straight from the adapter's backing
	 * list.
	 */
	private List<ZCRecord> zcRecords;

	public ViewArrayAdapter(Context context, List<ZCRecord> zcRecords) {
		super(context, 0, zcRecords);
		this.context = context;
		this.zcRecords = zcRecords;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// The views are looked up only when a row is first inflated; a reused row gets them back
		// from its tag.
		if (v == null) {
			v = inflater.inflate(R.layout.list_view_item, null);
			holder = new ViewHolder();
			holder.title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title);
			holder.summary1 = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary1);
			holder.summarycomma1 = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_comma1);
			holder.summary2 = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary2);
			holder.summarycomma2 = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_comma2);
			holder.summary3 = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary3);			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Read again on every call, so the layout follows whichever view is current at the moment.
		ZCView zcView = ZOHOCreator.getCurrentView();
		boolean isPrimaryHasBgColor = false;
		boolean isSecHasBgColor = false;
		if(zcView != null && zcView.getType() != null && zcView.getType().equals("calendar")){
			ZCRecord record = zcRecords.get(position);
			String strPrim = record.getEventTitle();
			String strSec;
			// An all-day event shows only its date, formatted with the day-month pattern resource.
			if(zcView.getIsAllDay()){
				strSec = (String) android.text.format.DateFormat.format(context.getResources().getString(R.string.date_format_d_MMM), zcRecords.get(position).getEventDate());
			}else{
				// Start and end are compared as day text. When both give the same day, only the
				// two times are joined with "  -  "; otherwise each side also carries its day.
				if(android.text.format.DateFormat.format(context.getString(R.string.date_format_d_MMM), zcRecords.get(position).getStartTime())
						.equals(android.text.format.DateFormat.format(context.getString(R.string.date_format_d_MMM), zcRecords.get(position).getEndTime()))){
					strSec = (String) android.text.format.DateFormat.format(context.getResources().getString(R.string.date_format_hh_mm), zcRecords.get(position).getStartTime()) + "  -  " + (String) android.text.format.DateFormat.format(context.getString(R.string.date_format_hh_mm), zcRecords.get(position).getEndTime());	
				}else{
					strSec = (String) android.text.format.DateFormat.format(context.getString(R.string.date_format_d_MMM_hh_mm), zcRecords.get(position).getStartTime()) + "  -  " + (String) android.text.format.DateFormat.format(context.getResources().getString(R.string.date_format_d_MMM_hh_mm), zcRecords.get(position).getEndTime());
				}
			}
			// Color.parseColor throws IllegalArgumentException when the record's color string
			// isn't a recognized color.
			holder.title.setBackgroundColor(Color.parseColor(record.getEventTitleBgColor()));
			holder.title.setTextColor(Color.parseColor(record.getEventTitleTextColor()));
			holder.title.setText(Html.fromHtml(strPrim));
			// A color value of 0 is fully transparent, so with that or with empty text there is no
			// horizontal padding and no empty colored chip.
			if(Color.parseColor(record.getEventTitleBgColor()) == 0 || holder.title.getText() == null || holder.title.getText().length() == 0){
				holder.title.setPadding(0, 10, 0, 10);
			}else{
				holder.title.setPadding(20, 10, 20, 10);
			}
			holder.summary1.setText(Html.fromHtml(strSec));
			// Hidden explicitly, since a reused row may come from a non-calendar row that made
			// them visible.
			holder.summarycomma1.setVisibility(View.GONE);
			holder.summary2.setVisibility(View.GONE);
			holder.summarycomma2.setVisibility(View.GONE);
			holder.summary3.setVisibility(View.GONE);
		}else{
			// Only the first primary value is shown. With none, the title is cleared.
			List<ZCRecordValue> zcRecValues = zcRecords.get(position).getPrimaryValues(null);
			if (zcRecValues.size() > 0) {
				setTextProps(zcRecValues.get(0),holder.title, true);
				if(Color.parseColor(zcRecValues.get(0).getBgColor()) != 0){
					isPrimaryHasBgColor = true;
				}
			} else {
				// Cleared because a reused row may still show an earlier record's title and
				// background.
				holder.title.setText("");
				holder.title.setBackgroundColor(Color.TRANSPARENT);
				holder.title.setPadding(0, 10, 0, 10);
			}
			List<ZCRecordValue> zcSecRecValues = zcRecords.get(position).getSecondaryValues(null);
			// Each size sets the visibility of all four extra views. A list of more than three
			// values matches no branch and leaves these views as the reused row had them.
			if(zcSecRecValues.size() == 3){
				holder.summarycomma2.setVisibility(View.VISIBLE);
				holder.summarycomma1.setVisibility(View.VISIBLE);
				holder.summary2.setVisibility(View.VISIBLE);
				holder.summary3.setVisibility(View.VISIBLE);
				setTextProps(zcSecRecValues.get(0),holder.summary1, false);
				setTextProps(zcSecRecValues.get(1),holder.summary2, false);
				setTextProps(zcSecRecValues.get(2),holder.summary3, false);
				if(Color.parseColor(zcSecRecValues.get(0).getBgColor()) != 0 ||
						Color.parseColor(zcSecRecValues.get(1).getBgColor()) != 0 ||
						Color.parseColor(zcSecRecValues.get(2).getBgColor()) != 0 ){
					isSecHasBgColor = true;
				}
			}else if(zcSecRecValues.size() == 2){
				holder.summarycomma1.setVisibility(View.VISIBLE);
				holder.summarycomma2.setVisibility(View.GONE);
				holder.summary2.setVisibility(View.VISIBLE);
				holder.summary3.setVisibility(View.GONE);
				setTextProps(zcSecRecValues.get(0),holder.summary1, false);
				setTextProps(zcSecRecValues.get(1),holder.summary2, false);
				if(Color.parseColor(zcSecRecValues.get(0).getBgColor()) != 0 ||
						Color.parseColor(zcSecRecValues.get(1).getBgColor()) != 0){
					isSecHasBgColor = true;
				}
			}else if(zcSecRecValues.size() == 1){
				holder.summary2.setVisibility(View.GONE);
				holder.summary3.setVisibility(View.GONE);
				holder.summarycomma1.setVisibility(View.GONE);
				holder.summarycomma2.setVisibility(View.GONE);
				setTextProps(zcSecRecValues.get(0),holder.summary1, false);
				if(Color.parseColor(zcSecRecValues.get(0).getBgColor()) != 0){
					isSecHasBgColor = true;
				}
			}else if(zcSecRecValues.size() == 0){
				holder.summary1.setText("");
				holder.summary2.setVisibility(View.GONE);
				holder.summary3.setVisibility(View.GONE);
				holder.summarycomma1.setVisibility(View.GONE);
				holder.summarycomma2.setVisibility(View.GONE);
			}
			// The comma views get the same vertical padding that setTextProps gives the text
			// views, so they line up.
			holder.summarycomma1.setPadding(0, 10, 0, 10);
			holder.summarycomma2.setPadding(0, 10, 0, 10);

			// The 5-unit bottom margin separates the title chip from a colored summary chip only
			// when both have backgrounds. The else branch sets it back to 0 for reused rows.
			if(isPrimaryHasBgColor && isSecHasBgColor){
				RelativeLayout.LayoutParams primParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();  
				primParams.bottomMargin = 5;
				holder.title.setLayoutParams(primParams);
				holder.title.requestLayout(); 
			}else{
				RelativeLayout.LayoutParams primParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
				primParams.bottomMargin = 0;
				holder.title.setLayoutParams(primParams);
			}
		}
		return v;
	}

	/**
	 * Applies, in order, the background and text colors, the style, the underline and strike
	 * flags, the text, and then padding that depends on the background and text.
	 */
	void setTextProps(ZCRecordValue zcRecValue, ProximaNovaTextView tView , boolean isPrimary ){
		tView.setBackgroundColor(Color.parseColor(zcRecValue.getBgColor()));
		tView.setTextColor(Color.parseColor(zcRecValue.getTextColor()));
		// Bold and italic win over the default. An unstyled value is NORMAL when it is the title
		// and LIGHT when it is a summary.
		if (zcRecValue.isBold() && zcRecValue.isItalic()) {
			tView.setTextStyle(ProximaNovaTextStyle.BOLD_ITALIC);
		} else if (zcRecValue.isBold()) {
			tView.setTextStyle(ProximaNovaTextStyle.BOLD);
		} else if (zcRecValue.isItalic()) {
			tView.setTextStyle(ProximaNovaTextStyle.ITALIC);
		} else if(isPrimary){
			tView.setTextStyle(ProximaNovaTextStyle.NORMAL);
		}else {
			tView.setTextStyle(ProximaNovaTextStyle.LIGHT);
		}
		// The paint flags are replaced, not combined with the current ones, so a reused view drops
		// flags set for an earlier record.
		if (zcRecValue.isUnderLine() && zcRecValue.isLineThrough()) {
			tView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);

		} else if (zcRecValue.isUnderLine()) {
			tView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		} else if (zcRecValue.isLineThrough()) {
			tView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else{
			tView.setPaintFlags(0);
		}
		// External fields are decoded a second time, so entity-escaped markup reaches plain text.
		// For example, "&amp;lt;b&amp;gt;" becomes "&lt;b&gt;" and then "<b>".
		String toSet = Html.fromHtml(zcRecValue.getDisplayValue()).toString();
		// Only the first decode, which drops tags and resolves entities, applies to other field
		// types.
		if(zcRecValue.getField() != null && zcRecValue.getField().getType() != null && zcRecValue.getField().getType().equals(FieldType.EXTERNAL_FIELD)){ 
			toSet = Html.fromHtml(toSet).toString();
		}
		// A true STORED_VIEW extra on the activity's intent marks a view read from offline
		// storage, which is reformatted with the stored table's date settings.
		if(((AppCompatActivity)context).getIntent().getBooleanExtra("STORED_VIEW", false)){
			ZCComponent zcComp = ZOHOCreator.getCurrentComponent();
			String tableName = zcComp.getOfflineStoredTableName();
			// The downloaded view details are keyed by the component's offline table name. If that
			// table has no entry, the map passed on is null.
			HashMap<String ,HashMap<String ,String>> downloadedViewDetailsMap = ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("view_details");
			HashMap<String ,String> currentViewDetails = downloadedViewDetailsMap.get(tableName);
			toSet = formatStoredValue(zcRecValue, toSet, currentViewDetails);
		}
		// The text is set as it stands after the steps above.
		tView.setText(toSet);
		if(Color.parseColor(zcRecValue.getBgColor()) == 0 || tView.getText() == null || tView.getText().length() == 0){
			tView.setPadding(0, 10, 0, 10);
		}else{
			tView.setPadding(20, 10, 20, 10);
		}

	}

	/**
	 * A stored view's date or date-time value (milliseconds) in the date format and time zone that
	 * viewDetails keeps for its table; other values as they are. The record screen shows them so too.
	 */
	static String formatStoredValue(ZCRecordValue zcRecValue, String toSet, HashMap<String ,String> viewDetails) {
		// viewDetails is read only for DATE and DATE_TIME fields, so a null map reaches the
		// converters only in those two cases.
		if(zcRecValue.getField() != null && zcRecValue.getField().getType() != null && zcRecValue.getField().getType().equals(FieldType.DATE)){ 
			return ZOHOCreator.convertLongtoDateString(toSet, viewDetails.get("DATE_FORMAT"), viewDetails.get("TIME_ZONE"));
		}else if(zcRecValue.getField() != null && zcRecValue.getField().getType() != null && zcRecValue.getField().getType().equals(FieldType.DATE_TIME)){ 
			return ZOHOCreator.convertLongTimetoDateTimeString(toSet, viewDetails.get("DATE_FORMAT"), viewDetails.get("TIME_ZONE"));
		}
		return toSet;
	}

	/**
	 * Holds the six views found once per inflated row; the comma views sit between the three
	 * summaries.
	 */
	class ViewHolder {
		ProximaNovaTextView title = null;
		ProximaNovaTextView summary1 = null;
		ProximaNovaTextView summarycomma1 = null;
		ProximaNovaTextView summary2 = null;
		ProximaNovaTextView summarycomma2 = null;
		ProximaNovaTextView summary3 = null;
	}
}
