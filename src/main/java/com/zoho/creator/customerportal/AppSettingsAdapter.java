package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of the application settings screen, one label each.
 */
public class AppSettingsAdapter extends ArrayAdapter<String> {

	private List<String> settings;
	private LayoutInflater vi;

	public AppSettingsAdapter(Context context, List<String> settings) {
		super(context, 0, settings);
		this.settings = settings;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.zc_settings_item, null);
		}
		((TextView) v.findViewById(R.id.zcSettingsItemText)).setText(settings.get(position));
		return v;
	}
}
