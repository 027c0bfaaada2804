/*
 * Drives the calendar report end to end under Robolectric against the local back end that BackEnd
 * runs on port 18080. sections() seeds the stored preferences of a signed-in portal session,
 * launches the splash screen and builds the section list it starts. open() taps a row and returns
 * the next intent, and calendar() builds the calendar from that intent, waiting until its grid has
 * cells. Cells are found through the adapter's static dayString list, so a lookup only holds once
 * that list matches the shown weeks. FormsTest also uses find, tapRow, sections and open.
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
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.examples.android.calendar.CalendarAdapter;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The calendar report, opened from the section list of a signed-in portal user. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	@Before
	public void startBackEnd() throws Exception {
		// Each test needs the server up, the library's static session cleared and FileProvider's
		// cache emptied, so that sections() signs in again only from the preferences it writes.
		BackEnd.start();
	}

	/** A signed-in portal session as the app's sign-in leaves it; answers the section list. */
	static SectionListActivity sections() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// These are the values the app's sign-in leaves behind, with the portal URL pointing at
		// port 18080, where BackEnd.start runs the server. commit() writes synchronously, so the
		// values are stored before the splash screen reads them.
		app.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).edit().putBoolean("AUTHGEN", true)
				.putString("PORTALSHAREDBY", "acme").putString("PORTALURL", "http://127.0.0.1:18080")
				.putString("PORTALAPPLINKNAME", "order_desk").putString("PORTALAPPDISPLAYNAME", "Order Desk")
				.putLong("PORTALID", 1001).putString("MOBILEAPPID", "ORDERDESK1").commit();
		// FormsTest.stored sends this same token as its header, so its direct requests and the
		// app's requests run as one user.
		app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("zohoAuthToken", "maria-portal-token-0002").commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Robolectric only records the activities a screen starts. nextScreen waits for the splash
		// screen's intent, and the section list is then built from that intent by hand.
		Intent next = BackEnd.nextScreen(Robolectric.buildActivity(SplashScreen.class, launcher).setup().get());
		SectionListActivity list = Robolectric.buildActivity(SectionListActivity.class, next).setup().get();
		// The section rows load on a background task, so the session counts as ready only once the
		// "All Orders" row is shown.
		BackEnd.waitFor(() -> find(list.getWindow().getDecorView(), "All Orders") != null);
		return list;
	}

	/** Taps the section list's row for a component and answers the screen it starts. */
	static Intent open(SectionListActivity list, String component) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.section_listheader);
		for (int i = 0; i < rows.getCount(); i++) {
			// The bars make the match whole-text: for component "Orders" the check looks for
			// "|Orders|", so a row reading "All Orders" does not match.
			if (("|" + ReportsTest.texts(rows.getAdapter().getView(i, null, rows))).contains("|" + component + "|")) {
				// performItemClick with a null view runs the list's item-click listener, as a tap
				// on that row would.
				rows.performItemClick(null, i, rows.getItemIdAtPosition(i));
				return BackEnd.nextScreen(list);
			}
		}
		// No row carries the component, so the test fails and the message names the component.
		throw new AssertionError(component);
	}

	/** Clicks the list row that holds the view, as a tap on it would. */
	static void tapRow(View view) {
		View parent = view;
		// The climb stops at the row's top view, the direct child of the AdapterView, because
		// getPositionForView needs that child. The view must sit inside an AdapterView.
		while (!(parent.getParent() instanceof AdapterView)) {
			parent = (View) parent.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) parent.getParent();
		int position = list.getPositionForView(parent);
		list.performItemClick(parent, position, list.getItemIdAtPosition(position));
	}

	/**
	 * Depth-first search that returns the first shown TextView whose whole text equals the given
	 * text, or null if there is none. The isShown check keeps hidden or gone rows from matching,
	 * which the tests' assertNull calls rely on.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static CalenderActivity calendar(Intent intent) throws Exception {
		// Checks that the intent targets the calendar before building it, so a wrong screen fails
		// here rather than on a cast.
		assertEquals(CalenderActivity.class.getName(), intent.getComponent().getClassName());
		CalenderActivity activity = Robolectric.buildActivity(CalenderActivity.class, intent).setup().get();
		// The grid is filled after the month's records load, so a cell count above zero marks the
		// end of the first load.
		BackEnd.waitFor(() -> activity.findViewById(R.id.gridview) != null && ((GridView) activity.findViewById(R.id.gridview)).getCount() > 0);
		return activity;
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.titleCal)).getText().toString();
	}

	private static String format(String pattern, Calendar day) {
		return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
	}

	/** The grid's cell for the day (the grid shows whole weeks, from the adapter's day list). */
	private static View cell(GridView grid, Calendar day) {
		// The index into dayString is used as a child index. This only holds while the grid's
		// first child is position 0. A day outside the shown weeks gives -1, and getChildAt then
		// returns null.
		return grid.getChildAt(CalendarAdapter.dayString.indexOf(format("yyyy-MM-dd", day)));
	}

	private static boolean marked(GridView grid, Calendar day) {
		// The event indicator is visible only on days that hold at least one record.
		return cell(grid, day).findViewById(R.id.eventIndicat).getVisibility() == View.VISIBLE;
	}

	/** Taps the day's cell through the window, so whatever lies over the grid takes the tap. */
	private static void tapDay(GridView grid, Calendar day) {
		// The touch goes to the root at the cell's centre in window coordinates. For a cell at
		// (120, 300) sized 60 by 50, both events land at (150, 325). The second of idling then
		// lets the click and its posted work run.
		View cell = cell(grid, day);
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			grid.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + cell.getWidth() / 2, at[1] + cell.getHeight() / 2, 0));
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Text of the event the back end holds for today. Its record id is 3000004.
	 */
	private static final String EVENT = "Dr. Emma Ruiz PhD";

	@Test
	public void theMonthGridMarksTheEventsAndATappedDayListsThem() throws Exception {
		CalenderActivity activity = calendar(open(sections(), "Delivery Calendar"));
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		ListView events = (ListView) activity.findViewById(R.id.listRecCal);
		Calendar today = Calendar.getInstance();
		Calendar other = (Calendar) today.clone();
		// The offset keeps the other day in the same month: day 20 gives 18 and day 3 gives 5. A
		// day of 15 or less plus 2 is at most 17, which is within every month.
		other.add(Calendar.DATE, today.get(Calendar.DAY_OF_MONTH) > 15 ? -2 : 2);
		assertEquals(format("MMMM yyyy", today), title(activity));
		// Today holds the order delivered at 16:45; two days off lies none.
		assertTrue(marked(grid, today));
		assertFalse(marked(grid, other));
		// Today's events are listed before any tap, so the list starts on today.
		assertNotNull(find(events, EVENT));

		tapDay(grid, other);
		// Tapping another day refilters the list, and today's event is no longer shown.
		assertNull(find(events, EVENT));
		// Today is selected again so that its event row is present to tap.
		tapDay(grid, today);
		tapRow(find(events, EVENT));
		Intent detail = BackEnd.nextScreen(activity);
		assertEquals(RecordsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the tapped event's record id.
		assertEquals(3000004L, detail.getLongExtra("RECID", 0));
		RecordsDetailActivity record = Robolectric.buildActivity(RecordsDetailActivity.class, detail).setup().get();
		// The detail page shows its record's fields, and 1004 is one of them.
		assertNotNull(find(record.getWindow().getDecorView(), "1004"));

		activity.findViewById(R.id.nextMnth).performClick();
		Calendar month = (Calendar) today.clone();
		// Moving to day 1 before adding a month keeps the title comparison clear of month-end
		// clamping.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, 1);
		// The title changes as soon as the button is clicked, before the month's records arrive.
		assertEquals(format("MMMM yyyy", month), title(activity));
		// The wait treats nextMnth being enabled again as the end of the load. Clicking
		// previousMnth before that would step while the load is still running.
		BackEnd.waitFor(() -> activity.findViewById(R.id.nextMnth).isEnabled());
		activity.findViewById(R.id.previousMnth).performClick();
		BackEnd.waitFor(() -> activity.findViewById(R.id.nextMnth).isEnabled());
		assertEquals(format("MMMM yyyy", today), title(activity));
		// Back on the current month, the reload marks today again.
		assertTrue(marked(grid, today));
	}

	@Test
	public void theDayGridShowsTheDaysEventsAndStepsByDay() throws Exception {
		// Opened as the starters other than the section list open it: no extras.
		sections();
		// A plain intent has no extras, so the component the calendar reads is set on the library
		// directly.
		ZOHOCreator.setCurrentComponent(ZOHOCreator.getComponent("acme", "order_desk", "calendar", "Delivery_Calendar", "Delivery Calendar", null));
		CalenderActivity activity = calendar(new Intent(RuntimeEnvironment.getApplication(), CalenderActivity.class));
		View screen = activity.getWindow().getDecorView();
		activity.findViewById(R.id.titleCalDisp).performClick();
		// The mode list is in the latest popup window, and its second entry switches the view to a
		// single day.
		ListView modes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_cal_popup);
		assertEquals("Day", modes.getAdapter().getItem(1));
		modes.performItemClick(null, 1, 1);
		BackEnd.waitFor(() -> find(screen, EVENT) != null);
		Calendar day = Calendar.getInstance();
		// In day mode the title names the weekday and the full date instead of the month.
		assertEquals(format("EEE, d MMMM yyyy", day), title(activity));
		find(screen, EVENT).performClick();
		assertEquals(3000004L, BackEnd.nextScreen(activity).getLongExtra("RECID", 0));

		// In day mode nextMnth steps one day. The wait on it being enabled again marks the end of
		// that day's load.
		activity.findViewById(R.id.nextMnth).performClick();
		BackEnd.waitFor(() -> activity.findViewById(R.id.nextMnth).isEnabled());
		day.add(Calendar.DATE, 1);
		assertEquals(format("EEE, d MMMM yyyy", day), title(activity));
		// The next day holds no record for this event, so its text is gone.
		assertNull(find(screen, EVENT));
	}

	@Test
	public void addOnADayOpensTheFormWithThatDayAndTheEventShowsThere() throws Exception {
		CalenderActivity activity = calendar(open(sections(), "Delivery Calendar"));
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		ListView events = (ListView) activity.findViewById(R.id.listRecCal);
		Calendar day = Calendar.getInstance();
		// Five days away in the same month: day 16 gives 11 and day 15 gives 20.
		day.add(Calendar.DATE, day.get(Calendar.DAY_OF_MONTH) > 15 ? -5 : 5);
		tapDay(grid, day);
		// Menu item 996 starts the form for a result, carrying the selected day as start and end
		// at midnight.
		shadowOf(activity).clickMenuItem(996);
		ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FormActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals("Delivery_Time", add.intent.getStringExtra("START_DATE_FIELD"));
		assertEquals(format("dd-MMM-yyyy", day) + " 00:00:00", add.intent.getStringExtra("CAL_SELECTED_STARTDATE"));
		assertEquals(format("dd-MMM-yyyy", day) + " 00:00:00", add.intent.getStringExtra("CAL_SELECTED_ENDDATE"));

		FormActivity form = Robolectric.buildActivity(FormActivity.class, add.intent).setup().get();
		// The calling activity is set so that the form's result is kept for the calendar.
		shadowOf(form).setCallingActivity(activity.getComponentName());
		// The form's rows come from the back end, so the wait ends once at least one row is built.
		BackEnd.waitFor(() -> ((LinearLayout) form.findViewById(R.id.linearlayoutFormFields)).getChildCount() > 0);
		// The form fills the date field from the CAL_SELECTED_STARTDATE extra.
		assertEquals(format("dd-MMM-yyyy", day) + " 00:00:00", text(form, "Delivery_Time", R.id.editTextFieldValue).getText().toString());
		text(form, "Customer_Name", R.id.editTextFieldValueFirst).setText("Zoe");
		text(form, "Customer_Name", R.id.editTextFieldValueLast).setText("Quinn");
		text(form, "Email", R.id.editTextFieldValue).setText("zoe@calendar.example");
		text(form, "Order_Date", R.id.editTextFieldValue).setText(format("dd-MMM-yyyy", day));
		text(form, "Quantity", R.id.editTextFieldValue).setText("1");
		text(form, "Product", R.id.textViewFieldValue).performClick();
		Intent lookup = shadowOf(form).getNextStartedActivityForResult().intent;
		// The product picker is built from the recorded intent, and its result is handed back to
		// the form by hand.
		Activity picker = Robolectric.buildActivity(LookUpSpinnerActivity.class, lookup).setup().get();
		BackEnd.waitFor(() -> find(picker.getWindow().getDecorView(), "Tablet Mini") != null);
		tapRow(find(picker.getWindow().getDecorView(), "Tablet Mini"));
		shadowOf(picker).clickMenuItem(R.id.done);
		shadowOf(form).receiveResult(lookup, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		View submit = find(form.findViewById(R.id.linearlayoutFormButtons), "Submit");
		// Form buttons act on touch events, not on click, so a down and an up are sent.
		submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Dismissing the success dialog finishes the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();
		assertTrue(form.isFinishing());
		// Robolectric does not deliver results, so the calendar receives the form's result by hand
		// and reloads its events.
		shadowOf(activity).receiveResult(add.intent, shadowOf(form).getResultCode(), null);
		BackEnd.waitFor(() -> find(events, "Zoe Quinn") != null);
		assertTrue(marked(grid, day));

		// A custom action from the Actions menu runs on the ticked events after the confirmation delete asks for.
		shadowOf(activity).clickMenuItem(21000);
		// Menu item 21000 starts CalendarRecordsAction for a result.
		Intent action = shadowOf(activity).getNextStartedActivityForResult().intent;
		CalendarRecordsAction ticks = Robolectric.buildActivity(CalendarRecordsAction.class, action).setup().get();
		// The row text joins the new record's name, product and delivery time. waitFor retries
		// NavigationTest.tapText until it answers true.
		BackEnd.waitFor(() -> NavigationTest.tapText(ticks.getWindow().getDecorView(), "Zoe Quinn, Tablet Mini, " + format("dd-MMM-yyyy", day) + " 00:00:00"));
		ReportsTest.tapMenu(ticks, R.id.menu_option);
		// The positive button confirms the action, and the action screen then runs it and
		// finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		BackEnd.waitFor(ticks::isFinishing);
		shadowOf(activity).receiveResult(action, shadowOf(ticks).getResultCode(), null);
		// The calendar reloads after receiving the result. The wait treats titleCalDisp being
		// enabled again as the end of that reload.
		BackEnd.waitFor(() -> activity.findViewById(R.id.titleCalDisp).isEnabled());
		tapRow(find(events, "Zoe Quinn"));
		RecordsDetailActivity delivered = Robolectric.buildActivity(RecordsDetailActivity.class, BackEnd.nextScreen(activity)).setup().get();
		String shown = ReportsTest.texts(delivered.getWindow().getDecorView()); // the shown page first
		// Element [1] is the text after the first "Order No" label. The pattern wants the number,
		// then the new customer, then any fields, with Status reading Delivered last.
		assertTrue(shown, shown.split("Order No")[1].matches("\\|\\d+\\|Customer Name\\|Zoe Quinn\\|.*\\|Status\\|Delivered\\|"));
	}

	/**
	 * Every child of the fields layout is cast to ZCFieldLayout. A field with no row ends in an
	 * AssertionError naming that field.
	 */
	private static TextView text(FormActivity form, String field, int id) {
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.linearlayoutFormFields);
		for (int i = 0; i < fields.getChildCount(); i++) {
			if (((ZCFieldLayout) fields.getChildAt(i)).getZcField().getFieldName().equals(field)) {
				return (TextView) fields.getChildAt(i).findViewById(id);
			}
		}
		throw new AssertionError(field);
	}
}
