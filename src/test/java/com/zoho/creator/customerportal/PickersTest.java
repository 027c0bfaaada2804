/*
 * Robolectric tests that sign in, open the Order form and work each kind of picker field: a paged
 * lookup with search, multi-select, an other-choice, an address country, a CRM lookup, sub-form
 * entries, pictures, a file, a signature and QR scans. Screens started for a result are run by
 * hand. open builds the next screen from the intent the current one asked for and checks its
 * request code. reply destroys the finished screen and feeds its result back, so each open needs a
 * later reply. The screens map is the state the two share. Several tests end with submit, which
 * sends the form and reads the stored record back from the back end.
 */
package com.zoho.creator.customerportal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zoho.creator.jframework.ZOHOCreator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** Choice pickers, sub-form entries, pictures, files, signatures and scans, from the Order form. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	@Before
	public void startBackEnd() throws Exception {
		// Sign-in, lookups and submission all go through the back end, so it runs before each
		// test.
		BackEnd.start();
	}

	@Test
	public void aLookupPagesSearchesOnTheBackEndAndReturnsTheChoice() throws Exception {
		FormActivity form = openOrderForm();
		tap(form, "Spare_Part", R.id.textViewFieldValue);
		// open checks that the form asked for the picker with request code 9 before it builds the
		// picker.
		LookUpSpinnerActivity picker = open(form, LookUpSpinnerActivity.class, 9);
		// The first page: 50 of the 60 parts, between the search header and the loading footer.
		ListView list = loaded(picker, R.id.listViewLookUpSpinner, 52);
		// Position 51 is the loading footer; tapAt clicks it only if the adapter enables that row.
		tapAt(list, 51);
		search(picker, "part 5");
		// The search runs while rows are still unloaded, so its 11 rows come back asynchronously
		// and have to be waited for.
		BackEnd.waitFor(() -> list.getAdapter().getCount() == 11);
		picker.findViewById(R.id.textViewSearchCancel).performClick();
		// Cancelling brings back the first page: 52 rows, the 50 parts plus the header and footer.
		BackEnd.waitFor(() -> list.getAdapter().getCount() == 52);
		list.setSelection(50);
		// Showing row 50 loads the rest; 61 rows are the 60 parts plus the header, with the footer
		// gone.
		BackEnd.waitFor(() -> list.getAdapter().getCount() == 61);
		// All are loaded now: a search filters them here, and cancelling it shows them all again.
		search(picker, "part 1");
		// With all rows loaded the search filters in place, so the count is checked at once
		// without waiting.
		assertEquals(11, list.getAdapter().getCount());
		picker.findViewById(R.id.textViewSearchCancel).performClick();
		assertEquals(61, list.getAdapter().getCount());
		// tapRow only looks at the rows that are laid out, so row 60 is scrolled into view first.
		list.setSelection(60);
		tapRow(list, "Part 57");
		menu(picker, R.id.done);
		// reply delivers the picker's result, and the form shows the chosen part in the field.
		reply(form, picker);
		assertEquals("Part 57", text(field(form, "Spare_Part").findViewById(R.id.textViewFieldValue)));
	}

	@Test
	public void aLookupChoiceTappedBeforeTheNextPageLoadsIsKept() throws Exception {
		FormActivity form = openOrderForm();
		tap(form, "Spare_Part", R.id.textViewFieldValue);
		LookUpSpinnerActivity picker = open(form, LookUpSpinnerActivity.class, 9);
		ListView list = loaded(picker, R.id.listViewLookUpSpinner, 52);
		// The choice is tapped on the first page, and the next page then refills the list before
		// Done is pressed.
		tapRow(list, "Part 03");
		list.setSelection(50);
		BackEnd.waitFor(() -> list.getAdapter().getCount() == 61);
		menu(picker, R.id.done);
		reply(form, picker);
		assertEquals("Part 03", text(field(form, "Spare_Part").findViewById(R.id.textViewFieldValue)));
	}

	@Test
	public void aMultiSelectPicksListsAndRemovesChoices() throws Exception {
		FormActivity form = openOrderForm();
		tap(form, "Accessories", R.id.textViewFieldValue);
		MultiSelectActivity picker = open(form, MultiSelectActivity.class, 1);
		ListView list = loaded(picker, R.id.listviewMultiSelect, 4);
		search(picker, "laptop");
		// The search narrows the 4 choices to the 2 that match "laptop" without going to the back
		// end, since the count is read at once.
		assertEquals(2, list.getAdapter().getCount());
		picker.findViewById(R.id.textViewSearchCancel).performClick();
		assertEquals(4, list.getAdapter().getCount());
		tapRow(list, "USB-C Charger");
		tapRow(list, "Wireless Mouse");
		menu(picker, R.id.done);
		reply(form, picker);
		// The field shows how many choices were picked rather than their names.
		assertEquals("2 choices selected", text(field(form, "Accessories").findViewById(R.id.textViewFieldValue)));
		tap(form, "Accessories", R.id.textViewFieldValue);
		// When choices are already picked, tapping the field opens the list of chosen values
		// instead of the picker.
		MultiSelectedActivity chosen = open(form, MultiSelectedActivity.class, 2);
		ListView chosenList = (ListView) chosen.findViewById(R.id.listview);
		// Running the posted work fills the list's rows before hasText reads them.
		shadowOf(getMainLooper()).idle();
		assertTrue(PortalSignInTest.hasText(chosenList, "USB-C Charger") && PortalSignInTest.hasText(chosenList, "Wireless Mouse"));
		menu(chosen, R.id.action_delete_choices);
		DeleteMultipleChoiceActivity delete = open(chosen, DeleteMultipleChoiceActivity.class, 998);
		tapRow((ListView) delete.findViewById(R.id.list_view_deletemultiselectedchoices), "USB-C Charger");
		menu(delete, R.id.delete);
		// The delete screen's result goes to the chosen list, which drops the removed choice.
		reply(chosen, delete);
		assertTrue(PortalSignInTest.hasText(chosenList, "Wireless Mouse") && !PortalSignInTest.hasText(chosenList, "USB-C Charger"));
		// Back finishes the chosen list; its result brings the form's count down to one.
		chosen.onBackPressed();
		reply(form, chosen);
		assertEquals("1 choice selected", text(field(form, "Accessories").findViewById(R.id.textViewFieldValue)));
	}

	@Test
	public void otherChoiceNewLookupEntryCountryAndCrmChoice() throws Exception {
		FormActivity form = openOrderForm();
		tapRow((ListView) field(form, "Channel").findViewById(R.id.listFormChoices), "Other");
		// Picking "Other" shows the layout for typing a value that is not in the list.
		assertEquals(View.VISIBLE, field(form, "Channel").findViewById(R.id.allowOtherChoiceLayout).getVisibility());
		// "+" adds a product through the Product form; the new product becomes the choice.
		tap(form, "Product", R.id.plusButton);
		FormActivity entry = open(form, FormActivity.class, 8);
		// The entry form's fields load asynchronously; typing before they exist would make field
		// fail.
		BackEnd.waitFor(() -> ((LinearLayout) entry.findViewById(R.id.linearlayoutFormFields)).getChildCount() > 0);
		type(entry, "Product_Name", "Docking Station");
		type(entry, "Price", "149");
		touch(entry.findViewById(R.id.buttonSubmit));
		waitForDialog();
		// Tapping the dialog's single button dismisses it; reply then requires the entry screen to
		// be finishing.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();
		reply(form, entry);
		// The new product's name reaches the lookup field asynchronously after the result is
		// delivered.
		BackEnd.waitFor(() -> text(field(form, "Product").findViewById(R.id.textViewFieldValue)).equals("Docking Station"));
		// The country picker sets the address's country; the street typed before stays.
		((TextView) field(form, "Shipping_Address").findViewById(R.id.editTextAddressLine1)).setText("1 Main St");
		tap(form, "Shipping_Address", R.id.relLayoutforCountry);
		CountrySpinnerActivity countries = open(form, CountrySpinnerActivity.class, 29);
		search(countries, "portugal");
		tapRow((ListView) countries.findViewById(R.id.listViewLookUpSpinner), "Portugal");
		menu(countries, R.id.done);
		reply(form, countries);
		assertEquals("Portugal", text(field(form, "Shipping_Address").findViewById(R.id.textViewforCountry)));
		assertEquals("1 Main St", text(field(form, "Shipping_Address").findViewById(R.id.editTextAddressLine1)));
		// A CRM contact is picked from the CRM's records; tapping it again shows its details.
		tap(form, "CRM_Contact", R.id.textViewFieldValue);
		LookUpSpinnerActivity crm = open(form, LookUpSpinnerActivity.class, 9);
		tapRow(loaded(crm, R.id.listViewLookUpSpinner, 4), "Noah Patel");
		// Tapping a CRM row opens the record's detail instead of choosing it; the choice is made
		// from the detail's menu.
		RecordsDetailActivity record = open(crm, RecordsDetailActivity.class, 12);
		BackEnd.waitFor(() -> PortalSignInTest.hasText(record.findViewById(R.id.pager_records_detail), "noah@crm.example"));
		menu(record, R.id.action_select_record);
		// Results go back one screen at a time: from the detail to the picker, then from the
		// picker to the form.
		reply(crm, record);
		reply(form, crm);
		assertEquals("Noah Patel", text(field(form, "CRM_Contact").findViewById(R.id.textViewFieldValue)));
		tap(form, "CRM_Contact", R.id.textViewFieldValue);
		// Once a contact is chosen, tapping the field again opens a screen with the contact's
		// details.
		DialogActivity details = open(form, DialogActivity.class, 16);
		BackEnd.waitFor(() -> PortalSignInTest.hasText(details.findViewById(R.id.tablelayout), "noah@crm.example"));
		details.onBackPressed();
		reply(form, details);
		String stored = submit(form);
		// The stored record holds the CRM contact's value and the picked country, which shows both
		// got through the submit.
		assertTrue(stored, stored.contains("\"value\":\"9100002\"") && stored.contains("\"country\":\"Portugal\""));
	}

	@Test
	public void subFormEntriesAreAddedListedEditedRemovedAndSent() throws Exception {
		FormActivity form = openOrderForm();
		tap(form, "Items", R.id.containerForsubFormField);
		// With no entries yet, the field opens the entry form directly.
		FormActivity entry = open(form, FormActivity.class, 3);
		type(entry, "Item", "Cable");
		type(entry, "Qty", "3");
		menu(entry, R.id.action_done_subform_entry);
		reply(form, entry);
		assertEquals("1 record added", text(field(form, "Items").findViewById(R.id.subformEntries)));
		tap(form, "Items", R.id.containerForsubFormField);
		// Once there is an entry, the same tap opens the listing instead.
		SUBFormRecordListingActivity listing = open(form, SUBFormRecordListingActivity.class, 3);
		menu(listing, R.id.action_add_record);
		// This entry form is opened from the listing, so its result goes to the listing first and
		// then, through the listing, to the form.
		entry = open(listing, FormActivity.class, 4);
		type(entry, "Item", "Adapter");
		type(entry, "Qty", "1");
		menu(entry, R.id.action_done_subform_entry);
		reply(listing, entry);
		reply(form, listing);
		assertEquals("2 records added", text(field(form, "Items").findViewById(R.id.subformEntries)));
		// The first entry is edited from its detail, the second removed.
		tap(form, "Items", R.id.containerForsubFormField);
		listing = open(form, SUBFormRecordListingActivity.class, 3);
		ListView rows = (ListView) listing.findViewById(R.id.list_view_subformrecordlist);
		tapRow(rows, "Cable");
		RecordsDetailActivity detail = open(listing, RecordsDetailActivity.class, 1);
		menu(detail, R.id.action_edit_record);
		// Editing from the detail opens the entry form; the changed quantity goes back to the
		// detail, then to the listing.
		entry = open(detail, FormActivity.class, 16);
		type(entry, "Qty", "5");
		menu(entry, R.id.action_done_subform_entry);
		reply(detail, entry);
		detail.onBackPressed();
		reply(listing, detail);
		menu(listing, R.id.action_delete_choices);
		RecordsActivity remove = open(listing, RecordsActivity.class, 0);
		// The removal screen lists both entries before one is chosen.
		tapRow(loaded(remove, R.id.list_view_recordsaction, 2), "Adapter");
		menu(remove, R.id.menu_option);
		reply(listing, remove);
		assertTrue(PortalSignInTest.hasText(rows, "Cable") && !PortalSignInTest.hasText(rows, "Adapter"));
		listing.onBackPressed();
		reply(form, listing);
		assertEquals("1 record added", text(field(form, "Items").findViewById(R.id.subformEntries)));
		String stored = submit(form);
		// Only the kept and edited entry is sent: Cable with Qty 5 and nothing of Adapter.
		assertTrue(stored, stored.contains("\"Item\":\"Cable\"") && stored.contains("\"Qty\":\"5\"") && !stored.contains("Adapter"));
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void picturesAFileASignatureAndAScanGoWithTheEntry() throws Exception {
		// Robolectric reports no camera until one is registered; a back-facing camera at index 0
		// lets the camera screen open one.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		FormActivity form = openOrderForm();
		// A picture from the gallery shows in the field and in the viewer.
		tap(form, "Photo", R.id.relLayoutGallery);
		// The gallery's answer is a file URI to a red PNG written into the app's external files
		// folder.
		answer(form, 6, new Intent().setData(Uri.fromFile(file("gallery.png", picture(Color.RED, Bitmap.CompressFormat.PNG)))));
		assertEquals(View.VISIBLE, field(form, "Photo").findViewById(R.id.innerContainerAfterImageUpload).getVisibility());
		tap(form, "Photo", R.id.relLayoutImageUploadedIndicator);
		ImageViewerForFileUploadActivity viewer = open(form, ImageViewerForFileUploadActivity.class, 12);
		assertNotNull(((ImageView) viewer.findViewById(R.id.imgViewer)).getDrawable());
		menu(viewer, R.id.action_done_image);
		reply(form, viewer);
		// Removed, then taken with the camera and kept from its preview.
		tap(form, "Photo", R.id.relLayoutRemovePhoto);
		tap(form, "Photo", R.id.relLayoutCamera);
		CameraActivity camera = open(form, CameraActivity.class, 24);
		// The shutter goes through DeviceCamera, which focuses and hands back a JPEG at once.
		camera.findViewById(R.id.cameraShutter).performClick();
		reply(form, camera);
		// The camera screen's result makes the form open a preview, and the picture is kept only
		// from the preview's menu.
		PreviewActivity preview = open(form, PreviewActivity.class, 25);
		assertNotNull(((ImageView) preview.findViewById(R.id.preViewImageView)).getDrawable());
		menu(preview, R.id.preview_set_now);
		reply(form, preview);
		assertEquals(View.VISIBLE, field(form, "Photo").findViewById(R.id.innerContainerAfterImageUpload).getVisibility());
		// The camera app writes its picture for the file field where the form, or its viewer, asks through the app's provider.
		tap(form, "Invoice", R.id.relLayoutCamera);
		// The camera app is given a content URI from the app's provider as its output, not a file
		// path.
		Uri output = shadowOf(form).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		// The picture is written to image.jpg in external storage before the answer, so the form
		// finds a file when it handles the result.
		Files.write(new File(Environment.getExternalStorageDirectory(), "image.jpg").toPath(), picture(Color.BLUE, Bitmap.CompressFormat.JPEG));
		// The answer carries no data; the picture reaches the form only through the written file.
		answer(form, 5, new Intent());
		tap(form, "Invoice", R.id.containerImageViewAfterFileUploaded);
		viewer = open(form, ImageViewerForFileUploadActivity.class, 12);
		viewer.findViewById(R.id.textViewCamera).performClick();
		// Retaking from the viewer also hands the camera app a content URI.
		output = shadowOf(viewer).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		answer(viewer, 998, new Intent());
		menu(viewer, R.id.action_done_image);
		reply(form, viewer);
		// The picture is removed so that the file picker can set a text file in its place; the
		// field then shows the file's name.
		tap(form, "Invoice", R.id.relLayoutRemovePhoto);
		byte[] invoice = "Invoice 77: 2 x cable".getBytes("UTF-8");
		tap(form, "Invoice", R.id.relLayoutGalleryOrFileUpload);
		answer(form, 15, new Intent().setData(Uri.fromFile(file("invoice.txt", invoice))));
		assertTrue(text(field(form, "Invoice").findViewById(R.id.txtViewAfterFileUploaded)).endsWith("invoice.txt"));
		tap(form, "Signature", R.id.layoutBeforeSignature);
		SignatureFieldActivity signature = open(form, SignatureFieldActivity.class, 14);
		View pad = ((ViewGroup) signature.findViewById(R.id.signatureContainer)).getChildAt(0);
		// Each row is an action and an x and y position; down, move and up together draw one
		// stroke on the pad.
		for (int[] stroke : new int[][] {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 60, 40}, {MotionEvent.ACTION_UP, 90, 20}}) {
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, stroke[0], stroke[1], stroke[2], 0));
		}
		menu(signature, R.id.action_done_signature);
		reply(form, signature);
		assertEquals(View.VISIBLE, field(form, "Signature").findViewById(R.id.imgContainerSignature).getVisibility());
		// The scanner reads the QR code in a picture from the gallery; it shows in the preview before it is set.
		tap(form, "Tracking_Code", R.id.scanInput);
		CaptureActivity scanner = open(form, CaptureActivity.class, 22);
		answer(scanner, 1, new Intent().setData(Uri.fromFile(file("code.png", qrCode("TRK-4242")))));
		reply(form, scanner);
		preview = open(form, PreviewActivity.class, 25);
		// The preview shows the scanned text wrapped in quotes and spaces.
		assertEquals("\" TRK-4242 \"", text(preview.findViewById(R.id.fieldVaue)));
		menu(preview, R.id.preview_set_now);
		reply(form, preview);
		// A picture with no code in it changes nothing.
		tap(form, "Tracking_Code", R.id.scanInput);
		scanner = open(form, CaptureActivity.class, 22);
		// gallery.png still holds the plain red picture from earlier, so the scanner finds no code
		// and cancels.
		answer(scanner, 1, new Intent().setData(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery.png"))));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		reply(form, scanner);
		// The cancelled scan leaves the value set by the first scan.
		assertEquals("TRK-4242", text(field(form, "Tracking_Code").findViewById(R.id.editTextFieldValue)));
		JSONArray fields = new JSONObject(submit(form)).getJSONObject("form").getJSONArray("fields");
		JSONObject values = new JSONObject();
		// The fields are indexed by link name so each value can be read directly; opt does not
		// throw for a field that has no value.
		for (int i = 0; i < fields.length(); i++) {
			values.put(fields.getJSONObject(i).getString("linkName"), fields.getJSONObject(i).opt("value"));
		}
		assertEquals("TRK-4242", values.getString("Tracking_Code"));
		// Photo and Signature are only checked to be non-empty.
		assertTrue(values.toString(), values.getString("Photo").length() > 0 && values.getString("Signature").length() > 0);
		// The Invoice value is turned into a download URL, and the bytes fetched from it must
		// equal the text file that was sent.
		URL file = new URL(ZOHOCreator.getFileUploadURL(values.getString("Invoice"), "acme", "order_desk", "All_Orders", true));
		assertArrayEquals(invoice, file.openStream().readAllBytes());
	}

	/** The device's camera: Robolectric's, focusing at once and taking a small real picture. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Reporting focus success at once lets the camera screen go on to take the picture without
		 * waiting.
		 */
		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			callback.onAutoFocus(true, null);
		}
		/**
		 * Calls the shutter and JPEG callbacks in that order with a 40x30 blue JPEG; the raw
		 * callback is never called.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			shutter.onShutter();
			jpeg.onPictureTaken(picture(Color.BLUE, Bitmap.CompressFormat.JPEG), null);
		}
	}

	/** Signs in to the portal as the app does and opens the Order form from the section list. */
	private static FormActivity openOrderForm() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		((TextView) splash.findViewById(R.id.appidedittext)).setText("ORDERDESK1");
		// After the app id is entered, Done leads to the login screen.
		splash.findViewById(R.id.donebtn).performClick();
		ZohoCreatorLogin login = Robolectric.buildActivity(ZohoCreatorLogin.class, BackEnd.nextScreen(splash)).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.login_view_portal);
		// The token is put in the cookie store before the page start is reported, so the login
		// screen can read it when it sees the sign-in done URL.
		CookieManager.getInstance().setCookie("https://accounts.zoho.com/", "clientnativeauthtoken=maria-portal-token-0002");
		// Reporting the page start directly takes the place of signing in through the web page.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:18080/signin/done", null);
		SectionListActivity list = Robolectric.buildActivity(SectionListActivity.class, BackEnd.nextScreen(login)).setup().get();
		// Sections come from the back end, so the row is tapped only once "New Order" appears.
		BackEnd.waitFor(() -> PortalSignInTest.hasText(list.getWindow().getDecorView(), "New Order"));
		tapRow((ListView) list.findViewById(R.id.section_listheader), "New Order");
		FormActivity form = Robolectric.buildActivity(FormActivity.class, BackEnd.nextScreen(list)).setup().get();
		// setup returns before the fields are built, so the form is handed out only once it has
		// field rows.
		BackEnd.waitFor(() -> ((LinearLayout) form.findViewById(R.id.linearlayoutFormFields)).getChildCount() > 0);
		return form;
	}

	/** Fills the required fields, submits, and answers the record as the back end keeps it (its edit form). */
	private static String submit(FormActivity form) throws Exception {
		((TextView) field(form, "Customer_Name").findViewById(R.id.editTextFieldValueFirst)).setText("Ann");
		((TextView) field(form, "Customer_Name").findViewById(R.id.editTextFieldValueLast)).setText("Lee");
		type(form, "Email", "ann@customer.example");
		// The date is typed in the day-month-year form shown.
		type(form, "Order_Date", "17-Dec-2026");
		type(form, "Quantity", "1");
		tap(form, "Product", R.id.textViewFieldValue);
		LookUpSpinnerActivity picker = open(form, LookUpSpinnerActivity.class, 9);
		// Product is a lookup, so it is chosen from its picker, which shows 7 rows.
		tapRow(loaded(picker, R.id.listViewLookUpSpinner, 7), "Tablet Mini");
		menu(picker, R.id.done);
		reply(form, picker);
		touch(form.findViewById(R.id.buttonSubmit));
		// The submit is treated as done once its dialog shows.
		waitForDialog();
		// Reads the record back through the All_Orders edit form by the id the form now holds,
		// sending the same token that was used at sign-in.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/acme/order_desk/form/Order?formType=3"
				+ "&viewLinkName=All_Orders&recordId=" + form.zcForm.getRecordId()).openConnection();
		http.setRequestProperty("X-ZC-AuthToken", "maria-portal-token-0002");
		return new String(http.getInputStream().readAllBytes(), "UTF-8");
	}

	private static void waitForDialog() throws InterruptedException {
		// getLatestDialog is null until some dialog has been shown, and isShowing rules out a
		// dialog that is already dismissed.
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Finds a field's layout by its field name among the form's rows, casting each child to
	 * ZCFieldLayout; an unknown name fails the test with that name as the message.
	 */
	private static ZCFieldLayout field(FormActivity form, String name) {
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.linearlayoutFormFields);
		for (int i = 0; i < fields.getChildCount(); i++) {
			if (((ZCFieldLayout) fields.getChildAt(i)).getZcField().getFieldName().equals(name)) {
				return (ZCFieldLayout) fields.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	private static void tap(FormActivity form, String name, int viewId) {
		field(form, name).findViewById(viewId).performClick();
	}

	/**
	 * Sets the field's single value box; the split name field uses other ids, which submit sets
	 * directly.
	 */
	private static void type(FormActivity form, String name, String text) {
		((TextView) field(form, name).findViewById(R.id.editTextFieldValue)).setText(text);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Sets the text and fires the search action, as the keyboard's search key does.
	 */
	private static void search(Activity picker, String text) {
		EditText search = (EditText) picker.findViewById(R.id.edittextSearch);
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Keeps each opened screen's controller by activity instance so that reply can take that same
	 * instance through to destroy.
	 */
	private static final java.util.Map<Activity, ActivityController<?>> screens = new java.util.HashMap<Activity, ActivityController<?>>();

	/** Starts the screen the activity asked for, checking the request code it asked with. */
	private static <T extends Activity> T open(Activity from, Class<T> type, int requestCode) {
		// peek leaves the request in place, so that reply can later take it and deliver the result
		// against it.
		ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		ActivityController<T> screen = Robolectric.buildActivity(type, next.intent);
		// The caller is recorded before setup, so the new screen already knows who started it when
		// it is created.
		shadowOf(screen.get()).setCallingActivity(from.getComponentName());
		screens.put(screen.get(), screen);
		return screen.setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it; the finished one goes. */
	private static void reply(Activity to, Activity from) {
		// The finished screen must have called finish. A screen that was not opened through open
		// has no controller here, so the chained calls fail on null.
		assertTrue(from.isFinishing());
		screens.remove(from).pause().stop().destroy();
		// Taking the request that open only peeked at pairs each reply with its open; the result
		// code and data come from the finished screen.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(getMainLooper()).idle();
	}

	/** Answers the outside app (gallery, file picker, scanner) the screen started. */
	private static void answer(Activity to, int requestCode, Intent data) {
		// Takes the outside request, checks its code and always answers with RESULT_OK and the
		// given data.
		ShadowActivity.IntentForResult asked = shadowOf(to).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		shadowOf(to).receiveResult(asked.intent, Activity.RESULT_OK, data);
		shadowOf(getMainLooper()).idle();
	}

	/** Picks the action bar item as the user does: only when the screen shows it enabled. */
	private static void menu(Activity activity, int id) {
		// A new menu is built on each call, so its visibility and enabled state follow the screen
		// as it is now; an id missing from the menu fails on null.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(id).isVisible() && menu.findItem(id).isEnabled());
		activity.onOptionsItemSelected(menu.findItem(id));
		shadowOf(getMainLooper()).idle();
	}

	private static ListView loaded(Activity screen, int listId, int rows) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(listId);
		// At least, not exactly, that many rows must be present: 52 passes once the first page is
		// in, even if more arrive later.
		BackEnd.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		return list;
	}

	private static void tapRow(ListView list, String text) {
		shadowOf(getMainLooper()).idle();
		// Only the laid-out children are searched, and the first match wins. A child index becomes
		// an adapter position by adding the first visible position: child 2 with 58 first visible
		// is position 60.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (PortalSignInTest.hasText(list.getChildAt(i), text)) {
				tapAt(list, list.getFirstVisiblePosition() + i);
				return;
			}
		}
		throw new AssertionError(text);
	}

	/** A tap on a row reaches the listener only when the list's adapter lets that row be tapped. */
	private static void tapAt(ListView list, int position) {
		if (list.getAdapter().isEnabled(position)) {
			// The clicked view is the child at the position's offset from the first visible row; a
			// disabled row gets no click at all.
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		}
	}

	/** A finger's tap on the view (form buttons act on the touch itself), once the screen is not busy loading. */
	private static void touch(View view) throws InterruptedException {
		// The busy layout is looked up in the view's own screen; a screen without one counts as
		// not busy.
		View busy = ((Activity) view.getContext()).findViewById(R.id.relativelayout_progressbar);
		BackEnd.waitFor(() -> busy == null || !busy.isShown());
		// The view is scrolled into view first so that its centre lies inside the window.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The touch goes at the view's centre in window coordinates: a 200x60 view at (20, 400) is
		// touched at (120, 430).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Sending the down and up through the root view, 50 ms apart, lets the touch reach the
		// view the way a finger's would.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the clock 500 ms runs handlers the tap posted with a delay.
		shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	static byte[] picture(int color, Bitmap.CompressFormat format) {
		// A 40x30 image filled with one colour and compressed at quality 90; PNG compression
		// ignores the quality.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(format, 90, out);
		return out.toByteArray();
	}

	/** A picture of the text's QR code, drawn by zxing's writer. */
	private static byte[] qrCode(String text) throws Exception {
		// Set bits of the 120x120 matrix are painted black and the rest white, so the scanner can
		// read the code back from the PNG.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
		Bitmap bitmap = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < code.getWidth(); x++) {
			for (int y = 0; y < code.getHeight(); y++) {
				bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		return out.toByteArray();
	}

	private static File file(String name, byte[] bytes) throws Exception {
		// Writes into the app's external files folder and replaces any file of the same name; the
		// scan test reads gallery.png back from there.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		Files.write(file.toPath(), bytes);
		return file;
	}
}
