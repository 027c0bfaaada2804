package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An ArrayAdapter to display offline failed entries list with checkbox.
 * 
 * 
 */
public class OfflineFailedEntryDelArrayAdapter extends ArrayAdapter<ZCRecord>
{
	private List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
	private Context context = null;
	LayoutInflater inflater = null;
	/**
	 * Checked state is kept by position rather than in row views, because rows are recycled.
	 */
	private HashMap<Integer, Boolean> recsChecked = new HashMap<Integer, Boolean>();

	/* A reusable Class to hold the value temporarily */
	class ViewHolder
	{
		ProximaNovaTextView title;
		ProximaNovaTextView subtitle;
		CheckBox checkbox;
	}

	/**
	 * Initialises the ZCRecords, context, LayoutInflatar and to the
	 * {@link OfflineFailedEntryDelArrayAdapter} class.
	 */
	public OfflineFailedEntryDelArrayAdapter(Context context,
			List<ZCRecord> zcRecords)
	{
		super(context, 0, zcRecords);
		this.context = context;
		this.zcRecords = zcRecords;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every position starts unchecked. The map then holds one entry per record, which the
		// checked-item loops rely on.
		for (int i = 0; i < this.zcRecords.size(); i++) {
			recsChecked.put(i, false);
		}

	}

	/* Builds the row view for the record at the given position */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_failed_entry_del, null);
			holder = new ViewHolder();
			holder.title = (ProximaNovaTextView) convertView
					.findViewById(R.id.list_item_failedentry_title);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.failedcheckbox);
			holder.subtitle = (ProximaNovaTextView) convertView
					.findViewById(R.id.list_item_failedentry_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder.title != null) {
			holder.title.setText(zcRecords.get(position).getPrimaryDisplay(
					null));
		}
		if (holder.subtitle != null) {
			holder.subtitle.setText(zcRecords.get(position).getSecondaryDisplay(
					null));
		}

		// A position missing from the map leaves the checkbox as the recycled view had it.
		Boolean checked = recsChecked.get(position);
		if (checked != null) {
			if (holder.checkbox != null) {
				holder.checkbox.setChecked(checked);
			}
		}

		return convertView;
	}

	/**
	 * Method to get all the Positions of the checked Items.
	 * 
	 * @return every checked Items' positions list.
	 */
	public List<Integer> getCheckedItemPositions()
	{
		List<Integer> checkedItemPositions = new ArrayList<Integer>();

		// Positions are scanned in ascending order, so results keep list order.
		for (int i = 0; i < recsChecked.size(); i++) {
			if (recsChecked.get(i)) {
				checkedItemPositions.add(i);
			}
		}
		return checkedItemPositions;
	}

	/**
	 * Method to toggle checkbox inside the list.
	 * 
	 * @param position
	 *            position of the item.
	 */
	public void toggleChecked(int position)
	{
		// position must lie in 0 to size-1; a missing entry fails when unboxed.
		if (recsChecked.get(position)) {
			recsChecked.put(position, false);
		} else {
			recsChecked.put(position, true);
		}
		// Redraws the rows so the checkbox shows the new state.
		notifyDataSetChanged();

	}

	/**
	 * Method to get all the checked items from the list.
	 * 
	 * @return every checked Items' List.
	 */
	public List<ZCRecord> getCheckedItems()
	{
		List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
		for (int i = 0; i < recsChecked.size(); i++) {
			if (recsChecked.get(i)) {
				checkedItems.add(zcRecords.get(i));
			}
		}
		return checkedItems;
	}
}
