/*
 * Supplies one placeholder grid cell saying no records are available for each entry of the given
 * string list, and sizes each cell to the height passed in.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView adapter for showing no records available view.
 *
 */
public class NoRecordsAvailableAdapter extends ArrayAdapter<String> {

	private List<String>     list         = new ArrayList<String>();
	private Context          context;  

	private float gridheight = 0;   
	private LayoutInflater inflater;

	public NoRecordsAvailableAdapter(Context context, List<String> list,float gridheight) {
		super(context, 0, list);
		this.context = context;  
		this.list = list;
		this.gridheight = gridheight;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call and convertView is not reused. The float height is
		// truncated by the int cast, so 240.7 becomes 240 pixels.
		View v=inflater.inflate(R.layout.calender_no_records_available_view, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) gridheight);
		v.findViewById(R.id.norecordslayout).setLayoutParams(params);
		return v;
	}
}
