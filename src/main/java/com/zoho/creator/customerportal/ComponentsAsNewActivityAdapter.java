package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCComponent;

import java.util.List;

/**
 * One row per component: its type's icon and its name.
 */
public class ComponentsAsNewActivityAdapter extends ArrayAdapter<ZCComponent> {

	private List<ZCComponent> zcComponents;
	private LayoutInflater vi;

	public ComponentsAsNewActivityAdapter(Context context, List<ZCComponent> zcComponents) {
		super(context, 0, zcComponents);
		this.zcComponents = zcComponents;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.zc_component_item, null);
		}
		ZCComponent zcComp = zcComponents.get(position);
		((TextView) v.findViewById(R.id.zcComponentName)).setText(Html.fromHtml(zcComp.getComponentName()));
		((ImageView) v.findViewById(R.id.zcComponentIcon)).setImageResource(getIcon(zcComp.getType()));
		return v;
	}

	/**
	 * The icon of a component type; reports of every kind share the report icon unless they have
	 * their own.
	 */
	static int getIcon(String type) {
		if (type.equals("form")) {
			return R.drawable.ic_form;
		} else if (type.equals("calendar")) {
			return R.drawable.ic_calander;
		} else if (type.equals("html")) {
			return R.drawable.ic_html;
		} else if (type.equals("summary")) {
			return R.drawable.ic_summary;
		} else if (type.equals("grid")) {
			return R.drawable.ic_grid;
		} else if (type.equals("spreadsheet")) {
			return R.drawable.ic_spreadsheet;
		} else if (type.equals("pivotchart")) {
			return R.drawable.ic_pivotchart;
		} else if (type.equals("pivottable")) {
			return R.drawable.ic_pivottable;
		}
		return R.drawable.ic_report;
	}
}
