/*
 * Feeds a pinned-header sectioned list in which each header shows a section name and each row
 * shows one component, with an icon picked by its type. Section positions map to integer keys
 * through keySet, which holds sectionMap's keys in ascending order. Both the row count and the
 * item lookup go through keySet, while the header looks up zcSections by that same key, so each
 * key must be a valid index into zcSections. Replacing the map or the section list rebuilds keySet
 * and refreshes the list.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class SectionArrayAdapter extends SectionedBaseAdapter {

	/**
	 * Component lists per section key; the constructor replaces this empty map with the caller's
	 * own map object, not a copy.
	 */
	private HashMap<Integer, List<ZCComponent>> sectionMap = new HashMap<Integer, List<ZCComponent>>();
	/**
	 * Keys of sectionMap in ascending order; list position n stands for the n-th smallest key.
	 */
	private List<Integer> keySet = new ArrayList<Integer>();
	private List<ZCSection> zcSections;
	private LayoutInflater inflator;
	private Context context;
	private View v;
	private List<String> offlinedCompLinkNamesList = new ArrayList<String>();

	public SectionArrayAdapter(
			Context context,
			List<ZCSection> sectionsList,
			HashMap<Integer, List<ZCComponent>> sectionCompsMap) {
		this.context = context;
		zcSections = sectionsList;
		this.sectionMap = sectionCompsMap;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TreeSet<Integer> sortedset = new TreeSet<Integer>(sectionCompsMap
				.keySet());
		createKeySet();

		long syncMillis = System.currentTimeMillis();

		// The lookup casts context to SectionListActivity, so the adapter must be built with that
		// activity.
		offlinedCompLinkNamesList = getOfflineFormLInkNames();

	}

	void setOfflinedFormLInkNames(List<String> formLinkNamesList) {
		offlinedCompLinkNamesList = formLinkNamesList;
	}

	/**
	 * Returns the form link names of offlined records that belong to the current app and match a
	 * component in any section; a name is added once per matching component, so it can repeat.
	 */
	List<String> getOfflineFormLInkNames() {

		List<String> formLinkNames = new ArrayList<String>();

		/*
		 * Offlined form names start with
		 * appLinkName_split_appOwner_split_formLinkName
		 */
		List<String> offlinedFormsList = new ArrayList<String>();

		offlinedFormsList = new ArrayList<String>();
		offlinedFormsList = ZOHOCreator.getRecordDBHelper()
				.getOfflinedFormsList();
		for (int i = 0; i < offlinedFormsList.size(); i++) {
			String offlinedForm = offlinedFormsList.get(i);
			// Entries are joined with _split_ as appLinkName, appOwner and formLinkName, so piece
			// 2 is the form link name.
			String[] offlineformlistArray = offlinedForm.split("_split_");
			ZCApplication zcApp = ((SectionListActivity) context)
					.getZCApplication();
			String startsWithName = zcApp.getAppLinkName() + "_split_"
					+ zcApp.getAppOwner();

			// Keeps only entries whose app link name and owner match the current application.
			if (offlinedForm.startsWith(startsWithName)) {

				for (int g = 0; g < zcSections.size(); g++) {

					ZCSection zcSection = zcSections.get(g);

					List<ZCComponent> comps = zcSection.getComponents();
					for (int u = 0; u < comps.size(); u++) {
						ZCComponent comp = comps.get(u);

						if (comp.getComponentLinkName().equals(offlineformlistArray[2])) {
							formLinkNames.add(offlineformlistArray[2]);
						}
					}
				}
			}
		}

		return formLinkNames;
	}

	public void setSectionMap(HashMap<Integer, List<ZCComponent>> sectionCompsMap) {
		this.sectionMap = sectionCompsMap;
		// createKeySet only appends, so keySet is emptied first; without this each key would
		// appear twice and section positions would map to the wrong keys.
		keySet.clear();
		createKeySet();
		notifyDataSetChanged();
	}

	public void setZcSectionsList(List<ZCSection> sectionsList) {
		this.zcSections = sectionsList;
		keySet.clear();
		createKeySet();
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the very map and list the caller passed in, not private copies, then refreshes the
	 * list.
	 */
	public void clear(){
		sectionMap.clear();
		zcSections.clear();
		keySet.clear();
		notifyDataSetChanged();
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
		return sectionMap.size();
	}

	@Override
	public int getCountForSection(int section) {
		// Maps the display position to its key; for example, keys {5, 0, 3} give keySet [0, 3, 5],
		// so section 1 reads the list under key 3.
		return sectionMap.get(keySet.get(section)).size();

	}

	private void createKeySet() {
		TreeSet<Integer> sortedset = new TreeSet<Integer>(sectionMap.keySet());
		for (Integer key : sortedset) {
			keySet.add(key);
		}
	}

	@Override
	public View getItemView(int sectionnumber, int itemnumber, View convertView,
			ViewGroup parent) {
		v = convertView;

		if (v == null) {
			// Inflates only when there is no recycled view to reuse.
			v = inflator.inflate(R.layout.section_item, null);
		}

		
		  ImageView sectionIcon = (ImageView) v.findViewById(R.id.sectionIcon);
          // The icon is chosen by the component's type string; any other type sets no image, so
          // the view keeps whichever icon it already had.
          if(sectionMap.get(keySet.get(sectionnumber)).get(itemnumber).getType().equals("form")) {
                 sectionIcon.setImageResource(R.drawable.ic_form);
          } else if(sectionMap.get(keySet.get(sectionnumber)).get(itemnumber).getType().equals("calendar")) {
                 sectionIcon.setImageResource(R.drawable.ic_calander);
          } else if(sectionMap.get(keySet.get(sectionnumber)).get(itemnumber).getType().equals("html")) {
                 sectionIcon.setImageResource(R.drawable.ic_html);
          } else if(sectionMap.get(keySet.get(sectionnumber)).get(itemnumber).getType().equals("view")) {
                 sectionIcon.setImageResource(R.drawable.ic_report);
          } else if(sectionMap.get(keySet.get(sectionnumber)).get(itemnumber).getType().equals("grid")) {
                 sectionIcon.setImageResource(R.drawable.ic_grid);
          } else if(sectionMap.get(keySet.get(sectionnumber)).get(itemnumber).getType().equals("pivotchart")) {
                 sectionIcon.setImageResource(R.drawable.ic_pivotchart);
          } else if(sectionMap.get(keySet.get(sectionnumber)).get(itemnumber).getType().equals("pivottable")) {
                 sectionIcon.setImageResource(R.drawable.ic_pivottable);
          } else if(sectionMap.get(keySet.get(sectionnumber)).get(itemnumber).getType().equals("spreadsheet")) {
                 sectionIcon.setImageResource(R.drawable.ic_spreadsheet);
          } else if(sectionMap.get(keySet.get(sectionnumber)).get(itemnumber).getType().equals("summary")) {
                 sectionIcon.setImageResource(R.drawable.ic_summary);
          } 

		ZCComponent comp = sectionMap.get(keySet.get(sectionnumber)).get(
				itemnumber);

		ProximaNovaTextView section = (ProximaNovaTextView)v.findViewById(R.id.list_item_section);
	// The name is parsed as HTML, so entities and tags in it render rather than showing literally.
	section.setText(Html.fromHtml(comp.getComponentName()));

		return v;
	}

	@Override
	public View getSectionHeaderView(int sectionNo, View view, ViewGroup parent) {
		v = view;

		if (v == null) {
			v = inflator.inflate(R.layout.list_header_sectionlist, null);
		} else {
			v = view;
		}

		ProximaNovaTextView header_text = (ProximaNovaTextView) v
				.findViewById(R.id.list_header_title_sectionlist);
		header_text.setTextStyle(com.zoho.creator.customerportal.ProximaNovaTextStyle.SEMI_BOLD);
		// Indexes zcSections by the key value, not the position; with keySet [0, 3, 5], header 1
		// shows zcSections.get(3).
		header_text.setText(Html.fromHtml(zcSections.get(
				keySet.get(sectionNo)).getSectionName()));

		return v;
	}

}
