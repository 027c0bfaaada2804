package com.zoho.creator.customerportal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps a copy of a report opened from a section in the table named by the intent's category
 * ("zc_owner_app_component_cache"), so ViewActivity can show it again offline. A first load
 * replaces the copy with the records on screen; ISLOADMORE adds the pages loaded since. The
 * report is the CACHEDZCVIEW user object. Jobs run one after another, off the main thread.
 */
public class CacheViewService extends Service {

	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		final ZCView view = (ZCView) MobileUtil.getUserObject("CACHEDZCVIEW");
		if (intent == null || view == null || intent.getCategories() == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String tableName = intent.getCategories().iterator().next();
		final boolean loadMore = intent.getBooleanExtra("ISLOADMORE", false);
		final int loadedCount = view.getRecords().size();
		final ZCApplication app = ZOHOCreator.getCurrentApplication();
		final ZCView copy = new ZCView(view.getAppOwner(), view.getAppLinkName(), "view", view.getComponentName(), view.getComponentLinkName());
		copy.addColumns(view.getColumns());
		copy.addFilters(view.getFilters());
		copy.setSelectedCustomFilter(view.getSelectedCustomFilter());
		copy.setGroupByColumns(view.getGroupByColumns());
		copy.setSortByColumns(view.getSortByColumns());
		worker.execute(new Runnable() {
			@Override
			public void run() {
				ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
				int cachedCount = 0;
				if (loadMore && dbHelper.isTableAvailable(tableName)) {
					cachedCount = dbHelper.getRowsCount(tableName);
				} else {
					dbHelper.dropTable(tableName);
				}
				dbHelper.createTable(tableName, view, view.getColumns());
				if (!dbHelper.isRowAvailable("auto_cache_view_details", tableName)) {
					dbHelper.insertViewCacheDetails(tableName, view, app != null ? app.getAppName() : view.getAppLinkName());
				}
				try {
					if (loadedCount > cachedCount) {
						ZOHOCreator.storeRecordsFromNetwork(copy, cachedCount + 1, 200, loadedCount, tableName);
					}
				} catch (ZCException e) {
					e.printStackTrace();
				}
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
