/*
 * Lists strings in a popup, and each row shows a tick when its position is marked true in
 * chkValues. The constructor marks only the first position, and copyHashMap replaces all marks
 * with a copy of the caller's map.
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

public class PopUpWindowCalAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflator;
	private View v;
	private Context context;
	private List<String> values;
	/**
	 * Position to selected flag. Every displayed position needs an entry, because getView unboxes
	 * the value directly.
	 */
	private HashMap<Integer,Boolean> chkValues = new HashMap<Integer,Boolean>();
	public PopUpWindowCalAdapter(Context c, List<String> keys){
		super(c, 0, keys);
		context=c;
		inflator=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		values=keys;
		// the first entry starts out selected
		for(int i=0;i<keys.size();i++)
		{
			if(i==0)
			{
				chkValues.put(i, true);
			}
			else
			{
				chkValues.put(i, false);
			}
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row is built
		// fresh from the current marks.
		View v = inflator.inflate(R.layout.list_item_popup_window_cal, null);
		TextView title=(TextView) v .findViewById(R.id.list_item_title_popUpWndw);
		title.setText(values.get(position));
		if(chkValues.get(position))
			v.findViewById(R.id.tickImgPopUpWndw).setVisibility(View.VISIBLE);
		else
			v.findViewById(R.id.tickImgPopUpWndw).setVisibility(View.GONE);
		return v;
	}
	
	public void copyHashMap(HashMap<Integer,Boolean> chk)
	{
		// clone gives the adapter its own map, so later puts on the caller's map do not change the
		// ticks shown here.
		chkValues = (HashMap<Integer, Boolean>) chk.clone();
	}

}
