/*
 * Builds list rows for applications, showing the app name and either its creation date or who
 * shared it, depending on the group position read from the hosting AppListActivity. During
 * construction it also works out which of the listed apps have forms saved offline. It does this
 * by matching the offlined form link names from the record database helper against each app's link
 * name and owner. setZCApplicationList replaces the zcapps field and redraws.
 */
package com.zoho.creator.customerportal;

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

/**
 * An ArrayAdapter to display application name and when it was created or
 * who shared the application.
 * 
 * 
 */
public class OfflineAppListArrayAdapter extends ArrayAdapter<ZCApplication> {

	private List<ZCApplication> zcapps;
	private Context context;
	private LayoutInflater vi;
	private int grpPosition;

	private List<String> offlineAppLinkNames = new ArrayList<String>();

	/**
	 * Initialize OfflineAppListArrayAdapter with context, List<ZCApplication> to
	 * {@link OfflineAppListArrayAdapter} class.
	 */
	public OfflineAppListArrayAdapter(Context context, List<ZCApplication> list) {
		super(context, 0, list);
		this.context = context;
		this.zcapps = list;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be an AppListActivity, or this cast throws ClassCastException. The
		// group position is read once here and decides the subtitle for every row.
		this.grpPosition = ((AppListActivity)context).getGroupPosition();
		long l=System.currentTimeMillis();
		// Runs after zcapps is assigned, because the matching loop reads it.
		this.offlineAppLinkNames = getOfflineAppLInkNames();
	}

	void setOfflineAppLinkNames(List<String> l) {
		offlineAppLinkNames = l;
	}

	/**
	 * For each offlined form name, finds the first app whose link name, "_split_" and owner
	 * together form a prefix of it. For example, a form name starting "app1_split_owner1" adds
	 * "app1". One entry is added per matching form, so an app with two offlined forms appears
	 * twice, and a form that matches no app adds nothing.
	 */
	List<String> getOfflineAppLInkNames() {
		List<String> offlineAppLinkNames = new ArrayList<String>();
		List<String> offlinedFormLinkNames = ZOHOCreator.getRecordDBHelper().getOfflinedFormsList();
		for ( int i =0 ; i<offlinedFormLinkNames.size() ;i++) {
			String offlinedFormLInkName = offlinedFormLinkNames.get(i);
			for(int j= 0 ; j<zcapps.size() ; j++) {
				ZCApplication zcApp = zcapps.get(j);
				// '_' is a char, but appending it to a String adds the character itself, not its
				// numeric code.
				if(offlinedFormLInkName.startsWith(zcApp.getAppLinkName() + '_' + "split" + '_' + zcApp.getAppOwner())) {
					offlineAppLinkNames.add(zcApp.getAppLinkName());
					// Stops at the first matching app, so a form adds at most one name even when
					// several apps share a prefix.
					break;
				}
			}
		}
		return offlineAppLinkNames;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.list_app_item, null);
		}

		ZCApplication zcApp = zcapps.get(position);
		ProximaNovaTextView title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_record);
		ProximaNovaTextView subtitle = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_subtitle_record);

		title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		subtitle.setTextStyle(ProximaNovaTextStyle.LIGHT);
		if (title != null) {
			Spanned sp = Html.fromHtml(zcApp.getAppName());
			// The link name stands in when the HTML app name renders empty.
			if (sp == null || sp.toString().isEmpty()) {
				sp = Html.fromHtml(zcApp.getAppLinkName());
			}
			title.setText(sp);
		}
		if (subtitle != null) {
			// Groups 0 and 2 show the creation date in the device's date format. Every other group
			// shows the owner, appended straight after the shared_by string with no space added.
			if(grpPosition == 0 || grpPosition == 2) {
				subtitle.setText(context.getResources().getString(R.string.Created) + " " + DateFormat.getDateFormat(getContext().getApplicationContext()).format(zcApp.getCreatedTime()));
			} else {
			    subtitle.setText(context.getResources().getString(R.string.shared_by) + zcApp.getAppOwner());
			}
		}
		return v;
	}

	/**
	 * Set List of zcApplication to the ArrayAdapter
	 * {@link OfflineAppListArrayAdapter}, which getView, getCount and getItem read, and redraws the view.
	 */
	public void setZCApplicationList(List<ZCApplication> list) {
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
