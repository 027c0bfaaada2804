package com.zoho.creator.customerportal;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zoho.creator.jframework.ZCComponent;

import java.util.HashMap;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * A SectionedBaseAdapter used for displaying the list of the offline
 * components with their pending or failed entries, grouped by the
 * application keys of the HashMap passed to this adapter.
 * 
 * 
 */
public class OfflineCompListAdapter extends SectionedBaseAdapter
{
	HashMap<String, List<ZCComponent>> compHashMap = null;
	Context context = null;
	HashMap<Integer, String> appLinkNameHashMap = null;
	boolean isNetworkAvailable = false;
	private LayoutInflater inflator;

	/**
	 * Initialise the compHashmap, applinknamehashmap with the data.
	 * configure the LayoutInflator to inflate this layout.
	 * 
	 * @param hashmap
	 *            a HashMap whose key is the appLinkName and the value is the
	 *            list of the components corresponding to the key.
	 */
	public OfflineCompListAdapter(HashMap<String, List<ZCComponent>> hashmap,
			Context context, boolean isnetworkavailable) {
		this.compHashMap = hashmap;
		this.context = context;
		this.isNetworkAvailable = isnetworkavailable;
		this.inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Section indexes follow the HashMap's key order. That order holds only while the map is
		// unchanged, so compHashMap must not be modified after construction.
		appLinkNameHashMap = new HashMap<Integer, String>();
		int count = 0;
		for (String key : hashmap.keySet()) {
			appLinkNameHashMap.put(count, key);
			count++;
		}

		// Flat positions give each section header one slot, followed by its components. With
		// sections of 2 and 1 components, positions 1 and 2 map to the first section's components
		// and 4 to the second's. Header positions 0 and 3 are absent.
		int count1 = 0;
		HashMap<Integer, ZCComponent> mapPosition = new HashMap<Integer, ZCComponent>();
		for (int i = 0; i < appLinkNameHashMap.size(); i++) {
			List<ZCComponent> comp  = hashmap.get(appLinkNameHashMap.get(i));
			count1++;
			for (int j = 0; j < comp.size(); j++) {
				mapPosition.put(count1, comp.get(j));
				count1++;
			}
		}
		((AppListActivity) context).setPositionHashMap(mapPosition);
	}

	/**
	 * Items are not exposed through the adapter. The position map passed to AppListActivity links
	 * flat positions to components.
	 */
	@Override
	public Object getItem(int section, int position)
	{
		return null;
	}

	@Override
	public long getItemId(int section, int position)
	{
		return 0;
	}

	@Override
	public int getSectionCount()
	{
		return compHashMap.size();
	}

	@Override
	public int getCountForSection(int section)
	{
		// section must be below getSectionCount(); otherwise the key lookup yields null.
		return compHashMap.get(appLinkNameHashMap.get(section)).size();
	}

	/**
	 * Get a View that displays data for the given
	 * {@link ZCComponent} section.
	 * 
	 * @param section
	 *            The section from which to get the data.
	 * @param position
	 *            The position of the item with the given section.
	 * @param convertView
	 *            The old view to reuse
	 * @param parent
	 *            The parent that this view will be attached to.
	 * @return a View corresponding to the data at the specified positon and
	 *         section.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent)
	{
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.offline_comp_list_item,
					null);
			// The red colour is set only when inflating. isNetworkAvailable is fixed per adapter,
			// so reused views already carry the right colour.
			if(isNetworkAvailable) ((ProximaNovaTextView) convertView
					.findViewById(R.id.offlineentries))
					.setTextColor(Color.parseColor("#C11916"));
		}
		ZCComponent comp = compHashMap.get(appLinkNameHashMap.get(section))
				.get(position);
		((ProximaNovaTextView) convertView.findViewById(R.id.formdispname))
				.setText(Html.fromHtml(comp.getComponentName()));

		((ProximaNovaTextView) convertView.findViewById(R.id.offlineentries))
				.setVisibility(View.VISIBLE);
		// With network, pending entries are described as failed; without it, as waiting to submit.
		// A count of 1 uses the singular string, more is prefixed by the count, and 0 hides the
		// text.
		if (isNetworkAvailable) {
			if (comp.getOfflineEntriesCount() == 1)
				((ProximaNovaTextView) convertView
						.findViewById(R.id.offlineentries))
						.setText(context.getResources().getString(
								R.string.entry_failed_to_submit));
			else if (comp.getOfflineEntriesCount() != 0)
				((ProximaNovaTextView) convertView
						.findViewById(R.id.offlineentries))
						.setText(comp.getOfflineEntriesCount()
								+ " "
								+ context.getResources().getString(
										R.string.entries_failed_to_submit));
			else
				((ProximaNovaTextView) convertView
						.findViewById(R.id.offlineentries))
						.setVisibility(View.GONE);
		} else {
			if (comp.getOfflineEntriesCount() == 1)
				((ProximaNovaTextView) convertView
						.findViewById(R.id.offlineentries))
						.setText(context.getResources().getString(
								R.string.entry_to_submit));
			else if (comp.getOfflineEntriesCount() != 0)
				((ProximaNovaTextView) convertView
						.findViewById(R.id.offlineentries))
						.setText(comp.getOfflineEntriesCount()
								+ " "
								+ context.getResources().getString(
										R.string.entries_to_submit));
			else
				((ProximaNovaTextView) convertView
						.findViewById(R.id.offlineentries))
						.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Get a View that displays the header for the given application
	 * section.
	 * 
	 * @param section
	 *            The section from which to get the data.
	 * @param convertView
	 *            The old view to reuse
	 * @param parent
	 *            The parent that this view will be attached to.
	 * @return a View corresponding to the data at the specified section.
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent)
	{
		// For example, key "a_split_b_split_c" shows "c"; a key without "_split_" shows in full.
		if (convertView == null) {
			convertView = inflator.inflate(
					R.layout.list_header_sectionlist_offline_comp_adap, null);
		}

		// The header shows the last "_split_" part of the key.
		((ProximaNovaTextView) convertView
				.findViewById(R.id.list_header_title_sectionlist))
				.setText(appLinkNameHashMap.get(section).split(
						"_split_")[appLinkNameHashMap.get(section)
						.split("_split_").length - 1]);
		return convertView;
	}
}
