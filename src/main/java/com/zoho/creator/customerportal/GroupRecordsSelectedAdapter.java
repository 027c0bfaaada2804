/*
 * Adapter for the grouped-column list. Each row shows a column's display name, a drag handle and a
 * sort icon. Tapping the icon flips the column's ascending flag and redraws the row. The adapter
 * keeps the list it was given, so getCheckedItems returns that same list, with whatever order and
 * sort changes were made in the UI.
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

public class GroupRecordsSelectedAdapter extends ArrayAdapter<ZCColumn>{

	private LayoutInflater inflator;
	private Context context;
	private List<ZCColumn> zcColoumns;
	private View v;
	private List<ZCColumn> deletedCols = new ArrayList<ZCColumn>();
	/**
	 * Maps row position to ascending. It is filled once per row in the constructor and updated
	 * when the sort icon is tapped.
	 */
	private HashMap<Integer, Boolean> checkedSort = new HashMap<Integer, Boolean>();
	
	
	public GroupRecordsSelectedAdapter(Context context,List<ZCColumn> zcColoumns) {
		super(context, 0,zcColoumns);
		this.context = context;
			this.zcColoumns = zcColoumns;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < zcColoumns.size(); i++) { 
			if (zcColoumns.get(i).isSortOrderForGroupByAscending()) {
				checkedSort.put(i, true);
			} else {
				checkedSort.put(i, false);
			} 
		}
	}

	/**
	 * Returns the backing list itself rather than a filtered copy.
	 */
	public List<ZCColumn> getCheckedItems() {
		
		return (zcColoumns);
	}

	public List<ZCColumn> getDeletedCols() {
		
		return (deletedCols);
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The convertView is reused when given. A new holder is built on every call and is not
		// stored on the view.
		v = convertView;
		if (v == null) {
			v = inflator.inflate(R.layout.group_selected_list, null);
		}else{
			v = convertView;
		}

		ViewHolder holder = new ViewHolder();
		ZCColumn zcCol = zcColoumns.get(position);
	
		holder.sort = (ImageView) v.findViewById(R.id.sortImg);
		
		holder.dragHandle = (ImageView) v.findViewById(R.id.dragImageView);
		// Position tags let the click listener find its row's column.
		holder.dragHandle.setTag(position);
		
		
		
		// Ascending shows the sortdown icon, and descending shows sortup.
		if (zcCol.isSortOrderForGroupByAscending()) {
			holder.sort.setImageResource(R.drawable.sortdown);
			holder.sort.setTag(position);
		} else {
			holder.sort.setImageResource(R.drawable.sortup);
			holder.sort.setTag(position); 
		} 
		
		holder.title = (ProximaNovaTextView) v.findViewById(R.id.recText);
		holder.title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		if (holder.title != null) {
			holder.title.setText(zcCol.getDisplayName());
		}

		holder.sort.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				// Flips both the stored flag and the column's own order, then redraws so the icon
				// changes. The column's own order is read, since a drag moves columns between
				// positions.
				if (zcColoumns.get((Integer) v.getTag()).isSortOrderForGroupByAscending()) {
					checkedSort.put((Integer) v.getTag(), false);
					zcColoumns.get((Integer) v.getTag()).setSortOrderForGroupByAscending(false);
				} else {
					checkedSort.put((Integer) v.getTag(), true);
					zcColoumns.get((Integer) v.getTag()).setSortOrderForGroupByAscending(true);
				}
				notifyDataSetChanged(); 
			}
		});

		return v;
	} 

	/**
	 * Each column is appended to the end of the adapter's list. An empty list adds nothing.
	 */
	public void addDeletedCols(List<ZCColumn> deletedColumns) {
		if (!deletedColumns.isEmpty()) {
			for (int i=0; i<deletedColumns.size();i++) {
				add(deletedColumns.get(i));
			}
		}
	}

	private class ViewHolder {
		ProximaNovaTextView title;
		ImageView sort;
		ImageView dragHandle;
	}
}
