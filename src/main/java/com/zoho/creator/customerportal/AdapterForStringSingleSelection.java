/*
 * Single-choice list of strings in which exactly one row carries a tick. Selection is kept per
 * position, starting with presentPosition. toggleChecked moves the tick to the tapped row.
 * getCheckedItem and getCheckedItemPosition scan from the first position and return the first
 * ticked one, or null when none is ticked.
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

public class AdapterForStringSingleSelection extends ArrayAdapter<String>
{
	private List<String> actions;
	private Context context;
	/**
	 * Position-to-selected map. The constructor fills it for every index and then marks
	 * presentPosition.
	 */
	private HashMap<Integer, Boolean> checked = new HashMap<Integer, Boolean>();

	private LayoutInflater vi;

	public AdapterForStringSingleSelection(Context context, List<String> actionsCritList, int presentPosition) 
	{
		super(context, 0, actionsCritList);
		this.context = context;
		this.actions = actionsCritList;

		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < actions.size(); i++)
			checked.put(i, false);
		checked.put(presentPosition, true);
	}

	/**
	 * Clears every position and then sets only the given one, so tapping the ticked row again
	 * leaves it ticked.
	 */
	public void toggleChecked(int position) 
	{
		for(int i =0;i<actions.size();i++)
		checked.put(i, false);
		checked.put(position, true);
		notifyDataSetChanged();
	}
	public String getCheckedItem() 
	{
		for(int i =0;i<checked.size();i++)
		{
				if(checked.get(i))
				return actions.get(i);
				
		}
		return null;
	}
	public Integer getCheckedItemPosition() 
	{
		for(int i =0;i<checked.size();i++)
		{
				if(checked.get(i))
				return i;
				
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;

		if (v == null) 
		{
			v = vi.inflate(R.layout.list_item_string_single_select, null);
		}

		TextView title = (TextView) v.findViewById(R.id.titleDispForSingleSelect);
		ImageView image = (ImageView) v.findViewById(R.id.tickImgStringSingleSelect);
		if (title != null) 
		{
			title.setText(actions.get(position));
		}

		Boolean check = checked.get(position);
		if (check) 
		{
			image.setVisibility(View.VISIBLE);
		} 
		else 
		{
			// GONE rather than INVISIBLE, so unticked rows reserve no space for the tick image.
			image.setVisibility(View.GONE);
		}
		return v;
	}

}
