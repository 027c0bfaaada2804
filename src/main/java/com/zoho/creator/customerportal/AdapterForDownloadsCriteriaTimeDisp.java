/*
 * Lists downloaded views by name, one row each. Every row shows the view's search and filter
 * criteria, an optional custom filter name, the download time and the current row count of its
 * local table. Row data comes from the downloadedViews map, keyed by the same names given in the
 * list. A view whose STATUS is "0" gets a DownloadProgressTask on a lazily created timer; the task
 * refreshes the count every second and shows a spinner in place of the count badge. Once
 * view_details reports STATUS "1", the task restores the badge and stops. The badge container's
 * tag under its own id links the task to its row, so recycled rows cancel stale tasks.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZOHOCreator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class AdapterForDownloadsCriteriaTimeDisp extends ArrayAdapter<String> {

   private Context context;
   private LayoutInflater vi;
   /**
    * Names shown in order; each is both a key into downloadedViews and the name of the local
    * records table counted for the badge.
    */
   private List<String> viewsCriteriaList;
   HashMap<String,HashMap<String,String>> downloadedViews=new HashMap<String,HashMap<String,String>>();
   /**
    * Created on the first row bound with STATUS "0" and shared by all later tasks.
    */
   private Timer timer;
   
   /**
    * Polls a view's table and reports conversion progress against a fixed scale of 2000 records,
    * refreshing downloadedViews from the database on each tick.
    */
   class EnquireRecordsCountTask extends TimerTask {
   	private TextView dispProgress;
   	private ProgressBar progressBar;
   	private LinearLayout downloadedProgressView;
   	String tableName="";
   	public EnquireRecordsCountTask(String tableName,TextView dispProgress,ProgressBar progressBar,LinearLayout downloadedProgressView) {
   		this.tableName=tableName;
   		this.dispProgress=dispProgress;
   		this.progressBar=progressBar;
   		this.downloadedProgressView=downloadedProgressView;
   	}
   	@Override
   	public void run() {
   		((ActionBarActivity) context).runOnUiThread(new Runnable() {
   			public void run() {
   				ZCRecordsDBHelper dbHelper=ZOHOCreator.getRecordDBHelper();
   				int recordsCount=dbHelper.getRowsCount(tableName);
   				// Integer percentage of 2000: 500 records gives 500*100/2000 = 25, and 1999 gives
   				// 99.
   				int progress=(recordsCount*100)/2000;
   				dispProgress.setText(recordsCount+" records converted to native mobile format. Please check after sometime.");
   				progressBar.setProgress(progress);
   				downloadedViews=dbHelper.getDownloadedViewDetails("view_details");
   				// Reads STATUS from the freshly loaded map; at "1" the bar is set full and the
   				// progress area hidden.
   				String status=downloadedViews.get(tableName).get("STATUS");
   				if(status.equals("1")){
   					progressBar.setProgress(100);
   					downloadedProgressView.setVisibility(View.GONE);
   				}
   			}
   		});
   	}
   }
   
   
   /**
    * Per-row poller. Each tick refreshes the record count and keeps the spinner showing in place
    * of the badge. On STATUS "1" it swaps them back and cancels itself.
    */
   class DownloadProgressTask extends TimerTask {
   	private int count;
   	private View progressFill1;
   	private View progressFill2;
   	private View progressFill3;
   	private RelativeLayout downloadedProgressView;
   	private RelativeLayout downloadedItem;
   	private ProximaNovaTextView recsCount;
   	private ProgressBar downloadIndicate;
   	private ProximaNovaTextView downloadProgressTxtView;
   	private LinearLayout badgeContainer;
   	private String viewName;
   	public DownloadProgressTask(String viewName,View progressFill1,View progressFill2,View progressFill3,RelativeLayout downloadedProgressView,RelativeLayout downloadedItem,ProximaNovaTextView recsCount,ProximaNovaTextView downloadProgressTxtView,ProgressBar downloadIndicate,LinearLayout badgeContainer) {
   		this.progressFill1=progressFill1;
   		this.progressFill2=progressFill2;
   		this.progressFill3=progressFill3;
   		this.downloadedProgressView=downloadedProgressView;
   		count=0;
   		this.viewName=viewName;
   		this.downloadedItem=downloadedItem;
   		this.recsCount=recsCount;
   		this.downloadProgressTxtView=downloadProgressTxtView;
   		this.downloadIndicate=downloadIndicate;
   		this.badgeContainer=badgeContainer;
   	}
   	@Override
   	public void run() {
   		((ActionBarActivity) context).runOnUiThread(new Runnable() {
   			public void run() {
   				ZCRecordsDBHelper dbHelper=ZOHOCreator.getRecordDBHelper();
   				// Reads the tag under the container's own id; if the row now holds another task or
   				// none, this tick leaves the views alone.
   				if(badgeContainer.getTag(R.id.offlineRecsBadgeCountInnerContainer)!=DownloadProgressTask.this){
   					return;
   				}
   				String status=dbHelper.readValueFromTableBasedOnColumnValue("view_details", "TABLE_NAME", viewName, "STATUS");
   				recsCount.setText(""+dbHelper.getRowsCount(viewName));
   				// INVISIBLE rather than GONE keeps the badge's space in the layout while the
   				// spinner shows.
   				badgeContainer.setVisibility(View.INVISIBLE);
   				downloadIndicate.setVisibility(View.VISIBLE);
   				if(status.equals("1")){
   					downloadIndicate.setVisibility(View.GONE);
   					badgeContainer.setVisibility(View.VISIBLE);
   					DownloadProgressTask.this.cancel();
   				}
   			}
   		});
   	}
   }
   
   public AdapterForDownloadsCriteriaTimeDisp(Context context,List<String> viewsCriteriaList,HashMap<String,HashMap<String,String>> downloadedViews) {
       // Resource id 0 is passed because getView inflates its own layout.
       super(context, 0, viewsCriteriaList);
       this.context=context;
       this.viewsCriteriaList=viewsCriteriaList;
       this.downloadedViews=downloadedViews;
       vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       View v = convertView;
       // Only a fresh view is inflated; a recycled one keeps its children's state, so every child
       // state below is set explicitly.
       if (convertView == null) {
           v = vi.inflate(R.layout.list_item_downloaded_view_delete, null);
       }
       
       ProximaNovaTextView title=(ProximaNovaTextView)v.findViewById(R.id.list_item_entry_title_view);
       ProximaNovaTextView customViewName=(ProximaNovaTextView)v.findViewById(R.id.list_item_custom_view_name);
       
       ProximaNovaTextView customViewLabel=(ProximaNovaTextView)v.findViewById(R.id.list_item_custom_view_label);
       ProximaNovaTextView filterByLabel=(ProximaNovaTextView)v.findViewById(R.id.list_item_filter_by_label);
       ProximaNovaTextView recordsTxtView=(ProximaNovaTextView)v.findViewById(R.id.recordsTxtView);
       customViewLabel.setText(context.getResources().getString(R.string.custom_filter));
       recordsTxtView.setText(context.getResources().getString(R.string.records));
       filterByLabel.setText(context.getResources().getString(R.string.Filtered_by));
      
       
       ProximaNovaTextView recsCount=(ProximaNovaTextView)v.findViewById(R.id.offlineRecsBadgeCount);
       ProximaNovaTextView searchByLabel=(ProximaNovaTextView)v.findViewById(R.id.list_item_search_by_label);
       searchByLabel.setText(context.getResources().getString(R.string.Searched_by));
       ProximaNovaTextView downloadProgressTxtView=(ProximaNovaTextView)v.findViewById(R.id.displayConversionProgress);
       ProximaNovaTextView subtitle=(ProximaNovaTextView)v.findViewById(R.id.list_item_entry_summary_view);
       ProximaNovaTextView downloadedTimeDsp=(ProximaNovaTextView)v.findViewById(R.id.downloadedTimeDisp);

       RelativeLayout downloadedProgressView=(RelativeLayout)v.findViewById(R.id.downloadProgressView);
       RelativeLayout downloadedItem=(RelativeLayout)v.findViewById(R.id.download_view_list_item_container);
       LinearLayout badgeContainer=(LinearLayout)v.findViewById(R.id.offlineRecsBadgeCountInnerContainer);
       ImageView image=(ImageView)v.findViewById(R.id.tickImgDownloadsDelete);
       image.setVisibility(View.GONE);
       
       // The name at this position selects the details map; TIME_STAMP is epoch milliseconds,
       // formatted in local time.
       String viewName=viewsCriteriaList.get(position);
       HashMap<String,String> viewDetails=downloadedViews.get(viewName);
       String timeStamp=viewDetails.get("TIME_STAMP");
       String srchCrit=viewDetails.get("SEARCH_CRITERIA");
       String filterCrit=viewDetails.get("FILTER_CRITERIA");
       String status=viewDetails.get("STATUS");
       String customFilterName=viewDetails.get("CUSTOM_FILTER_NAME");
       long timeVal = Long.parseLong(timeStamp);
		Date date=new Date(timeVal);
		SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String dateText = df2.format(date);
		subtitle.setText("Downloaded at "+dateText);
		recsCount.setText(""+(ZOHOCreator.getRecordDBHelper().getRowsCount(viewName)));
		// The subtitle's download text is replaced in every branch below; the date stays visible
		// through downloadedTimeDsp.
		downloadedTimeDsp.setText(dateText);
       
       // The title shows the filter criteria and the subtitle the search criteria, each falling
       // back to the "none" string when empty. For example, search "x" with no filter gives title
       // none and subtitle x.
       if(srchCrit.isEmpty() && filterCrit.isEmpty()){
        	title.setText(context.getResources().getString(R.string.none));
        	subtitle.setText(context.getResources().getString(R.string.none));
       }else if(!srchCrit.isEmpty() && !filterCrit.isEmpty()){
       		title.setText(filterCrit);
       		subtitle.setText(srchCrit);
       }else if(!srchCrit.isEmpty() && filterCrit.isEmpty()){
    	   title.setText(context.getResources().getString(R.string.none));
       		subtitle.setText(srchCrit);
       }else{
       		title.setText(filterCrit);
       		subtitle.setText(context.getResources().getString(R.string.none));
       }
       // Both custom filter views start hidden because a recycled row may have shown them; they
       // appear only for a non-empty name.
       customViewName.setVisibility(View.GONE);
       customViewLabel.setVisibility(View.GONE);
       if(!customFilterName.isEmpty()){
    	   customViewName.setVisibility(View.VISIBLE);
    	   customViewLabel.setVisibility(View.VISIBLE);
    	   customViewName.setText(customFilterName);    	   
       }
       // Passes whether the custom filter name is empty, so the filter label's margins are
       // adjusted to whether the custom filter views are shown.
       MobileUtil.clearOrRestoreMargins(filterByLabel, customFilterName.isEmpty());
       // Cancels any task left on this recycled row and clears the tag, then resets to the
       // finished look: spinner gone, badge visible.
       Object previousTask=badgeContainer.getTag(R.id.offlineRecsBadgeCountInnerContainer);
       if(previousTask instanceof DownloadProgressTask){
       	((DownloadProgressTask) previousTask).cancel();
       }
       badgeContainer.setTag(R.id.offlineRecsBadgeCountInnerContainer, null);
       v.findViewById(R.id.progressBarDownloadIndicate).setVisibility(View.GONE);
       badgeContainer.setVisibility(View.VISIBLE);
       // Only STATUS "0" needs polling; any other status keeps the finished look set just above.
       if(status.equals("0")){
       	if(timer==null){
       		timer=new Timer();
       	}
    	View progressFill1 = v.findViewById(R.id.progressFilledCircle1);
        View progressFill2 = v.findViewById(R.id.progressFilledCircle2);
    	View progressFill3=v.findViewById(R.id.progressFilledCircle3);
    	ProgressBar downloadIndicate=(ProgressBar)v.findViewById(R.id.progressBarDownloadIndicate);
    	downloadIndicate.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        DownloadProgressTask downloadProgressTask=new DownloadProgressTask(viewName,progressFill1,progressFill2,progressFill3,downloadedProgressView,downloadedItem,recsCount,downloadProgressTxtView,downloadIndicate,badgeContainer);
        // The tag is set before scheduling because the zero-delay first run checks that the tag
        // holds this task.
        badgeContainer.setTag(R.id.offlineRecsBadgeCountInnerContainer, downloadProgressTask);
        timer.schedule(downloadProgressTask,0, 1000);
       }
       return v;
   }
}
