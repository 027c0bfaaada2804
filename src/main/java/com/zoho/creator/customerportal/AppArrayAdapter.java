/*
 * Adapter for the list of applications. Each row shows the app name, falling back to its link
 * name, and a subtitle chosen by the group position of the hosting AppListActivity. That subtitle
 * is the created date for group 0 or 2, and "shared by" plus the owner otherwise. At construction
 * it also collects the link names of apps that have forms stored offline. getCount and getItem
 * read the same list that addAll and setZCApplicationList change.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

public class AppArrayAdapter extends ArrayAdapter<ZCApplication> 
{
	private List<ZCApplication> zcapps;
	private LayoutInflater vi;
	private Context context;
	private List<String> offlineAppLinkNames = new ArrayList<String>();
	private int grpPosition;
	
	void setOfflineAppLinkNames(List<String> list){
		this.offlineAppLinkNames = list;
	}

	
	/**
	 * For each offline form name, adds the link name of the first app whose "linkName_split_owner"
	 * prefix matches that form. For example, app "crm" owned by "owner1" matches form
	 * "crm_split_owner1_x" and adds "crm". An app with several offline forms is added once per
	 * form.
	 */
	List<String> getOfflineAppLInkNames(){
		List<String> returnedList = new ArrayList<String>();
		List<String> offlineForms = new ArrayList<String>();
		offlineForms=ZOHOCreator.getRecordDBHelper().getOfflinedFormsList();
		for(int i=0;i<offlineForms.size();i++){
			String offlineFormLinkName = offlineForms.get(i);
			for(int j=0;j<zcapps.size();j++){
				ZCApplication app = zcapps.get(j);
				if(offlineFormLinkName.startsWith(app.getAppLinkName()+"_split_"+app.getAppOwner())){
					returnedList.add(app.getAppLinkName());
					break;
				}
			}
		}
		return returnedList;
	}
	public AppArrayAdapter(Context context, List<ZCApplication> zcapps) 
	{
		super(context, 0, zcapps);
		this.context = context;
		this.zcapps = zcapps;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be an AppListActivity, or this cast throws ClassCastException.
		grpPosition = ((AppListActivity) context).getGroupPosition();
		System.currentTimeMillis();
		offlineAppLinkNames = getOfflineAppLInkNames();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) 
		{
			v = vi.inflate(R.layout.list_app_item, null);
		}

		ZCApplication zcApp = zcapps.get(position);

	    ProximaNovaTextView title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_record);
	    ProximaNovaTextView subtitle = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_subtitle_record);
	    title.setTextStyle(ProximaNovaTextStyle.NORMAL);
	    subtitle.setTextStyle(ProximaNovaTextStyle.LIGHT);

		if (title != null) 
		{
			Spanned sp = Html.fromHtml(zcApp.getAppName());
			// Falls back to the link name when the HTML-rendered app name is null or empty.
			if (sp == null || sp.toString().isEmpty()) 
				sp = Html.fromHtml(zcApp.getAppLinkName());
				title.setText(sp);
		}
		if (subtitle != null) 
		{
			// Groups 0 and 2 show the creation date in the device's date format; any other group
			// shows the owner.
			if (grpPosition == 0 || grpPosition == 2) 
				subtitle.setText(context.getResources().getString(R.string.Created)+" "+DateFormat.getDateFormat(getContext().getApplicationContext()).format(zcApp.getCreatedTime()));
			else
				subtitle.setText(context.getResources().getString(R.string.shared_by)+zcApp.getAppOwner());
		}
		return v;
	}
		
	/* Appends the given applications to the current list and refreshes the view.
	 */
	public void addAll(List<ZCApplication> zcapplicationList)
	{
		if (zcapps!=null){
			zcapps.addAll(zcapplicationList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list getView, getCount and getItem read, and redraws the view.
	 */
	public void setZCApplicationList(List<ZCApplication> zcapplicationList)
	{
		zcapps = zcapplicationList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return zcapps.size();
	}

	@Override
	public ZCApplication getItem(int position)
	{
		return zcapps.get(position);
	}
}
