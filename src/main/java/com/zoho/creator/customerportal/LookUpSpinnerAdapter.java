/*
 * Shows ZCChoice values as rows with a tick, and tracks the ticks in a map from each choice to a
 * flag. The constructor seeds the map from a selected choice, setChoices adds entries for new
 * choices, setSelectedChoice recomputes every entry, and toggleChecked flips one entry after a
 * tap. getView draws the ticks from the map. toggleChecked also reports the ticked choice to the
 * hosting LookUpSpinnerActivity, so the context must be that activity.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCChoice;

import java.util.HashMap;
import java.util.List;

public class LookUpSpinnerAdapter extends ArrayAdapter<ZCChoice> {
	private Context context;
	private List<ZCChoice> listArray;
	/**
	 * Holds an entry for every choice in the list. getView, toggleChecked and getCheckedItem unbox
	 * these entries directly, so a listed choice with no entry would fail.
	 */
	private HashMap<ZCChoice, Boolean> checkedChoice = new HashMap<ZCChoice, Boolean>();
	private LayoutInflater vi;
	private ZCChoice selChoice;

	public LookUpSpinnerAdapter(Context context, List<ZCChoice> list,
			ZCChoice selChoice) {
		super(context, 0, list);
		this.context = context;
		this.listArray = list;
		this.selChoice = selChoice;

		// Keys are matched ignoring case, so a selected key of "abc" ticks a choice whose key is
		// "ABC".
		for (int i = 0; i < list.size(); i++) {
			if (selChoice != null
					&& list.get(i).getKey().equalsIgnoreCase(selChoice.getKey())) {
				checkedChoice.put(list.get(i), true);
			} else {
				checkedChoice.put(list.get(i), false);
			}
		}
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setChoices(List<ZCChoice> list) {
		this.listArray = list;
		for (int i = 0; i < list.size(); i++) {
			// Choices already in the map keep their current tick; only new ones are set from the
			// selected choice.
			if (!checkedChoice.containsKey(list.get(i))) {
				checkedChoice.put(list.get(i), isSelected(list.get(i)));
			}
		}
		notifyDataSetChanged();
	}
	
	public void setSelectedChoice(ZCChoice choice){
		this.selChoice = choice;
		for (int i = 0; i < listArray.size(); i++) {
			checkedChoice.put(listArray.get(i), isSelected(listArray.get(i)));
		}
		notifyDataSetChanged();
	}

	private boolean isSelected(ZCChoice choice) {
		return selChoice != null && choice.getKey().equalsIgnoreCase(selChoice.getKey());
	}

	@Override
	public int getCount() {
		return listArray.size();
	}

	@Override
	public ZCChoice getItem(int position) {
		return listArray.get(position);
	}

	public void toggleChecked(int position) {

		// Every other choice is unticked first, so after the flip below only the tapped one can be
		// ticked.
		for (int i = 0; i < listArray.size(); i++) {
			if (!listArray.get(i).equals(listArray.get(position))) {
				if (checkedChoice.get(listArray.get(i))) {
					checkedChoice.put(listArray.get(i), false);

				}
			}
		}
		if (checkedChoice.get(listArray.get(position))) {
			checkedChoice.put(listArray.get(position), false);
		} else {
			checkedChoice.put(listArray.get(position), true);
		}
		// The activity ends up holding the first ticked choice, or null when the tap has just
		// unticked the only ticked one.
		for (int i = 0; i < listArray.size(); i++) {
			if (checkedChoice.get(listArray.get(i))) {
				((LookUpSpinnerActivity) context)
						.setSearchedSelectedChoices(listArray.get(i));
				break;
			} else {
				((LookUpSpinnerActivity) context)
						.setSearchedSelectedChoices(null);
			}
		}
		notifyDataSetChanged();
	}

	public ZCChoice getCheckedItem() {
		ZCChoice zcChoice = null;
		for (int i = 0; i < listArray.size(); i++) {
			if (checkedChoice.get(listArray.get(i))) {
				zcChoice = listArray.get(i);
				break;
			}
		}
		return zcChoice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused when one is given; INVISIBLE below keeps the tick's space, so
		// the text does not shift.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.choice_single_select, null);
		}
		TextView txtViewItem = (TextView) convertView
				.findViewById(R.id.recText);
		txtViewItem.setText(listArray.get(position).getValue());
		if (checkedChoice.get(listArray.get(position))) {
			convertView.findViewById(R.id.tickImg).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.tickImg).setVisibility(
					View.INVISIBLE);
		}

		return convertView;
	}
}
