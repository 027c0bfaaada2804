/*
 * Lists the views stored for offline use, one row per view. Each row shows the view's display name
 * and, below it, the count of records in its local table. The display-name list and the link-name
 * list are read by the same position, so they must stay parallel. getCompLinkName lets a click
 * handler map a row back to that view's link name.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterForOfflineStoredViews extends ArrayAdapter<String> {
	private List<String> viewDispName = new ArrayList<String>();
	private HashMap<String,String> offlineViewsList = new HashMap<String,String>();
	private Context context;
	private LayoutInflater vi;
	private List<String> viewLinkNameList = new ArrayList<String>();

	public AdapterForOfflineStoredViews(Context context,
			List<String> viewDispName,HashMap<String,String> list, List<String> viewLinkNameList) {
		super(context, 0, viewDispName);
		this.context = context;
		this.viewDispName = viewDispName;
		this.viewLinkNameList=viewLinkNameList;
		this.offlineViewsList=list;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the link name at the same index as the display name shown in that row.
	 */
	public String getCompLinkName(int position){
		return viewLinkNameList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.list_view_item, null);
		}
		ProximaNovaTextView title = (ProximaNovaTextView) v
				.findViewById(R.id.list_item_entry_title_view);
		ProximaNovaTextView subtitle = (ProximaNovaTextView) v
				.findViewById(R.id.list_item_entry_summary_view);
		title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		subtitle.setTextStyle(ProximaNovaTextStyle.LIGHT);
		// The count is read from the local database each time a row is bound, so it reflects the
		// table as it is when the row is drawn. The table name is "zc_" plus the link name, so a
		// view with link name "orders" is counted from "zc_orders".
		ZCRecordsDBHelper dbHelper=ZOHOCreator.getRecordDBHelper();
		String recordCount=String.valueOf(dbHelper.getRowsCount("zc_"+viewLinkNameList.get(position)));
		title.setText(viewDispName.get(position));
		subtitle.setText(recordCount+" Records");
		return v;
	}
}
