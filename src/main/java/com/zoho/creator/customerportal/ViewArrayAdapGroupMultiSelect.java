/*
 * Shows records grouped by ZCGroup, each row with a checkbox, under pinned section headers.
 * checked and recVals are lists indexed by group; each map goes from a record's index within its
 * group to its check state or record. toggleChecked turns a flat list position into a group and
 * index, and getCheckedItems gathers checked records in group order. After group record lists
 * change, updateMap must run so every index has an entry before it is toggled or read.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class ViewArrayAdapGroupMultiSelect extends SectionedBaseAdapter {
	private List<ZCGroup> zcGroups;
	private Context context;
	private LayoutInflater inflator;
	private List<HashMap<Integer, Boolean>> checked = new ArrayList<HashMap<Integer, Boolean>>();
	private List<HashMap<Integer, ZCRecord>> recVals = new ArrayList<HashMap<Integer,ZCRecord>>();
	public ViewArrayAdapGroupMultiSelect(Context pContext, List<ZCGroup> pZcGroups) {
		context = pContext;
		zcGroups = pZcGroups;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(int i = 0;i<zcGroups.size();i++) {
			HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
			HashMap<Integer, ZCRecord> mapVal = new HashMap<Integer, ZCRecord>();
			List<ZCRecord> zcRecVals = zcGroups.get(i).getGroupRecords();
			for(int j = 0;j<zcRecVals.size();j++) {
				map.put(j, false);
				mapVal.put(j, zcRecVals.get(j));
			}
			checked.add(map);
			recVals.add(mapVal);
		}

	}
	
	
	/**
	 * Example with groups of 2 and 3 records: position 0 is header A, 1 and 2 are A's records, 3
	 * is header B, and 4 to 6 are B's records. Position 4 is the first record of B; positions 0, 3
	 * or any past the end change nothing.
	 */
	public void toggleChecked(int position) {
		/* Note: each group header takes up one position in the
		*  list, so a header position never toggles a record
		*/
		
		int count = 0;
		List<ZCRecord> zcRecVals = null;
		for(int i = 0; i<zcGroups.size(); i++) {
			count++;
			zcRecVals = zcGroups.get(i).getGroupRecords();
			for(int j = 0;j<zcRecVals.size();j++) {
				if(count == position) {
					// Unboxes the stored state, so every index of the group needs an entry, as the
					// constructor and updateMap provide.
					if(checked.get(i).get(j)) {
						checked.get(i).put(j, false);
					}else {
						checked.get(i).put(j, true);
					}
				}
				count++;
			}
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Returns the records saved in recVals rather than re-reading the groups, so updateMap decides
	 * which record object an index returns.
	 */
	public List<ZCRecord> getCheckedItems() {
		List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
		List<ZCRecord> zcRecVals = null;
		for(int i = 0; i<zcGroups.size(); i++) {
			zcRecVals = zcGroups.get(i).getGroupRecords();
			for(int j = 0;j<zcRecVals.size();j++) {
				if(checked.get(i).get(j)) {
					checkedItems.add(recVals.get(i).get(j));
				}
			}
		}
	return checkedItems;
	}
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
		return zcGroups.size();
	}

	@Override
	public int getCountForSection(int section) {
		List<ZCRecord> zcRecVals = zcGroups.get(section).getGroupRecords();
		return zcRecVals.size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		View v = null;
		
		if (convertView == null) {	
			v = inflator.inflate(R.layout.list_view_multiselect, null);
		} else{
			v = convertView;
		}
		List<ZCRecord> zcRecVals = zcGroups.get(section).getGroupRecords();
		ViewHolder holder = new ViewHolder();	
		String strPrim = Html.fromHtml(zcRecVals.get(position).getPrimaryDisplay(null)).toString();
		String strSec = Html.fromHtml(zcRecVals.get(position).getSecondaryDisplay(null)).toString();
		holder.title = (TextView) v.findViewById(R.id.list_item_entry_title_mulsel);
		holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		holder.subtitle = (TextView) v.findViewById(R.id.list_item_entry_summary_mulsel);
		v.setTag(holder);
		if (holder.title != null) {
			holder.title.setText(""+ Html.fromHtml(strPrim));
		}
		if (holder.subtitle != null) {
			holder.subtitle.setText(""+ Html.fromHtml(strSec));
		}
		
		// With no entry for this index, the checkbox is left as it was.
		Boolean check = checked.get(section).get(position);
		if (check != null) {
			holder.checkbox.setChecked(check);
		}
		return v;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		View v = null;
		
		if (convertView == null) {	
			v = inflator.inflate(R.layout.list_header_groupby, null);
		} else{
			v = convertView;
		}

		List<String> groupList = zcGroups.get(section).getGroupHeaderValues();
		
		String secName = groupList.get(0);
		if(secName.isEmpty()) {
			secName = context.getResources().getString(R.string.empty_sqre_bracket);
		}
		
		for(int j=1;j<groupList.size();j++) {
			secName += " - ";
			String sec = groupList.get(j);
			
			if(sec.isEmpty()) {
				sec = context.getResources().getString(R.string.empty_sqre_bracket);
			}
			secName += sec;
			if(j==groupList.size()-1) {
				break;
			}
		}
		((TextView) v.findViewById(R.id.list_header_title_grpby)).setText(secName);
		return v;
	}
	
	/**
	 * Copies the outer lists first because clear() would otherwise empty the source. Existing
	 * indices keep their old state and record; new indices start unchecked with the current
	 * record. Example: a group growing from 2 to 3 records keeps indices 0 and 1 and adds 2 as
	 * false.
	 */
	public void updateMap() {
		List<HashMap<Integer, Boolean>> checkedTemp = new ArrayList<HashMap<Integer, Boolean>>(checked);
		List<HashMap<Integer, ZCRecord>> recValsTemp = new ArrayList<HashMap<Integer,ZCRecord>>(recVals);
		
		checked.clear();
		recVals.clear();
		
		for(int i = 0;i<zcGroups.size();i++) {
			HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
			HashMap<Integer, ZCRecord> mapVal = new HashMap<Integer, ZCRecord>();
			List<ZCRecord> zcRecVals = zcGroups.get(i).getGroupRecords();
			for(int j = 0;j<zcRecVals.size();j++) {
				if(i<checkedTemp.size()) {
					if(checkedTemp.get(i).containsKey(j)) {
						map.put(j, checkedTemp.get(i).get(j));
						mapVal.put(j, recValsTemp.get(i).get(j));
					}else {
						map.put(j, false);
						mapVal.put(j, zcRecVals.get(j));
					}
				}else {
					map.put(j, false);
					mapVal.put(j, zcRecVals.get(j));
				}
			}
			checked.add(map);
			recVals.add(mapVal);
		}
	}
		
	private class ViewHolder {
		TextView title;
		CheckBox checkbox;
		TextView subtitle;
	}
}
