/*
 * Adapts a string array to the drawer menu. Every row is inflated from drawer_list_item with its
 * text set, and positions 0, 1 and 2 get the personal, shared and work icons, while later
 * positions get no icon from this code.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerLayoutArrayAdapter extends ArrayAdapter<String>{
	private Context context = null;
	private String[] menuitems = null;
	private LayoutInflater vi=null;
	public DrawerLayoutArrayAdapter(Context context, String[] appsArray) {
		super(context, 0,appsArray);
		this.context = context;
		// Kept alongside the superclass copy so that getView can index the array directly.
		menuitems = appsArray;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String menuitem = menuitems[position];
		// A new row is inflated on every call and convertView is ignored, so an icon from one row
		// never appears on a recycled row.
		View v = vi.inflate(R.layout.drawer_list_item, null);
		TextView title = (TextView)v.findViewById(R.id.text1);
		ImageView image =(ImageView) v.findViewById(R.id.imageview);

		if (title != null) {
			title.setText(menuitem);
		}
		if(position==0)
			image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_personal));
		if(position==1)
			image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_shared));
		if(position==2)
			image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_work));

		return v;
	}

}
