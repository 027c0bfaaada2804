package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.creator.jframework.ZCView;

import java.util.List;

/**
 * One row per search result view, titled with the component name, with a subtitle giving the
 * record count.
 */
public class GlobalSearchViewListAdapter extends ArrayAdapter<ZCView> {
	private List<ZCView> zcViewList;
	private LayoutInflater inflater;
	private Context context;
	public GlobalSearchViewListAdapter(Context context, int resource,
			List<ZCView> zcViewList) {
		super(context, resource, zcViewList);
		this.context = context;
		this.zcViewList = zcViewList;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=inflater.inflate(R.layout.list_view_item_global, null);

		ZCView zcView = zcViewList.get(position);
		ProximaNovaTextView title=(ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_view);
		ProximaNovaTextView subtitle=(ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_view);
		
		title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		subtitle.setTextStyle(ProximaNovaTextStyle.LIGHT);
		title.setText(zcView.getComponentName());
		
		// When the view reports more elements, no count is shown.
		if(zcView.isHasMoreElements())
		{
			subtitle.setText(context.getResources().getString(R.string.several_records_found));
		}
		else
		{
			int recordsSize = zcView.getRecords().size();
			// 1 gives "1 " plus the record_found text; any other size, including 0, gives that
			// size with the same resource text.
			if(recordsSize == 1)
			{
				subtitle.setText("1 "+context.getResources().getString(R.string.record_found));
			}
			else
			{
				subtitle.setText(recordsSize+" "+context.getResources().getString(R.string.record_found));
			}
		}
		
		return v;
	}

}
