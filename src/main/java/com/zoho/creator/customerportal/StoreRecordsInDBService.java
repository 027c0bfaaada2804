/*
 * Downloads a view's records into a local database table on a background thread, either as a fresh
 * run or as a resumed one. A fresh run picks a table name not yet listed in "view_details",
 * creates that table, and records the run's END and START values there. A restart ("RESTART" true)
 * reuses "TABLE_NAME" and works out where to continue from that stored data. Both paths show a
 * floating download button on the main thread and fetch through
 * ZOHOCreator.storeRecordsFromNetwork. They then set STATUS to 1 after the fetch, or to 2 on
 * ZCException, remove the button, and stop the service for that start id.
 */
package com.zoho.creator.customerportal;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

public class StoreRecordsInDBService extends Service {
	
	private static final String TAG = "HelloService";
	
	@Override
	public void onCreate() {
		Log.i(TAG, "Service onCreate");
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		Log.i(TAG, "Service onStartCommand");
		
		new Thread(new Runnable() {
			// Kept as a field of the Runnable because the local tableName is reassigned and so
			// cannot be captured by the inner runnables or the catch block; it is set once the
			// name is settled.
			String tableNameCopy;
			
            public void run() {
                // Some work that we wanna do in a new thread...
            	ZCView view = (ZCView) MobileUtil.getUserObject("ZCVIEW");
            	String appLinkName = intent.getStringExtra("APP_LINK_NAME");
            	String appOwner = intent.getStringExtra("APP_OWNER");
            	String complnkName = intent.getStringExtra("COMP_LINK_NAME");
            	// The download uses this new view, built from the intent's owner, app and
            	// component link names (the link name passed twice), with the stored view's
            	// columns, filters, custom filter, grouping and sorting copied onto it.
            	ZCView zcView = new ZCView(appOwner, appLinkName, "view", complnkName, complnkName);
            	zcView.addColumns(view.getColumns());
            	zcView.addFilters(view.getFilters());
            	zcView.setSelectedCustomFilter(view.getSelectedCustomFilter());
            	zcView.setGroupByColumns(view.getGroupByColumns());
            	zcView.setSortByColumns(view.getSortByColumns());
            	// The stored view itself, not the copy, is what createTable and insertViewDetails
            	// receive.
            	ZCView dummyView = view;
            	String tableName = null;
            	ZCRecordsDBHelper recordsDBHelper = ZOHOCreator.getRecordDBHelper();
            	if(!intent.getBooleanExtra("RESTART", false)){
            		String start = intent.getStringExtra("START");
                	String end = intent.getStringExtra("END");
                	List<ZCColumn> zcColumns = view.getColumns();
                	tableName = "zc_"+complnkName;
                  	List<String> tableNamesList = recordsDBHelper.getListOfAvailableTableNamesForOfflineViews("view_details");
                  	int m= 1;
                  	// Any "-zcCustFilter-" suffix is cut off first, then a number is appended
                  	// until the name is free. Example: "zc_orders" taken becomes "zc_orders1". If
                  	// that is also taken, replace blanks every '1' character, the result goes
                  	// through removeSpace, and "2" is appended.
                  	while (tableNamesList.contains(tableName)) {
            			if (tableName.contains("-zcCustFilter-")) {
            				int indexOfFilter = tableName.indexOf("-zcCustFilter-");
            				tableName = tableName.substring(0, indexOfFilter);
            			}
            			if (tableName.indexOf(m + "") != -1) {
            				int index = tableName.indexOf(m + "");
            				m = m + 1;
            				tableName = tableName.replace(tableName.charAt(index),' ');
            				tableName = ZOHOCreator.removeSpace(tableName);
            				tableName = tableName.concat(m + "");
            			} else {
            				tableName = tableName + m;
            			}
            		}
                  	// END and START are stored as TOTAL_RECORDS_COUNT and START_INDEX because a
                  	// restart reads them back to rebuild its range.
                  	recordsDBHelper.createTable(tableName, dummyView, zcColumns);
                  	recordsDBHelper.insertViewDetails(tableName, dummyView, ZOHOCreator.getCurrentApplication());
                  	recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", end + "", "TOTAL_RECORDS_COUNT", tableName);
                  	recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", start + "", "START_INDEX", tableName);
            	}else {
            		// A restart creates no table and uses the name the caller passes in.
            		tableName = intent.getStringExtra("TABLE_NAME");
            	}
            	
            	tableNameCopy = tableName;
            	try {
            		if(!intent.getBooleanExtra("RESTART", false)){
            			String start = intent.getStringExtra("START");
                    	String end = intent.getStringExtra("END");
                    	// MobileUtil's button calls go through a main-looper Handler so they run
                    	// on the UI thread; the post is asynchronous, so the download may begin
                    	// before the button shows.
                    	Handler h = new Handler(Looper.getMainLooper());
                    	h.post(new Runnable() {
							@Override
							public void run() {
								MobileUtil.showFloatingButtonForDownload(StoreRecordsInDBService.this, tableNameCopy);
							}
                    	});
                  		// The fetch begins one past START. For example, START "0" and END "500"
                  		// give a start of 1 and an end argument of 500, with 200 passed between
                  		// them.
                  		ZOHOCreator.storeRecordsFromNetwork(zcView,Integer.parseInt(start)+1,200,Integer.parseInt(end),tableName);
                  		
                  		if(recordsDBHelper != null) {
                  			// STATUS 1 is written after the fetch returns; the catch below writes
                  			// 2 instead.
                  			recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", 1+"", "STATUS", tableName);
                  			h.post(new Runnable() {
								@Override
								public void run() {
									MobileUtil.detachFloatingButtonForDownload(tableNameCopy);
								}
	                    	});
                  			// DOWNLOADED_COUNT is taken from the rows actually present in the
                  			// table, not from END.
                  			int recordsCount = recordsDBHelper.getRowsCount(tableName);
                  			recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", recordsCount+"", "DOWNLOADED_COUNT", tableName);
                  		}
            		}else{
            			ZOHOCreator.getRecordDBHelper();
            			appLinkName = intent.getStringExtra("APP_LINK_NAME");
                    	appOwner = intent.getStringExtra("APP_OWNER");
                    	complnkName = intent.getStringExtra("COMP_LINK_NAME");
                    	// The restart fetch uses a fresh view carrying only the owner, app and
                    	// component names, replacing the one built above with the stored view's
                    	// columns and filters.
                    	zcView = new ZCView(appOwner, appLinkName, "view", complnkName, complnkName);
                    	int recordsCount = recordsDBHelper.getRowsCount(tableName);
                    	// The end of the range comes back as text from TOTAL_RECORDS_COUNT and is
                    	// parsed at the fetch call.
                    	String end = recordsDBHelper.getValueOfColumnFromViewDetails("TOTAL_RECORDS_COUNT", tableName);
                    	int start = Integer.parseInt(recordsDBHelper.getValueOfColumnFromViewDetails("START_INDEX", tableName));
                    	// Resumes one past the rows already stored, as the fresh run starts one past
                    	// START_INDEX, so START_INDEX 0 with 50 stored rows restarts at 51.
                    	start = start + recordsCount + 1;
                    	Handler h = new Handler(Looper.getMainLooper());
                    	h.post(new Runnable() {
							@Override
							public void run() {
								MobileUtil.showFloatingButtonForDownload(StoreRecordsInDBService.this, tableNameCopy);
							}
                    	});
                  		ZOHOCreator.storeRecordsFromNetwork(zcView,start,200,Integer.parseInt(end),tableName);
                  		if(recordsDBHelper != null) {
                  			recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", 1+"", "STATUS", tableNameCopy);
                  			h.post(new Runnable() {
								@Override
								public void run() {
									MobileUtil.detachFloatingButtonForDownload(tableNameCopy);
								}
	                    	});
                  		}
            		}
             	} catch (ZCException e) {
             		// Marks the table's entry as failed with STATUS 2 so it differs from a
             		// completed download.
             		recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", 2+"", "STATUS", tableNameCopy);
             		Handler h = new Handler(Looper.getMainLooper());
                	h.post(new Runnable() {
						@Override
						public void run() {
							MobileUtil.detachFloatingButtonForDownload(tableNameCopy);
						}
                	});
             		e.printStackTrace();
             	}
            
            	// Reached on success and after a ZCException, ending the service once the thread
            	// finishes unless a later start is still pending.
            	StoreRecordsInDBService.this.stopSelf(startId);
            }
        }).start();
		
		// START_NOT_STICKY keeps the system from recreating the service with a null intent after
		// it is killed, which the thread's intent reads depend on.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "Service onBind");
		return null;
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "Service onDestroy");
	}
}
