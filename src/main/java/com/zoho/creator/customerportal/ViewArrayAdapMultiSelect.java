/*
 * Shows a flat list of records with checkboxes and keeps each position's state in recsChecked,
 * keyed by index into the record list. The constructor marks every index unchecked and
 * toggleChecked flips one. getCheckedItems and getCheckedItemPositions read states back in index
 * order, and updateMap adds unchecked entries for indices added later.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewArrayAdapMultiSelect extends ArrayAdapter<ZCRecord>{

	private List<ZCRecord> zcRecords;
	private HashMap<Integer, Boolean> recsChecked = new HashMap<Integer, Boolean>();
	private Context context;
	private LayoutInflater vi;
	boolean pressFlag = false;
	public ViewArrayAdapMultiSelect(Context pContext, List<ZCRecord> pZcRecords) {
		super(pContext, 0, pZcRecords);
		context = pContext;
		zcRecords = pZcRecords;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for(int i = 0; i < zcRecords.size() ; i++) {
			recsChecked.put(i, false); 
		}
	}
	
	public void toggleChecked(int position) {
		// Unboxes the stored state, so the position needs an entry, which the constructor or
		// updateMap gives it.
		if(recsChecked.get(position)){
			recsChecked.put(position, false); 
		}else {
			recsChecked.put(position, true); 
		}
		
		notifyDataSetChanged();
	}

	public List<ZCRecord> getCheckedItems() {
		List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
		
		// Keys run from 0 without gaps, since both the constructor and updateMap add them in index
		// order, so looping to the map's size covers every key.
		for(int i = 0; i < recsChecked.size() ; i++) {
			if(recsChecked.get(i)){
				checkedItems.add(zcRecords.get(i));
			}
		}
		return checkedItems;
	}
	
	/**
	 * Example: states {0:false, 1:true, 2:true} give [1, 2].
	 */
	public List<Integer> getCheckedItemPositions() {
		List<Integer> checkedItemPositions = new ArrayList<Integer>();
		for(int i = 0; i < recsChecked.size() ; i++) {
			if(recsChecked.get(i)){
				checkedItemPositions.add(i);
			}
		}
		return checkedItemPositions;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView == null) {	
			v = vi.inflate(R.layout.list_view_multiselect, null);
		} else{
			v = convertView;
		}
		ViewHolder holder = new ViewHolder();	
		holder.title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_mulsel);
		holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		holder.subtitle = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_mulsel);
		holder.title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		holder.subtitle.setTextStyle(ProximaNovaTextStyle.NORMAL);
		v.setTag(holder);
		if (holder.title != null) {
			String titleDisplay = Html.fromHtml(zcRecords.get(position).getPrimaryDisplay(null)).toString();
			holder.title.setText("" + Html.fromHtml(titleDisplay));
		}
		if (holder.subtitle != null) {
			String subTitleDisplay = Html.fromHtml(zcRecords.get(position).getSecondaryDisplay(null)).toString();
			holder.subtitle.setText("" + Html.fromHtml(subTitleDisplay));
		}
		
		Boolean check = recsChecked.get(position);
		if (check != null) {
			holder.checkbox.setChecked(check);
		}
		return v;
	 }
	
	/**
	 * Only adds missing indices as unchecked and never resets or removes entries, so existing
	 * indices keep their check state even when the records at those indices have changed.
	 */
	public void updateMap() {
		for(int i = 0;i<zcRecords.size();i++) {
			if(!recsChecked.containsKey(i)) {
				recsChecked.put(i, false);
			}
		}
	}
	
	private class ViewHolder {
		ProximaNovaTextView title;
		CheckBox checkbox;
		ProximaNovaTextView subtitle;
	}
}
