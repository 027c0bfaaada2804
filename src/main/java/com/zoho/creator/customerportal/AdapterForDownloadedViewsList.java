/*
 * Backs a pinned-header list of downloaded views, with one section per app link name taken in list
 * order. The rows of each section come from viewInfoMap under that name, and the header text comes
 * from appNamesMap. Each row shows the view's display name and its download time. When the
 * matching entry in the downloaded-views snapshot read at construction has STATUS "0", the row
 * shows a spinner, and a timer task polls the view_details table once a second until STATUS
 * becomes "1". The spinner's tag binds the running task to its row, so recycling a row cancels the
 * old task, and a task whose row was rebound does nothing.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZOHOCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class AdapterForDownloadedViewsList extends SectionedBaseAdapter {

	private Context context;
	private LayoutInflater inflator;
	private List<String> appLinkNameLst=new ArrayList<String>();
	private HashMap<String, String> appNamesMap=new HashMap<String, String>();
	private View v; 
	private HashMap<String,List<HashMap<String,String>>> viewInfoMap=new HashMap<String,List<HashMap<String,String>>>();
	/**
	 * Snapshot of view_details rows taken once in the constructor. Its keys are passed on as
	 * TABLE_NAME values when polling. It is not reread, so a row binds to the status as it was at
	 * construction.
	 */
	private HashMap<String,HashMap<String,String>> downloadedViews;
	/**
	 * One timer thread runs every polling task for this adapter; tasks are scheduled per row and
	 * cancelled individually.
	 */
	private Timer progressTimer=new Timer();
	
	class DownloadProgressTask extends TimerTask {
		private ProgressBar downloadIndicate;
		private String viewName;
		public DownloadProgressTask(String viewName,ProgressBar downloadIndicate) {
			this.viewName=viewName;
			this.downloadIndicate=downloadIndicate;
		}
		@Override
		public void run() {
			((ActionBarActivity) context).runOnUiThread(new Runnable() {
				public void run() {
					// The view may have been rebound to another row with a new task since this
					// tick was queued; only the task stored in the tag may update it.
					if(downloadIndicate.getTag()!=DownloadProgressTask.this){
						return;
					}
					ZCRecordsDBHelper dbHelper=ZOHOCreator.getRecordDBHelper();
					String status=dbHelper.readValueFromTableBasedOnColumnValue("view_details", "TABLE_NAME", viewName, "STATUS");
					// "1" marks the download as finished: hide the spinner and stop polling.
					if(status.equals("1")){
						downloadIndicate.setVisibility(View.GONE);
						DownloadProgressTask.this.cancel();
					}
				}
			});
		}
	}
	
	public AdapterForDownloadedViewsList(Context context,List<String> appLinkNameLst,HashMap<String,List<HashMap<String,String>>> viewInfoMap,HashMap<String,String> appNamesMap){
		this.context=context;
		this.appLinkNameLst=appLinkNameLst;
		this.viewInfoMap=viewInfoMap;
		this.appNamesMap=appNamesMap;
		for(int m=0;m<appLinkNameLst.size();m++){			
			appLinkNameLst.get(m).split("-zcamma-");
		}
		ZCRecordsDBHelper dbHelper=ZOHOCreator.getRecordDBHelper();
		this.downloadedViews=dbHelper.getDownloadedViewDetails("view_details");
		
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public Object getItem(int section, int position) {
		return viewInfoMap.get(appLinkNameLst.get(section)).get(position);
	}
	@Override
	public long getItemId(int section, int position) {
		// Ids are not used; every item reports 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return appLinkNameLst.size();
	}

	@Override
	public int getCountForSection(int section) {
		return viewInfoMap.get(appLinkNameLst.get(section)).size();
	}

	@Override
	public View getItemView(final int section, final int position, View convertView,
			ViewGroup parent) {
		View v=convertView;
		if(convertView==null){
			v=inflator.inflate(R.layout.list_view_item_downloads, null);
		}
        ProximaNovaTextView title=(ProximaNovaTextView)v.findViewById(R.id.list_item_entry_title_view);
        ProximaNovaTextView subtitle=(ProximaNovaTextView)v.findViewById(R.id.list_item_entry_summary_view);
        ProgressBar downloadIndicate=(ProgressBar)v.findViewById(R.id.progressBarDownloadIndicate);
        RelativeLayout layout=(RelativeLayout)v.findViewById(R.id.pausedDownloadIndicator);
        downloadIndicate.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        subtitle.setVisibility(View.GONE);
		title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		subtitle.setTextStyle(ProximaNovaTextStyle.LIGHT);
		List<HashMap<String,String>> viewsList=viewInfoMap.get(appLinkNameLst.get(section));
		String timeStamp=viewsList.get(position).get("TIME_STAMP");
		// TIME_STAMP is epoch milliseconds, shown in local time as day-month-year with a 24-hour
		// clock.
		long timeVal = Long.parseLong(timeStamp);
		Date date=new Date(timeVal);
		SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String dateText = df2.format(date);
		subtitle.setText("Downloaded at "+dateText);
        title.setText(viewsList.get(position).get("VIEW_DISP_NAME"));
        
        final String appLnkName=viewsList.get(position).get("APP_LINK_NAME");
    	final String appOwner=viewsList.get(position).get("APP_OWNER");
        final String compLnkName=viewsList.get(position).get("COMP_LINK_NAME");
        // A recycled view may still carry the task of the row it showed before; cancel it so it
        // stops polling for that row.
        Object oldTask=downloadIndicate.getTag();
        if(oldTask instanceof DownloadProgressTask){
        	((DownloadProgressTask)oldTask).cancel();
        	downloadIndicate.setTag(null);
        }
        downloadIndicate.setVisibility(View.GONE);
        Iterator it = downloadedViews.entrySet().iterator();
        while (it.hasNext()) {
   	        Map.Entry pairs = (Map.Entry)it.next();
   	        String key=(String)pairs.getKey();
   	        HashMap<String,String> viewDetails=downloadedViews.get(key);
   	        String innerappLnkName=viewDetails.get("APP_LINK_NAME");
   	    	String innerappOwner=viewDetails.get("APP_OWNER");
   	        String innercompLnkName=viewDetails.get("COMP_LINK_NAME");
   	        // A row matches a downloaded view only when app link name, owner and component link
   	        // name are all equal.
   	        if(innerappLnkName.equals(appLnkName) && innerappOwner.equals(appOwner) && innercompLnkName.equals(compLnkName)){
   	        	String status=viewDetails.get("STATUS");
   	        	if(status.equals("0")){
   	        		downloadIndicate.setVisibility(View.VISIBLE);
   			        DownloadProgressTask downloadProgressTask=new DownloadProgressTask(key, downloadIndicate);
   			        // The tag is set before scheduling because the first run starts at once and
   			        // returns early unless the tag holds this task. The scan stops at the first
   			        // match whose STATUS is "0".
   			        downloadIndicate.setTag(downloadProgressTask);
   			        progressTimer.schedule(downloadProgressTask,0, 1000);
   			        break;
   	        	}
   	        }
   	    }
		return v;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		v=convertView;
        if(convertView==null){
            v=inflator.inflate(R.layout.list_header_sectionlist, null);
        }
        ((ProximaNovaTextView)v.findViewById(R.id.list_header_title_sectionlist)).setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
        ((ProximaNovaTextView)v.findViewById(R.id.list_header_title_sectionlist)).setText(Html.fromHtml(appNamesMap.get(appLinkNameLst.get(section))));
        return v;
	}
}
