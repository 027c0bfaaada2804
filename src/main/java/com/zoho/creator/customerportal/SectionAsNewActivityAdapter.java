/*
 * Shows a flat list with one row per section, each row holding only the section's name. getView
 * reuses a recycled row when one is passed in and inflates list_item only otherwise, then reads
 * the section at the same position from the list it was given.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCSection;

import java.util.List;

public class SectionAsNewActivityAdapter extends ArrayAdapter<ZCSection> {

	private Context context;
	private List<ZCSection> zcSections;
	private LayoutInflater vi;
	private LinearLayout l;
	
	public SectionAsNewActivityAdapter(Context context,
			List<ZCSection> zcSections) {
		super(context, 0, zcSections);
		this.context = context;
		this.zcSections = zcSections;
		 vi = (LayoutInflater)context. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {         
	        View v = convertView;     
	        if (v == null) {
	            v = vi.inflate(R.layout.list_item, null); 
	        }

	        ZCSection zcSection = zcSections.get(position);      
	        TextView title = (TextView) v.findViewById(R.id.list_item_section);                       
	        // If the layout has no such view, the text is skipped and the row is returned without
	        // a title instead of failing.
	        if (title != null) 
	              title.setText(zcSection.getSectionName());   
	        return v;
	  } 
}
