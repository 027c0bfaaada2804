/*
 * Array adapter for selectable column rows that keeps a checked flag per position in a map.
 * toggleChecked flips one flag and refreshes the list. getCheckedItems and getCheckedItemPositions
 * return the ticked columns, or their indexes, in position order. getView shows each column's
 * display name and shows the tick image when its flag is set.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zoho.creator.jframework.ZCColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupRecordsAdapter extends ArrayAdapter<ZCColumn>{

	/**
	 * Keyed by list position, with one entry per column, all set to false in the constructor.
	 */
	private HashMap<Integer, Boolean> checked = new HashMap<Integer, Boolean>();
	private Context context;
	private LayoutInflater inflator;
	private List<ZCColumn> zcColoumns;
	private View v;

	public GroupRecordsAdapter(Context context, List<ZCColumn> data) {
		super(context, 0, data);
		this.context = context;
		this.zcColoumns=data;
		// Just to inflate the layout
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < data.size(); i++) {
			checked.put(i, false);
		}
	}

	public void toggleChecked(int pos) {
		if (checked.get(pos) == true)
			checked.put(pos, false);
		else {

			checked.put(pos, true);
		}
		// Refreshing the list makes getView redraw the tick for the new state.
		notifyDataSetChanged();
	}

	public List<ZCColumn> getCheckedItems() {
		List<ZCColumn> checkedItems = new ArrayList<ZCColumn>();
		// Runs from 0 to checked.size() - 1, which matches the data size given to the constructor,
		// so results come out in list order. For example, flags 0 false, 1 true and 2 true give
		// the columns at 1 and 2.
		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(i) == true)
				checkedItems.add(zcColoumns.get(i));
		}
		return checkedItems;
	}
	public List<Integer> getCheckedItemPositions() {
		List<Integer> checkedItemPositions = new ArrayList<Integer>();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(i) == true)
				checkedItemPositions.add(i);
		}
		return checkedItemPositions;
	}
	
	
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Check if an existing view is being reused, otherwise inflate the
		// view
		v = convertView;

		if (v == null) {
			v = inflator.inflate(R.layout.select_records, null);
		} else {
			v = convertView;
		}

		// Lookup view for data population
		ViewHolder holder = new ViewHolder();
		ZCColumn zcCol=zcColoumns.get(position);

		holder.title = (ProximaNovaTextView) v.findViewById(R.id.recText);
		holder.tick = (ImageView) v.findViewById(R.id.tickImg);

		holder.title
				.setTextStyle(ProximaNovaTextStyle.NORMAL);
		if (holder.title != null) {
			holder.title.setText(zcCol.getDisplayName());
		}

		// The tick is visible only for positions whose flag is true.
		Boolean check = checked.get(position);
		if (check) {
			holder.tick.setVisibility(View.VISIBLE);
		} else {
			holder.tick.setVisibility(View.GONE);
		}

		return v;
	}


	private class ViewHolder {
		ProximaNovaTextView title;
		ImageView tick;
	}

	
}
