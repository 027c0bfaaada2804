/*
 * Robolectric tests that drive the standalone app's navigation against the test back end: the
 * application list, the section list and the other section layouts, the navigation drawer, and the
 * chooser shown to an edit-support user. Each test starts signed in as the owner with the shipped
 * settings. Screens are never launched for real. A test reads the intent a screen started from its
 * Robolectric shadow and builds the next activity from that intent itself. The helpers rows, tap
 * and tapText turn list rows into bar-separated text and click the row or view that shows a given
 * text. ZOHOCreator and MobileUtil hold static settings, so shippedAppSettings resets them both
 * before and after every test.
 */
package com.zoho.creator.customerportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Standalone navigation (application list, section screens, drawer, edit-support chooser). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTest.RawSettings.class)
public class NavigationTest {

	/**
	 * The back end is started before signing in. The shipped settings are applied last, so an
	 * application or layout chosen by an earlier test cannot carry into this one.
	 */
	@Before
	public void signInStandalone() throws Exception {
		BackEnd.start();
		OfflineTest.signIn();
		shippedAppSettings();
	}

	/** The shipped zcapp settings: no application, Layout 1. */
	@After
	public void shippedAppSettings() {
		// Clears any fixed application and goes back to layout "1", the section-list layout the
		// other tests assume. This method also runs as @After, undoing the layout loop and the
		// edit-support test.
		ZOHOCreator.setAppLinkName(null);
		ZOHOCreator.setAppOwner(null);
		ZOHOCreator.setAppDisplayName(null);
		ZOHOCreator.setLayout("1");
		MobileUtil.setEditSupportUser(false);
		// Drops the raw-resource overrides registered through AccountTest.RawSettings; the
		// edit-support test replaces R.raw.zc there.
		AccountTest.RawSettings.given.clear();
	}

	private static Intent extras(Class<?> screen) throws Exception {
		// Every screen is handed the signed-in user under "ZOHOUSER", as the app's own navigation
		// would pass it.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ZOHOUSER", ZOHOCreator.getZohoUser(true));
	}

	/** The texts of a list's rows, one row per line. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yields an empty string. Callers such as tap look for text + "|"
		// in these lines, and split on "\n" to get one entry per adapter position.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Passing null as the convert view makes the adapter build a fresh row, so rows
			// outside the visible area are read too.
			out.append(ReportsTest.texts(adapter.getView(i, null, list))).append('\n');
		}
		return out.toString();
	}

	/** Drags a finger down the pull-to-refresh layout from its top. */
	static void pull(View layout) {
		long now = android.os.SystemClock.uptimeMillis();
		// Three points down the layout: y 5, then 60, then 5 above the bottom. For a
		// 400-pixel-high layout that is 5, 60 and 395, all at x 20.
		float[] ys = { 5, 60, layout.getHeight() - 5 };
		int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// All three events share the same down time so they form one gesture, and each is
			// stamped 50 ms after the one before.
			layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 50, actions[i], 20, ys[i], 0));
		}
	}

	@Test
	public void appListShowsAGroupSearchesRefreshesAndOpensAnApplication() throws Exception {
		// Expected row texts per GROUPPOSITION; index 0 is the default list's application.
		String[] groups = { "Order Desk|", "Field Visits|Shared by bob|", "Team Tasks|" };
		for (int group = 1; group <= 2; group++) {
			AppListActivity other = Robolectric.buildActivity(AppListActivity.class, extras(AppListActivity.class).putExtra("GROUPPOSITION", group)).setup().get();
			ListView otherList = (ListView) other.findViewById(R.id.list_app);
			// rows ends with "\n", which split drops, so a length above 1 means at least two rows
			// have loaded.
			BackEnd.waitFor(() -> rows(otherList).split("\n").length > 1);
			// Group 1 and group 2 must each show their own application and must not show the
			// default list's Order Desk.
			assertTrue(rows(otherList), rows(otherList).contains(groups[group]) && !rows(otherList).contains(groups[0]));
		}

		AppListActivity personal = Robolectric.buildActivity(AppListActivity.class, extras(AppListActivity.class)).setup().get();
		ListView list = (ListView) personal.findViewById(R.id.list_app);
		BackEnd.waitFor(() -> rows(list).contains("Order Desk|"));
		TextView search = (TextView) personal.findViewById(R.id.edittextSearch);
		// "visits" matches nothing on the default list (Field Visits belongs to another group), so
		// the no-results view shows. "DESK" then finds Order Desk, so matching ignores letter
		// case.
		search.setText("visits");
		assertTrue(personal.findViewById(R.id.listAppNoResultsFound).isShown());
		search.setText("DESK");
		assertTrue(rows(list).contains("Order Desk|"));
		assertFalse(personal.findViewById(R.id.listAppNoResultsFound).isShown());

		pull(personal.findViewById(R.id.pullToRefreshLayoutApplisting));
		// Search is disabled while the refresh runs; the wait below ends only once it is enabled
		// again and the list has reloaded.
		assertFalse(search.isEnabled());
		BackEnd.waitFor(() -> search.isEnabled() && rows(list).contains("Order Desk|"));

		// Item position 1 is the row expected to hold Order Desk; the order_desk link name
		// asserted below confirms which application was opened.
		list.performItemClick(null, 1, 0);
		// getNextStartedActivity takes the intent Robolectric recorded; the section screen is then
		// built from it by hand.
		Intent sections = shadowOf(personal).getNextStartedActivity();
		assertEquals(SectionListActivity.class.getName(), sections.getComponent().getClassName());
		assertEquals("order_desk", ((ZCApplication) sections.getParcelableExtra("ZCAPPLICATION")).getAppLinkName());
		SectionListActivity sectionList = Robolectric.buildActivity(SectionListActivity.class, sections).setup().get();
		BackEnd.waitFor(() -> PortalSignInTest.hasText(sectionList.getWindow().getDecorView(), "All Orders"));
	}

	/** Taps the list row showing the text and answers the screen it starts. */
	static Intent tap(Activity screen, ListView list, String text) throws Exception {
		// Waits for the list to be enabled as well, because a refresh disables it.
		BackEnd.waitFor(() -> list.isEnabled() && rows(list).contains(text + "|"));
		String[] shown = rows(list).split("\n");
		for (int i = 0; i < shown.length; i++) {
			// Wrapping both sides in bars matches whole cells only: "Order" matches "|Order|" but
			// not "|Order Summary|".
			if (("|" + shown[i]).contains("|" + text + "|")) {
				// The line index is the adapter position, because rows writes exactly one line per
				// item.
				list.performItemClick(null, i, 0);
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		// No row showed the text; the failure message names it.
		throw new AssertionError(text);
	}

	private static SectionListActivity sections(Intent intent) throws Exception {
		SectionListActivity screen = Robolectric.buildActivity(SectionListActivity.class, intent).setup().get();
		// A linked screen may show the sections or go straight on to another screen, so the wait
		// ends on either outcome.
		BackEnd.waitFor(() -> PortalSignInTest.hasText(screen.getWindow().getDecorView(), "All Orders") || shadowOf(screen).getNextStartedActivity() != null);
		return screen;
	}

	@Test
	public void sectionListOpensEachTypeSearchesRefreshesAndFollowsLinks() throws Exception {
		SectionListActivity screen = sections(extras(SectionListActivity.class).putExtra("ZCAPPLICATION", ZOHOCreator.getCurrentApplication()));
		ListView list = (ListView) screen.findViewById(R.id.section_listheader);
		assertFalse(rows(list).contains("Order Item|"));
		// Each pair is a row text and the simple name of the activity that tapping it must start.
		String[][] opens = { { "New Order", "FormActivity" }, { "All Orders", "ViewActivity" }, { "Order Summary", "ViewActivity" },
				{ "Delivery Calendar", "CalenderActivity" }, { "Dashboard", "HTMLViewActivity" }, { "Sales Pivot", "PivotViewActivity" } };
		for (String[] open : opens) {
			assertEquals(open[0], "com.zoho.creator.customerportal." + open[1], tap(screen, list, open[0]).getComponent().getClassName());
			// Tapping also makes that row ZOHOCreator's current component, checked by its display
			// name.
			assertEquals(open[0], ZOHOCreator.getCurrentComponent().getComponentName());
		}

		TextView search = (TextView) screen.findViewById(R.id.edittextSearch);
		search.setText("sum");
		// With "sum" typed, the list ends with a line quoting the term, then the section Orders,
		// then Order Summary. A match is therefore shown under its section's row.
		assertTrue(rows(list), rows(list).endsWith("\"sum\"|\nOrders|\nOrder Summary|\n"));
		// The tapped component reaches the next screen under ZCCOMPONENT with its link name
		// Order_Summary.
		assertEquals("Order_Summary", ((com.zoho.creator.jframework.ZCComponent) tap(screen, list, "Order Summary").getParcelableExtra("ZCCOMPONENT")).getComponentLinkName());
		search.setText("nothing like it");
		assertTrue(screen.findViewById(R.id.listAppNoResultsFound).isShown());

		pull(screen.findViewById(R.id.pullToRefreshLayoutSeclisting));
		assertFalse(search.isEnabled());
		BackEnd.waitFor(() -> search.isEnabled() && rows(list).contains("All Orders|"));
		// A refresh also empties the search box.
		assertEquals("", search.getText().toString());

		// Links: a form, a report and a record summary open their screens; an unknown component shows the sections.
		String creator = ZOHOCreator.getCreatorURL();
		String[][] links = { { "zohocreator://" + creator.replaceFirst("^https?://", "") + "/acme/order_desk/form-perma/Order", "FormActivity" },
				{ creator + "/acme/order_desk/#View:All_Orders", "ViewActivity" }, { creator + "/acme/order_desk/#View:All_Orders?", "ViewActivity" },
				{ creator + "/acme/order_desk/record-summary/All_Orders/3000002", "RecordsDetailActivity" } };
		Intent opened = null;
		for (String[] link : links) {
			Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link[0]));
			// The package manager must route each link to SectionListActivity, so the manifest's
			// intent filters are checked as well as the screen's own handling.
			assertEquals(SectionListActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
			SectionListActivity linked = Robolectric.buildActivity(SectionListActivity.class, view).setup().get();
			opened = BackEnd.nextScreen(linked);
			assertEquals(link[0], "com.zoho.creator.customerportal." + link[1], opened.getComponent().getClassName());
		}
		// After the loop, opened holds the record-summary intent for record 3000002. The record
		// screen must show that record's text and not a different record's.
		RecordsDetailActivity record = Robolectric.buildActivity(RecordsDetailActivity.class, opened).setup().get();
		BackEnd.waitFor(() -> PortalSignInTest.hasText(record.getWindow().getDecorView(), "liam@crm.example"));
		assertFalse(PortalSignInTest.hasText(record.getWindow().getDecorView(), "maria@customer.example"));
		// A link to a form that does not exist falls back to the section list.
		SectionListActivity unknown = sections(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(creator + "/acme/order_desk/#Form:No_Such_Form")));
		assertTrue(PortalSignInTest.hasText(unknown.getWindow().getDecorView(), "All Orders"));
	}

	/** Taps the row of a shown list, or the clickable view, that shows the text; false when nothing shows it. */
	static boolean tapText(View view, String text) {
		// Hidden views are skipped together with everything inside them.
		if (!view.isShown()) {
			return false;
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// Rows are rendered and matched with the same whole-cell bar rule that tap uses.
				if (("|" + ReportsTest.texts(list.getAdapter().getView(i, null, list))).contains("|" + text + "|")) {
					// "|| true" counts the row as tapped even when no item-click listener handled
					// it.
					return list.performItemClick(null, i, list.getAdapter().getItemId(i)) || true;
				}
			}
		} else if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// Walks up from the matching text to the nearest clickable ancestor, since a row's
			// label is often a plain TextView inside a clickable container. If no ancestor is
			// clickable, the search goes on below.
			for (View clickable = view; clickable != null; clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null) {
				if (clickable.isClickable()) {
					return clickable.performClick() || true;
				}
			}
		}
		// Depth-first search of the children; the first view that taps ends the search.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tapText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void everyOtherSectionLayoutShowsTheSectionsAndOpensEachType() throws Exception {
		// Fixing the application lets every layout open Order Desk's sections directly.
		ZOHOCreator.setAppLinkName("order_desk");
		ZOHOCreator.setAppOwner("acme");
		String[][] opens = { { "Orders", "New Order", "FormActivity" }, { "Orders", "All Orders", "ViewActivity" },
				{ "Orders", "Order Summary", "ViewActivity" }, { "Orders", "Delivery Calendar", "CalenderActivity" },
				{ "Insights", "Dashboard", "HTMLViewActivity" }, { "Insights", "Sales Pivot", "PivotViewActivity" } };
		for (int layout = 2; layout <= 6; layout++) {
			ZOHOCreator.setLayout(String.valueOf(layout));
			// Initial work is rerun for each layout so getNextActivityForStandAlone picks that
			// layout's first screen.
			MobileUtil.doInitialWork(RuntimeEnvironment.getApplication());
			Class<? extends Activity> first = MobileUtil.getNextActivityForStandAlone(RuntimeEnvironment.getApplication());
			Activity screen = Robolectric.buildActivity(first, extras(first)).setup().get();
			BackEnd.waitFor(() -> PortalSignInTest.hasText(screen.getWindow().getDecorView(), "Insights"));
			// Only layouts 5 and 6 are checked for the application's display name as the action
			// bar title.
			assertTrue(layout < 5 || "Order Desk".equals(((android.support.v7.app.ActionBarActivity) screen).getSupportActionBar().getTitle().toString()));
			for (String[] open : opens) {
				Activity on = screen;
				// If the component is already visible it is tapped directly. Otherwise the section
				// (open[0]) is tapped first.
				if (!tapText(on.getWindow().getDecorView(), open[1])) {
					assertTrue(open[0], tapText(screen.getWindow().getDecorView(), open[0]));
					Intent components = shadowOf(screen).getNextStartedActivity();
					// Some layouts open the section's components on a ComponentsAsNewActivity; the
					// others expand it in place and start nothing.
					if (components != null) {
						assertEquals(ComponentsAsNewActivity.class.getName(), components.getComponent().getClassName());
						on = Robolectric.buildActivity(ComponentsAsNewActivity.class, components).setup().get();
					}
					// Runs the main looper's posted work so a section expanded in place shows its
					// components before the second search.
					shadowOf(android.os.Looper.getMainLooper()).idle();
					assertTrue(layout + open[1], tapText(on.getWindow().getDecorView(), open[1]));
				}
				// on is either the first screen or the components screen, whichever the tap was
				// made on.
				Intent next = shadowOf(on).getNextStartedActivity();
				assertEquals(layout + open[1], "com.zoho.creator.customerportal." + open[2], next.getComponent().getClassName());
				assertEquals(open[1], ZOHOCreator.getCurrentComponent().getComponentName());
			}
		}
	}

	/** Taps the toolbar's navigation icon, which toggles the screen's drawer. */
	private static void toggleDrawer(Activity screen, int toolbarId) {
		ViewGroup toolbar = (ViewGroup) screen.findViewById(toolbarId);
		// Clicks every ImageButton placed directly in the toolbar; the navigation icon is one of
		// them.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
	}

	private static String opened(Activity screen, int group) {
		((ExpandableListView) screen.findViewById(R.id.zcDrawerGroupList)).performItemClick(null, group, group);
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Builds text such as ".AppListActivity 1": the short class name, then GROUPPOSITION, or
		// -1 when the intent lacks it.
		return next.getComponent().getShortClassName() + " " + next.getIntExtra("GROUPPOSITION", -1);
	}

	@Test
	public void drawerOpensOnEachScreenListsItsGroupsAndReachesTheirScreens() throws Exception {
		SectionListActivity screen = sections(extras(SectionListActivity.class).putExtra("ZCAPPLICATION", ZOHOCreator.getCurrentApplication()));
		ListView list = (ListView) screen.findViewById(R.id.section_listheader);
		// All Orders is opened twice and New Order once, so Frequently used must list All Orders
		// first.
		for (String component : new String[] { "All Orders", "New Order", "All Orders" }) {
			tap(screen, list, component);
		}
		AppListActivity apps = Robolectric.buildActivity(AppListActivity.class, extras(AppListActivity.class)).setup().get();
		UnSyncedRecordsDispActivity unsynced = Robolectric.buildActivity(UnSyncedRecordsDispActivity.class).setup().get();
		// Each row holds a screen, its toolbar id and the id of its SlideHolder drawer.
		Object[][] screens = { { screen, R.id.toolbar, R.id.drawer_layout_section_activity }, { apps, R.id.toolbarAppList, R.id.drawer_layout_app_list },
				{ unsynced, R.id.toolbarUnsyncedRecordsDispActivity, R.id.drawer_layout_unsyncedRecordsDispListing } };
		for (Object[] drawer : screens) {
			SlideHolder holder = (SlideHolder) ((Activity) drawer[0]).findViewById((Integer) drawer[2]);
			toggleDrawer((Activity) drawer[0], (Integer) drawer[1]);
			assertTrue(holder.isOpened() && ((Activity) drawer[0]).findViewById(R.id.zcDrawerGroupList).isShown());
		}
		ExpandableListView built = (ExpandableListView) screen.findViewById(R.id.zcDrawerGroupList);
		// Group 5 is Frequently used; clicking expands it to show the components opened above.
		built.performItemClick(null, 5, 5);
		assertTrue(rows(built), rows(built).contains("Frequently used|\nAll Orders|\nNew Order|\n"));

		ExpandableListView groups = (ExpandableListView) apps.findViewById(R.id.zcDrawerGroupList);
		// The drawer's nine groups in order; opened and later clicks rely on these positions.
		assertEquals("Personal apps|\nShared apps|\nWork apps|\nQuick access|\nRecently used|\nFrequently used|\nOffline entries|\nDownloads|\nSettings|\n", rows(groups));
		assertEquals(".AppListActivity 0", opened(apps, 0));
		assertEquals(".AppListActivity 1", opened(apps, 1));
		assertEquals(".AppListActivity 2", opened(apps, 2));
		// Group 8, Settings, opens AppSettingsActivity with GROUPPOSITION 0.
		assertEquals(".AppSettingsActivity 0", opened(apps, 8));

		// Frequently used: the components opened most often first; a tap opens one.
		groups.performItemClick(null, 5, 5);
		assertTrue(rows(groups), rows(groups).contains("Frequently used|\nAll Orders|\nNew Order|\nOffline entries|"));
		// With Frequently used at group 5 expanded, its first child All Orders takes flat position
		// 6. That child opens ViewActivity with the group position 5.
		assertEquals(".ViewActivity 5", opened(apps, 6));
		assertEquals("All_Orders", ZOHOCreator.getCurrentComponent().getComponentLinkName());

		// Recently used: today's components, the latest first, in a panel that goes back to the groups.
		groups.performItemClick(null, 4, 4);
		ListView recent = (ListView) apps.findViewById(R.id.zcDrawerPanelList);
		// (?s) lets .* span line breaks. The panel starts with a Today row, then All Orders with
		// its application and owner, then New Order.
		assertTrue(rows(recent), rows(recent).matches("(?s)Today.*\nAll Orders\\|Order Desk - acme\\|.*\nNew Order\\|.*"));
		// Position 2 is New Order (0 is Today, 1 is All Orders), so FormActivity starts.
		recent.performItemClick(null, 2, 2);
		assertEquals(FormActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
		// The panel title returns to the group list.
		apps.findViewById(R.id.zcDrawerPanelTitle).performClick();
		assertEquals(View.VISIBLE, groups.getVisibility());
	}

	@Test
	public void anEditSupportUserChoosesTheApplicationToOpen() throws Exception {
		// A standalone build (res/raw zc customerportal=false) started with the user signed in.
		String zc = new String(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.zc).readAllBytes(), "UTF-8");
		// Replaces the raw zc settings text through the RawSettings shadow, so the app reads
		// customerportal=false.
		AccountTest.RawSettings.given.put(R.raw.zc, zc.replace("customerportal=true", "customerportal=false"));
		// Signs in with another user's token; under it the splash screen opens the chooser.
		ZOHOCreator.login("bob-owner-token-0003", false, null, null, null);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher intent, as the home screen would send one.
		Intent chooserIntent = BackEnd.nextScreen(Robolectric.buildActivity(SplashScreen.class, launch).setup().get());
		assertEquals(AppNameChangeActivityForEditSupport.class.getName(), chooserIntent.getComponent().getClassName());
		AppNameChangeActivityForEditSupport chooser = Robolectric.buildActivity(AppNameChangeActivityForEditSupport.class, chooserIntent).setup().get();
		((TextView) chooser.findViewById(R.id.editTextLnkNameEditSupport)).setText("field_visits");
		((TextView) chooser.findViewById(R.id.editTextAppOwnerNameEditSupport)).setText("bob");
		// Proceeding with a link name and owner opens that application's section list.
		chooser.findViewById(R.id.buttonProceed).performClick();
		SectionListActivity visits = Robolectric.buildActivity(SectionListActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
		BackEnd.waitFor(() -> PortalSignInTest.hasText(visits.getWindow().getDecorView(), "All Visits"));

		((android.widget.CompoundButton) chooser.findViewById(R.id.checkBoxURL)).setChecked(true);
		// Ticking the URL box swaps the link-name field for a URL field.
		assertFalse(chooser.findViewById(R.id.editTextLnkNameEditSupport).isShown());
		((TextView) chooser.findViewById(R.id.editTextEnterURL)).setText("http://127.0.0.1:18080/bob/field_visits");
		chooser.findViewById(R.id.buttonProceed).performClick();
		assertEquals(AppListActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		// A URL proceed starts the app list and writes the URL plus a newline to
		// editSupportURL.txt in the files directory. The platform line separator is normalised so
		// the comparison holds on any OS.
		assertEquals("http://127.0.0.1:18080/bob/field_visits\n", new String(java.nio.file.Files.readAllBytes(
				new java.io.File(chooser.getFilesDir(), "editSupportURL.txt").toPath()), "UTF-8").replace(System.lineSeparator(), "\n"));
		// The app list opens the application the URL names, under its name; one that does not exist shows the back end's message.
		AppListActivity apps = Robolectric.buildActivity(AppListActivity.class).setup().get();
		// Built without extras, the app list goes straight on to the section list of the
		// application named in the saved URL.
		SectionListActivity named = Robolectric.buildActivity(SectionListActivity.class, BackEnd.nextScreen(apps)).setup().get();
		BackEnd.waitFor(() -> PortalSignInTest.hasText(named.getWindow().getDecorView(), "All Visits"));
		assertTrue(PortalSignInTest.hasText(named.getWindow().getDecorView(), "Field Visits"));
		((TextView) chooser.findViewById(R.id.editTextEnterURL)).setText("http://127.0.0.1:18080/bob/no_such_app");
		chooser.findViewById(R.id.buttonProceed).performClick();
		apps = Robolectric.buildActivity(AppListActivity.class).setup().get();
		SectionListActivity unknown = Robolectric.buildActivity(SectionListActivity.class, BackEnd.nextScreen(apps)).setup().get();
		// For an application that does not exist, the section screen shows the back end's message
		// instead.
		BackEnd.waitFor(() -> PortalSignInTest.hasText(unknown.getWindow().getDecorView(), "No application no_such_app of bob"));

		ZOHOCreator.login("acme-owner-token-0001", false, null, null, null);
		MobileUtil.doInitialWork(RuntimeEnvironment.getApplication());
		// After signing back in as the owner and rerunning initial work, the user is no longer an
		// edit-support user.
		assertFalse(MobileUtil.isEditSupportUser());
	}
}
