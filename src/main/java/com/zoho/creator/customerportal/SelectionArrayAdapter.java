package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.zoho.creator.jframework.ZCColumn;

import java.util.List;

/**
 * Columns to search in, one of them checked: the first one until another is tapped.
 */
public class SelectionArrayAdapter extends ArrayAdapter<ZCColumn> {

	private List<ZCColumn> zcColumns;
	private LayoutInflater vi;
	private int checkedPosition = 0;

	public SelectionArrayAdapter(Context context, List<ZCColumn> zcColumns) {
		super(context, 0, zcColumns);
		this.zcColumns = zcColumns;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Checks the tapped column; a single choice, so a checked row stays checked.
	 */
	public void toggleChecked(int position) {
		checkedPosition = position;
		notifyDataSetChanged();
	}

	public ZCColumn getCheckedItem() {
		return zcColumns.get(checkedPosition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(android.R.layout.simple_list_item_single_choice, null);
		}
		CheckedTextView text = (CheckedTextView) v.findViewById(android.R.id.text1);
		text.setText(zcColumns.get(position).getDisplayName());
		text.setChecked(position == checkedPosition);
		return v;
	}
}
