/*
 * Feeds a pinned-header sectioned list with one section per outer key of a two-level map and one
 * row per inner key under that outer key. Each row shows the last "_split_" segment of its inner
 * key and the size of the string list stored there. The constructor builds the index maps in a
 * fixed order: section numbers to outer keys first, then row numbers to inner keys for each outer
 * key. The view methods look rows up through these maps, and positions follow the iteration order
 * of the HashMaps.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class OfflineUnsyncedArrayAdapter extends SectionedBaseAdapter  {

	private View v;
	private LayoutInflater inflator;
	/**
	 * Outer key to inner map, and inner key to a list of strings; only the size of that list is
	 * displayed, as the row's record count.
	 */
	private HashMap<String,HashMap<String,List<String>>> recListMap = new HashMap<String, HashMap<String,List<String>>>();
	private Context context;
	/**
	 * Section index to outer key, numbered 0..n-1 by getRecListsAppNameMap.
	 */
	private HashMap<Integer,String> recListAppNameKeysMap = new HashMap<Integer, String>();
	HashMap<String,HashMap<Integer,String>> recListCompNameInOrder = new HashMap<String,HashMap<Integer,String>>();
	/**
	 * A flat list with each outer key followed by its inner keys: outer A with inner x, y, then B
	 * with z, gives [A, x, y, B, z].
	 */
	private List<String> completeList = new ArrayList<String>();
	public OfflineUnsyncedArrayAdapter(Context c,HashMap<String,HashMap<String,List<String>>> recList){
		context=c;
		recListMap=recList;
		inflator=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before the next line, because getRecListsCompNameInOrder walks the section map
		// built here.
		recListAppNameKeysMap = getRecListsAppNameMap();
		recListCompNameInOrder = getRecListsCompNameInOrder();
	}
	
	/**
	 * The count of entries the iterator has returned so far becomes the section index, so sections
	 * take the map's entry iteration order.
	 */
	HashMap<Integer,String> getRecListsAppNameMap(){
		HashMap<Integer,String> recListkeys = new HashMap<Integer,String>();
		Iterator it = recListMap.entrySet().iterator();
		int i=0;
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			String key = (String) pairs.getKey();
			recListkeys.put(i, key);
			i=i+1;
		}
		return recListkeys;
	}

	HashMap<String,HashMap<Integer,String>> getRecListsCompNameInOrder(){
		HashMap<String,HashMap<Integer,String>> recListkeys = new HashMap<String,HashMap<Integer,String>>();
		Iterator it4 = recListAppNameKeysMap.entrySet().iterator();
		while (it4.hasNext()) {
			Map.Entry pairs = (Map.Entry)it4.next();
			Integer key = (Integer) pairs.getKey();
			// The outer key goes into completeList before its inner keys, which produces the
			// interleaved flat order.
			String appName = recListAppNameKeysMap.get(key);completeList.add(appName);
			// Row numbers restart at 0 for each outer key, so a row index is only meaningful
			// together with its section.
			Iterator it3 = (recListMap.get(appName)).entrySet().iterator();
			int i=0;HashMap<Integer,String>recListCompNameInOrderInternal=new HashMap<Integer,String>();
			while (it3.hasNext()) 
			{
				Map.Entry pairs1 = (Map.Entry)it3.next();
				String key1 = (String) pairs1.getKey();completeList.add(key1);
				recListCompNameInOrderInternal.put(i, key1);
				i=i+1;
			}
			recListkeys.put(appName, recListCompNameInOrderInternal);
		}
		return recListkeys;
	}
	
	/**
	 * The position indexes the flat interleaved list, not a section/row pair, so position 0 is the
	 * first outer key itself.
	 */
	public String getFormLinkName(int position){
		return completeList.get(position);
	}
	public Object getItem(int section, int position) {
		return null;
	}

	public long getItemId(int section, int position) {
		return 0;
	}

	public int getSectionCount() {
		return recListMap.size();
	}

	public int getCountForSection(int section) {
		// The row count is the number of inner keys under the section's outer key.
		return recListMap.get(recListAppNameKeysMap.get(section)).size();
	}

	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		v = convertView;
		if (v == null) {
			v = inflator.inflate(R.layout.list_item_entry, null);
		}
		ProximaNovaTextView title = (ProximaNovaTextView) v .findViewById(R.id.list_item_entry_title);
		ProximaNovaTextView summary = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary);
		title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		summary.setTextStyle(ProximaNovaTextStyle.NORMAL);
		
		// Splitting on "_split_" turns "a_split_b" into ["a", "b"] and the title shows "b"; a key
		// without the separator is shown whole.
		String[] compNameArray = recListCompNameInOrder.get(recListAppNameKeysMap.get(section)).get(position).split("_split_");
		int comNameArraySize = compNameArray.length;
		title.setText(Html.fromHtml(compNameArray[(comNameArraySize-1)]));
		// Looks up the same inner key again to count its list: three strings give "3 " followed by
		// the records_found text.
		summary.setText(Html.fromHtml(""+(recListMap.get(recListAppNameKeysMap.get(section)).get(recListCompNameInOrder.get(recListAppNameKeysMap.get(section)).get(position))).size()+" "+context.getString(R.string.records_found)));
		return v;
	}

	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		v = convertView;
		if (v == null) {
			v = inflator.inflate(R.layout.list_header_sectionlist, null);
		}
		// The header uses the first segment, while rows use the last.
		String[] appNameArray = recListAppNameKeysMap.get(section).split("_split_");
		ProximaNovaTextView headerTitle = (ProximaNovaTextView) v.findViewById(R.id.list_header_title_sectionlist);
		headerTitle.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		headerTitle.setText(Html.fromHtml(appNameArray[0]));
		return v;
	}

}
