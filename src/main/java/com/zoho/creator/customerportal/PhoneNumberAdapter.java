/*
 * Renders a list of countries as rows that show a flag image, the country name and the dial code
 * with a leading "+". Recycled row views are reused, and every call rebinds all three views from
 * the country at that position.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PhoneNumberAdapter extends ArrayAdapter<Country> {

	private LayoutInflater vi;
	private Context context;
	private List<Country> countriesList;

	public PhoneNumberAdapter(Context context, List<Country> countries) {
		super(context, 0, countries);
		this.context=context;
		this.countriesList=countries;
		vi=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if(convertview==null){
			// A new row is inflated only when there is no recycled view to reuse.
			convertview=vi.inflate(R.layout.phonenumber_list_item, null);

		}

		ImageView flagImg =(ImageView) convertview.findViewById(R.id.flagImg);
		TextView textviewCountryName = (TextView) convertview.findViewById(R.id.textviewCountryName);
		TextView textviewCountryCode = (TextView) convertview.findViewById(R.id.textviewCountryCode);
		textviewCountryName.setText(countriesList.get(position).getName());
		// A dial code of 44 is shown as "+44".
		textviewCountryCode.setText("+"+countriesList.get(position).getDialCode());
		// The flag's drawable id is resolved through the adapter's context.
		flagImg.setImageResource(countriesList.get(position).getResId(context));
		return convertview;
	}

}
