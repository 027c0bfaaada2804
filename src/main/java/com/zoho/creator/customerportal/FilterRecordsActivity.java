package com.zoho.creator.customerportal;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current report's filters, each followed by its values, and lets the user tick values.
 * Done applies the ticks to the filter values and returns RESULT_OK when any selection changed, so
 * the report reloads; otherwise, and on Cancel, the result is 0 and the filters stay as they were.
 */
public class FilterRecordsActivity extends ZCActionBarActivity {

	/**
	 * One entry per list row: a filter's name (String) or one of its values (ZCFilterValue).
	 */
	private List<Object> rows = new ArrayList<Object>();
	private List<Boolean> checked = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_records);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setElevation(0);
		View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		ProximaNovaTextView textview = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		textview.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		textview.setText(getString(R.string.filter));
		getSupportActionBar().setCustomView(v);

		ZCView zcView = ZOHOCreator.getCurrentView();
		if (zcView == null) {
			setResult(0);
			finish();
			return;
		}
		for (ZCFilter filter : zcView.getFilters()) {
			rows.add(filter.getName());
			checked.add(false);
			for (ZCFilterValue filterValue : filter.getValues()) {
				rows.add(filterValue);
				checked.add(filterValue.isSelected());
			}
		}
		ListView listView = (ListView) findViewById(R.id.list_filter_records);
		final FilterValuesAdapter adapter = new FilterValuesAdapter(this);
		listView.setAdapter(adapter);
		if (rows.isEmpty()) {
			findViewById(R.id.list_filter_records_empty).setVisibility(View.VISIBLE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (rows.get(position) instanceof ZCFilterValue) {
					checked.set(position, !checked.get(position));
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.view_del, menu);
		menu.findItem(R.id.menu_option).setTitle(getString(R.string.Done));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.menu_cancel:
			setResult(0);
			finish();
			return true;
		case R.id.menu_option:
			boolean changed = false;
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i) instanceof ZCFilterValue) {
					ZCFilterValue filterValue = (ZCFilterValue) rows.get(i);
					if (filterValue.isSelected() != checked.get(i)) {
						filterValue.setSelected(checked.get(i));
						changed = true;
					}
				}
			}
			setResult(changed ? RESULT_OK : 0);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Filter names as section rows and their values as rows with a tick.
	 */
	private class FilterValuesAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		FilterValuesAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (rows.get(position) instanceof ZCFilterValue) ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return rows.get(position) instanceof ZCFilterValue;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (!(row instanceof ZCFilterValue)) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.filter_header_row, parent, false);
				}
				((TextView) convertView.findViewById(R.id.filter_header_text)).setText(Html.fromHtml(String.valueOf(row)));
				return convertView;
			}
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.choice_single_select, parent, false);
			}
			((TextView) convertView.findViewById(R.id.recText)).setText(Html.fromHtml(((ZCFilterValue) row).getDisplayValue()));
			convertView.findViewById(R.id.tickImg).setVisibility(checked.get(position) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
