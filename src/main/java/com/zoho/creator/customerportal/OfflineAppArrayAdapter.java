/*
 * Builds list rows for applications, each showing the name rendered from HTML, a created-by line
 * with the owner, and the entries count. The list given to the constructor, or later to
 * setZCApplicationList, is the one that getView, getCount and getItem read. Replacing it and
 * calling notifyDataSetChanged is how the rows get refreshed.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.creator.jframework.ZCApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter to display application name, who created the
 * application and its entries count.
 * 
 * 
 */
public class OfflineAppArrayAdapter extends ArrayAdapter<ZCApplication> {

	private List<ZCApplication> zcapps;
	private Context context;
	private LayoutInflater vi;
	private int grpPosition;

	private List<String> offlineAppLinkNames = new ArrayList<String>();

	/**
	 * Initialize OfflineAppArrayAdapter with context, List<ZCApplication> to
	 * {@link OfflineAppArrayAdapter} class.
	 */
	public OfflineAppArrayAdapter(Context context, List<ZCApplication> list) {
		super(context, 0, list);
		this.context = context;
		this.zcapps = list;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Rows are recycled: a null convertView gets a newly inflated row, otherwise the old row's
		// text views are overwritten.
		if (v == null) {
			v = vi.inflate(R.layout.offline_list_app_item, null);
		}
		ZCApplication zcApp = zcapps.get(position);
		ProximaNovaTextView title = (ProximaNovaTextView) v
				.findViewById(R.id.list_item_entry_title_record);
		ProximaNovaTextView subtitle = (ProximaNovaTextView) v
				.findViewById(R.id.list_item_entry_subtitle_record);
		ProximaNovaTextView batchNumber = (ProximaNovaTextView) v.findViewById(R.id.batch_number);

		title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		subtitle.setTextStyle(ProximaNovaTextStyle.LIGHT);
		if (title != null) {
			// The app name may contain HTML markup; when it renders to nothing, the link name is
			// shown instead.
			Spanned sp = Html.fromHtml(zcApp.getAppName());
			if (sp == null || sp.toString().isEmpty()) {
				sp = Html.fromHtml(zcApp.getAppLinkName());
			}
			title.setText(sp);
		}
		// The subtitle is set only when grpPosition is 0 or 2; otherwise a recycled row keeps the
		// subtitle text it had before.
		if (subtitle != null && (grpPosition == 0 || grpPosition == 2)) {
			subtitle.setText(context.getResources().getString(R.string.Created) + " by " + zcApp.getAppOwner());
		}

		// The count is joined with an empty string so that the String overload of setText is used;
		// an int argument would be taken as a resource id.
		batchNumber.setText(zcApp.getEntriesCount()+"");
		return v;
	}

	/**
	 * Set List of zcApplication to the ArrayAdapter
	 * {@link OfflineAppArrayAdapter}
	 */
	public void setZCApplicationList(List<ZCApplication> list) {
		// This swaps the field, not the list held by the ArrayAdapter superclass, which is why
		// getCount and getItem are overridden to read zcapps.
		zcapps = list;
		notifyDataSetChanged();
	}

	/** {@inheritDoc} */
	@Override
	public int getCount() {
		return zcapps.size();
	}

	/** {@inheritDoc} */
	@Override
	public ZCApplication getItem(int position) {
		return zcapps.get(position);
	}
}
