/*
 * Drives the launcher screen through Robolectric against a local back end started before each
 * test: it types a portal id, taps Done, and checks which screen opens next and what lands in the
 * "CUSTOMERPORTAL" preferences. The done helper fills in the id and returns the intent reported by
 * BackEnd.nextScreen, so a test can build the following activity from it. The sign-in test sets
 * the auth cookie itself and fires onPageStarted on the login WebView, then checks that a second
 * launch skips the id screen. hasText walks a view tree and is also used by PushTest.
 */
package com.zoho.creator.customerportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The portal-id screen, the portal lookup, and sign-in up to the section list. */
@RunWith(RobolectricTestRunner.class)
public class PortalSignInTest {

	/**
	 * Every test needs the back end running before a screen is launched, because the portal lookup
	 * and the sign-in both call it.
	 */
	@Before
	public void startBackEnd() throws Exception {
		BackEnd.start();
	}

	private static SplashScreen launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume, so the views exist and the splash screen's
		// start-up logic has run before the test touches them.
		return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
	}

	private static SharedPreferences portalPrefs() {
		// Same file name and mode the app uses, so the assertions see what the portal lookup
		// stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
	}

	private static Intent done(SplashScreen splash, String id) throws Exception {
		((TextView) splash.findViewById(R.id.appidedittext)).setText(id);
		splash.findViewById(R.id.donebtn).performClick();
		return BackEnd.nextScreen(splash);
	}

	@Test
	public void portalIdScreenShowsAndAKnownIdOpensTheLogin() throws Exception {
		SplashScreen splash = launch();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.portalidlayout).getVisibility());
		assertEquals("Done", ((TextView) splash.findViewById(R.id.donebtn)).getText().toString());
		assertEquals("Sign Up", ((TextView) splash.findViewById(R.id.portal_sign_up)).getText().toString());

		// The id carries an "EU-" prefix, yet MOBILEAPPID is stored as "ORDERDESK1", so the prefix
		// is dropped before the id is kept.
		Intent next = done(splash, "EU-ORDERDESK1");
		assertEquals(ZohoCreatorLogin.class.getName(), next.getComponent().getClassName());
		assertEquals(1001, portalPrefs().getLong("PORTALID", 0));
		assertEquals("order_desk", portalPrefs().getString("PORTALAPPLINKNAME", ""));
		assertEquals("ORDERDESK1", portalPrefs().getString("MOBILEAPPID", ""));
	}

	@Test
	public void anUnknownIdShowsTheBackEndsMessageAndAnEmptyOneDoesNothing() throws Exception {
		SplashScreen splash = launch();
		splash.findViewById(R.id.donebtn).performClick();
		// Sleeping and then idling the main looper gives any background lookup time to post its
		// result, so the null checks below would also catch a late dialog or screen.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(splash).getNextStartedActivity());

		((TextView) splash.findViewById(R.id.appidedittext)).setText("NOSUCHPORTAL");
		splash.findViewById(R.id.donebtn).performClick();
		BackEnd.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.dialogMessageText)).getText().toString();
		assertTrue(message, message.contains("NOSUCHPORTAL"));
		// The default of -1 separates "absent" from "stored": the failed lookup leaves PORTALID
		// written as 0.
		assertEquals(0, portalPrefs().getLong("PORTALID", -1));
	}

	@Test
	public void signingInOpensTheSectionListAndASecondLaunchGoesStraightThere() throws Exception {
		Intent loginIntent = done(launch(), "ORDERDESK1");
		ZohoCreatorLogin login = Robolectric.buildActivity(ZohoCreatorLogin.class, loginIntent).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.login_view_portal);
		// The sign-in page is not rebuilt: the test plays the browser and sets the cookie it would.
		CookieManager.getInstance().setCookie("https://accounts.zoho.com/", "clientnativeauthtoken=maria-portal-token-0002");
		// The page start at the back end's sign-in-done address is the event the login screen's
		// WebViewClient reacts to, reading the cookie set just above.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:18080/signin/done", null);
		Intent sections = BackEnd.nextScreen(login);
		assertEquals(SectionListActivity.class.getName(), sections.getComponent().getClassName());

		SectionListActivity list = Robolectric.buildActivity(SectionListActivity.class, sections).setup().get();
		// The section list fills in after its load returns, so the test waits until "All Orders"
		// is visible.
		BackEnd.waitFor(() -> hasText(list.getWindow().getDecorView(), "All Orders"));

		// With the sign-in now stored, a fresh launch opens the section list directly instead of
		// the id screen.
		Intent again = BackEnd.nextScreen(launch());
		assertEquals(SectionListActivity.class.getName(), again.getComponent().getClassName());
	}

	/**
	 * Depth-first search over the view tree; succeeds only for a TextView whose text equals the
	 * string exactly and which is shown, meaning it and all its ancestors are visible.
	 */
	static boolean hasText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view.isShown();
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Stops at the first shown match; a matching but hidden view does not end the
				// search.
				if (hasText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
