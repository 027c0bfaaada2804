/*
 * Lists subform records with a checkbox on each for choosing which to remove, tracking ticks by
 * position in recsChecked. The constructor marks every position unticked. toggleChecked flips one
 * position and refreshes the list. The getters return the ticked records, or their positions, in
 * ascending order. Each row shows the record's primary and secondary display text, rendered from
 * HTML.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveSubformRecordAdapter extends ArrayAdapter<ZCRecord> {
	private List<ZCRecord> zcRecords;
	private LayoutInflater inflater;
	private HashMap<Integer, Boolean> recsChecked = new HashMap<Integer, Boolean>();
	private Context context;
	private ZCField zcField;
	public RemoveSubformRecordAdapter(Context context, List<ZCRecord> zcRecords, ZCField zcField) {
		super(context, 0, zcRecords);
		this.context = context;
		this.zcRecords = zcRecords;
		this.zcField = zcField;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// There is one entry per record at construction time. Records added afterwards get no
		// entry, so toggling them would unbox null.
		for (int i=0; i<this.zcRecords.size(); i++) {
			recsChecked.put(i, false); 
		}
		
	}
	public void toggleChecked(int position) {
		// A Boolean entry for this position must exist. toggleChecked flips it and then refreshes
		// the rows.
		if (recsChecked.get(position)) {
			recsChecked.put(position, false);
		} else {
			recsChecked.put(position, true);
		}
		notifyDataSetChanged();
	}
	public List<ZCRecord> getCheckedItems() {
		List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
		// The loop bound is the map size, which stays at the record count from construction. With
		// ticks at 1 and 3 out of four records, this returns records 1 and 3.
		for (int i=0; i<recsChecked.size(); i++) {			
			if (recsChecked.get(i)) {
				checkedItems.add(zcRecords.get(i));			
			}
		}
		return checkedItems;
	}
	public List<Integer> getCheckedItemPositions() {
		List<Integer> checkedItemPositions = new ArrayList<Integer>();
		for (int i=0; i<recsChecked.size(); i++) {			
			if (recsChecked.get(i)) {
				checkedItemPositions.add(i);			
			}
		}
		return checkedItemPositions;
	}
	private class ViewHolder {
		ProximaNovaTextView title;
		ProximaNovaTextView subtitle;
		CheckBox checkbox;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no state carries over from
		// another row.
		View v = inflater.inflate(R.layout.list_view_multiselect, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_mulsel);
		holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		holder.subtitle = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_mulsel);
		if (holder.title != null) {
		    // The display text is built with a null argument and then converted from HTML markup
		    // into styled text.
		    holder.title.setText(Html.fromHtml(zcRecords.get(position).getPrimaryDisplay(null)));
		}
		if (holder.subtitle != null) {
		    holder.subtitle.setText(Html.fromHtml(zcRecords.get(position).getSecondaryDisplay(null)));
		}
		Boolean checked = recsChecked.get(position);
		// A position with no entry leaves the newly inflated checkbox in its layout default.
		if (checked != null) {
			holder.checkbox.setChecked(checked);
		}
		return v;
	}
}
