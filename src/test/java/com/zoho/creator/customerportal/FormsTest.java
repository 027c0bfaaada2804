/*
 * Tests the order form against the local back end: building every row, the checks that run on
 * submit and their error backgrounds, field rules and on-user-input calls, adding from a report
 * and from a calendar day, editing from a record's detail, and a lookup that needs its own sign-in
 * first. Forms and pickers are built from the intents other screens record. Their results are
 * handed back with receiveResult, because Robolectric records started activities without running
 * them. stored() asks the back end over HTTP directly, so the saved values are checked apart from
 * the app's screens. Rows are found by field name, never by position.
 */
package com.zoho.creator.customerportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** The Order form's rows, its rules, and adding or editing an order, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	@Before
	public void startBackEnd() throws Exception {
		// Each test starts from a cleared library session and a running server.
		// CalendarTest.sections then signs in again from the preferences it writes.
		BackEnd.start();
	}

	/** Shows the form a screen started; a caller that waits for its result is named, as Android would. */
	private static FormActivity showForm(Intent intent, Activity caller) throws Exception {
		// setup() creates, starts and resumes the form. Without the named caller,
		// getCallingActivity stays null and the form's result is not kept for the caller.
		FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
		if (caller != null) {
			shadowOf(form).setCallingActivity(caller.getComponentName());
		}
		// The rows come from the back end's form definition, so at least one row means the form
		// has loaded.
		BackEnd.waitFor(() -> ((LinearLayout) form.findViewById(R.id.linearlayoutFormFields)).getChildCount() > 0);
		return form;
	}

	/**
	 * Matches rows by field name through each row's ZCField. A missing field fails with "no row"
	 * followed by the field name.
	 */
	private static ZCFieldLayout row(FormActivity form, String field) {
		LinearLayout rows = (LinearLayout) form.findViewById(R.id.linearlayoutFormFields);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((ZCFieldLayout) rows.getChildAt(i)).getZcField().getFieldName().equals(field)) {
				return (ZCFieldLayout) rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + field);
	}

	private static TextView text(FormActivity form, String field) {
		// editTextFieldValue is the single text box of a one-value row. Rows with several parts,
		// such as a name or a phone, use part() with their own ids.
		return (TextView) row(form, field).findViewById(R.id.editTextFieldValue);
	}

	private static TextView part(FormActivity form, String field, int id) {
		return (TextView) row(form, field).findViewById(id);
	}

	/** Presses a form button (they act on touch). */
	private static void press(FormActivity form, String button) {
		// Clearing earlier dialogs makes dialog() wait for one shown by this press rather than
		// return an older one.
		ShadowDialog.reset();
		View view = CalendarTest.find(form.findViewById(R.id.linearlayoutFormButtons), button);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Waits for the app's message dialog and answers its text. */
	private static String dialog() throws Exception {
		// The message text is read from the app's own layout id, so this only fits the app's
		// message dialogs.
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessageText)).getText().toString();
	}

	private static void ok() {
		// The single-button dialog's container takes the click that closes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();
	}

	/** Whether setFieldBorder gave the view the error background. */
	private static boolean marked(View view) {
		// The check compares the resource id the background drawable was created from, so it needs
		// a background inflated from a resource.
		return shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.bg_edittext_settings_empty;
	}

	private static void choose(FormActivity form, String field, String choice) {
		// Inline choices are list rows, so the choice's text view is tapped through its row.
		CalendarTest.tapRow(CalendarTest.find(row(form, field).findViewById(R.id.listFormChoices), choice));
	}

	/** Picks a choice in the picker screen the row opens, and hands its answer back to the form. */
	private static void pick(FormActivity form, String field, String choice) throws Exception {
		row(form, field).findViewById(R.id.textViewFieldValue).performClick();
		// Here the picker opens directly from the row, so the intent that was started and the
		// intent that opened the picker are the same.
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
		pick(form, started, started, choice);
	}

	/** Picks the choice in the picker the intent opens; Android hands its answer to the form as the answer to started. */
	private static void pick(FormActivity form, Intent started, Intent opened, String choice) throws Exception {
		// opened builds the picker, while started is the request the form sees answered. The two
		// differ when a sign-in screen forwards its result to the picker.
		Activity picker = Robolectric.buildActivity(LookUpSpinnerActivity.class, opened).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listViewLookUpSpinner);
		BackEnd.waitFor(() -> CalendarTest.find(list, choice) != null);
		CalendarTest.tapRow(CalendarTest.find(list, choice));
		// The picker's done item sets the result code and intent that receiveResult hands to the
		// form.
		shadowOf(picker).clickMenuItem(R.id.done);
		shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Fills the fields a new order needs. */
	private static void fill(FormActivity form, String first, String email, String quantity) throws Exception {
		part(form, "Customer_Name", R.id.editTextFieldValueFirst).setText(first);
		part(form, "Customer_Name", R.id.editTextFieldValueLast).setText("Tester");
		text(form, "Email").setText(email);
		// Clicking the date field opens the app's date dialog. Its set_date button writes the
		// chosen date in dd-MMM-yyyy form.
		text(form, "Order_Date").performClick();
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePickeralone)).updateDate(2026, 2, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.set_date).performClick();
		assertEquals("04-Mar-2026", text(form, "Order_Date").getText().toString());
		text(form, "Quantity").setText(quantity);
		pick(form, "Product", "Tablet Mini");
	}

	/** The list position of the row showing the text (off screen too), or -1. */
	private static int position(ListView list, String text) {
		// Builds each row from the adapter, so rows scrolled off screen are found too. Matching is
		// whole-text, as in CalendarTest.open.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (ReportsTest.texts(list.getAdapter().getView(i, null, list)).contains("|" + text + "|")) {
				return i;
			}
		}
		return -1;
	}

	/** The report's records whose field equals the value, as the back end answers them. */
	private static String stored(String report, String field, String value) throws Exception {
		// Operator code 18 is sent as the back end's filter on the field and value. The JSON is
		// URL-encoded because it holds quotes, braces and brackets.
		String conditions = "[{\"field\":\"" + field + "\",\"operator\":18,\"value\":\"" + value + "\"}]";
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/acme/order_desk/view/" + report + "?conditions="
				+ URLEncoder.encode(conditions, "UTF-8")).openConnection();
		// The same token sections() stores, so the back end answers as the signed-in portal user.
		c.setRequestProperty("X-ZC-AuthToken", "maria-portal-token-0002");
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole body a single token. An empty body throws
			// NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void aNewOrderShowsEveryRowAndSubmitsOrShowsTheBackEndsErrors() throws Exception {
		FormActivity form = showForm(CalendarTest.open(CalendarTest.sections(), "New Order"), null);
		for (ZCField field : form.zcForm.getFields()) {
			// Notes and auto-number fields have no label row of this kind, and hidden fields are
			// skipped. A required field's label ends in " *".
			if (!field.isHidden() && field.getType() != FieldType.NOTES && field.getType() != FieldType.AUTO_NUMBER) {
				String label = field.getDisplayName() + (field.isRequired() ? " *" : "");
				assertNotNull(label, CalendarTest.find(row(form, field.getFieldName()), label));
			}
		}
		// The note field's text is loaded into a WebView, so the check reads the last data that
		// WebView loaded.
		assertTrue(shadowOf((WebView) row(form, "Intro").findViewById(R.id.webViewForNoteField)).getLastLoadDataWithBaseURL().data.contains("Fill in the order"));
		assertEquals("+1", part(form, "Phone", R.id.textViewDialCode).getText().toString());
		assertNotNull(CalendarTest.find(row(form, "Status"), "Cancelled"));
		assertNotNull(CalendarTest.find(row(form, "Region"), "Select"));
		// Cancel_Reason starts gone, and rulesAndOnUserInput shows it when Status becomes
		// Cancelled.
		assertEquals(View.GONE, row(form, "Cancel_Reason").getVisibility());
		assertFalse(text(form, "Payment_Ref").isEnabled());
		assertFalse(text(form, "Total").isEnabled());

		press(form, "Submit");
		assertTrue(dialog().contains("Enter a value for Email"));
		// The Email error background is set on the text box's parent, while the name's error
		// background is set on the first-name box itself.
		assertTrue(marked((View) text(form, "Email").getParent()));
		assertTrue(marked(part(form, "Customer_Name", R.id.editTextFieldValueFirst)));
		ok();
		// "two" for Quantity and "55x" for the phone number both fail the checks that run on
		// submit.
		fill(form, "Ada", "ada@forms.example", "two");
		part(form, "Phone", R.id.editTextFieldValueNumber).setText("55x");
		press(form, "Submit");
		String errors = dialog();
		// Both errors come in one dialog, so every field is checked before the message shows.
		assertTrue(errors, errors.contains("Enter a whole number for Quantity") && errors.contains("Enter a valid phone number for Phone"));
		assertTrue(marked((View) text(form, "Quantity").getParent()));
		assertTrue(marked(part(form, "Phone", R.id.editTextFieldValueNumber)));
		// Email is valid now, so each submit clears old marks before setting new ones.
		assertFalse(marked((View) text(form, "Email").getParent()));
		ok();
		text(form, "Quantity").setText("2");
		part(form, "Phone", R.id.editTextFieldValueNumber).setText("5550100");
		press(form, "Submit");
		assertEquals("Order added successfully", dialog());
		// The saved phone joins the "+1" dial code and the number: "+1" and "5550100" give
		// "+15550100".
		assertTrue(stored("Order_Summary", "Email", "ada@forms.example").contains("\"Phone\":\"+15550100\""));
		ok();
		// After the success dialog is closed, the form clears itself for another order, so Email
		// ends up empty.
		BackEnd.waitFor(() -> text(form, "Email").getText().length() == 0);

		text(form, "Notes").setText("Leave at the door");
		press(form, "Reset");
		// Reset clears what was typed, including the optional Notes field.
		BackEnd.waitFor(() -> text(form, "Notes").getText().length() == 0);
	}

	@Test
	public void rulesAndOnUserInputRunAsTheFieldsChange() throws Exception {
		FormActivity form = showForm(CalendarTest.open(CalendarTest.sections(), "New Order"), null);
		choose(form, "Status", "Cancelled");
		assertEquals(View.VISIBLE, row(form, "Cancel_Reason").getVisibility());
		choose(form, "Status", "New");
		assertEquals(View.GONE, row(form, "Cancel_Reason").getVisibility());
		// Quantity 5 disables Discount, and a value that is not a number enables it again.
		text(form, "Quantity").setText("5");
		assertFalse(text(form, "Discount").isEnabled());
		text(form, "Quantity").setText("-");
		assertTrue(text(form, "Discount").isEnabled());
		// The Paid checkbox is toggled through its layout, which enables Payment_Ref.
		row(form, "Paid").findViewById(R.id.layoutForDecBox).performClick();
		assertTrue(text(form, "Payment_Ref").isEnabled());
		choose(form, "Priority", "High");
		assertEquals("Handle first", text(form, "Notes").getText().toString());
		pick(form, "Region", "Overseas");
		assertEquals(View.VISIBLE, row(form, "Customs_Note").getVisibility());

		// On-user-input: the back end sets the product's price, and alerts on a large quantity.
		pick(form, "Product", "Laptop Pro 14");
		// The price arrives from the back end after the product is picked, so the check waits for
		// it instead of reading it at once.
		BackEnd.waitFor(() -> text(form, "Unit_Price").getText().toString().equals("1299.00"));
		TextView quantity = text(form, "Quantity");
		quantity.requestFocus();
		quantity.setText("150");
		// Clearing dialogs before focus leaves means dialog() returns the alert that leaving
		// Quantity at 150 brings on.
		ShadowDialog.reset();
		quantity.clearFocus();
		assertEquals("Large order: the warehouse will confirm stock.", dialog());
	}

	@Test
	public void anOrderIsAddedFromAReportAndACalendarDayAndEditedFromItsDetail() throws Exception {
		ViewActivity report = Robolectric.buildActivity(ViewActivity.class, CalendarTest.open(CalendarTest.sections(), "All Orders")).setup().get();
		ListView records = (ListView) report.findViewById(R.id.list_view);
		// More than one row means the report's records have loaded, not just a header.
		BackEnd.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() > 1);
		// Menu item 10001 starts the add form for a result.
		shadowOf(report).clickMenuItem(10001);
		Intent add = shadowOf(report).getNextStartedActivityForResult().intent;
		FormActivity form = showForm(add, report);
		fill(form, "Grace", "grace@forms.example", "3");
		press(form, "Submit");
		assertEquals("Order added successfully", dialog());
		ok();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Handing the result back makes the report reload, and the new record then appears below
		// the first row.
		shadowOf(report).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

		BackEnd.waitFor(() -> position(records, "Grace Tester") > 0);
		records.performItemClick(null, position(records, "Grace Tester"), 0);
		RecordsDetailActivity detail = Robolectric.buildActivity(RecordsDetailActivity.class, BackEnd.nextScreen(report)).setup().get();
		BackEnd.waitFor(() -> CalendarTest.find(detail.getWindow().getDecorView(), "grace@forms.example") != null);
		shadowOf(detail).clickMenuItem(R.id.action_edit_record);
		FormActivity edit = showForm(shadowOf(detail).getNextStartedActivityForResult().intent, detail);
		// The edit form is filled from the stored record, which holds the Quantity of 3 given when
		// it was added.
		assertEquals("3", text(edit, "Quantity").getText().toString());
		text(edit, "Quantity").setText("4");
		press(edit, "Update");
		assertEquals("Record updated", dialog());
		ok();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The back end's copy shows the update reached it.
		assertTrue(stored("All_Orders", "Email", "grace@forms.example").contains("\"Quantity\":\"4\""));

		CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class, CalendarTest.open(CalendarTest.sections(), "Delivery Calendar")).setup().get();
		BackEnd.waitFor(() -> calendar.findViewById(R.id.gridview) != null && ((GridView) calendar.findViewById(R.id.gridview)).getCount() > 0);
		shadowOf(calendar).clickMenuItem(996);
		Intent dayAdd = shadowOf(calendar).getNextStartedActivityForResult().intent;
		FormActivity dayForm = showForm(dayAdd, calendar);
		// The calendar's selected day comes back unchanged as the form's Delivery_Time.
		String day = dayAdd.getStringExtra("CAL_SELECTED_STARTDATE");
		assertEquals(day, text(dayForm, "Delivery_Time").getText().toString());
		fill(dayForm, "Alan", "alan@forms.example", "1");
		press(dayForm, "Submit");
		assertEquals("Order added successfully", dialog());
		assertTrue(stored("All_Orders", "Email", "alan@forms.example").contains("\"Delivery_Time\":\"" + day + "\""));
	}

	@Test
	public void anEditLeavingTheCrmContactAndTheAddressAloneKeepsThem() throws Exception {
		ViewActivity summary = Robolectric.buildActivity(ViewActivity.class, CalendarTest.open(CalendarTest.sections(), "Order Summary")).setup().get();
		ListView records = (ListView) summary.findViewById(R.id.list_view);
		BackEnd.waitFor(() -> records.getAdapter() != null && position(records, "Ms. Maria Lopez") > 0);
		records.performItemClick(null, position(records, "Ms. Maria Lopez"), 0);
		RecordsDetailActivity detail = Robolectric.buildActivity(RecordsDetailActivity.class, BackEnd.nextScreen(summary)).setup().get();
		shadowOf(detail).clickMenuItem(R.id.action_edit_record);
		FormActivity edit = showForm(shadowOf(detail).getNextStartedActivityForResult().intent, detail);
		// The edit form shows the stored address's country.
		assertEquals("United States", part(edit, "Shipping_Address", R.id.textViewforCountry).getText().toString());
		// Updating with no changes must keep the CRM contact and the address the form loaded.
		press(edit, "Update");
		assertEquals("Record updated", dialog());
		String kept = stored("Order_Summary", "Email", "maria@customer.example");
		assertTrue(kept, kept.contains("\"CRM_Contact\":\"Liam Carter\"") && kept.contains("\"country\":\"United States\""));
	}

	@Test
	public void aSalesforceAccountPickedAfterTheSignInShowsOnTheForm() throws Exception {
		// Clearing the token makes the SF_Account row open SalesForceLogin before any picker.
		MobileUtil.setSalesForceAuthtoken(null);
		FormActivity form = showForm(CalendarTest.open(CalendarTest.sections(), "New Order"), null);
		row(form, "SF_Account").findViewById(R.id.textViewFieldValue).performClick();
		Intent signIn = shadowOf(form).getNextStartedActivityForResult().intent;
		SalesForceLogin login = Robolectric.buildActivity(SalesForceLogin.class, signIn).setup().get();
		WebView page = (WebView) login.findViewById(R.id.login_view_salesForce);
		// Loading the callback URL with a code is what the sign-in page sees once access is given.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://oauth-callback.example:8443/oauth.do?code=sf-token");
		Intent picker = shadowOf(login).getNextStartedActivity();
		// The login screen finishes and starts the picker with FLAG_ACTIVITY_FORWARD_RESULT, so
		// the picker's answer goes to the form.
		assertTrue(login.isFinishing() && (picker.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		// The form asked the login screen, so the picker's answer is handed back as the answer to
		// signIn.
		pick(form, signIn, picker, "Harbor Supplies");
		assertEquals("Harbor Supplies", ((TextView) row(form, "SF_Account").findViewById(R.id.textViewFieldValue)).getText().toString());
	}
}
