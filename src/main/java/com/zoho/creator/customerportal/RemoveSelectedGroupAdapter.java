/*
 * Lists columns with a checkbox on each and tracks which are ticked in recsChecked, keyed by list
 * position. Every position starts unticked. toggleChecked flips one position and refreshes the
 * list. The two getters walk positions 0 to map size - 1 and return either the ticked columns or
 * their positions. updateMap adds unticked entries for positions added to the list later.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zoho.creator.jframework.ZCColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveSelectedGroupAdapter extends ArrayAdapter<ZCColumn> {
	private List<ZCColumn> zcColumn;
	private LayoutInflater vi;
	/**
	 * Keys must run without gaps from 0, because the getters loop from 0 up to the map size.
	 */
	private HashMap<Integer, Boolean> recsChecked = new HashMap<Integer, Boolean>();
	private Context context;
	boolean pressFlag = false;
	public RemoveSelectedGroupAdapter(Context context, List<ZCColumn> zcColumn) {
		super(context, 0, zcColumn);
		this.context = context;
		this.zcColumn = zcColumn;
		vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i=0; i<this.zcColumn.size(); i++) {
			recsChecked.put(i, false); 
		}
	}
	public void toggleChecked(int position) {
		// The position must already have an entry from the constructor or from updateMap. A
		// missing entry unboxes null and throws.
		if (recsChecked.get(position)) {
			recsChecked.put(position, false);
		} else {
			recsChecked.put(position, true);
		}
		notifyDataSetChanged();
	}
	public List<ZCColumn> getCheckedItems() {
		List<ZCColumn> checkedItems = new ArrayList<ZCColumn>();
		// With three columns and ticks at 0 and 2, this returns columns 0 and 2 in that order.
		for (int i=0; i<recsChecked.size(); i++) {			
			if (recsChecked.get(i)) {
				checkedItems.add(zcColumn.get(i));			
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
		CheckBox checkbox;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.list_item_remove_selected_group, null);
		}
		// A new holder is made and every lookup is redone on each call, even for a recycled row.
		// The holder is stored as the row's tag.
		ViewHolder holder = new ViewHolder();
		holder.title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title);
		holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		v.setTag(holder);
		if (holder.title != null) {
			holder.title.setText(zcColumn.get(position).getDisplayName());
		}
		Boolean checked = recsChecked.get(position);
		// A position with no entry leaves the checkbox in whatever state the recycled row had.
		if (checked != null) {
			holder.checkbox.setChecked(checked);
		}
		return v;
	}
	/**
	 * Only adds missing positions as unticked. Existing ticks stay as they are, and entries beyond
	 * the end of the list are not removed.
	 */
	public void updateMap() {
		for (int i=0; i<zcColumn.size(); i++) {
			if (!recsChecked.containsKey(i)) {
				recsChecked.put(i, false);
			}
		}
	}
}
