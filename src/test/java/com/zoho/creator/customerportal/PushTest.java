/*
 * Tests push registration, handling of incoming push messages, per-report notification toggles and
 * component sharing by driving the app's activities in Robolectric. The kept helper reads the back
 * end's internal data store by reflection, because no request returns registrations, enabled
 * reports or shares. settings() signs in through OfflineTest, opens the section list as if from
 * the application list, and picks the notify menu item to reach app settings. The toggle and share
 * tests start from there. tapMenu builds the options menu into a RoboMenu and selects an item,
 * replacing a user's tap.
 */
package com.zoho.creator.customerportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.backend.StandInServer;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Push registration and messages, the components that notify, sharing components. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void startBackEnd() throws Exception {
		BackEnd.start();
	}

	/** What the back end keeps of registrations and shares; no call answers them. */
	private static String kept(String part) throws Exception {
		// Reflection chain: BackEnd's static "server" (read with get(null)), then its "data"
		// store, then the named field. The result is that field's toString, so assertions check
		// substrings of its text form.
		Field server = BackEnd.class.getDeclaredField("server");
		server.setAccessible(true);
		Field data = StandInServer.class.getDeclaredField("data");
		data.setAccessible(true);
		Object store = data.get(server.get(null));
		Field field = store.getClass().getDeclaredField(part);
		field.setAccessible(true);
		return field.get(store).toString();
	}

	private static void tapMenu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		// The menu has to be created first; otherwise findItem finds no item for the id.
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	/** Settings from the section list of an application opened from the application list. */
	private static AppSettingsActivity settings() throws Exception {
		OfflineTest.signIn();
		MobileUtil.setIsStandAloneApp(false); // as a fresh start in app-list mode leaves them
		MobileUtil.setEditSupportUser(false);
		// These extras match what the application list passes when it opens an application's
		// sections.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionListActivity.class)
				.putExtra("ZOHOUSER", ZOHOCreator.getZohoUser(true)).putExtra("ZCAPPLICATION", ZOHOCreator.getCurrentApplication())
				.putExtra("GROUPPOSITION", 0).putExtra("ISFROMAPPLISTACTIVITY", true);
		SectionListActivity sections = Robolectric.buildActivity(SectionListActivity.class, intent).setup().get();
		BackEnd.waitFor(() -> PortalSignInTest.hasText(sections.getWindow().getDecorView(), "All Orders"));
		tapMenu(sections, R.id.notify_select);
		// The notify menu item starts AppSettingsActivity, which is built here from the intent the
		// section list started.
		return Robolectric.buildActivity(AppSettingsActivity.class, shadowOf(sections).getNextStartedActivity()).setup().get();
	}

	/**
	 * Text of the most recent dialog's message; it fails with a NullPointerException if no dialog
	 * has been shown.
	 */
	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessageText)).getText().toString();
	}

	@Test
	public void aSignedInDeviceRegistersAndAPushOpensItsRecord() throws Exception {
		// What the portal sign-in leaves behind (see PortalSignInTest); the next start registers the device.
		RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).edit()
				.putString("MOBILEAPPID", "ORDERDESK1").putLong("PORTALID", 1001).putString("PORTALSHAREDBY", "acme")
				.putString("PORTALAPPLINKNAME", "order_desk").putString("PORTALURL", "http://127.0.0.1:18080")
				.putBoolean("AUTHGEN", true).commit();
		// Signs the framework in with the same token the portal sign-in leaves, so the launch
		// below treats the device as signed in.
		ZOHOCreator.login("maria-portal-token-0002", true, null, null, null);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		BackEnd.nextScreen(splash);
		ZCreatorDelegate app = (ZCreatorDelegate) RuntimeEnvironment.getApplication();
		SharedPreferences login = app.getSharedPreferences("Login", Context.MODE_PRIVATE);
		// Registration finishes in the background; the "gcmRegistered" flag marks its end, after
		// which the stored regId must appear in the back end's device list.
		BackEnd.waitFor(() -> login.getBoolean("gcmRegistered", false));
		assertTrue(kept("pushDevices"), kept("pushDevices").contains(login.getString("regId", "?")));

		// A message with only "msg" posts nothing: after both messages exactly one notification
		// exists, and it belongs to the second one.
		app.onMessage(new Intent().putExtra("msg", "You have been logged out"));
		app.onMessage(new Intent().putExtra("badge", "1").putExtra("msg", "<b>Order 1002</b> was shipped")
				.putExtra("addInfo", "Order Desk").putExtra("rfid", "RF-3000002"));
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		// The HTML markup is stripped, so "<b>Order 1002</b> was shipped" becomes the plain title
		// "Order 1002 was shipped".
		assertEquals("Order 1002 was shipped", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(RecordsDetailActivity.class.getName(), tap.getComponent().getClassName());
		RecordsDetailActivity detail = Robolectric.buildActivity(RecordsDetailActivity.class, tap).setup().get();
		// The detail screen shows a value from the record named by rfid but none from another
		// record, and it is titled with that record's report.
		BackEnd.waitFor(() -> ReportsTest.texts(detail.getWindow().getDecorView()).contains("Liam"));
		assertFalse(ReportsTest.texts(detail.getWindow().getDecorView()).contains("Maria"));
		assertEquals("All Orders", detail.getTitle().toString());

		// The same intent with an unknown RFIDCONTENT shows a "No notification" text that includes
		// the id.
		RecordsDetailActivity unknown = Robolectric.buildActivity(RecordsDetailActivity.class, tap.putExtra("RFIDCONTENT", "RF-9999999")).setup().get();
		BackEnd.waitFor(() -> PortalSignInTest.hasText(unknown.getWindow().getDecorView(), "No notification RF-9999999"));
	}

	/** Ticks or unticks the report on the push screen and saves. */
	private static void toggle(Intent pushScreen, String report) throws Exception {
		// Tapping the row by its label flips its tick; the menu_option item saves; the screen
		// finishing marks the save as done.
		ComponentSelectForPushNotification screen = Robolectric.buildActivity(ComponentSelectForPushNotification.class, pushScreen).setup().get();
		NavigationTest.tap(screen, (ListView) screen.findViewById(R.id.list_view_component_select_push_notification), report);
		tapMenu(screen, R.id.menu_option);
		BackEnd.waitFor(screen::isFinishing);
	}

	/**
	 * Looks the component up by link name, for example "All_Products" for the row labelled "All
	 * Products", and throws an AssertionError naming it if no section holds it.
	 */
	private static boolean notifies(String linkName) {
		for (ZCSection section : ZOHOCreator.getCurrentSectionList()) {
			for (ZCComponent comp : section.getComponents()) {
				if (comp.getComponentLinkName().equals(linkName)) {
					return comp.isNotificationEnabled();
				}
			}
		}
		throw new AssertionError(linkName);
	}

	@Test
	public void tickingAReportEnablesItsNotificationsAndUntickingDisablesThem() throws Exception {
		AppSettingsActivity settings = settings();
		Intent pushScreen = NavigationTest.tap(settings, (ListView) settings.findViewById(R.id.app_settings_list_view), "Push Notifications");
		assertEquals(ComponentSelectForPushNotification.class.getName(), pushScreen.getComponent().getClassName());
		toggle(pushScreen, "All Products");
		assertTrue(notifies("All_Products"));
		assertTrue(kept("pushEnabled"), kept("pushEnabled").contains("All_Products"));
		// A second toggle of the same row turns it off again, both in the framework's section list
		// and in the back end's enabled set.
		toggle(pushScreen, "All Products");
		assertFalse(notifies("All_Products"));
		assertFalse(kept("pushEnabled"), kept("pushEnabled").contains("All_Products"));
	}

	@Test
	public void chosenComponentsAreSharedWithTheTypedEmails() throws Exception {
		AppSettingsActivity settings = settings();
		Intent shareScreen = NavigationTest.tap(settings, (ListView) settings.findViewById(R.id.app_settings_list_view), "Share");
		AppShareActivity share = Robolectric.buildActivity(AppShareActivity.class, shareScreen).setup().get();
		ListView list = (ListView) share.findViewById(R.id.list_comp_share);
		// Ticks one component; menu_option then opens the email entry screen.
		NavigationTest.tap(share, list, "All Products");
		tapMenu(share, R.id.menu_option);
		GetEmailIdsActivity emails = Robolectric.buildActivity(GetEmailIdsActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
		TextView typed = (TextView) emails.findViewById(R.id.editTextFieldValue);

		// One malformed address blocks the whole share: a dialog appears, the screen stays open,
		// and the back end keeps no share, not even for the valid address.
		typed.setText("lena@example.com, lena-at-example");
		tapMenu(emails, R.id.menu_share);
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Please check the email addresses", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();
		assertFalse(emails.isFinishing());
		assertFalse(kept("shares"), kept("shares").contains("lena@example.com"));

		typed.setText("lena@example.com, tom@example.com");
		tapMenu(emails, R.id.menu_share);
		// The earlier dialog is still the latest one, so getLatestDialog is never null here and
		// waiting on isShowing is enough.
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Shared with the selected users", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();
		assertTrue(emails.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(emails).getResultCode());
		// The kept share holds the app and component link names and the addresses in the order
		// typed, with the spaces after the commas trimmed.
		assertTrue(kept("shares"), kept("shares").contains("{\"app\":\"order_desk\",\"component\":\"All_Products\",\"emails\":[\"lena@example.com\",\"tom@example.com\"]}"));
	}
}
