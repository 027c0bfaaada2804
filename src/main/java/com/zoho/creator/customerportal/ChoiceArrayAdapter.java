/*
 * Backs a multi-select list of choices with a checked flag for each choice key. The flags start
 * from the passed selection and from the hosting MultiSelectActivity's searched selections. A tap
 * goes through toggleChecked, which flips the flag and copies the change into the activity's
 * searched list, so the activity and the adapter agree on what is picked. getSelectedItems merges
 * both sources without duplicate keys. The context must be a MultiSelectActivity, because the
 * constructor and the other public methods cast it.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCChoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceArrayAdapter extends ArrayAdapter<ZCChoice> {
	private List<ZCChoice> zcChoices;
	private LayoutInflater vi;
	private ViewHolder holder;

	private List<ZCChoice> selectedChoices = null;
	/**
	 * Keyed by choice key. After construction every listed choice has an entry, so the unboxing
	 * lookups in toggleChecked, getView and getSelectedItems find a value for those keys.
	 */
	private HashMap<String, Boolean> checkedChoice = new HashMap<String, Boolean>();
	private Context context = null;

	public ChoiceArrayAdapter(Context context, int textViewResourceId, List<ZCChoice> zcChoices,
			List<ZCChoice> selectedChoices, boolean selDeselAllItemsState, String value) {
		super(context, textViewResourceId, zcChoices);
		this.context = context;
		this.zcChoices = zcChoices;
		this.selectedChoices = selectedChoices;
		// This match ignores case, so a selected key "A" checks a listed key "a". The searched
		// pass below compares keys exactly.
		for (int i = 0; i < zcChoices.size(); i++) {
			for (int j = 0; j < selectedChoices.size(); j++) {
				if (zcChoices.get(i).getKey().equalsIgnoreCase(selectedChoices.get(j).getKey())) {
					checkedChoice.put(zcChoices.get(i).getKey(), true);
					break;
				}
			}
			// Stores false only when no match was stored, so a true from the loop above is kept.
			if (!checkedChoice.containsKey(zcChoices.get(i).getKey())) {
				checkedChoice.put(zcChoices.get(i).getKey(), false);
			}
		}
		// Searched selections only set entries to true and never uncheck a choice.
		if (((MultiSelectActivity) context).getSearchedSelectedChoices() != null) {
			List<ZCChoice> selSearchedChoices = ((MultiSelectActivity) context).getSearchedSelectedChoices();

			for (int i = 0; i < zcChoices.size(); i++) {
				for (int j = 0; j < selSearchedChoices.size(); j++) {
					if (zcChoices.get(i).getKey().equals(selSearchedChoices.get(j).getKey())) {
						checkedChoice.put(zcChoices.get(i).getKey(), true);
						break;
					}
				}

			}
		}
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The position indexes zcChoices directly, so a caller whose list has header rows must shift
	 * it first.
	 */
	public void toggleChecked(int position) {
		if (checkedChoice.get(zcChoices.get(position).getKey())) {
			checkedChoice.put(zcChoices.get(position).getKey(), false);
			((MultiSelectActivity) context).removeSelectedSearchedChoice(zcChoices.get(position));
		} else {
			checkedChoice.put(zcChoices.get(position).getKey(), true);
			((MultiSelectActivity) context).setSearchedSelectedChoices(zcChoices.get(position));
		}
		// Redraws the visible rows so the tick image follows the new state.
		notifyDataSetChanged();
	}

	public View getView(int position, View convertview, ViewGroup parent) {

		if (convertview == null) {
			// Rows are reused, and tick visibility is set on every call below, so a recycled row
			// never keeps the previous row's tick.
			convertview = vi.inflate(R.layout.choice_multi_select, null);
		}
		ZCChoice zcchoice = zcChoices.get(position);
		holder = new ViewHolder();
		holder.text = (TextView) convertview.findViewById(R.id.textview);
		holder.image = (ImageView) convertview.findViewById(R.id.imageview);
		if (holder.text != null) {
			holder.text.setText(zcchoice.getValue());
		}

		if (checkedChoice.get(zcchoice.getKey())) {
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.INVISIBLE);
		}

		return convertview;

	}

	public ArrayList<ZCChoice> getSelectedItems() {
		ArrayList<ZCChoice> selChoiceList = new ArrayList<ZCChoice>();
		for (int i = 0; i < zcChoices.size(); i++) {
			if (checkedChoice.get(zcChoices.get(i).getKey())) {
				if (!selChoiceList.contains(zcChoices.get(i))) {
					selChoiceList.add(zcChoices.get(i));
				}
			}
		}
		// Appends searched selections whose keys are not already in the result, which covers
		// selected choices absent from zcChoices. The result holds the checked listed choices in
		// list order, followed by these extras.
		List<ZCChoice> searchSelChoices = ((MultiSelectActivity) context).getSearchedSelectedChoices();
		for (int i = 0; i < searchSelChoices.size(); i++) {
			boolean flag = false;
			for (int j = 0; j < selChoiceList.size(); j++) {
				if (searchSelChoices.get(i).getKey().equals(selChoiceList.get(j).getKey())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				selChoiceList.add(searchSelChoices.get(i));
			}
		}
		return selChoiceList;
	}

	private static class ViewHolder {
		TextView text;
		ImageView image;
	}

}
