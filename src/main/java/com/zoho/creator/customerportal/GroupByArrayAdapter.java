/*
 * Adapter for a pinned-header sectioned list in which each section is one ZCGroup and each row is
 * one of that group's records. A section header joins the group's header values with " - ". A row
 * shows the first primary value as its title and up to three secondary values as comma-separated
 * summaries; both sets are picked by groupByLinkNames. setTextProps applies each value's colours,
 * weight, italics, underline or strike-through and text, so a recycled row is restyled each time
 * it is bound.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;

import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class GroupByArrayAdapter extends SectionedBaseAdapter {
	
	private Context context;
	private LayoutInflater inflator;
	/**
	 * Holds the view last built by getItemView or getSectionHeaderView; both methods share it, but
	 * each uses it only within its own call.
	 */
	private View v;
	private List<String> groupByLinkNames=null;
	
	/**
	 * A section index is a position in this list, and a row index is the record's position in that
	 * group's getGroupRecords.
	 */
	private List<ZCGroup> zcGroups;

	public GroupByArrayAdapter(Context mContext, List<ZCGroup> data,List<String> groupByLinkNames) {
		this.context=mContext;
		this.zcGroups=data;
		this.groupByLinkNames=groupByLinkNames;
		
		// Just to inflate the layout
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int section, int position) {
		// Returns the ZCRecord at the given row of the given group.
		return zcGroups.get(section).getGroupRecords().get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		// return number of section
		return zcGroups.size();
	}

	@Override
	public int getCountForSection(int section) {
		// return number of rows in specific section
		List<ZCRecord> zcGrpVal=zcGroups.get(section).getGroupRecords();
		return zcGrpVal.size();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		v = convertView;

		// A convertView handed back by the list is reused; otherwise list_item_entry is inflated.
		if (v == null) {
			v = inflator.inflate(R.layout.list_item_entry, null);
		} 
		else {
			v = convertView;
		} 
		
		ProximaNovaTextView title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title);
		ProximaNovaTextView summary1 = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary1);
		ProximaNovaTextView summarycomma1 = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_comma1);
		ProximaNovaTextView summary2 = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary2);
		ProximaNovaTextView summarycomma2 = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_comma2);
		ProximaNovaTextView summary3 = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary3);
		// Row content is bound only when the section and row indexes fall inside the data;
		// otherwise the view is returned without its text being set.
		if(zcGroups.size()!=0 && zcGroups.size()>section && (zcGroups.size()<=section || zcGroups.get(section).getGroupRecords().size()>position)){
		List<ZCRecord> zcGrpVals=zcGroups.get(section).getGroupRecords();
		// Only the first primary value is shown, as the title. With no primary value the title is
		// cleared.
		List<ZCRecordValue> zcRecValues=zcGrpVals.get(position).getPrimaryValues(groupByLinkNames);
		if(zcRecValues.size()>0){
		ZCRecordValue zcRecValue=zcRecValues.get(0);
		 setTextProps(zcRecValue,title,true);
		}else{
			title.setText("");
			title.setBackgroundColor(Color.TRANSPARENT);
		}
		
		List<ZCRecordValue> zcSecRecValues=zcGrpVals.get(position).getSecondaryValues(groupByLinkNames);
		// Each branch sets both comma visibilities and blanks the unused summaries, because a
		// recycled row may still hold a record with more secondary values. For example, with two
		// values summary3 is blanked and comma2 hidden.
		if(zcSecRecValues.size()==3){
			 
			   summarycomma2.setVisibility(View.VISIBLE);
			   summarycomma1.setVisibility(View.VISIBLE);
			 		setTextProps(zcSecRecValues.get(0),summary1,false);
			 		setTextProps(zcSecRecValues.get(1),summary2,false);
			 		setTextProps(zcSecRecValues.get(2),summary3,false);
			   
			     
			}
		 else if(zcSecRecValues.size()==2){
			 summarycomma1.setVisibility(View.VISIBLE);
			 summary3.setText("");
			 summarycomma2.setVisibility(View.GONE);
			 
			 		setTextProps(zcSecRecValues.get(0),summary1,false);
			 		setTextProps(zcSecRecValues.get(1),summary2,false);
			     
		 }
		 else if(zcSecRecValues.size()==1){
			 summarycomma1.setVisibility(View.GONE);
			 summary2.setText("");
			 summary3.setText("");
			 summarycomma2.setVisibility(View.GONE);
			 		setTextProps(zcSecRecValues.get(0),summary1,false);
			     
		 } 
		 else if(zcSecRecValues.size()==0){
			 // With no secondary values every summary is blanked and both commas hidden; a count
			 // above three matches no branch and leaves the summaries as they were.
			 summarycomma1.setVisibility(View.GONE);
			 summary1.setText("");
			 summary2.setText("");
			 summary3.setText("");
			 summarycomma2.setVisibility(View.GONE);
		 }
			
			
		}
		
		

		return v;
	}

	

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		
		v = convertView;

		// Header views are recycled the same way, using the list_header_groupby layout.
		if (v == null) {
			v = inflator.inflate(R.layout.list_header_groupby, null);
		} 
		else {
			v = convertView;
		} 
			// Header text is set only when at least one group exists.
			if(zcGroups.size()!=0){
		List<String> groupList=zcGroups.get(section).getGroupHeaderValues();
		// Builds "A - B - C" from the header values, replacing an empty value or the
		// "$$zc$$empty$$" marker with the empty_sqre_bracket string. For example, header values A,
		// "" and C give A, then that string, then C, joined by " - ".
		String secName=groupList.get(0);
		if(secName.isEmpty() || secName.equals("$$zc$$empty$$")){
		    secName=context.getResources().getString(R.string.empty_sqre_bracket);
		}
		for(int j=1;j<groupList.size();j++) {
		        secName=secName+" - ";
		        String sec = groupList.get(j);
		        if(sec.isEmpty() || sec.equals("$$zc$$empty$$")){
		            sec=context.getResources().getString(R.string.empty_sqre_bracket);
		        }
		    secName=secName+sec;
		    if(j==groupList.size()-1){
		        break;
		    }
		}
		ProximaNovaTextView GrpSecName = (ProximaNovaTextView) v.findViewById(R.id.list_header_title_grpby);
			GrpSecName.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		    
		// The joined text is parsed as HTML, so any markup in the header values is rendered.
		GrpSecName.setText(Html.fromHtml(secName));
			}
		

		return v;
	}

	void setTextProps(ZCRecordValue zcRecValue,ProximaNovaTextView tView,boolean isPrimary){
		// Both colours go through Color.parseColor, which throws IllegalArgumentException for a
		// string it cannot parse.
		tView.setBackgroundColor(Color.parseColor(zcRecValue.getBgColor()));
		tView.setTextColor(Color.parseColor(zcRecValue.getTextColor()));

		// Bold and italic combine into one style; with neither, a primary value uses NORMAL and a
		// secondary one uses LIGHT.
		if (zcRecValue.isBold() && zcRecValue.isItalic()) {
			tView.setTextStyle(ProximaNovaTextStyle.BOLD_ITALIC);
		} else if (zcRecValue.isBold()) {
			tView.setTextStyle(ProximaNovaTextStyle.BOLD);
		} else if (zcRecValue.isItalic()) {
			tView.setTextStyle(ProximaNovaTextStyle.ITALIC);
		} else if (isPrimary) {
			tView.setTextStyle(ProximaNovaTextStyle.NORMAL);
		} else {
			tView.setTextStyle(ProximaNovaTextStyle.LIGHT);
		}
		// setPaintFlags replaces the view's whole flag set rather than adding to it, so a recycled
		// view drops the flags from its previous value, and 0 clears them.
		if (zcRecValue.isUnderLine() && zcRecValue.isLineThrough()) {
			tView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG
					| Paint.STRIKE_THRU_TEXT_FLAG);
		} else if (zcRecValue.isUnderLine()) {
			tView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		} else if (zcRecValue.isLineThrough()) {
			tView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		} else {
			tView.setPaintFlags(0);
		}
		
		// An external field with a null display value shows empty text; after the double decode,
		// its value is set as plain text with no spans.
		if(zcRecValue.getField()!=null && zcRecValue.getField().getType().equals(FieldType.EXTERNAL_FIELD)){
		    String val=zcRecValue.getDisplayValue();
		    if(val!=null){
		        // external field values arrive HTML-escaped, so they are decoded twice
		        Spanned spannedValue = Html.fromHtml(val);
		        Spanned chainSpanned = Html.fromHtml(spannedValue.toString());
		        val = chainSpanned.toString();
		        tView.setText(val);
		    } else {
		        tView.setText("");
		    }
		} else{
		    // Other field types are parsed as HTML once and keep their formatting spans.
		    tView.setText(Html.fromHtml(zcRecValue.getDisplayValue()));
		}
	}
}
