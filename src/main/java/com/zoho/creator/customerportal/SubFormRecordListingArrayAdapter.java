/*
 * Lists subform records with their primary and secondary display text, and gives records flagged
 * with an error a bordered background.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecord;

import java.util.List;

public class SubFormRecordListingArrayAdapter extends ArrayAdapter<ZCRecord> {
	private List<ZCRecord> zcRecords;
	private Context context;
	private LayoutInflater inflater;
	private ZCField zcField;
	public SubFormRecordListingArrayAdapter(Context pContext,List<ZCRecord> pZcRecords, ZCField zcField) {
		super(pContext, 0, pZcRecords);
		context = pContext;
		zcRecords = pZcRecords;
		this.zcField = zcField;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView, so no state carries over
		// between rows.
		View v = inflater.inflate(R.layout.subform_record_list_item, null);
		
		TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
        TextView  subtitle = (TextView) v.findViewById(R.id.list_item_entry_summary);
        
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.layout); 
        // The null checks let layouts without these text views still render.
        if (title != null) {
        	title.setText(zcRecords.get(position).getPrimaryDisplay(null));
        }
        if (subtitle != null) {
        	subtitle.setText(zcRecords.get(position).getSecondaryDisplay(null));
        }
        
        // Non-error records get a null background, so only records whose isRecordError is true
        // show the bordered drawable.
        if(zcRecords.get(position).isRecordError()) {
        	linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listview_item_borderforsubformrecords));
        }else {
        	linearLayout.setBackgroundDrawable(null);
        }
	 return v;
	}
}
