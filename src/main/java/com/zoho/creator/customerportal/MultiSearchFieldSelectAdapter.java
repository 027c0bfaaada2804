/*
 * Lists searchable columns by display name with a tick for each column, and tracks the ticks in a
 * map from position to flag. Ticks start from each column's condition, so several columns can
 * begin ticked. toggleChecked then leaves only the tapped column ticked and clears the condition
 * on every column. getCheckedItem returns the first ticked column, and getCheckedItemPositions
 * returns all of them.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An adapter to display the fields which are search able. The behavior is similar to a radio button
 * 
 * 
 */
public class MultiSearchFieldSelectAdapter extends ArrayAdapter<ZCColumn> {
	private Context context;
	private List<ZCColumn> zcColumns;
	private HashMap<Integer, Boolean> checked = new HashMap<Integer, Boolean>();
	private LayoutInflater vi;

	/**
	 * Constructor
	 * @param context
	 * @param list
	 */
	public MultiSearchFieldSelectAdapter(Context context,
			List<ZCColumn> list) {
		super(context, 0, list);
		this.context = context;
		this.zcColumns = list;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A column counts as ticked when it already carries a condition.
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getCondition() != null){
				checked.put(i, true);
			}else{
				checked.put(i, false);
			}
		}
	}

	/**
	 * Method to switch the radio button
	 * @param position
	 */
	public void toggleChecked(int position) {
		for (int i = 0; i < checked.size(); i++) {
			checked.put(i, false);
			// Also clears the condition on each ZCColumn object itself, a change seen by anything
			// else that holds these objects.
			zcColumns.get(i).setCondition(null);
		}
		if (checked.get(position)) {
			checked.put(position, false);
		} else {
			checked.put(position, true);
		}
		notifyDataSetChanged();
	}

	public ZCColumn getCheckedItem() {
		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(i)) {
				notifyDataSetChanged();
				return zcColumns.get(i);
			}
		}
		notifyDataSetChanged();
		return null;
	}

	public List<Integer> getCheckedItemPositions() {
		List<Integer> positionList = new ArrayList<Integer>();
		// Positions are returned in ascending order; the list is empty when nothing is ticked.
		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(i)) {
				positionList.add(i);
			}
		}
		notifyDataSetChanged();
		return positionList;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// Refreshes before drawing; the drop-down row is the same as the normal row.
		notifyDataSetChanged();

		return getView(position, convertView, parent);
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, and the tick is GONE for unticked columns.
		View v = vi.inflate(R.layout.multi_search_select, null);
		TextView title = (TextView) v.findViewById(R.id.multi_search_field_select); 
		ImageView image = (ImageView) v.findViewById(R.id.multi_search_tickImg); 
		if (title != null) {
			title.setText(zcColumns.get(position).getDisplayName());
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
