/*
 * Renders a list of ZCChoice items, one row per choice, showing each choice's value in the row's
 * text view and reusing recycled rows.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCChoice;

import java.util.List;

public class SelectedChoiceArrayAdapter extends ArrayAdapter<ZCChoice> {
	private Context context;
	private LayoutInflater vi;
	private List<ZCChoice> zcChoices;

	public SelectedChoiceArrayAdapter(Context context, List<ZCChoice> zcChoices) {

		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, zcChoices);

		this.context = context;
		this.zcChoices = zcChoices;
		this.vi = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// checking convertView (Recycling views)
		if (convertView == null) {
			// Recycled rows keep old text, so the value is set on every call, not only after
			// inflation.
			convertView = vi.inflate(R.layout.list_of_selected_items_adapter,
					null);
		}

		TextView text = (TextView) convertView.findViewById(R.id.textview);

		// Checks whether text is null
		if (text != null) {
			text.setText(zcChoices.get(position).getValue());
		}

		return convertView;
	}
}
