/*
 * Robolectric tests for downloading a report for offline use, opening and searching it offline,
 * deleting downloads, and keeping form entries made offline until they are synced. signIn
 * recreates the standalone signed-in state that NavigationTest and OfflineSearchTest also use.
 * Services never run by themselves: a test takes the next started service intent, drives
 * StoreRecordsInDBService by hand, and polls the table's STATUS in view_details. Per this file's
 * comments, "1" marks a finished download and "2" a paused one. network switches the shadow
 * connectivity on or off, and screens are chained through the intents Robolectric records.
 */
package com.zoho.creator.customerportal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Properties;

/** Download a report and use it offline, delete downloads, form entries kept offline and synced. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	private Application app;
	/**
	 * The same helper that signIn registers with ZOHOCreator, kept here for direct table and
	 * status checks.
	 */
	private ZCRecordsDBHelper db;

	@Before
	public void signInStandalone() throws Exception {
		BackEnd.start();
		app = RuntimeEnvironment.getApplication();
		db = signIn();
	}

	/** The state SplashScreen and the sign-in leave in standalone mode, signed in as the owner. */
	static ZCRecordsDBHelper signIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Properties zc = new Properties();
		// Creator and accounts URLs come from the raw zc properties, so the app's raw settings
		// decide which back end is used.
		zc.load(app.getResources().openRawResource(R.raw.zc));
		ZOHOCreator.setCreatorURL(zc.getProperty("CreatorURL"));
		ZOHOCreator.setAccountsURL(zc.getProperty("AccountsURL"));
		// Portal id 0 and ISCUSTOMERPORTAL false put the app in standalone mode rather than portal
		// mode.
		ZOHOCreator.setPortalId(0);
		ZOHOCreator.setUserProperty("FILES_DIR_PATH", app.getFilesDir().getPath());
		ZOHOCreator.setFileHelper(new FileHelperImpl());
		ZCRecordsDBHelper db = new RecordsDBHelper(app);
		ZOHOCreator.setRecordsDBHelper(db);
		// commit() writes synchronously, so screens built straight after read the flag.
		app.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).edit().putBoolean("ISCUSTOMERPORTAL", false).commit();
		ZOHOCreator.login("acme-owner-token-0001", false, null, null, null);
		// Order Desk becomes the current application that the tests navigate within.
		ZOHOCreator.setCurrentApplication("acme", "Order Desk", "order_desk");
		return db;
	}

	private void network(boolean on) {
		// A null active network reads as offline; otherwise a connected Wi-Fi network is reported.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				on ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED) : null);
	}

	/** Starts a report screen and waits for its list. */
	private static ViewActivity start(Intent intent) throws Exception {
		ViewActivity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
		// The report loads asynchronously, so the screen is ready only once its list has an
		// adapter.
		BackEnd.waitFor(() -> list(view) != null);
		return view;
	}

	private static ListView list(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Returns null until the adapter is set, so it can serve directly as a wait condition.
		return list != null && list.getAdapter() != null ? list : null;
	}

	/** The records the current report holds, as their first values. */
	private static String names() {
		StringBuilder out = new StringBuilder();
		for (ZCRecord record : ZOHOCreator.getCurrentView().getRecords()) {
			// Joins each record's first value with a trailing bar, e.g. "Laptop Pro 14|Wireless
			// Mouse|".
			out.append(record.getValues().get(0).getDisplayValue()).append('|');
		}
		return out.toString();
	}

	private String status(String table) {
		// Returns "" once the table's row is gone, as the delete test expects.
		return db.getValueOfColumnFromViewDetails("STATUS", table);
	}

	/** Runs the service for the intent a screen started, and waits for the download's end. */
	private void runDownload(Intent started, String table) throws Exception {
		assertEquals(StoreRecordsInDBService.class.getName(), started.getComponent().getClassName());
		// The intent a screen started is replayed into a service built by Robolectric, with start
		// id 1.
		Robolectric.buildService(StoreRecordsInDBService.class, started).create().startCommand(0, 1);
		BackEnd.waitFor(() -> "1".equals(status(table)));
	}

	private ViewActivity tapDownload() throws Exception {
		return tapDownload("All Products", "All_Products");
	}

	/** Taps Download once the session has ended: the back end refuses the download, and it pauses with status 2. */
	private void tapDownloadThatStops() throws Exception {
		tapDownload();
		// The invalid token is set after the tap but before the service runs, so the back end
		// rejects the download itself.
		ZOHOCreator.login("no-such-token", false, null, null, null);
		Robolectric.buildService(StoreRecordsInDBService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		BackEnd.waitFor(() -> "2".equals(status("zc_All_Products")));
	}

	/** Opens the report online and taps Download in its menu, then Download in the dialog. */
	private ViewActivity tapDownload(String name, String linkName) throws Exception {
		// ViewActivity opens whatever component is current, so it is set before the screen is
		// built.
		ZOHOCreator.setCurrentComponent(new ZCComponent("acme", "order_desk", "view", name, linkName, 1));
		ViewActivity online = start(new Intent(app, ViewActivity.class));
		// Download is offered outside portal mode.
		assertNotNull(((Toolbar) online.findViewById(R.id.toolbarViewActivity)).getMenu().findItem(R.id.action_offline_reclisting));
		shadowOf(online).clickMenuItem(R.id.action_offline_reclisting);
		// Confirms the download dialog's positive button, which starts the download service.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		return online;
	}

	@Test
	public void downloadAReportThenOpenItOfflineFromTheDrawerAndSearchIt() throws Exception {
		ViewActivity online = tapDownload();
		runDownload(shadowOf(app).getNextStartedService(), "zc_All_Products");
		// The All Products report holds at least six records, and DOWNLOADED_COUNT must equal the
		// rows actually stored.
		assertTrue(db.getRowsCount("zc_All_Products") >= 6);
		assertEquals(db.getRowsCount("zc_All_Products") + "", db.getValueOfColumnFromViewDetails("DOWNLOADED_COUNT", "zc_All_Products"));

		// The progress screen sees the finished download and opens the stored report.
		Intent progress = new Intent(app, IntermediateNativeConversionDisplayActivity.class).putExtra("TABLE_NAME", "zc_All_Products");
		IntermediateNativeConversionDisplayActivity converting = Robolectric.buildActivity(IntermediateNativeConversionDisplayActivity.class, progress).setup().get();
		// The progress screen finds the download finished and starts the report in stored mode.
		Intent stored = BackEnd.nextScreen(converting);
		assertTrue(stored.getBooleanExtra("STORED_VIEW", false));

		// Offline, the drawer's Downloads lists it, and it opens from the table.
		network(false);
		ExpandableListView groups = (ExpandableListView) online.findViewById(R.id.zcDrawerGroupList);
		// Group 7 is Downloads in the drawer's group order.
		groups.performItemClick(null, 7, 7);
		ListView downloads = (ListView) online.findViewById(R.id.zcDrawerPanelList);
		// Row 1 is the downloaded report; its texts begin with its display name.
		assertTrue(ReportsTest.texts(downloads.getAdapter().getView(1, null, downloads)).startsWith("All Products|"));
		downloads.performItemClick(null, 1, 1);
		// The Downloads row opens a list of download times for that report; tapping the first
		// opens its stored table.
		DownloadsCriteriaTimeDispActivity times = Robolectric.buildActivity(DownloadsCriteriaTimeDispActivity.class, BackEnd.nextScreen(online)).setup().get();
		ListView timeList = (ListView) times.findViewById(R.id.list_view_downloadsCriteria);
		timeList.performItemClick(null, 0, 0);
		Intent open = BackEnd.nextScreen(times);
		assertEquals("zc_All_Products", open.getStringExtra("TABLE_NAME"));
		ViewActivity offline = start(open);
		// The overflow menu is hidden on a stored report.
		assertFalse(((Toolbar) offline.findViewById(R.id.toolbarViewActivity)).getMenu().findItem(R.id.action_overflow_formlisting).isVisible());
		assertTrue(names(), names().contains("Laptop Pro 14|") && names().contains("Wireless Mouse|"));
		// Tapping a stored row passes its record id under RECID; Laptop Sleeve's is 4000004.
		assertEquals(4000004L, NavigationTest.tap(offline, list(offline), "Laptop Sleeve").getLongExtra("RECID", 0));

		// A search condition filters the stored rows.
		for (ZCColumn column : ZOHOCreator.getCurrentView().getColumns()) {
			if (column.getFieldName().equals("Category")) {
				// A condition on Category narrows the stored rows; Accessory keeps the mouse and
				// charger and drops the laptop.
				column.setCondition(new ZCCondition("Accessory", 18));
			}
		}
		// The search button sits in the list's first row.
		list(offline).getAdapter().getView(0, null, list(offline)).findViewById(R.id.btnSearch).performClick();
		// Feeds back a successful result from the search screen that the button started, so the
		// report reloads with the condition.
		shadowOf(offline).receiveResult(shadowOf(offline).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		BackEnd.waitFor(() -> !names().contains("Laptop Pro 14") && names().contains("Wireless Mouse|"));
		assertTrue(names().contains("USB-C Charger|"));
	}

	@Test
	public void aDownloadedRecordShowsItsDatesAsTheListDoes() throws Exception {
		tapDownload("All Orders", "All_Orders");
		runDownload(shadowOf(app).getNextStartedService(), "zc_All_Orders");
		Intent progress = new Intent(app, IntermediateNativeConversionDisplayActivity.class).putExtra("TABLE_NAME", "zc_All_Orders");
		Intent stored = BackEnd.nextScreen(Robolectric.buildActivity(IntermediateNativeConversionDisplayActivity.class, progress).setup().get());
		network(false);
		ViewActivity offline = start(stored);
		Intent record = NavigationTest.tap(offline, list(offline), "Noah Patel");
		View screen = Robolectric.buildActivity(RecordsDetailActivity.class, record).setup().get().getWindow().getDecorView();
		// The record screen formats the date with the same dd-MMM-yyyy pattern as the report, in
		// English, e.g. two days before today.
		assertNotNull(CalendarTest.find(screen, LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH))));
	}

	@Test
	public void aDownloadStoppedByAnErrorResumes() throws Exception {
		tapDownloadThatStops();

		// When the network comes back the receiver restarts it (here it fails again).
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A one-element array lets the wait lambda keep the intent it found.
		Intent[] restarted = new Intent[1];
		BackEnd.waitFor(() -> (restarted[0] = shadowOf(app).getNextStartedService()) != null);
		assertTrue(restarted[0].getBooleanExtra("RESTART", false));
		// The restart sets status back to "0" before the service runs again.
		assertEquals("0", status("zc_All_Products"));
		Robolectric.buildService(StoreRecordsInDBService.class, restarted[0]).create().startCommand(0, 1);
		// Still on the invalid token, the restarted download pauses again with status 2.
		BackEnd.waitFor(() -> "2".equals(status("zc_All_Products")));
		// A valid session is restored so that the retry below can finish.
		ZOHOCreator.login("acme-owner-token-0001", false, null, null, null);

		// The progress screen shows it paused; its retry resumes it and then opens the report.
		Intent progress = new Intent(app, IntermediateNativeConversionDisplayActivity.class).putExtra("TABLE_NAME", "zc_All_Products");
		IntermediateNativeConversionDisplayActivity screen = Robolectric.buildActivity(IntermediateNativeConversionDisplayActivity.class, progress).setup().get();
		BackEnd.waitFor(() -> screen.findViewById(R.id.containerpositivebtnIntermediateDownload).isShown());
		// The paused state is reported in the progress screen's text, with the retry button shown.
		assertTrue(((TextView) screen.findViewById(R.id.textView1)).getText().toString().contains("paused"));
		screen.findViewById(R.id.containerpositivebtnIntermediateDownload).performClick();
		runDownload(shadowOf(app).getNextStartedService(), "zc_All_Products");
		assertTrue(db.getRowsCount("zc_All_Products") >= 6);
		assertTrue(BackEnd.nextScreen(screen).getBooleanExtra("STORED_VIEW", false));
	}

	@Test
	public void deleteAChosenDownload() throws Exception {
		ViewActivity online = tapDownload();
		runDownload(shadowOf(app).getNextStartedService(), "zc_All_Products");
		shadowOf(online).clickMenuItem(R.id.action_offline_reclisting);
		ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		runDownload(shadowOf(app).getNextStartedService(), "zc_All_Products1");

		Intent downloads = new Intent(app, DownloadsCriteriaTimeDispActivity.class).putExtra("APP_LINK_NAME", "order_desk")
				.putExtra("APP_OWNER", "acme").putExtra("COMP_LINK_NAME", "All_Products").putExtra("COMP_DISP_NAME", "All Products");
		DownloadsCriteriaTimeDispActivity times = Robolectric.buildActivity(DownloadsCriteriaTimeDispActivity.class, downloads).setup().get();
		shadowOf(times).clickMenuItem(R.id.action_del_offline);
		Intent toDelete = shadowOf(times).getNextStartedActivity();
		// The delete screen gets the downloaded tables newest first.
		assertEquals("[zc_All_Products1, zc_All_Products]", toDelete.getStringArrayListExtra("VIEWS_LIST").toString());
		OfflineViewsDeleteActivity delete = Robolectric.buildActivity(OfflineViewsDeleteActivity.class, toDelete).setup().get();
		ListView choices = (ListView) delete.findViewById(R.id.offlineviewDellistview);
		// Position 1 is the older zc_All_Products; only that table and its status row are removed.
		choices.performItemClick(null, 1, 1);
		shadowOf(delete).clickMenuItem(R.id.menu_done_offline_del);
		assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());

		assertFalse(db.isTableAvailable("zc_All_Products"));
		assertEquals("", status("zc_All_Products"));
		assertEquals("1", status("zc_All_Products1"));
		assertTrue(db.getRowsCount("zc_All_Products1") >= 6);
		// Returning RESULT_OK makes the download-times screen reread its list, which now holds one
		// download.
		shadowOf(times).receiveResult(toDelete, Activity.RESULT_OK, null);
		ListView left = (ListView) times.findViewById(R.id.list_view_downloadsCriteria);
		assertEquals(1, left.getAdapter().getCount());
	}

	@Test
	public void theProgressScreenStopsWatchingADownloadItLeftOrCancelled() throws Exception {
		tapDownloadThatStops();
		ZOHOCreator.login("acme-owner-token-0001", false, null, null, null);
		// Retried, then the screen goes (it turned) while the download runs: once it ends, the old screen opens nothing.
		Intent progress = new Intent(app, IntermediateNativeConversionDisplayActivity.class).putExtra("TABLE_NAME", "zc_All_Products");
		// The controller is kept so the screen can be paused, stopped and destroyed while its
		// download runs.
		ActivityController<IntermediateNativeConversionDisplayActivity> left = Robolectric.buildActivity(IntermediateNativeConversionDisplayActivity.class, progress).setup();
		BackEnd.waitFor(() -> left.get().findViewById(R.id.containerpositivebtnIntermediateDownload).isShown());
		left.get().findViewById(R.id.containerpositivebtnIntermediateDownload).performClick();
		left.pause().stop().destroy();
		// Clears earlier recorded screens so any screen opened later would be the departed one's
		// doing.
		shadowOf(app).clearNextStartedActivities();
		runDownload(shadowOf(app).getNextStartedService(), "zc_All_Products");
		// Waits out the progress screen's next timed check before idling, so its callback would
		// have run if it were still pending.
		Thread.sleep(6000); // past the screen's next check
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Opened again, and the download cancelled while the screen's first check is under way.
		Runnable[] check = new Runnable[1];
		// Captures the screen's AsyncTask work instead of running it, holding its first check
		// until after the cancel.
		ShadowPausedAsyncTask.overrideExecutor(task -> check[0] = task);
		IntermediateNativeConversionDisplayActivity screen = Robolectric.buildActivity(IntermediateNativeConversionDisplayActivity.class, progress).setup().get();
		BackEnd.waitFor(() -> check[0] != null);
		// Restores normal execution for later AsyncTasks.
		ShadowPausedAsyncTask.overrideExecutor(null);
		screen.findViewById(R.id.containernegativebtnIntermediateDownload).performClick();
		// Confirms the cancel in the dialog, which removes the download's status row.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		// The held check runs only now; it must see the cancel and close the screen rather than
		// open the report.
		check[0].run();
		shadowOf(getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals("", status("zc_All_Products"));
	}

	private static TextView field(FormActivity form, String name) {
		LinearLayout rows = (LinearLayout) form.findViewById(R.id.linearlayoutFormFields);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Rows are ZCFieldLayouts matched by field name. A missing row throws AssertionError,
			// which the form-refresh wait catches while rows are rebuilt.
			if (((ZCFieldLayout) rows.getChildAt(i)).getZcField().getFieldName().equals(name)) {
				return (TextView) rows.getChildAt(i).findViewById(R.id.editTextFieldValue);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Fills a new Product and presses Submit (buttons act on touch); answers the dialog's message. */
	private static String submit(FormActivity form, String name, String price) throws Exception {
		BackEnd.waitFor(() -> ((LinearLayout) form.findViewById(R.id.linearlayoutFormFields)).getChildCount() > 0);
		field(form, "Product_Name").setText(name);
		field(form, "Price").setText(price);
		// Resetting first makes the latest dialog this submit's own.
		ShadowDialog.reset();
		View button = CalendarTest.find(form.findViewById(R.id.linearlayoutFormButtons), "Submit");
		// A down and up touch pair, because the form's buttons act on touch rather than on click.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessageText)).getText().toString();
		// Closes the one-button message dialog once its text is read.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();
		return message;
	}

	/** The back end's All Products records named so. */
	private static String products(String name) throws Exception {
		ZCView view = new ZCView("acme", "order_desk", "view", "All Products", "All_Products");
		ZOHOCreator.setCurrentComponent(view);
		ZOHOCreator.loadSelectedView(true, false);
		ZCColumn column = ZOHOCreator.getCurrentView().getColumns().get(0);
		// Puts the name into a condition on the first column and counts the back end's matching
		// records, as a string such as "1".
		column.setCondition(new ZCCondition(name, 18));
		return ZOHOCreator.getCurrentView().getReloadRecords(true, false).size() + "";
	}

	/** Opens the drawer's Offline entries group on a screen. */
	private static ListView offlineEntries(Activity screen) {
		((ExpandableListView) screen.findViewById(R.id.zcDrawerGroupList)).performItemClick(null, 6, 6);
		return (ListView) screen.findViewById(R.id.zcDrawerPanelList);
	}

	@Test
	public void formEntriesMadeOfflineAreKeptThenSyncedOrLeftAsFailedAndResubmitted() throws Exception {
		network(false);
		ZOHOCreator.setCurrentComponent(new ZCComponent("acme", "order_desk", "form", "Product", "Product", 1));
		FormActivity start = Robolectric.buildActivity(FormActivity.class, new Intent(app, FormActivity.class)).setup().get();
		// Offline, the form screen at once hands over to OfflineFormActivity.
		Intent kept = shadowOf(start).getNextStartedActivity();
		assertEquals(OfflineFormActivity.class.getName(), kept.getComponent().getClassName());
		OfflineFormActivity form = Robolectric.buildActivity(OfflineFormActivity.class, kept).setup().get();
		// The second and third prices are not numbers, so the back end rejects those two entries
		// at sync.
		for (String[] entry : new String[][] { { "Offline Stand", "12.50" }, { "Offline Bad", "cheap" }, { "Offline Worse", "cheaper" } }) {
			assertEquals(app.getString(R.string.forms_saved_offline), submit(form, entry[0], entry[1]));
			BackEnd.waitFor(() -> {
				try {
					// After each save the form is rebuilt; an empty name field shows the new blank
					// form.
					return field(form, "Product_Name").getText().length() == 0; // the form is shown afresh
				} catch (AssertionError e) {
					return false;
				}
			});
		}
		// Entries are keyed by app, owner and form link name; false lists entries waiting to sync.
		assertEquals(3, db.getOfflineEntriesRecIdList("order_desk_acme_Product", false).size());

		// The drawer lists them to submit; Sync now appears once the network is back.
		UnSyncedRecordsDispActivity host = Robolectric.buildActivity(UnSyncedRecordsDispActivity.class).setup().get();
		ListView entries = offlineEntries(host);
		// Row 0 shows the application, row 1 the form and its count of three.
		assertEquals("Order Desk|New Product|3 records found|", ReportsTest.texts(entries.getAdapter().getView(0, null, entries)) + ReportsTest.texts(entries.getAdapter().getView(1, null, entries)));
		// The Sync now action stays hidden while there is no network.
		assertFalse(host.findViewById(R.id.zcDrawerPanelAction).isShown());
		network(true);
		// Reopening the group after the network returns brings up the Sync now action.
		offlineEntries(host);
		host.findViewById(R.id.zcDrawerPanelAction).performClick();
		Intent sync = shadowOf(host).getNextStartedActivity();
		SyncActivity syncing = Robolectric.buildActivity(SyncActivity.class, sync).setup().get();
		// All three entries leave the pending list; the two rejected ones move to the failed list
		// read with true.
		BackEnd.waitFor(() -> db.getOfflineEntriesRecIdList("order_desk_acme_Product", false).isEmpty());
		assertEquals("1", products("Offline Stand"));
		assertEquals("0", products("Offline Bad"));
		assertEquals(2, db.getOfflineEntriesRecIdList("order_desk_acme_Product", true).size());

		// The rejected entries are listed with the back end's message; one is mended and sent from there.
		Intent left = BackEnd.nextScreen(syncing);
		assertEquals(UnSyncedRecordsDispActivity.class.getName(), left.getComponent().getClassName());
		UnSyncedRecordsDispActivity failed = Robolectric.buildActivity(UnSyncedRecordsDispActivity.class, left).setup().get();
		ListView failedRows = (ListView) failed.findViewById(R.id.listUnSyncRecsList);
		assertEquals(2, failedRows.getAdapter().getCount());
		String row = failedRows.getAdapter().getItem(0).toString();
		// Each failed row reads "New Product - " followed by a non-empty back-end message.
		assertTrue(row, row.startsWith("New Product - ") && row.length() > "New Product - ".length());
		failedRows.performItemClick(null, 0, 0);
		Intent mend = shadowOf(failed).getNextStartedActivity();
		FormActivity mended = Robolectric.buildActivity(FormActivity.class, mend).setup().get();
		BackEnd.waitFor(() -> ((LinearLayout) mended.findViewById(R.id.linearlayoutFormFields)).getChildCount() > 0);
		assertEquals("Offline Bad", field(mended, "Product_Name").getText().toString());
		submit(mended, "Offline Bad", "8.80");
		// Feeds the mended form's result back to the failed-entries list, which drops that entry.
		shadowOf(failed).receiveResult(mend, Activity.RESULT_OK, shadowOf(mended).getResultIntent());
		// The list stays open while an entry remains.
		assertFalse(failed.isFinishing()); // one left
		assertEquals(1, failedRows.getAdapter().getCount());
		assertEquals("1", products("Offline Bad"));

		// The failed entry opens from the drawer's row in ViewActivity's unsynced list (after another form was opened), is mended and sent.
		ZOHOCreator.setCurrentComponent(new ZCComponent("acme", "order_desk", "form", "New Order", "Order", 1));
		// Another form is loaded first, so the resubmit must bring back the Product form itself.
		ZOHOCreator.loadSelectedForm(true);
		entries = (ListView) syncing.findViewById(R.id.zcDrawerPanelList);
		// The wait re-reads the drawer's panel until it holds two rows.
		BackEnd.waitFor(() -> ((ListView) syncing.findViewById(R.id.zcDrawerPanelList)).getAdapter().getCount() == 2);
		// Row 1 of the unsynced panel opens ViewActivity listing the failed entries.
		entries.performItemClick(null, 1, 1);
		Intent toList = shadowOf(syncing).getNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), toList.getComponent().getClassName());
		ViewActivity unsynced = Robolectric.buildActivity(ViewActivity.class, toList).setup().get();
		ListView rows = (ListView) unsynced.findViewById(R.id.list_view);
		BackEnd.waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		Intent edit = shadowOf(unsynced).getNextStartedActivity();
		// The edit intent marks the form as editing an unsynced entry.
		assertTrue(edit.getBooleanExtra("UNSYNCED_ENTRIES", false));
		FormActivity resubmit = Robolectric.buildActivity(FormActivity.class, edit).setup().get();
		BackEnd.waitFor(() -> ((LinearLayout) resubmit.findViewById(R.id.linearlayoutFormFields)).getChildCount() > 0);
		assertEquals("Offline Worse", field(resubmit, "Product_Name").getText().toString());
		submit(resubmit, "Offline Worse", "9.90");
		assertEquals(Activity.RESULT_OK, shadowOf(resubmit).getResultCode());
		shadowOf(unsynced).receiveResult(edit, Activity.RESULT_OK, shadowOf(resubmit).getResultIntent());
		// With no failed entry left, the list is read again and the screen closes; the method
		// reference is the wait's condition.
		BackEnd.waitFor(unsynced::isFinishing); // none left to resubmit: the list is read again and closes
		assertTrue(db.getOfflineEntriesRecIdList("order_desk_acme_Product", true).isEmpty());
		assertEquals("1", products("Offline Worse"));
	}
}
