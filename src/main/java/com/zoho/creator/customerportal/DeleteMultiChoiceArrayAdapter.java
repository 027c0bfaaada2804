/*
 * Tracks a checked flag for each position in a list of choices and draws each choice as a title
 * next to a checkbox. The flag map is filled with false for positions 0 to n-1 in the constructor.
 * toggleChecked flips one flag and redraws the list. The three getters scan the same positions to
 * return the checked choices, the unchecked choices or the checked indexes. Positions are fixed at
 * construction, so the choice list must keep its size after that.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCChoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeleteMultiChoiceArrayAdapter extends ArrayAdapter<ZCChoice> {
	private List<ZCChoice> zcChoices;
	private LayoutInflater vi;
	
	// uses to store the check box status
	private HashMap<Integer,Boolean> recsChecked = new HashMap<Integer, Boolean>();
	public DeleteMultiChoiceArrayAdapter(Context context, List<ZCChoice> choices) {
		super(context, 0, choices);

		zcChoices = choices;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// update the check box stauts (unchecked)
		for (int i = 0; i < zcChoices.size(); i++) {
			recsChecked.put(i, false);
		}
	}

	/**
	 * The position must be one of the keys added in the constructor, or the unboxing of a missing
	 * entry throws.
	 */
	public void toggleChecked(int position) {
		// update the position
		if (recsChecked.get(position)) {
			recsChecked.put(position, false);
		} else {
			recsChecked.put(position, true);
		}
		// Redraws the visible rows so getView reads the new flag onto each checkbox.
		notifyDataSetChanged();
	}
	

	/**
	 * Returns the choices whose flag is false, in list order. For example, with three choices and
	 * only position 1 checked, it returns the choices at positions 0 and 2.
	 */
	public List<ZCChoice> getUnCheckedItems() {
		List<ZCChoice> checkedItems = new ArrayList<ZCChoice>();

		for (int i = 0; i < recsChecked.size(); i++) {
			if (!recsChecked.get(i)) {
				checkedItems.add(zcChoices.get(i));
			}
		}
		return checkedItems;
	}
	
	

	
	public List<ZCChoice> getCheckedItems() {
		List<ZCChoice> checkedItems = new ArrayList<ZCChoice>();

		for (int i = 0; i < recsChecked.size(); i++) {
			if (recsChecked.get(i)) {
				checkedItems.add(zcChoices.get(i));
			}
		}
		return checkedItems;
	}

	public List<Integer> getCheckedItemPositions() {
		List<Integer> checkedItemPositions = new ArrayList<Integer>();
		for (int i = 0; i < recsChecked.size(); i++) {
			if (recsChecked.get(i)) {
				checkedItemPositions.add(i);
			}
		}
		return checkedItemPositions;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			v = vi.inflate(R.layout.list_view_multiselectchoices, null);
		}
		
		ViewHolder holder = new ViewHolder();
		holder.title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title);
	
		holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		v.setTag(holder);

		if (holder.title != null) {
			// The row text is the choice's value, not its key.
			holder.title.setText(zcChoices.get(position).getValue());
		}

		// A position with no entry in the map leaves the checkbox in whatever state the reused
		// view already had.
		Boolean checked = recsChecked.get(position);

		if (checked != null) {
			holder.checkbox.setChecked(checked);
		}

		return v;
	}

	private class ViewHolder {
		TextView title;
		CheckBox checkbox;
	}

}
