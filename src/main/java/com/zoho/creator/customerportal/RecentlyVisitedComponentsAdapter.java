/*
 * Supplies a pinned-header sectioned list of recently accessed components. There is one section
 * per integer key of sectionMap, in ascending key order. keySet holds the sorted keys and turns a
 * section index into its key. Each refresh rebuilds keySet and calls notifyDataSetChanged. Item
 * rows show name, app, owner and time from the section's list. Header rows use the same key as an
 * index into accessedComponentsDate to get a date. They add a "today" or "yesterday" label when
 * that date matches MobileUtil's string for the current or previous day.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class RecentlyVisitedComponentsAdapter extends SectionedBaseAdapter {
	
	private HashMap<Integer, List<AccessedComponents>> sectionMap=new HashMap<Integer, List<AccessedComponents>>();
	private List<AccessedComponents> accessedComponentsDate;
	/**
	 * Section i means key keySet.get(i). This list must be rebuilt whenever sectionMap changes, or
	 * indices will point to stale keys.
	 */
	private List<Integer> keySet=new ArrayList<Integer>();
	private LayoutInflater inflator;
	private Context context;
	/**
	 * Scratch reference shared by both view methods. Each call overwrites it before using it.
	 */
	private View v;
	
	public RecentlyVisitedComponentsAdapter(Context context,List<AccessedComponents> accessedComponentsDate,HashMap<Integer, List<AccessedComponents>> sectionMap){
		this.accessedComponentsDate=accessedComponentsDate;
		this.sectionMap=sectionMap;
		this.context=context;
		inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		createKeySet();
	}
	
	public void updateResults(List<AccessedComponents> accessedComponentsDate,HashMap<Integer, List<AccessedComponents>> sectionMap) {
	    this.accessedComponentsDate = accessedComponentsDate;
	    this.sectionMap=sectionMap;
	    keySet.clear();
	    // TreeSet sorts the keys in ascending order, so keys {5, 2, 9} become sections 0, 1 and 2
	    // for keys 2, 5 and 9.
	    SortedSet<Integer> keys = new TreeSet<Integer>(this.sectionMap.keySet());
		for (int key : keys) 
			keySet.add(key);
	    notifyDataSetChanged();
	}
	
	public void setAccessedComponentsDate(List<AccessedComponents> accessedComponentsDate) {
		this.accessedComponentsDate=accessedComponentsDate;
		// createKeySet only appends, so this clear is what stops keys from being duplicated. The
		// keys are rebuilt from the current sectionMap even though only the list changed.
		keySet.clear();
		createKeySet();
		notifyDataSetChanged();
	}
	
	public void setSectionMap(HashMap<Integer, List<AccessedComponents>> sectionMap ) {
		this.sectionMap=sectionMap;
		keySet.clear();
		createKeySet();
		notifyDataSetChanged();
	}
	
   public void clear() {
	    // The list and the map are the caller's own objects, stored by reference, so this empties
	    // them for the caller too.
	    accessedComponentsDate.clear();
	    sectionMap.clear();
	    keySet.clear();
	    notifyDataSetChanged();
   } 

	/**
	 * No item objects or ids are exposed. Rows are bound straight from sectionMap.
	 */
	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		// Matches the size of keySet only as long as keySet was rebuilt after sectionMap last
		// changed.
		return sectionMap.size();
	}

	@Override
	public int getCountForSection(int section) {
		// The key taken from keySet must still be present in sectionMap.
		return sectionMap.get(keySet.get(section)).size();
	}
	
	private void createKeySet() {
		SortedSet<Integer> keys = new TreeSet<Integer>(sectionMap.keySet());
		for (int key : keys) 
			keySet.add(key);
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		// Reuses the recycled row when one is given. The style and all three texts are still reset
		// each time, because a recycled row holds another entry's values.
		v=convertView;
    	if(v==null)
    		v=inflator.inflate(R.layout.recently_accessed_list_item, null);
    	else
    		v=convertView;
    	((ProximaNovaTextView)v.findViewById(R.id.component_item)).setTextStyle(ProximaNovaTextStyle.NORMAL);
		((ProximaNovaTextView)v.findViewById(R.id.recent_components_secondary)).setTextStyle(ProximaNovaTextStyle.LIGHT);
		((ProximaNovaTextView)v.findViewById(R.id.recent_components_time)).setTextStyle(ProximaNovaTextStyle.LIGHT);
		((ProximaNovaTextView)v.findViewById(R.id.component_item)).setText(sectionMap.get(keySet.get(section)).get(position).getComponentName());
		((ProximaNovaTextView)v.findViewById(R.id.recent_components_secondary)).setText(sectionMap.get(keySet.get(section)).get(position).getAppName()+" - "+sectionMap.get(keySet.get(section)).get(position).getAppOwner());
		((ProximaNovaTextView)v.findViewById(R.id.recent_components_time)).setText(sectionMap.get(keySet.get(section)).get(position).getTime());
		return v; 
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		v=convertView;
    	if(v==null)
    		v=inflator.inflate(R.layout.list_header_sectionlist, null);
    	else
    		v=convertView;
		((ProximaNovaTextView)v.findViewById(R.id.list_header_title_sectionlist)).setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		String todaydate= MobileUtil.getCurentDate();
		// The section's key is also used as a position in accessedComponentsDate, so key 3 reads
		// the fourth entry. Every key must be a valid index into that list.
		String key=accessedComponentsDate.get(keySet.get(section)).getDateValue();
		// The date strings are compared ignoring case. Today is checked before yesterday.
		if(todaydate.equalsIgnoreCase(key)){
			((ProximaNovaTextView)v.findViewById(R.id.list_header_title_sectionlist)).setText(context.getResources().getString(R.string.today_)+accessedComponentsDate.get(keySet.get(section)).getDisplayDate());
		} else if(MobileUtil.getYesterdayDate().equalsIgnoreCase(accessedComponentsDate.get(keySet.get(section)).getDateValue())){
	        ((ProximaNovaTextView)v.findViewById(R.id.list_header_title_sectionlist)).setText(context.getResources().getString(R.string.yesterday_)+accessedComponentsDate.get(keySet.get(section)).getDisplayDate());
		} else {
	        ((ProximaNovaTextView)v.findViewById(R.id.list_header_title_sectionlist)).setText(accessedComponentsDate.get(keySet.get(section)).getDisplayDate());
		}
		return v; 
	}
}
