/*
 * Drives the report screens end to end under Robolectric against a local back end, the way a user
 * would. Each test signs in, goes from the splash screen through the section list into a report,
 * acts on it, and reads back what the lists show. Helpers flatten a view tree into "|"-ended
 * visible texts, so most checks are substring checks on those strings. Sub-screens are built from
 * the intent the report started, and their result is handed back with receiveResult so the report
 * reloads as on a real return. BackEnd.waitFor polls until background loads show up.
 */
package com.zoho.creator.customerportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZOHOCreator;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** A report's list, record detail, search, group, filter, actions on records, export. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	@Before
	public void signIn() throws Exception {
		// The back end is started before the settings and login, since every later step of a test
		// talks to it.
		BackEnd.start();
		// What the portal sign-in leaves behind (see PortalSignInTest).
		RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).edit()
				.putString("MOBILEAPPID", "ORDERDESK1").putLong("PORTALID", 1001).putString("PORTALSHAREDBY", "acme")
				.putString("PORTALAPPLINKNAME", "order_desk").putString("PORTALURL", "http://127.0.0.1:18080")
				.putBoolean("AUTHGEN", true).commit();
		ZOHOCreator.login("maria-portal-token-0002", true, null, null, null);
	}

	/** Starts the app, taps the report on the section list and waits for its records. */
	private static ViewActivity open(String report) throws Exception {
		// setup() runs create, start and resume. Records arrive in the background, so it then
		// polls until some row shows a TextView whose whole text is ", ". The rows asserted in the
		// list test show that text between their values.
		ViewActivity view = Robolectric.buildActivity(ViewActivity.class, tapReport(report)).setup().get();
		BackEnd.waitFor(() -> shown(view).contains("|, |"));
		return view;
	}

	/** Starts the app, taps the report on the section list and answers the report's intent. */
	private static Intent tapReport(String report) throws Exception {
		// The launcher intent, so the splash screen starts as it would from the home screen.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Intent sections = BackEnd.nextScreen(Robolectric.buildActivity(SplashScreen.class, launch).setup().get());
		// The section list is built from the intent the splash screen started, not from a new one,
		// so it sees what the splash screen passed on.
		SectionListActivity list = Robolectric.buildActivity(SectionListActivity.class, sections).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.section_listheader);
		// The list fills in the background, so the tap waits until the report's row exists.
		BackEnd.waitFor(() -> row(listView, report) >= 0);
		listView.performItemClick(null, row(listView, report), 0);
		// The report screen is never built here; only the intent the tap started is handed back,
		// so callers can build it under their own conditions.
		return BackEnd.nextScreen(list);
	}

	/** The adapter position of the first row showing the text, or -1. */
	private static int row(ListView listView, String text) {
		ListAdapter adapter = listView.getAdapter();
		// A list with no adapter yet is treated as having no match, so -1 comes back.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// texts ends every text with "|", and the leading "|" makes the match cover whole
			// texts only. A row giving "All Orders|12|" becomes "|All Orders|12|", which matches
			// "All Orders" but not "Orders".
			if (("|" + texts(adapter.getView(i, null, listView))).contains("|" + text + "|")) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of the report's rows (list or grouped list), each row on a line. */
	static String shown(ViewActivity view) {
		// A report shows one of two layouts. The plain list is looked up first, and the grouped
		// list only when the plain one is absent.
		ListView list = (ListView) view.findViewById(R.id.list_view);
		list = list != null ? list : (ListView) view.findViewById(R.id.groupbylistview);
		StringBuilder out = new StringBuilder();
		// getView(i, null, list) builds a fresh row for every adapter position, so the result
		// covers rows scrolled off screen too, unlike a walk over the list's children.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return out.toString();
	}

	/**
	 * Walks the tree depth-first and gives each non-empty TextView's text followed by "|", in
	 * layout order. A row with "1002" and a name gives "1002|name|". EditTexts and buttons are
	 * TextViews, so typed values and button labels count too.
	 */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A view that is GONE or INVISIBLE adds nothing, and neither does anything under it, since
		// the walk stops there.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('|');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	/** The first view under root (root included) of the type that passes the test, or null. */
	static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		// The root is checked before its children and children in order, so the first match in
		// depth-first order wins, even if a deeper view would also pass.
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Matches the whole text exactly across the activity's window; it gives null when no view
	 * shows it.
	 */
	static TextView text(Activity screen, String text) {
		return find(screen.getWindow().getDecorView(), TextView.class, view -> view.getText().toString().equals(text));
	}

	/** Taps the row showing the text in the popup (menu or list) that is open, and waits a moment. */
	static void tapInPopup(String text) {
		// Runs the pending main-looper work first, so a popup opened by the last click is attached
		// before windows are searched.
		shadowOf(getMainLooper()).idle();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// Popups live in their own windows, not the activity's, so every root view known to the
		// window manager is searched.
		for (String name : windows.getViewRootNames()) {
			ListView list = find(windows.getRootView(name), ListView.class, view -> row(view, text) >= 0);
			if (list != null) {
				list.performItemClick(null, row(list, text), 0);
				// Lets delayed work posted by the tap, such as dismissing the popup, run before
				// the caller goes on.
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
				return;
			}
		}
		// No window held a list with a row showing the text.
		throw new AssertionError("no popup shows " + text);
	}

	/** Picks the report's action menu entry with the title, as a tap on it does. */
	static void tapAction(ViewActivity view, String title) {
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbarViewActivity);
		// A grouped report uses its own toolbar, so that one is used when the plain toolbar is
		// absent.
		toolbar = toolbar != null ? toolbar : (Toolbar) view.findViewById(R.id.toolbarViewActivityGroupBy);
		MenuItem item = find(toolbar.getMenu(), title);
		// The title is the failure message, so a missing or hidden entry names itself.
		assertTrue(title, item != null && item.isVisible());
		// The handler is called directly, so no popup has to open and the item's visibility is
		// checked by hand above.
		view.onOptionsItemSelected(item);
	}

	/**
	 * Depth-first by title: an item's own title is checked before its submenu. String.valueOf
	 * turns a null title into "null", so equals never meets null.
	 */
	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				return item;
			}
			MenuItem inner = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	@Test
	public void reportListsPagesGroupsSwitchesCustomFiltersAndAdds() throws Exception {
		ViewActivity orders = open("All Orders");
		String rows = shown(orders);
		assertTrue(rows, rows.contains("1004|Dr. Emma Ruiz PhD|, |emma@crm.example|"));
		assertTrue(rows, rows.contains("1002|Mr. Liam Carter|"));

		// The title is tappable and opens a popup of choices for the report, picked below by text.
		orders.findViewById(R.id.actionBarTitleViewActivity).performClick();
		tapInPopup("High priority");
		BackEnd.waitFor(() -> shown(orders).contains("Emma Ruiz") && !shown(orders).contains("Liam Carter"));
		// The chosen entry keeps the record order: the row for 1004 still comes before the row for
		// 1001.
		assertTrue(shown(orders), shown(orders).indexOf("1004|Dr. Emma Ruiz PhD|") < shown(orders).indexOf("1001|Ms. Maria Lopez|")); // still newest first
		assertEquals("High priority", ((TextView) orders.findViewById(R.id.actionBarTitleViewActivity)).getText().toString());

		tapAction(orders, "Add");
		Intent add = shadowOf(orders).getNextStartedActivity();
		assertEquals(FormActivity.class.getName(), add.getComponent().getClassName());
		// The add form is told its entry kind through this extra; the edit path below sends 3
		// instead, and the 0 default shows an absent extra.
		assertEquals(2, add.getIntExtra("FORM_ENTRY_TYPE", 0));

		ViewActivity products = open("All Products");
		ListView productList = (ListView) products.findViewById(R.id.list_view);
		assertFalse(shown(products).contains("Wireless Mouse"));
		// Selecting the last row scrolls to the end, which makes the list ask for its next page.
		productList.setSelection(productList.getCount() - 1); // scrolled to the end: the next page loads
		BackEnd.waitFor(() -> shown(products).contains("Wireless Mouse"));

		ViewActivity byStatus = open("Orders by Status");
		// In the grouped list a header row ("Cancelled|") is directly followed by the rows of its
		// group.
		assertTrue(shown(byStatus), shown(byStatus).contains("Cancelled|\n1005|Olivia Brown|"));
		// Its grouping by status stays ascending, though the report also sorts its records by status the other way.
		byStatus.findViewById(R.id.btnGroup).performClick();
		// The report already groups, so the group button opens the screen of chosen columns rather
		// than the column picker seen in the grouping test.
		GroupRecordsSelectedActivity selected = Robolectric.buildActivity(GroupRecordsSelectedActivity.class, shadowOf(byStatus).getNextStartedActivity()).setup().get();
		ImageView order = (ImageView) sortToggle((ListView) selected.findViewById(R.id.list_grprecsel), "Status");
		// getCreatedFromResId tells which drawable resource the Status row's sort icon was made
		// from.
		assertEquals(R.drawable.sortdown, shadowOf(order.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aReportLeftWhileLoadingLoadsOnReturn() throws Exception {
		Intent report = tapReport("All Orders");
		// A no-op executor swallows the tasks started during setup, so the first load never
		// answers.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the first load has not answered when the user leaves
		ActivityController<ViewActivity> screen = Robolectric.buildActivity(ViewActivity.class, report).setup();
		// The default executor is restored before the return, so the loads started from then on
		// really run.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// A full leave and return. The rows can only appear if the report starts a load again on
		// the way back.
		screen.pause().stop().restart().start().resume();
		BackEnd.waitFor(() -> shown(screen.get()).contains("1004|Dr. Emma Ruiz PhD|"));
	}

	/** Taps the menu item (it must be shown) and answers the screen it opens, if any. */
	static Intent tapMenu(Activity activity, int id) {
		// The menu is built anew for each tap, so the item's visibility reflects the screen's
		// state at that moment.
		MenuItem item = menuItem(activity, id);
		assertTrue(item.isVisible());
		activity.onOptionsItemSelected(item);
		// getNextStartedActivity also takes the intent off the queue, and gives null when the tap
		// started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The menu item with the id, as the activity's menu holds it now. */
	private static MenuItem menuItem(Activity activity, int id) {
		// onCreateOptionsMenu then onPrepareOptionsMenu, in that order, so items hidden or shown
		// at prepare time have their current visibility.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	private static void touch(View view) {
		// A down then an up at (0,0) go through dispatchTouchEvent, so the view's touch handling
		// runs as for a real tap. performClick would only call the click listener.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void recordDetailShowsValuesPagesEditsAndDeletes() throws Exception {
		open("All Orders");
		// Needs the report opened just above as the current view. The copy of record 3000005 is
		// what this test edits and deletes, so the original stays for other checks.
		ZOHOCreator.getCurrentView().duplicateRecords(Arrays.asList(3000005L)); // a record this test may change
		ViewActivity orders = open("All Orders");
		// The first row with the name is the copy, since copies get a higher number and the list
		// is newest first.
		tapRow(orders, R.id.list_view, "Olivia Brown"); // copies come first (a higher Order No)
		Intent open = BackEnd.nextScreen(orders);
		assertEquals(RecordsDetailActivity.class.getName(), open.getComponent().getClassName());
		// A record id other than 3000005 shows the detail opened on the copy.
		assertNotEquals(3000005L, open.getLongExtra("RECID", 0));
		RecordsDetailActivity detail = Robolectric.buildActivity(RecordsDetailActivity.class, open).setup().get();
		View pages = detail.findViewById(R.id.pager_records_detail);
		TextView position = (TextView) detail.findViewById(R.id.recordDetailPosition);
		// The position label is kept, so moving next and then back can be checked to return to the
		// same record.
		String at = position.getText().toString();
		assertTrue(texts(pages), texts(pages).contains("|Customer Name|Olivia Brown|Email|olivia@shop.example|"));
		detail.findViewById(R.id.recordDetailNext).performClick();
		BackEnd.waitFor(() -> !position.getText().toString().equals(at));
		detail.findViewById(R.id.recordDetailPrevious).performClick();
		BackEnd.waitFor(() -> position.getText().toString().equals(at));

		Intent edit = tapMenu(detail, R.id.action_edit_record);
		assertEquals(3, edit.getIntExtra("FORM_ENTRY_TYPE", 0));
		FormActivity form = Robolectric.buildActivity(FormActivity.class, edit).setup().get();
		// A calling activity is set so the form's finish has a caller to return its result to.
		shadowOf(form).setCallingActivity(new ComponentName(detail, RecordsDetailActivity.class));
		BackEnd.waitFor(() -> texts(form.getWindow().getDecorView()).contains("|Update|"));
		((EditText) text(form, "olivia@shop.example")).setText("olivia.copy@shop.example");
		touch(text(form, "Update"));
		// Waits for the dialog that answers the update, then dismisses it through its single
		// button.
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();
		assertTrue(form.isFinishing());
		// Handing the result back makes the detail screen load the record again, which the new
		// email then shows.
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
		BackEnd.waitFor(() -> texts(pages).contains("olivia.copy@shop.example"));

		tapMenu(detail, R.id.action_delete_record);
		// The delete asks first, and the positive button confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		BackEnd.waitFor(() -> !texts(pages).contains("olivia.copy@shop.example"));
		// The report gets the detail screen's result, as on returning, and reloads without the
		// copy.
		shadowOf(orders).receiveResult(open, Activity.RESULT_OK, null);
		assertFalse(shown(orders).contains("olivia.copy@shop.example"));
		assertTrue(shown(orders).contains("1005|Olivia Brown|"));

		ViewActivity summary = open("Order Summary");
		tapRow(summary, R.id.list_view, "Olivia Brown");
		RecordsDetailActivity readOnly = Robolectric.buildActivity(RecordsDetailActivity.class, BackEnd.nextScreen(summary)).setup().get();
		// The same record in another report offers edit but not delete.
		assertTrue(menuItem(readOnly, R.id.action_edit_record).isVisible());
		assertFalse(menuItem(readOnly, R.id.action_delete_record).isVisible());
	}

	@Test
	public void searchKeepsOnlyTheMatchingRecordsAndCancelClearsIt() throws Exception {
		ViewActivity orders = open("All Orders");
		orders.findViewById(R.id.btnSearch).performClick();
		Intent search = shadowOf(orders).getNextStartedActivity();
		MultiSearchActivity screen = Robolectric.buildActivity(MultiSearchActivity.class, search).setup().get();
		// The field and the operator are picked from popups, so each click is followed by a tap in
		// the open popup.
		screen.findViewById(R.id.search_field_name).performClick();
		tapInPopup("Quantity");
		screen.findViewById(R.id.search_condition).performClick();
		tapInPopup("Greater Than");
		((EditText) screen.findViewById(R.id.search_string)).setText("4");
		screen.findViewById(R.id.btn_search).performClick();
		assertTrue(screen.isFinishing());
		// The result code the search screen set is handed to the report, which then runs the
		// search.
		shadowOf(orders).receiveResult(search, shadowOf(screen).getResultCode(), null);
		BackEnd.waitFor(() -> shown(orders).contains("Liam Carter"));
		String rows = shown(orders);
		assertTrue(rows, rows.contains("Emma Ruiz") && !rows.contains("Noah Patel") && !rows.contains("Maria Lopez"));
		// The badge on the search button counts the conditions in use, one here.
		assertEquals("1", ((TextView) orders.findViewById(R.id.search_notification)).getText().toString());

		orders.findViewById(R.id.btnSearch).performClick();
		search = shadowOf(orders).getNextStartedActivity();
		screen = Robolectric.buildActivity(MultiSearchActivity.class, search).setup().get();
		// The search screen opens again with the last value filled in.
		assertEquals("4", ((EditText) screen.findViewById(R.id.search_string)).getText().toString());
		screen.findViewById(R.id.btn_cancel_search).performClick();
		shadowOf(orders).receiveResult(search, shadowOf(screen).getResultCode(), null);
		BackEnd.waitFor(() -> shown(orders).contains("Noah Patel"));
		// Cancelling clears the search, and the badge is hidden with GONE rather than showing 0.
		assertEquals(View.GONE, orders.findViewById(R.id.search_notification).getVisibility());

		// The operators the condition list offers, by the column's type.
		assertEquals(Arrays.asList("Checked", "Unchecked"), MobileUtil.getsearchConditionList(FieldType.DECISION_CHECK_BOX, null));
		// The offered operators depend only on the column's type here, with null as the second
		// argument.
		assertEquals(Arrays.asList("Equals", "Not Equals", "Less Than", "Greater Than", "Less Than Or Equals", "Greater Than Or Equals",
				"Between", "Is Empty", "Is Not Empty"), MobileUtil.getsearchConditionList(FieldType.AUTO_NUMBER, null));
		assertEquals(Arrays.asList("Equals", "Not Equals", "Contains", "Not Contains", "Is Empty", "Is Not Empty"),
				MobileUtil.getsearchConditionList(FieldType.DROPDOWN, null));
		assertEquals(Arrays.asList("Equals", "Not Equals", "Starts With", "Ends With", "Contains", "Not Contains", "Is Empty", "Is Not Empty"),
				MobileUtil.getsearchConditionList(FieldType.EMAIL, null));
		List<String> dates = MobileUtil.getsearchConditionList(FieldType.DATE_TIME, null);
		assertTrue(dates.toString(), dates.containsAll(Arrays.asList("Less Than", "Between", "Today", "Last N Days")) && !dates.contains("Contains"));
	}

	/** Taps the row of a screen's list that shows the text. */
	private static void tapRow(Activity screen, int listId, String text) {
		// Looks the row up by its visible text, so a missing text taps position -1.
		ListView list = (ListView) screen.findViewById(listId);
		list.performItemClick(null, row(list, text), 0);
	}

	@Test
	public void groupingPicksReordersFlipsAndRemovesColumns() throws Exception {
		ViewActivity orders = open("All Orders");
		orders.findViewById(R.id.btnGroup).performClick();
		Intent pick = shadowOf(orders).getNextStartedActivity();
		assertEquals(GroupRecordsActivity.class.getName(), pick.getComponent().getClassName());
		GroupRecordsActivity columns = Robolectric.buildActivity(GroupRecordsActivity.class, pick).setup().get();
		// row gives -1 when no row shows the text, so the sub-form column is absent from the
		// picker.
		assertEquals(-1, row((ListView) columns.findViewById(R.id.list_grprec), "Items")); // a sub-form is never offered
		// The columns are ticked in this order, and the group headers join their values in it, as
		// "New - High" shows.
		tapRow(columns, R.id.list_grprec, "Status");
		tapRow(columns, R.id.list_grprec, "Priority");
		tapMenu(columns, R.id.menu_option);
		shadowOf(orders).receiveResult(pick, shadowOf(columns).getResultCode(), null);
		BackEnd.waitFor(() -> shown(orders).contains("\nNew - High|\n1004|Dr. Emma Ruiz PhD|"));

		orders.findViewById(R.id.btnGroup).performClick();
		// With a grouping in place the button opens the chosen-columns screen instead of the
		// picker.
		Intent grouped = shadowOf(orders).getNextStartedActivity();
		assertEquals(GroupRecordsSelectedActivity.class.getName(), grouped.getComponent().getClassName());
		GroupRecordsSelectedActivity selected = Robolectric.buildActivity(GroupRecordsSelectedActivity.class, grouped).setup().get();
		DragSortListView list = (DragSortListView) selected.findViewById(R.id.list_grprecsel);
		sortToggle(list, "Status").performClick(); // Status descending
		// moveItem(0, 1) drags Status below Priority, so Priority leads the headers from then on.
		list.moveItem(0, 1); // dragged below Priority
		// Lets the list finish handling the drop before the next toggle is found.
		shadowOf(getMainLooper()).idle();
		sortToggle(list, "Priority").performClick(); // Priority descending
		tapMenu(selected, R.id.menu_done_grp);
		shadowOf(orders).receiveResult(grouped, shadowOf(selected).getResultCode(), null);
		BackEnd.waitFor(() -> shown(orders).contains("\nHigh - Shipped|\n"));
		String rows = shown(orders);
		// Both columns now sort descending, so headers run High before Low and, within High,
		// Shipped before New.
		assertTrue(rows, rows.indexOf("High - Shipped|") < rows.indexOf("High - New|") && rows.indexOf("High - New|") < rows.indexOf("Low - New|"));

		orders.findViewById(R.id.btnGroup).performClick();
		grouped = shadowOf(orders).getNextStartedActivity();
		selected = Robolectric.buildActivity(GroupRecordsSelectedActivity.class, grouped).setup().get();
		selected.findViewById(R.id.btnAddMore).performClick();
		// Add more opens the picker again, and its answer goes back to the chosen-columns screen,
		// not to the report.
		Intent more = shadowOf(selected).getNextStartedActivity();
		columns = Robolectric.buildActivity(GroupRecordsActivity.class, more).setup().get();
		tapRow(columns, R.id.list_grprec, "Paid");
		tapMenu(columns, R.id.menu_option);
		shadowOf(selected).receiveResult(more, shadowOf(columns).getResultCode(), null);
		tapMenu(selected, R.id.menu_done_grp);
		shadowOf(orders).receiveResult(grouped, shadowOf(selected).getResultCode(), null);
		// The added column comes first in the header, before the two already chosen.
		BackEnd.waitFor(() -> shown(orders).contains("\ntrue - High - Shipped|\n"));

		orders.findViewById(R.id.btnGroup).performClick();
		grouped = shadowOf(orders).getNextStartedActivity();
		selected = Robolectric.buildActivity(GroupRecordsSelectedActivity.class, grouped).setup().get();
		selected.findViewById(R.id.btnRemove).performClick();
		Intent remove = shadowOf(selected).getNextStartedActivity();
		// Removing opens a list of the chosen columns to tick, loaded in the background.
		RecordsActivity removeScreen = Robolectric.buildActivity(RecordsActivity.class, remove).setup().get();
		BackEnd.waitFor(() -> row((ListView) removeScreen.findViewById(R.id.list_view_recordsaction), "Priority") >= 0);
		tapRow(removeScreen, R.id.list_view_recordsaction, "Priority");
		tapRow(removeScreen, R.id.list_view_recordsaction, "Paid");
		tapMenu(removeScreen, R.id.menu_option);
		shadowOf(selected).receiveResult(remove, shadowOf(removeScreen).getResultCode(), null);
		tapMenu(selected, R.id.menu_done_grp);
		shadowOf(orders).receiveResult(grouped, shadowOf(selected).getResultCode(), null);
		BackEnd.waitFor(() -> shown(orders).contains("\nShipped|\n"));
		// Only Status is left, still descending, so Shipped comes before New.
		assertTrue(shown(orders), shown(orders).indexOf("\nShipped|\n") < shown(orders).indexOf("\nNew|\n"));
	}

	@Test
	public void filterKeepsTheRecordsWithTheTickedValuesAndCountsThem() throws Exception {
		ViewActivity orders = open("All Orders");
		orders.findViewById(R.id.btnFilter).performClick();
		Intent filter = shadowOf(orders).getNextStartedActivity();
		assertEquals(FilterRecordsActivity.class.getName(), filter.getComponent().getClassName());
		FilterRecordsActivity values = Robolectric.buildActivity(FilterRecordsActivity.class, filter).setup().get();
		// Each tap ticks one value of the filter column; the ticked values are kept.
		tapRow(values, R.id.list_filter_records, "Shipped");
		tapRow(values, R.id.list_filter_records, "New");
		tapMenu(values, R.id.menu_option);
		shadowOf(orders).receiveResult(filter, shadowOf(values).getResultCode(), null);
		BackEnd.waitFor(() -> shown(orders).contains("Noah Patel"));
		String rows = shown(orders);
		assertTrue(rows, rows.contains("Liam Carter") && rows.contains("Lucas Meyer") && rows.contains("Emma Ruiz"));
		assertFalse(rows, rows.contains("Maria Lopez") || rows.contains("Olivia Brown"));
		// The badge counts the ticked values, two here.
		assertEquals("2", ((TextView) orders.findViewById(R.id.TextViewFltr)).getText().toString());
	}

	/**
	 * Picks the report's action, ticks for each text the first unticked row that shows it on the
	 * screen that opens, and taps that screen's action item; answers the screen.
	 */
	private static RecordsActivity actOn(ViewActivity view, String action, String... texts) throws Exception {
		tapAction(view, action);
		// The action opens a list of the report's records to tick, built from the intent the
		// action started.
		RecordsActivity screen = Robolectric.buildActivity(RecordsActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_view_recordsaction);
		// The rows load in the background, so ticking waits for the adapter.
		BackEnd.waitFor(() -> list.getAdapter() != null);
		// Ticked positions are skipped, so the same text given twice ticks two different rows.
		// This is how both copies of a record are picked.
		java.util.Set<Integer> ticked = new java.util.HashSet<Integer>();
		for (String text : texts) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (!ticked.contains(i) && texts(list.getAdapter().getView(i, null, list)).contains(text)) {
					list.performItemClick(null, i, 0);
					ticked.add(i);
					break;
				}
			}
		}
		// Each text must have found its own row; otherwise the count falls short and the test
		// fails here.
		assertEquals(texts.length, ticked.size());
		// The done item is picked straight from a freshly built menu, without a visibility check.
		screen.onOptionsItemSelected(menuItem(screen, R.id.menu_option));
		return screen;
	}

	/** Confirms when asked, closes the back end's answer and answers its text; the report reloads. */
	private static String answer(ViewActivity view, RecordsActivity screen) throws Exception {
		// Some actions ask to confirm first. If a dialog is showing, its positive button is taken
		// as that confirmation.
		if (ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		}
		// Waits for the dialog with the back end's answer, whose message is the returned text.
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		Dialog answer = ShadowDialog.getLatestDialog();
		String text = ((TextView) answer.findViewById(R.id.dialogMessageText)).getText().toString();
		answer.findViewById(R.id.containerOnebtnDialogMessage).performClick();
		reload(view, screen);
		return text;
	}

	private static void reload(ViewActivity view, Activity screen) throws Exception {
		// The action screen must have finished by now, or there is no result to hand back.
		assertTrue(screen.isFinishing());
		// peekNextStartedActivityForResult gives the intent the report started for the action
		// screen without taking it off the queue, so the result matches that request.
		shadowOf(view).receiveResult(shadowOf(view).peekNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(), null);
		// The reload is over once its task ends: until then the report's records change in the background.
		java.lang.reflect.Field task = ViewActivity.class.getDeclaredField("viewTask");
		task.setAccessible(true);
		BackEnd.waitFor(() -> {
			try {
				// Done only when the task has FINISHED and a record every reload here still lists
				// is drawn, so the rows come from the new load.
				return ((ZCAsyncTask) task.get(view)).getStatus() == android.os.AsyncTask.Status.FINISHED && shown(view).contains("Maria Lopez");
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void actionsOnCheckedRecordsDuplicateRunEditExportAndDelete() throws Exception {
		ViewActivity orders = open("All Orders");
		assertEquals("2 records duplicated", answer(orders, actOn(orders, "Duplicate", "Noah Patel", "Olivia Brown")));
		// Occurrences are counted as parts minus one. "a X b X c\n" splits on "X" into 3 parts, so
		// 2. shown always ends with "\n", so no trailing empty part is dropped.
		assertEquals(2, shown(orders).split("Noah Patel").length - 1);

		// The first rows with each name are the copies just made, since the list is newest first.
		RecordsActivity edit = actOn(orders, "Edit", "Noah Patel", "Olivia Brown"); // the copies: newest first
		Intent bulk = BackEnd.nextScreen(edit);
		BulkEditActivity form = Robolectric.buildActivity(BulkEditActivity.class, bulk).setup().get();
		shadowOf(form).setCallingActivity(new ComponentName(edit, RecordsActivity.class));
		BackEnd.waitFor(() -> text(form, "Update") != null);
		// The Email field is the field layout whose visible texts start with its label; its first
		// EditText takes the new value.
		ZCFieldLayout email = find(form.getWindow().getDecorView(), ZCFieldLayout.class, field -> texts(field).startsWith("Email"));
		find(email, EditText.class, box -> true).setText("bulk@shop.example");
		touch(text(form, "Update"));
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();
		// The bulk form's result goes to the records screen first, which then finishes and hands
		// its own result to the report.
		shadowOf(edit).receiveResult(bulk, shadowOf(form).getResultCode(), null);
		reload(orders, edit);
		assertEquals(shown(orders), 2, shown(orders).split("bulk@shop.example").length - 1);

		// Both copies now show the same email, so the text is given twice to tick both rows.
		assertEquals("Marked as shipped (2 of 2)", answer(orders, actOn(orders, "Mark Shipped", "bulk@shop.example", "bulk@shop.example")));

		RecordsActivity export = actOn(orders, "Export selected records", "bulk@shop.example");
		// The export asks for a file format in a dialog before anything is downloaded.
		Dialog formats = ShadowDialog.getLatestDialog();
		ListView chooser = (ListView) formats.findViewById(R.id.listViewFileFormatChooser);
		chooser.performItemClick(null, row(chooser, "CSV"), 0);
		formats.findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		DownloadManager downloads = (DownloadManager) export.getSystemService(Context.DOWNLOAD_SERVICE);
		// The last request handed to the download manager is the one this export made.
		String url = shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri().toString();
		// A selected-records export names the records in an ids parameter.
		assertTrue(url, url.contains("/export/acme/order_desk/All_Orders.csv?") && url.contains("&ids="));

		assertEquals("2 records deleted", answer(orders, actOn(orders, "Delete", "bulk@shop.example", "bulk@shop.example")));
		assertFalse(shown(orders).contains("bulk@shop.example"));
	}

	@Test
	public void aBulkEditWithNothingSetChangesNoRecord() throws Exception {
		RecordsActivity edit = actOn(open("All Orders"), "Edit", "Emma Ruiz", "Lucas Meyer"); // both paid
		BulkEditActivity form = Robolectric.buildActivity(BulkEditActivity.class, BackEnd.nextScreen(edit)).setup().get();
		BackEnd.waitFor(() -> text(form, "Update") != null);
		touch(text(form, "Update"));
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ViewActivity orders = open("All Orders");
		tapRow(orders, R.id.list_view, "Dr. Emma Ruiz PhD");
		View pages = Robolectric.buildActivity(RecordsDetailActivity.class, BackEnd.nextScreen(orders)).setup().get().findViewById(R.id.pager_records_detail);
		assertTrue(texts(pages), texts(pages).contains("|Paid|true|"));
	}

	@Test
	public void exportOfTheWholeReportDownloadsTheChosenFormat() throws Exception {
		ViewActivity orders = open("All Orders");
		tapAction(orders, "Export full report");
		Dialog formats = ShadowDialog.getLatestDialog();
		// With no format ticked, confirming leaves the dialog open.
		formats.findViewById(R.id.containerpositivebtnDialogMessage).performClick(); // none chosen yet: it stays
		assertTrue(formats.isShowing());
		ListView chooser = (ListView) formats.findViewById(R.id.listViewFileFormatChooser);
		chooser.performItemClick(null, row(chooser, "PDF"), 0);
		formats.findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		assertFalse(formats.isShowing());
		DownloadManager downloads = (DownloadManager) orders.getSystemService(Context.DOWNLOAD_SERVICE);
		String url = shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri().toString();
		// The whole report is exported, so no ids parameter is sent.
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/export/acme/order_desk/All_Orders.pdf?authtoken=") && !url.contains("ids="));
		try (java.util.Scanner file = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			// The "\A" delimiter makes next() return the whole stream as one token, the full file
			// text.
			String text = file.useDelimiter("\\A").next();
			assertTrue(text, text.contains("Maria Lopez") && text.contains("Olivia Brown"));
		}
	}

	private static View sortToggle(ListView list, String column) {
		// Searches only the list's attached child views, so the column's row must be on screen.
		// The row is the group whose visible texts are exactly the column name plus "|" and that
		// holds a sort icon; its icon is returned.
		return find(list, ViewGroup.class, row -> texts(row).equals(column + "|") && row.findViewById(R.id.sortImg) != null).findViewById(R.id.sortImg);
	}
}
