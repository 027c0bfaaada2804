/*
 * Backs the country list and marks picked names with a tick. Marks are kept in a map keyed by
 * country name rather than position, so they stay attached to a name when the activity filters the
 * list. toggleChecked clears other ticked names in the current list, flips the tapped one, and
 * reports the first ticked name, or null, to the owning CountrySpinnerActivity.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter<String>{
	
	private List<String> countryList;
	private LayoutInflater vi;
	private Context context;
	/**
	 * Seeded once for every name in the initial list; getView and toggleChecked look names up
	 * here, so a name missing from the map would unbox null.
	 */
	private HashMap<String,Boolean> checkedChoice=new HashMap<String,Boolean>();
	private String selCountry;

	public CountrySpinnerAdapter(Context context, List<String> choiceList,String selectedCountry) {
		super(context, 0, choiceList);
		this.context=context;
		countryList = choiceList;
		selCountry=selectedCountry;
		for(int i=0;i<choiceList.size();i++){
			// Matching is case-insensitive, so a stored value in lower case still ticks the
			// capitalised entry.
			if(selectedCountry!=null && choiceList.get(i).equalsIgnoreCase(selectedCountry))
				checkedChoice.put(choiceList.get(i), true);
			else
				checkedChoice.put(choiceList.get(i), false);
		}
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * context must be a CountrySpinnerActivity, since it is cast to one below; position is an
	 * adapter position, with the header already subtracted by the caller.
	 */
	public void toggleChecked(int position){
		for(int i=0;i<countryList.size();i++){
			if(!countryList.get(i).equals(countryList.get(position)))
    		if(checkedChoice.get(countryList.get(i)))
    			checkedChoice.put(countryList.get(i), false);
		}

    	if(checkedChoice.get(countryList.get(position)))
    		checkedChoice.put(countryList.get(position), false);
    	else
    		checkedChoice.put(countryList.get(position), true);
    	// Sets null on each unticked row before the first ticked one, so the activity ends up with
    	// the first ticked name in list order, or null if none is ticked.
    	for(int i=0;i<countryList.size();i++){
			if(checkedChoice.get(countryList.get(i))){
				((CountrySpinnerActivity)context).setSearchedSelectedChoices(countryList.get(i));
				break;
			}
			((CountrySpinnerActivity)context).setSearchedSelectedChoices(null);
		}
    	notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			// view is not recycled
			convertview = vi.inflate(R.layout.choice_single_select, null);
		}

		TextView txtViewItem = (TextView) convertview
				.findViewById(R.id.recText);
		txtViewItem.setText(countryList.get(position));

		if (checkedChoice.get(countryList.get(position))) {
			convertview.findViewById(R.id.tickImg).setVisibility(View.VISIBLE);
		} else {
			convertview.findViewById(R.id.tickImg).setVisibility(View.INVISIBLE);
		}
		

		return convertview;
	}

}
