/*
 * Lists downloaded views for deletion. Each row shows the view's criteria, its download time, its
 * local record count and a tick for selection. Per-view details come from a map keyed by view
 * name, and the tick state lives in a second map with the same keys. A row click calls
 * toggleChecked, which redraws the list; getCheckedItems then collects the selected names in list
 * order. A row whose STATUS is "0" is drawn dimmed with a progress area.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZOHOCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AdapterForOflineViewsDelete extends ArrayAdapter<String>
{

	/**
	 * Selection flag per view name, all false at construction. View names must be unique, since
	 * equal names share one flag.
	 */
	private HashMap<String, Boolean> checked = new HashMap<String, Boolean>();
	private Context context;
	private LayoutInflater vi;
	private List<String> viewsCriteriaList;
	/**
	 * Maps each view name to its details: TIME_STAMP, SEARCH_CRITERIA, FILTER_CRITERIA,
	 * CUSTOM_FILTER_NAME and STATUS. getView reads every key without a null check, so each entry
	 * must carry all five keys.
	 */
	HashMap<String,HashMap<String,String>> downloadedViews = new HashMap<String,HashMap<String,String>>();

	public AdapterForOflineViewsDelete(Context context,List<String> viewList, HashMap<String,HashMap<String, String>> downloadedViewslist)
	{
		super(context, 0, viewList);
		this.context = context;
		this.viewsCriteriaList = viewList;
		this.downloadedViews=downloadedViewslist;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < viewList.size(); i++)
			checked.put(viewList.get(i), false);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View v = view;

		if (v == null) 
		{
			v = vi.inflate(R.layout.list_item_downloaded_view_delete, null);
		}
		ProximaNovaTextView title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_view);
		ProximaNovaTextView recsCount = (ProximaNovaTextView) v.findViewById(R.id.offlineRecsBadgeCount);
		ProximaNovaTextView subtitle = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_view);
		ProximaNovaTextView downloadedTimeDsp = (ProximaNovaTextView) v.findViewById(R.id.downloadedTimeDisp);
		ProximaNovaTextView filterByLabel = (ProximaNovaTextView) v.findViewById(R.id.list_item_filter_by_label);
		ImageView image = (ImageView) v.findViewById(R.id.tickImgDownloadsDelete);

		String viewName = viewsCriteriaList.get(position); 

		HashMap<String,String> viewDetails = downloadedViews.get(viewName);
		String timeStamp = viewDetails.get("TIME_STAMP");
		String srchCrit = viewDetails.get("SEARCH_CRITERIA");
		String filterCrit = viewDetails.get("FILTER_CRITERIA");
		String customFilterName = viewDetails.get("CUSTOM_FILTER_NAME");
		
		// TIME_STAMP holds epoch milliseconds as decimal text. Long.parseLong throws if the value
		// is not a number.
		long timeVal=Long.parseLong(timeStamp);
		Date date = new Date(timeVal);
		SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String dateText = df2.format(date);
		subtitle.setText("Downloaded at "+dateText);

		recsCount.setText(""+ZOHOCreator.getRecordDBHelper().getRowsCount(viewName));
		downloadedTimeDsp.setText(dateText);
		// Filter criteria goes in the title and search criteria in the subtitle, with the "none"
		// string standing in for an empty side. For example, search "a" with an empty filter shows
		// title "none" and subtitle "a".
		if (srchCrit.isEmpty()&&filterCrit.isEmpty()){
			title.setText(context.getResources().getString(R.string.none));
			subtitle.setText(context.getResources().getString(R.string.none));
		}
		else if(!srchCrit.isEmpty()&&!filterCrit.isEmpty()){
			title.setText(filterCrit);
			subtitle.setText(srchCrit);
		}	
		else if(!srchCrit.isEmpty()&&filterCrit.isEmpty()){
			title.setText(context.getResources().getString(R.string.none));
			subtitle.setText(srchCrit);
		}
		else{
			title.setText(filterCrit);
			subtitle.setText(context.getResources().getString(R.string.none));	
		}

		Boolean check = checked.get(viewsCriteriaList.get(position));
		if (check) 
		{
			image.setVisibility(View.VISIBLE);
		} 
		else 
		{
			image.setVisibility(View.INVISIBLE);
		}
		ProximaNovaTextView customViewName = (ProximaNovaTextView) v.findViewById(R.id.list_item_custom_view_name);
		ProximaNovaTextView customViewLabel = (ProximaNovaTextView) v.findViewById(R.id.list_item_custom_view_label);
		
		// Rows are recycled, so both custom-filter views are hidden first and then shown again
		// only when this view has a custom filter name. Without the reset, a recycled row could
		// keep an earlier view's label.
		customViewName.setVisibility(View.GONE);
		customViewLabel.setVisibility(View.GONE);
		if(!customFilterName.isEmpty()){
			customViewName.setVisibility(View.VISIBLE);
			customViewLabel.setVisibility(View.VISIBLE);
			customViewName.setText(customFilterName);
		}
		// The filter label's margins follow whether the custom filter line is shown.
		MobileUtil.clearOrRestoreMargins(filterByLabel, customFilterName.isEmpty());
		
		RelativeLayout downloadedProgressView = (RelativeLayout) v.findViewById(R.id.downloadProgressView);
		RelativeLayout downloadedItem = (RelativeLayout) v.findViewById(R.id.download_view_list_item_container);
		String status = viewDetails.get("STATUS");
		// Status "0": download still in progress, dim the item
		if(status.equals("0")){
			downloadedProgressView.setVisibility(View.VISIBLE);
			float alpha = (float) 0.4;
			// The animation starts and ends at the same alpha and fills after, so the item stays
			// at 0.4 opacity.
			AlphaAnimation alphaUp = new AlphaAnimation(alpha,alpha);
			alphaUp.setFillAfter(true);
			downloadedItem.startAnimation(alphaUp);
			v.findViewById(R.id.containerForProgressDots).setVisibility(View.GONE);
			v.findViewById(R.id.displayConversionProgress).setVisibility(View.GONE);
		}
		else{
			downloadedProgressView.setVisibility(View.GONE);
			// Removing the animation undoes the dimming a recycled row may still carry from an
			// in-progress view.
			downloadedItem.clearAnimation();
		}
		
		return v;
	}


	/**
	 * Flips the flag for the row's view name and redraws, so the tick follows the new state.
	 */
	public void toggleChecked(int position)
	{
		if (checked.get(viewsCriteriaList.get(position))) 
		{
			checked.put(viewsCriteriaList.get(position), false);
		} 
		else 
		{
			checked.put(viewsCriteriaList.get(position), true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds a new list on each call, in the adapter's list order.
	 */
	public List<String> getCheckedItems() 
	{
		List<String> checkedItems = new ArrayList<String>();
		for (int i = 0; i < viewsCriteriaList.size(); i++) 
		{
			if (checked.get(viewsCriteriaList.get(i))) 
			{
				checkedItems.add(viewsCriteriaList.get(i));
			}
		}
		return checkedItems;
	}
}
