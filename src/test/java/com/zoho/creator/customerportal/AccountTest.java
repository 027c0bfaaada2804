package com.zoho.creator.customerportal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.mcreator.CompanionApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The start in srm and standalone mode, portal sign-up, sign-out, server settings, in-house mode, Salesforce sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTest.RawSettings.class)
public class AccountTest {

	/** Test side only: res/raw zc, zcapp and zcsrm as another build of the app would ship them. */
	@Implements(Resources.class)
	public static class RawSettings extends ShadowResources {
		/**
		 * Keyed by raw resource id. It is static so set() can fill it and forgetSettings can clear
		 * it, whatever Resources instance asks.
		 */
		static final Map<Integer, String> given = new HashMap<Integer, String>();
		@RealObject Resources real;

		@Implementation
		protected InputStream openRawResource(int id) {
			// Ids without given text fall through to the real method; the @Direct reflector call
			// skips this shadow, so it does not recurse back into openRawResource.
			String text = given.get(id);
			return text != null ? new ByteArrayInputStream(text.getBytes(UTF_8)) : reflector(Raw.class, real).openRawResource(id);
		}

		@ForType(Resources.class)
		interface Raw {
			@Direct
			InputStream openRawResource(int id);
		}
	}

	/**
	 * Owner token used for standalone and server-settings sign-ins; assertSignedOut checks that
	 * sign-out made the back end reject it.
	 */
	private static final String OWNER = "acme-owner-token-0001";

	@Before
	public void startBackEnd() throws Exception {
		BackEnd.start();
		// Portal id 0 keeps a portal chosen by an earlier test from carrying into this one.
		ZOHOCreator.setPortalId(0);
	}

	/** The mode flags and settings live in statics: forget them as a new process would. */
	@After
	public void forgetSettings() {
		RawSettings.given.clear();
		MobileUtil.setInHouseApp(false);
		MobileUtil.setIsStandAloneApp(false);
		ZOHOCreator.setAppLinkName(null);
		ZOHOCreator.setAppOwner(null);
		ZOHOCreator.setAppDisplayName(null);
		ZOHOCreator.setLayout("1");
		MobileUtil.setSalesForceAuthtoken(null);
		// Cookies set by signInPage would otherwise still be there at the next test's sign-in.
		CookieManager.getInstance().removeAllCookies(null);
		// Both URLs go back to the local back end because the server settings test switches them
		// to localhost.
		ZOHOCreator.setCreatorURL("http://127.0.0.1:18080");
		ZOHOCreator.setAccountsURL("http://127.0.0.1:18080");
	}

	/** Gives raw resource id the shipped text with one part replaced. */
	private static void set(int raw, String shipped, String given) throws Exception {
		// The removal comes first so the read below returns the shipped file, not an earlier
		// replacement; for example, after Layout=5 is given, set(zcapp, "Layout=1", "Layout=3")
		// still finds "Layout=1".
		RawSettings.given.remove(raw);
		String text = new String(RuntimeEnvironment.getApplication().getResources().openRawResource(raw).readAllBytes(), UTF_8);
		// Fails loudly if the shipped text lacks the part, since replace would otherwise change
		// nothing and the test would run in the shipped mode.
		assertTrue(text, text.contains(shipped));
		RawSettings.given.put(raw, text.replace(shipped, given));
	}

	private static void standalone() throws Exception {
		set(R.raw.zc, "customerportal=true", "customerportal=false");
	}

	private static SplashScreen launch() {
		// A launcher intent, as the home screen would send; setup() then runs create, start and
		// resume.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
	}

	private static void assertScreen(Class<?> expected, Intent intent) {
		// Only the target class name is compared; extras are not checked.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	private static SharedPreferences portalPrefs() {
		// The portal sign-out test seeds this preferences file and then reads the values the
		// sign-out writes back.
		return RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
	}

	/** Plays the sign-in page: it sets the cookie for its URL, then its next page starts loading. */
	private static void signInPage(WebView page, String url, String cookie) {
		CookieManager.getInstance().setCookie(url, cookie);
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
	}

	/** Waits until the back end answers the token with error 9 (the library then finds no user), then signs it in again. */
	private static void assertSignedOut(String token) throws Exception {
		// Each poll signs the token in again and looks up the user; a ZCException fails the test
		// at once instead of being retried.
		BackEnd.waitFor(() -> {
			ZOHOCreator.login(token, false, null, null, null);
			try {
				return ZOHOCreator.getZohoUser(true) == null;
			} catch (ZCException e) {
				throw new AssertionError(e);
			}
		});
		// Starts the back end again once the token is shown rejected; the sign-out loop signs the
		// same OWNER token in on its next round.
		BackEnd.start();
	}

	private static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
	}

	@Test
	public void srmSignsInOnTheSplashPageAndOpensTheSectionList() throws Exception {
		set(R.raw.zc, "srm=false", "srm=true");
		// srm=true in zc makes the splash screen show the srm logo and load the portal sign-in in
		// its own web view.
		SplashScreen splash = launch();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.srmlogolayout).getVisibility());
		WebView page = (WebView) splash.findViewById(R.id.splash_login_view);
		assertEquals("http://127.0.0.1:18080/signin?portalId=1001", shadowOf(page).getLastLoadedUrl());
		// The portal cookie is read from the accounts origin the code names for these hosts.
		signInPage(page, "https://accounts.localzoho.com/", "clientnativeauthtoken=maria-portal-token-0002");
		Intent next = BackEnd.nextScreen(splash);
		assertScreen(SectionListActivity.class, next);
		SectionListActivity list = Robolectric.buildActivity(SectionListActivity.class, next).setup().get();
		// Polls until the section text served by the back end shows.
		BackEnd.waitFor(() -> PortalSignInTest.hasText(list.getWindow().getDecorView(), "All Orders"));
	}

	@Test
	public void standaloneStartsAtTheLoginAndThenAtTheAppList() throws Exception {
		standalone();
		// With customerportal=false, the first launch goes straight to the login screen.
		Intent loginIntent = BackEnd.nextScreen(launch());
		assertScreen(ZohoCreatorLogin.class, loginIntent);
		ZohoCreatorLogin login = Robolectric.buildActivity(ZohoCreatorLogin.class, loginIntent).setup().get();
		WebView page = (WebView) login.findViewById(R.id.login_view);
		assertEquals(ZOHOCreator.getLoginURL(), shadowOf(page).getLastLoadedUrl());
		signInPage(page, "http://127.0.0.1:18080/signin/done", "IAMAUTHTOKEN=" + OWNER);
		assertScreen(AppListActivity.class, BackEnd.nextScreen(login));
		// A second launch skips the login, showing that the token from the first sign-in was kept.
		assertScreen(AppListActivity.class, BackEnd.nextScreen(launch()));
	}

	@Test
	public void signUpFromThePortalLogin() throws Exception {
		SplashScreen splash = launch();
		((TextView) splash.findViewById(R.id.appidedittext)).setText("ORDERDESK1");
		// The typed portal id is submitted from the splash screen, which then opens the portal
		// login.
		splash.findViewById(R.id.donebtn).performClick();
		ZohoCreatorLogin login = Robolectric.buildActivity(ZohoCreatorLogin.class, BackEnd.nextScreen(splash)).setup().get();
		WebView page = (WebView) login.findViewById(R.id.login_view_portal);
		// Robolectric's WebView loads nothing, so the finished load is played by hand; the sign-up
		// link is checked only after it.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		View link = login.findViewById(R.id.portal_sign_up);
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		Intent signUpIntent = shadowOf(login).getNextStartedActivity();
		assertScreen(CustomerPortalSignUpActivity.class, signUpIntent);

		CustomerPortalSignUpActivity signUp = Robolectric.buildActivity(CustomerPortalSignUpActivity.class, signUpIntent).setup().get();
		TextView error = (TextView) signUp.findViewById(R.id.errorinemail);
		String email = "nina.park@customer.agency";
		// The first try uses an email with no domain and gets the validation message.
		type(signUp, "Nina Park", "nina.park@");
		assertEquals("Please enter the valid email address.", error.getText().toString());
		type(signUp, "Nina Park", email);
		// Polls because the sign-up result comes later; the success text must then name the email
		// used.
		BackEnd.waitFor(() -> signUp.findViewById(R.id.signupsuccesslayout).isShown());
		String sent = ((TextView) signUp.findViewById(R.id.successtext2)).getText().toString();
		assertTrue(sent, sent.contains(email));
		// The back end now knows the email.
		CustomerPortalSignUpActivity again = Robolectric.buildActivity(CustomerPortalSignUpActivity.class, signUpIntent).setup().get();
		type(again, "Nina Park", email);
		TextView known = (TextView) again.findViewById(R.id.errorinemail);
		// Signing up the same email a second time gets the "already registered" error from the
		// back end.
		BackEnd.waitFor(() -> known.isShown() && known.getText().toString().equals("This email already registered"));
	}

	private static void type(CustomerPortalSignUpActivity signUp, String name, String email) {
		((TextView) signUp.findViewById(R.id.signUpUserName)).setText(name);
		((TextView) signUp.findViewById(R.id.signUpUserEmailAddress)).setText(email);
		signUp.findViewById(R.id.buttonSignUp).performClick();
	}

	@Test
	public void portalSignOutClearsThePortalAndReturnsToTheStart() throws Exception {
		// Seeds the portal preferences as an earlier portal sign-in would have left them, then
		// signs the portal token in directly.
		portalPrefs().edit().putString("MOBILEAPPID", "ORDERDESK1").putLong("PORTALID", 1001).putString("PORTALSHAREDBY", "acme")
				.putString("PORTALAPPLINKNAME", "order_desk").putString("PORTALURL", "http://127.0.0.1:18080")
				.putBoolean("AUTHGEN", true).commit();
		ZOHOCreator.login("maria-portal-token-0002", true, null, null, null);
		SectionListActivity list = Robolectric.buildActivity(SectionListActivity.class, BackEnd.nextScreen(launch())).setup().get();
		BackEnd.waitFor(() -> PortalSignInTest.hasText(list.getWindow().getDecorView(), "All Orders"));
		shadowOf(list).clickMenuItem(R.id.action_log_out_scustomerportal);
		confirmDialog();
		assertScreen(SplashScreen.class, BackEnd.nextScreen(list));
		// Sign-out writes 0 and "" into these keys; the -1 and null defaults show that the keys
		// were written.
		assertEquals(0, portalPrefs().getLong("PORTALID", -1));
		assertEquals("", portalPrefs().getString("PORTALAPPLINKNAME", null));
		assertNull(ZOHOCreator.getZohoUser(true));
		assertSignedOut("maria-portal-token-0002");
		// The start asks for a portal id again.
		assertEquals(View.VISIBLE, launch().findViewById(R.id.portalidlayout).getVisibility());
	}

	@Test
	public void standaloneSignOutFromEachSectionLayoutReturnsToTheLogin() throws Exception {
		standalone();
		// Array index is layout number minus one, so Layout=n in zcapp should open layouts[n - 1].
		Class<?>[] layouts = {SectionListActivity.class, SectionsAsTabActivity.class, SectionsAsTabBarActivity.class,
				SectionAsTabMenuActivity.class, SectionsAsNewActivity.class, SectionsAsExpandableCollapsibleList.class};
		Context app = RuntimeEnvironment.getApplication();
		// Seven rounds for six layouts: round 0 uses Layout=1 and SectionListActivity, round 5
		// uses Layout=6, and round 6 uses layout 5 again (SectionsAsNewActivity).
		for (int i = 0; i <= layouts.length; i++) {
			// The last round signs out from the components of layout 5's first section.
			int layout = i < layouts.length ? i + 1 : 5;
			set(R.raw.zcapp, "Layout=1", "Layout=" + layout);
			// An application bound through the saved server settings, and a signed-in owner.
			MobileUtil.saveURLRequirements(app, "creator", "http://127.0.0.1:18080", "http://127.0.0.1:18080", "creator",
					"order_desk", "acme", "Order Desk", null);
			ZOHOCreator.login(OWNER, true, null, null, null);
			// The Salesforce login file is written each round so the sign-out can be seen deleting
			// it.
			Files.write(new File(app.getFilesDir(), "salesforcelogin").toPath(), "sf".getBytes(UTF_8));
			Intent next = BackEnd.nextScreen(launch());
			assertScreen(layouts[layout - 1], next);
			// Raw Class cast because the array elements are Class<?>, which buildActivity's
			// generic type cannot take.
			Activity first = (Activity) Robolectric.buildActivity((Class) layouts[layout - 1], next).setup().get();
			BackEnd.waitFor(() -> PortalSignInTest.hasText(first.getWindow().getDecorView(), "Orders"));
			Activity screen = first;
			if (i == layouts.length) {
				((ListView) first.findViewById(R.id.list_sectionasnew)).performItemClick(null, 0, 0);
				screen = Robolectric.buildActivity(ComponentsAsNewActivity.class, BackEnd.nextScreen(first)).setup().get();
			}
			shadowOf(screen).clickMenuItem(R.id.action_log_out_standalone);
			confirmDialog();
			assertScreen(ZohoCreatorLogin.class, BackEnd.nextScreen(screen));
			assertNull(screen.getClass().getName(), ZOHOCreator.getZohoUser(true));
			assertTrue(!new File(app.getFilesDir(), "salesforcelogin").exists());
			// Each round ends with the owner token rejected and the back end restarted before the
			// next sign-in.
			assertSignedOut(OWNER);
		}
	}

	@Test
	public void tenTapsOpenTheServerSettingsAndTheNextStartUsesThem() throws Exception {
		standalone();
		ZohoCreatorLogin login = Robolectric.buildActivity(ZohoCreatorLogin.class, BackEnd.nextScreen(launch())).setup().get();
		View extraView = login.findViewById(R.id.extraView);
		// Nine taps open nothing; the tenth, below, opens the settings dialog.
		for (int i = 0; i < 9; i++) {
			extraView.performClick();
		}
		assertNull(ShadowDialog.getLatestDialog());
		extraView.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Runs tasks queued on the main thread so the dialog's fields exist before they are
		// filled.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((TextView) dialog.findViewById(R.id.editTextCreatorURL)).setText("http://localhost:18080");
		((TextView) dialog.findViewById(R.id.editTextAccountsURL)).setText("http://localhost:18080");
		((TextView) dialog.findViewById(R.id.editTextPrefix)).setText("creator");
		((TextView) dialog.findViewById(R.id.editTextServiceName)).setText("creator");
		((CheckBox) dialog.findViewById(R.id.checkBoxStandAlone)).setChecked(true);
		((TextView) dialog.findViewById(R.id.editTextAppLnkName)).setText("order_desk");
		((TextView) dialog.findViewById(R.id.editTextAppOwner)).setText("acme");
		((TextView) dialog.findViewById(R.id.editTextAppDispName)).setText("Order Desk");
		// Saving the dialog restarts the app at the splash screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent restart = shadowOf(login).getNextStartedActivity();
		assertScreen(SplashScreen.class, restart);

		ZohoCreatorLogin again = Robolectric.buildActivity(ZohoCreatorLogin.class,
				BackEnd.nextScreen(Robolectric.buildActivity(SplashScreen.class, restart).setup().get())).setup().get();
		WebView page = (WebView) again.findViewById(R.id.login_view);
		// The restarted login uses the saved accounts host and service name.
		assertEquals("http://localhost:18080/signin?serviceName=creator", shadowOf(page).getLastLoadedUrl());
		signInPage(page, "http://localhost:18080/signin/done", "IAMAUTHTOKEN=" + OWNER);
		// The saved application opens in the zcapp layout, from the saved host.
		Intent sections = BackEnd.nextScreen(again);
		assertScreen(SectionListActivity.class, sections);
		SectionListActivity list = Robolectric.buildActivity(SectionListActivity.class, sections).setup().get();
		BackEnd.waitFor(() -> PortalSignInTest.hasText(list.getWindow().getDecorView(), "All Orders"));
		// The creator URL entered in the dialog stays in use after the restart.
		assertEquals("http://localhost:18080", ZOHOCreator.getCreatorURL());
	}

	@Test
	public void inHouseTakesTheTokenFromTheCompanionAppOrAsksToInstallIt() throws Exception {
		standalone();
		inHouse(1);
		// Without the companion app: the install prompt.
		SplashScreen splash = launch();
		View prompt = splash.findViewById(R.id.installapplinlayout);
		// Polls because the install prompt shows only after the companion app lookup fails.
		BackEnd.waitFor(prompt::isShown);
		assertEquals(splash.getString(R.string.authenticator_app_is_required_for_single_sign_on_across_all_zoho_corporation_apps),
				((TextView) splash.findViewById(R.id.installapptextview)).getText().toString());
		new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
		splash.findViewById(R.id.installappbutton).performClick();
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent hands over a package archive through a content URI rather than a file
		// path.
		assertEquals("content", install.getData().getScheme());

		// With it: its token signs in, and the first component (layout 7) or the section list opens.
		ShadowContentResolver.registerProviderInternal("com.zoho.mcreator", new CompanionApp());
		// Clears the section list left by the earlier launch before the layout 7 start.
		ZOHOCreator.setCurrentSectionList(null);
		inHouse(7);
		assertScreen(FormActivity.class, BackEnd.nextScreen(launch()));
		// The user fetched with the companion token must carry the owner's email.
		assertEquals("owner@acme.example", ZOHOCreator.getZohoUser(true).getEmailAddresses().get(0));
		inHouse(1);
		Intent next = BackEnd.nextScreen(launch());
		assertScreen(SectionListActivity.class, next);
		SectionListActivity list = Robolectric.buildActivity(SectionListActivity.class, next).setup().get();
		BackEnd.waitFor(() -> PortalSignInTest.hasText(list.getWindow().getDecorView(), "All Orders"));
	}

	/** zcapp with all four application properties. */
	private static void inHouse(int layout) throws Exception {
		set(R.raw.zcapp, "Layout=1", "ApplicationName=order_desk\nApplicationOwner=acme\nApplicationDisplayName=Order Desk\nLayout=" + layout);
	}

	@Test
	public void salesforceSignInKeepsTheTokenAndOpensThePicker() throws Exception {
		// ACTIVITY=single is the extra this test starts the Salesforce login with.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesForceLogin.class).putExtra("ACTIVITY", "single");
		SalesForceLogin login = Robolectric.buildActivity(SalesForceLogin.class, intent).setup().get();
		WebView page = (WebView) login.findViewById(R.id.login_view_salesForce);
		// A declined sign-in comes back without a code: nothing is kept and nothing opens.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://oauth-callback.example:8443/oauth.do?error=access_denied"));
		assertFalse(new File(login.getFilesDir(), "salesforcelogin").exists());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The callback code is URL-decoded, so sf%3Dtoken-1 is kept as sf=token-1, both in the
		// salesforcelogin file and in MobileUtil.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://oauth-callback.example:8443/oauth.do?code=sf%3Dtoken-1"));
		File kept = new File(login.getFilesDir(), "salesforcelogin");
		assertEquals("sf=token-1", new String(Files.readAllBytes(kept.toPath()), UTF_8));
		assertEquals("sf=token-1", MobileUtil.getSalesForceAuthtoken());
		Intent picker = shadowOf(login).getNextStartedActivity();
		assertScreen(LookUpSpinnerActivity.class, picker);
		assertTrue(picker.getBooleanExtra("ISSALESFORCE", false));
		// Once the picker is started, the login activity finishes.
		assertTrue(login.isFinishing());
	}
}
