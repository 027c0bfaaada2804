/*
 * Lists search condition strings with a tick on the chosen one, and tracks the ticks in a map from
 * list position to flag. The constructor seeds the map, toggleChecked moves the tick after a tap,
 * getCheckedItem returns the ticked string, and getView shows the tick from the map.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * An adapter to display the conditions which are supported by Multi search. Basically it extends the ```ArrayAdapter```
 * 
 * 
 */
public class MultiSearchConditionSelectAdapter extends ArrayAdapter<String> {
	private Context context;
	private List<String> searchConditions;
	private HashMap<Integer, Boolean> checked = new HashMap<Integer, Boolean>();
	private LayoutInflater vi;
	private int count;
	/**
	 * Checks the selected condition, or the first one when none is given
	 * @param context
	 * @param list
	 */
	public MultiSearchConditionSelectAdapter(Context context, List<String> list, String selectedCondition) {
		super(context, 0, list);
		this.context = context;
		this.searchConditions = list;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		count = list.size();
		// A given condition ticks every string equal to it; if none match, nothing is ticked. With
		// no condition, position 0 is ticked, so even an empty list gets one entry.
		if (selectedCondition != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(selectedCondition)) {
					checked.put(i, true);
				} else {
					checked.put(i, false);
				}
			}
		}else{
			checked.put(0, true);
			for (int i = 1; i < list.size(); i++) {
				checked.put(i, false);
			}
		}
	}

	public void toggleChecked(int position) {
		// Every position is cleared first, so the tapped position always ends up the only one
		// ticked.
		for (int i = 0; i < checked.size(); i++) {
			checked.put(i, false);
		}
		if (checked.get(position)) {
			checked.put(position, false);
		} else {
			checked.put(position, true);
		}
		notifyDataSetChanged();
	}

	public String getCheckedItem() {
		// Scans positions in order and returns the first ticked string, or null when none is
		// ticked.
		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(i)) {
				notifyDataSetChanged();
				return searchConditions.get(i);
			}
		}
		notifyDataSetChanged();
		return null;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call instead of reusing convertView; GONE removes the
		// tick's space.
		View v = vi.inflate(R.layout.multi_search_select, null);
		TextView title = (TextView) v.findViewById(R.id.multi_search_field_select);
		ImageView image = (ImageView) v.findViewById(R.id.multi_search_tickImg);
		if (title != null) {
			title.setText(searchConditions.get(position));
		}
		Boolean check = checked.get(position);
		if (check) {
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
		return v;
	}
}
