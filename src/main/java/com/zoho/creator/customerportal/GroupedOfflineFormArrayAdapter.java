/*
 * Sectioned adapter for a pinned-header list of offline form entries. Records are grouped in a map
 * keyed by section index. Section 0 is headed "Entries to be submitted", and every other section
 * is headed "Failed entries", each with its record count. Rows show each record's primary and
 * secondary display text rendered as HTML.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zoho.creator.jframework.ZCRecord;

import java.util.HashMap;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * 
 * This adapter is to do grouping in offline layout.
 *
 */
public class GroupedOfflineFormArrayAdapter extends SectionedBaseAdapter {

	Context context = null;
	/**
	 * Keys must run from 0 to size-1. The section count is the map size, and any missing key makes
	 * get return null, so sizing or drawing that section fails.
	 */
	HashMap<Integer, List<ZCRecord>> recordsHashMap = null;
	LayoutInflater inflater = null;

	public GroupedOfflineFormArrayAdapter(Context context,
			HashMap<Integer, List<ZCRecord>> recordsHashMap) {
		this.context = context;
		this.recordsHashMap = recordsHashMap;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the map without notifying the list, so the caller must trigger the refresh.
	 */
	void setRecordsHashmap(HashMap<Integer, List<ZCRecord>> recordsHashMap) {
		this.recordsHashMap = recordsHashMap;
	}

	/**
	 * Items are not exposed by position; rows read records straight from the map.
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
		return recordsHashMap.size();
	}

	@Override
	public int getCountForSection(int section) {
		return recordsHashMap.get(section).size();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_entry, null);
		}

		ProximaNovaTextView title = (ProximaNovaTextView) convertView
				.findViewById(R.id.list_item_entry_title);
		ProximaNovaTextView summary = (ProximaNovaTextView) convertView
				.findViewById(R.id.list_item_entry_summary);
		title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		summary.setTextStyle(ProximaNovaTextStyle.NORMAL);
		// The section's list is indexed by row position; get passes null to both display methods.
		List<ZCRecord> zcGrpVals = recordsHashMap.get(section);

		title.setText(Html.fromHtml(zcGrpVals.get(position).getPrimaryDisplay(null)));
		summary.setText(Html.fromHtml(zcGrpVals.get(position).getSecondaryDisplay(null)));

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.offlineformentriessectionheader, null);
		}
		// For example, with 2 pending records and 1 failed record the headers read "Entries to be
		// submitted (2)" and "Failed entries (1)".
		if (section == 0) {
			((ProximaNovaTextView) convertView.findViewById(R.id.textview))
					.setText("Entries to be submitted ("
							+ recordsHashMap.get(section).size() + ")");
		} else {
			((ProximaNovaTextView) convertView.findViewById(R.id.textview))
					.setText("Failed entries ("
							+ recordsHashMap.get(section).size() + ")");
		}

		return convertView;
	}

}
