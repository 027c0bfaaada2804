/*
 * SplashScreen is the launch activity. onCreate copies the bundled zcapp and zc property resources
 * into ZOHOCreator's global settings and then takes one of three paths. Customer-portal mode
 * either asks for a portal id or, in srm mode, shows a sign-in WebView. In-house mode reads an
 * auth token from a companion app's content provider. Standalone mode runs initialTasks. Each path
 * runs a ZCAsyncTask built on this activity, whose doInBackground and onPostExecute callbacks test
 * the same flags (isCustomerPortal, isSrm, MobileUtil.isInHouseApp) to log in, fetch portal
 * details or pick a first component, and then start the next activity. State passes through fields
 * such as authtoken, portalAppId, respHashMap and nextActivityClass, through ZOHOCreator statics,
 * and through the "CUSTOMERPORTAL" shared preferences.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

public class SplashScreen extends ZCActionBarActivity implements ZCTaskInvoker {
	/**
	 * Default target after the task. The standalone branch of doInBackground and initialTasks may
	 * replace it, and onPostExecute swaps it for the login screen when no user comes back.
	 */
	private Class nextActivityClass = AppListActivity.class;
	private Handler handler;
	private ZCAsyncTask navTask;
	private TextView textView = null;
	/**
	 * Layout ids handed out through the ZCTaskInvoker getters. onCreate and the delayed portal
	 * runnable point them at different layouts depending on the mode.
	 */
	private int progressBarId;
	private int reloadPageId;
	/**
	 * Set by onResume once the companion package is found among installed apps. It is never reset
	 * afterwards.
	 */
	private boolean authAppToBeInstalled = false;
	/**
	 * Request code for the companion login activity, matched in onActivityResult.
	 */
	private static final int INHOUSE_APP = 1;
	/**
	 * Set when the companion login returns RESULT_OK, so onResume does not query the provider a
	 * second time.
	 */
	private boolean isOnActivityResult = false;
	private RelativeLayout progressbarLayout = null;
	private ProgressBar largeProgressBar = null;
	private LinearLayout messageLayout = null;
	/**
	 * Set when the install button is tapped. onResume only retries the token lookup after that.
	 */
	private boolean isAppInstallation = false;
	private ZOHOUser zohoUser = null;
	private Runnable runnable = null;
	private boolean cancelTask = false;
	/**
	 * Static, so it keeps its value across instances of this activity. getAuthTokenFromProvider
	 * sets it once the provider is reachable, and the in-house branch of doInBackground logs in
	 * only when it is set.
	 */
	private static boolean isFromMcreatorLogin = false;

	boolean isCustomerPortal = false;
	String portalAppId = "";
	boolean portalDoneClicked = false;
	/**
	 * Guards onSuccess so that repeated page-start callbacks start at most one task per activity
	 * instance.
	 */
	private boolean opened = false;
	/**
	 * Filled either from the companion provider (in-house mode) or from WebView cookies (portal
	 * sign-in). doInBackground logs in with it.
	 */
	private String authtoken = null;
	private WebView wvLoginPage = null;
	private String zidp = "";
	private String userId = "";
	/**
	 * Data-centre values parsed from the dcl_pfx, dcl_bd and is_pfx cookies by getCookie and
	 * passed to ZOHOCreator.login together with the token.
	 */
	private String dclPfx = null;
	private String dclbd = "";
	String isPfx = "";
	private String signInUrl = "";
	TextView signUpTextView = null;
	TextView loginTextView = null;
	/**
	 * Replaced on every non-srm portal run of doInBackground. onPostExecute reads its "status" and
	 * "message" keys to detect a rejected portal id.
	 */
	HashMap<String, String> respHashMap = new HashMap<String, String>();
    private boolean isSrm = false;
    private boolean selfSignUp = false;


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// Global ZOHOCreator and MobileUtil state is reset before any task runs, because an
		// earlier run in the same process may have left a current application or files map behind.
		ZOHOCreator.setIsAppMemoryNotCleared(true);
		ZOHOCreator.setAppRunning(true);
		ZOHOCreator.setUnSyncedLayout(false);
		MobileUtil.setFromReceiver(false);
		ZOHOCreator.setCurrentApplication(null);
		ZOHOCreator.setFilesHashMap(new HashMap<>());
		ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath()
				.toString());
		MobileUtil.getAppDeviceDetails(this);
		ZOHOCreator.setFileHelper(new FileHelperImpl());
		ZOHOCreator.setCurrentApplication(null);
		ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
		// The zcapp raw resource describes a single bundled application. When all of its keys are
		// present, the non-portal branch below runs in in-house mode.
		InputStream zcappInpStream = getResources().openRawResource(
				R.raw.zcapp);
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String deviceName ;
		// Example: manufacturer "acme" with model "X1" gives "Acme X1". A model "acme X1", which
		// already starts with the manufacturer, also gives "Acme X1" because only the model is
		// capitalized.
		if (model.startsWith(manufacturer)) {
			deviceName =  capitalize(model);
		} else {
			deviceName =  capitalize(manufacturer) + " " + model;
		}
		// The user agent joins the package version name, the OS release and the device name. For
		// example, version "5.2" on release "11" ends in "/5.2(Android 11;Acme X1)".
		String userAgentString = "ZohoCreator/" + pInfo.versionName+"(Android "+Build.VERSION.RELEASE+";"+deviceName+")";
		ZOHOCreator.setUserAgentString(userAgentString);
		Properties zcappProps = new Properties();
		try {
			zcappProps.load(zcappInpStream);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(zcappInpStream);
		}
		// Each of these properties is null when the resource lacks the key. Only Layout gets a
		// default, "1".
		String appLinkName = zcappProps.getProperty("ApplicationName");
		String appOwner = zcappProps.getProperty("ApplicationOwner");
		String appDisplayName = zcappProps
				.getProperty("ApplicationDisplayName");
		String layout = zcappProps.getProperty("Layout");

		ZOHOCreator.setAppDisplayName(appDisplayName);
		ZOHOCreator.setAppLinkName(appLinkName);
		ZOHOCreator.setAppOwner(appOwner);
		if (layout == null) {
			layout = "1";
		}
		ZOHOCreator.setLayout(layout);

		Properties zcProps = new Properties();
		InputStream zcInpStream = getResources().openRawResource(R.raw.zc);
		try {
			zcProps.load(zcInpStream);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(zcInpStream);
		}
		// The zc resource holds the server settings and the two mode flags. Only the exact string
		// "true" turns on customer-portal or srm mode.
		String customerportalprop = zcProps.getProperty("customerportal");
        String isSrm = zcProps.getProperty("srm");

		ZOHOCreator.setAccountsURL(zcProps.getProperty("AccountsURL"));
		ZOHOCreator.setCreatorURL(zcProps.getProperty("CreatorURL"));
		ZOHOCreator.setServiceName(zcProps.getProperty("ServiceName"));
		ZOHOCreator
				.setServiceNameInUrl(zcProps.getProperty("ServiceDomainName"));
		ZOHOCreator.setPrefix(zcProps.getProperty("prefix"));
        if(isSrm != null && isSrm.equals("true")){
            this.isSrm = true;
        }


		// These ids are the standalone defaults. The portal branch below switches the progress bar
		// to a different layout.
		setContentView(R.layout.activity_splashscreen);
		RelativeLayout splashRel = (RelativeLayout) findViewById(R.id.splashscreen);
		RelativeLayout customerportalpropslay = (RelativeLayout) findViewById(R.id.customerportalparentlayout);
		RelativeLayout customerportalAppNameSplashLayout = (RelativeLayout) findViewById(R.id.customerportalAppNameSplashLayout);
		wvLoginPage = (WebView) findViewById(R.id.splash_login_view);
		setReloadPageId(R.id.relativeLayoutneterrorsplash);
		setProgressBarId(R.id.relativelayout_splashprogress);

		if (customerportalprop != null && customerportalprop.equals("true")) {
			isCustomerPortal = true;
			setProgressBarId(R.id.relativelayout_progressbar);
			final LinearLayout portAlIdLayout = (LinearLayout) findViewById(R.id.portalidlayout);
			portAlIdLayout.setFocusable(true);
			portAlIdLayout.setFocusableInTouchMode(true);
			InputStream portalJsonStream = getResources().openRawResource(
					R.raw.portal_json);
			// The whole portal_json resource is buffered in 1024-byte chunks and stored as
			// ZOHOCreator's JSON. An IOException is swallowed, so only what was read before it is
			// kept.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];
			int len;
			try {
				while ((len = portalJsonStream.read(buf)) != -1) {
					outputStream.write(buf, 0, len);
				}
				outputStream.close();
				portalJsonStream.close();

			} catch (IOException e) {

			}
			ZOHOCreator.setJson(outputStream.toString());
			splashRel.setVisibility(View.GONE);
			// CUSTOMERPORTAL preferences keep the portal identity between launches. The AUTHGEN
			// flag picks between the app-name splash and the portal-id entry screen with its
			// custom action bar.
			final SharedPreferences customerportalPref = getSharedPreferences(
					"CUSTOMERPORTAL", 0);
			SharedPreferences.Editor editor = customerportalPref.edit();
			editor.putBoolean("ISCUSTOMERPORTAL", true);

            // In srm mode the portal identity comes from the zcsrm resource and overwrites the
            // stored values on every launch. Long.valueOf requires portalid to be a decimal
            // number.
            if(this.isSrm){
                Properties zcPropsSrm = new Properties();
                InputStream zcInpStreamSrm = getResources().openRawResource(
                        R.raw.zcsrm);
                try {
                    zcPropsSrm.load(zcInpStreamSrm);
                    editor.putString("PORTALSHAREDBY", zcPropsSrm.getProperty("portalsharedby"));
                    editor.putString("PORTALAPPLINKNAME", zcPropsSrm.getProperty("portalapplinkname"));
                    editor.putLong("PORTALID", Long.valueOf(zcPropsSrm.getProperty("portalid")));
                    editor.putString("PORTALURL",zcPropsSrm.getProperty("portalurl"));
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    closeQuietly(zcInpStreamSrm);
                }
            }else if (customerportalPref.getBoolean("AUTHGEN", false)) {
				customerportalAppNameSplashLayout.setVisibility(RelativeLayout.VISIBLE);
			} else {
				customerportalpropslay.setVisibility(RelativeLayout.VISIBLE);
				getSupportActionBar().show();
				this.getSupportActionBar().setDisplayOptions(
						ActionBar.DISPLAY_SHOW_CUSTOM);
				this.getSupportActionBar().setCustomView(
						R.layout.splash_actionbar_layout);

				portAlIdLayout.setVisibility(LinearLayout.VISIBLE);
			}
			// The commit happens before the reads below, so values just written from zcsrm are the
			// ones read back.
			editor.commit();
			final String portalSharedBy = customerportalPref.getString(
					"PORTALSHAREDBY", "");
            final String portalAppLinkName = customerportalPref.getString(
					"PORTALAPPLINKNAME", "");
			final String portalAppDisplayName = customerportalPref.getString(
					"PORTALAPPDISPLAYNAME", "");
			// An empty string or 0 means "not set". onPostExecute uses the same convention when
			// deciding whether portal details are complete.
			final long portalId = customerportalPref.getLong("PORTALID", 0);
			boolean selfSignUp = customerportalPref.getBoolean("PORTALSELFSIGNUP", false);
            String portalUrl = customerportalPref.getString("PORTALURL", "");

			ZOHOCreator.setPortalSharedBy(portalSharedBy);
			ZOHOCreator.setPortalAppLinkName(portalAppLinkName);
			ZOHOCreator.setPortalAppDisplayName(portalAppDisplayName);
			ZOHOCreator.setPortalId(portalId);
            ZOHOCreator.setPortalUrl(portalUrl);
            ZOHOCreator.setPortalselfSignUp(selfSignUp);
            // A stored portal URL replaces the creator URL that was read from the zc resource.
            if(portalUrl.length() > 0){
                ZOHOCreator.setCreatorURL(portalUrl);
            }
			final ProximaNovaEditText editText = (ProximaNovaEditText) findViewById(R.id.appidedittext);
			editText.setText(customerportalPref.getString("MOBILEAPPID", ""));
			signUpTextView = (TextView)findViewById(R.id.portal_sign_up);
			loginTextView = (TextView)findViewById(R.id.login_text);



			signUpTextView.setText(Html.fromHtml("<a href = \"google\">Sign Up</a>"));
			// A portal remembered from an earlier launch (not srm) is set as the current
			// application. If AUTHGEN is set, the task starts by itself after 300 ms, with the
			// stored display name shown. Any task still pending is cancelled first.
			if (portalAppLinkName.length() > 0 && portalSharedBy.length() > 0 && !this.isSrm) {
				ZOHOCreator.setCurrentApplication(portalSharedBy,
						portalAppDisplayName, portalAppLinkName);
				if(navTask != null){
					navTask.cancel(true);
				}
                if(customerportalPref.getBoolean("AUTHGEN", false)){
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            setProgressBarId(R.id.customerPortal_progressbar);
                            navTask = new ZCAsyncTask(SplashScreen.this);
                            setShowCrouton(true);
                            ProximaNovaTextView customerPortalAppDisplaNameTextView = (ProximaNovaTextView)findViewById(R.id.customerPortalAppDisplaNameTextView);
                            if(customerPortalAppDisplaNameTextView != null){
                                customerPortalAppDisplaNameTextView.setText(portalAppDisplayName);
                            }
                            navTask.execute();
                        }
                    }, 300);

                }
			}

            // In srm mode the link name also serves as the display name, and the portal sign-in
            // page loads in the splash WebView.
            if(this.isSrm){
                findViewById(R.id.srmlogolayout).setVisibility(View.VISIBLE);
                ZOHOCreator.setCurrentApplication(portalSharedBy,
                        portalAppLinkName, portalAppLinkName);
                signInUrl = ZOHOCreator.getPortalLoginURL();
                wvLoginPage.setWebViewClient(new SignInWebViewClient());
                wvLoginPage.loadUrl(signInUrl);
            }

			// The Done button only acts on non-empty input. It cancels any running task, works out
			// the domain from the id prefix and starts a new task that looks up the portal.
			ProximaNovaButton btnNextForPortal = (ProximaNovaButton) findViewById(R.id.donebtn);

			btnNextForPortal.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (editText.getText() != null
							&& editText.getText().toString().length() > 0) {
						portAlIdLayout.requestFocus();
						hideKeyboard();
						if(navTask != null){
							navTask.cancel(true);
						}
						portalDoneClicked = true;
						portalAppId = editText.getText().toString();
						// Example: "EU-12345" becomes id "12345" with the EU portal and accounts
						// hosts. Only the spellings "EU-", "eu-" and "Eu-" are recognised; any
						// other id gets the default hosts.
						if (portalAppId.startsWith("EU-")
								|| portalAppId.startsWith("eu-")
								|| portalAppId.startsWith("Eu-")) {
							portalAppId = portalAppId.substring(3);
							ZOHOCreator.setPortalDomain("creator.zoho.eu");
							ZOHOCreator.setAccountsURL("accounts.zoho.eu");
						}else{
							ZOHOCreator.setPortalDomain("creator.zoho.com");
							ZOHOCreator.setAccountsURL("accounts.zoho.com");
						}
						SharedPreferences.Editor editor = customerportalPref.edit();
						// The id is stored without its prefix, so the field is prefilled with the
						// stripped id on the next launch.
						editor.putString("MOBILEAPPID", portalAppId);
						editor.commit();
						navTask = new ZCAsyncTask(SplashScreen.this);
						setShowCrouton(true);
						navTask.execute();
					}

				}
			});
			signUpTextView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SplashScreen.this, CustomerPortalSignUpActivity.class);
					startActivity(intent);

				}
			});
		} else {
			// Outside portal mode the flag is stored as false so that other screens reading
			// CUSTOMERPORTAL see standalone behaviour.
			getSharedPreferences("CUSTOMERPORTAL", 0).edit().putBoolean("ISCUSTOMERPORTAL", false).commit();
			textView = (TextView) findViewById(R.id.splashtextview);
			progressbarLayout = (RelativeLayout) findViewById(R.id.relativelayout_splashprogress);
			largeProgressBar = (ProgressBar) findViewById(R.id.spalshprogressbarlarge);
			messageLayout = (LinearLayout) findViewById(R.id.installapplinlayout);
			progressbarLayout.setVisibility(View.GONE);


			String version_name = "";
			try {
				version_name = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// If the package lookup fails, the description ends with an empty version name.
			ZOHOCreator.setAuthDescription("ZohoCreator Android/" + version_name);
			setReloadPageId(R.id.relativeLayoutneterrorsplash);
			setProgressBarId(R.id.relativelayout_splashprogress);
			// In-house mode applies when the zcapp resource named an application. The token lookup
			// then waits one second behind the splash text.
			if (appLinkName != null && appOwner != null
					&& appDisplayName != null && layout != null) {
				MobileUtil.setInHouseApp(true);

					// The app name is shown unless the launch intent carries ISFROMMCREATOR set to
					// true.
					if (!getIntent().getBooleanExtra(
							"ISFROMMCREATOR", false)) {

						textView.setVisibility(View.VISIBLE);
						textView.setText(appDisplayName);

					}

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getAuthTokenFromProvider();

					}
				}, 1000);

			} else {

				textView.setVisibility(View.VISIBLE);
				initialTasks();
			}
		}

	}

	/**
	 * Upper-cases only the first character. For example, "acme" gives "Acme" and "ACME" is
	 * returned as is. Null or empty input gives "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Logs rather than throws a close failure. The argument must not be null.
	 */
	private void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Runs the network work for whichever mode onCreate chose. onPostExecute then reads the flags,
	 * fields and ZOHOCreator state left here.
	 */
	@Override
	public void doInBackground() throws ZCException {
		if (isCustomerPortal) {
			// The portal login uses the token together with the data-centre values taken from
			// cookies. It is skipped when no token has been captured yet.
			if (authtoken != null && authtoken.length() >= 0) {
				ZOHOCreator.login(authtoken, true, dclPfx, dclbd, isPfx);
			}
			if(!isSrm){
				respHashMap = new HashMap<String, String>();
				// Portal details are fetched only when no user is signed in and an id was typed
				// in. In that case the returned map drives onPostExecute. A signed-in user instead
				// registers for notifications, and respHashMap stays empty.
				if (ZOHOCreator.getZohoUser(MobileUtil.isNetworkAvailable(this)) == null
						&& portalAppId != null && portalAppId.length() > 0) {
					respHashMap = ZOHOCreator
							.getPortalDetails(portalAppId);
					
					if (ZOHOCreator.getPortalUrl() != null && ZOHOCreator.getPortalUrl().length() > 0) {
						ZOHOCreator.setCreatorURL(ZOHOCreator.getPortalUrl());
					}
				} else {
					ZCreatorDelegate delegate = ZCreatorDelegate.delegate;
					delegate.registerNotification();
				}
			}
			
		} else {
			// Marks that user details are being fetched. onPostExecute only navigates in
			// standalone mode while this is still set.
			ZOHOCreator.setGettingUserDetails(true);
			if (MobileUtil.isInHouseApp()) {
				// In-house mode logs in only after getAuthTokenFromProvider has reached the
				// provider and captured a token.
				if (isFromMcreatorLogin && (!authtoken.isEmpty())) {
					ZOHOCreator.login(authtoken, null, true);
					// initialMcreatorTasks picks the first component from the loaded sections.
					MobileUtil.doInitialWork(this);
				}

			} else {
				// The first section that has any component decides the next activity through that
				// component's type. Types other than calendar, view, html and form leave
				// nextActivityClass unchanged.
				MobileUtil.doInitialWork(this);
				if (ZOHOCreator.getZohoUser(true) != null
						&& MobileUtil.getSlidingDrawerForSections()) {
					ZCComponent comp = null;
					List<ZCSection> zcSections = ZOHOCreator
							.getCurrentSectionList();
					for (int i = 0; i < zcSections.size(); i++) {
						if (zcSections.get(i).getComponents().size() > 0) {
							comp = zcSections.get(i).getComponents().get(0);
							ZOHOCreator.setCurrentComponent(zcSections.get(i)
									.getComponents().get(0));
							break;
						}
					}

					if (comp == null) {
						// No section has a component; the earlier choice stays.
					} else if (comp.getType().equals("calendar")) {
						nextActivityClass = CalenderActivity.class;
					} else if (comp.getType().equals("view")) {
						nextActivityClass = ViewActivity.class;
					} else if (comp.getType().equals("html")) {
						nextActivityClass = HTMLViewActivity.class;
					} else if (comp.getType().equals("form")) {
						nextActivityClass = FormActivity.class;
					}
				} else if (MobileUtil.isEditSupportUser()) {
					nextActivityClass = AppNameChangeActivityForEditSupport.class;
				}

				
			}
		}
	}

	@Override
	public void onPostExecute() {
		if (isCustomerPortal) {
            // In srm mode the activity navigates only when a user is signed in. Otherwise the
            // splash stays on screen with the sign-in WebView. The bundle carries the zohoUser
            // field, which only setZOHOUser assigns.
            if(isSrm){
                nextActivityClass = SectionListActivity.class;

                ZOHOUser user = null;
                try {
                    user = ZOHOCreator.getZohoUser(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(this, nextActivityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putParcelable("ZOHOUSER", zohoUser);
                intent.putExtras(bundle);
                if(user != null){
                    startActivity(intent);
                    finish();
                }
            }else{
                // A rejected id shows the server message, or a default message, and clears the
                // stored portal identity so that the next launch asks again. The display name and
                // the typed MOBILEAPPID are left in place.
                if (respHashMap.containsKey("status") && respHashMap.get("status").equals("error")) {
                    if (respHashMap.containsKey("message")) {
                        MobileUtil.showAlertDialog(this, respHashMap.get("message"),
                                "");
                    } else {
                        MobileUtil.showAlertDialog(this, "Mobile app id is invalid", "");
                    }
                    SharedPreferences customerportalPref = getSharedPreferences("CUSTOMERPORTAL", 0);
                    SharedPreferences.Editor editor = customerportalPref.edit();
                    editor.putString("PORTALSHAREDBY", "");
                    editor.putString("PORTALURL","");
                    editor.putString("PORTALAPPLINKNAME", "");
                    editor.putLong("PORTALID", 0);
                    editor.putBoolean("PORTALSELFSIGNUP", false);
                    editor.commit();
                } else if (ZOHOCreator.getPortalSharedBy() != null
                        && ZOHOCreator.getPortalSharedBy().length() > 0
                        && ZOHOCreator.getPortalUrl() != null
                        && ZOHOCreator.getPortalUrl().length() > 0 && ZOHOCreator.getPortalAppLinkName() != null
                        && ZOHOCreator.getPortalAppLinkName().length() > 0 && ZOHOCreator.getPortalID() != 0) {
                    ZOHOUser user = null;
                    try {
                        user = ZOHOCreator.getZohoUser(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SharedPreferences customerportalPref = getSharedPreferences("CUSTOMERPORTAL", 0);
                    SharedPreferences.Editor editor = customerportalPref.edit();
                    editor.putString("PORTALSHAREDBY", ZOHOCreator.getPortalSharedBy());
                    editor.putString("PORTALURL",ZOHOCreator.getPortalUrl());
                    editor.putString("PORTALAPPLINKNAME", ZOHOCreator.getPortalAppLinkName());
                    editor.putString("PORTALAPPDISPLAYNAME",ZOHOCreator.getPortalAppDisplayName());
                    editor.putLong("PORTALID", ZOHOCreator.getPortalID());
                    editor.putBoolean("PORTALSELFSIGNUP", ZOHOCreator.getPortalselfSignUp());
                    editor.commit();
                    this.selfSignUp = ZOHOCreator.getPortalselfSignUp();
                    if (ZOHOCreator.getPortalAppLinkName() != null
                            && ZOHOCreator.getPortalAppLinkName().length() > 0 && ZOHOCreator.getPortalSharedBy() != null
                            && ZOHOCreator.getPortalSharedBy().length() > 0) {
                        ZOHOCreator.setCurrentApplication(ZOHOCreator.getPortalSharedBy(),
                                ZOHOCreator.getPortalAppDisplayName(),
                                ZOHOCreator.getPortalAppLinkName());
                    }
                    MobileUtil.dismissProgressBar((RelativeLayout) findViewById(progressBarId));
                    Intent intent;
                    // With a signed-in user the portal opens the section list. Without one it
                    // opens the login screen, passing the portal and self sign-up flags as extras.
                    if (user != null) {
                        intent = new Intent(this, SectionListActivity.class);
                    } else {
                        intent = new Intent(this, ZohoCreatorLogin.class);

                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("IS_CUSTOMER_PORTAL", isCustomerPortal);
                    intent.putExtra("SELFSIGNUP", selfSignUp);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("ZOHOUSER", zohoUser);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    MobileUtil.dismissProgressBar((RelativeLayout) findViewById(progressBarId));
                    MobileUtil.showAlertDialog(this, "Application Id is wrong please enter a valid one.", "");
                }
            }



		} else {

			MobileUtil.setIsFromSplash(true);
			if (!MobileUtil.isInHouseApp()) {

				// The flag is true only when doInBackground ran the standalone branch. Otherwise
				// stored files are removed and no navigation happens.
				if (ZOHOCreator.isGettingUserDetails()) {
					ZOHOCreator.setGettingUserDetails(false);
					ZOHOUser user = null;
					try {
						user = ZOHOCreator.getZohoUser(true);
					} catch (ZCException e) {
						e.printStackTrace();
					}
					ZCRecordsDBHelper dBHelper = ZOHOCreator.getRecordDBHelper();
					HashMap<String, HashMap<String, String>> downloadedViews = dBHelper
							.getDownloadedViewDetails("view_details");
					// Offline view downloads left with STATUS "0" or "2" are reset to "0" and
					// restarted through StoreRecordsInDBService, one service start per table,
					// before moving on.
					if (downloadedViews.size() > 0) {
						Iterator<Map.Entry<String, HashMap<String, String>>> it = downloadedViews
								.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry<String, HashMap<String, String>> pairs = it
									.next();
							String key = pairs.getKey();
							HashMap<String, String> viewDetails = downloadedViews
									.get(key);
							String table = key;
							String appLinkName = viewDetails
									.get("APP_LINK_NAME");
							String appOwner = viewDetails.get("APP_OWNER");
							String compLinkName = viewDetails
									.get("COMP_LINK_NAME");
							String status = viewDetails.get("STATUS");
							if (status.equals("0") || status.equals("2")) {
								ZCView view = new ZCView(appOwner, appLinkName,
										"view", compLinkName, compLinkName);
								MobileUtil.setUserObject("ZCVIEW", view);
								dBHelper.updateValuesInOfflineViewsDetailTable(
										"view_details", "0", "STATUS", key);

								Intent intent = new Intent(SplashScreen.this,
										StoreRecordsInDBService.class);
								intent.putExtra("RESTART", true);
								intent.putExtra("TABLE_NAME", table);
								intent.putExtra("COMP_LINK_NAME", compLinkName);
								intent.putExtra("APP_LINK_NAME", appLinkName);
								intent.putExtra("APP_OWNER", appOwner);
								startService(intent);

							}

						}
					}
					// Without a signed-in user, any component chosen earlier is dropped and the
					// login screen opens instead.
					if (user == null) {
						nextActivityClass = ZohoCreatorLogin.class;

					}
					Intent intent = new Intent(this, nextActivityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Bundle bundle = new Bundle();
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);

					startActivity(intent);
					finish();
				} else {
					MobileUtil.removeStoredFiles(null, false, this);

				}

			} else {
				// In-house mode goes to initialMcreatorTasks, which picks the first component
				// itself.
				initialMcreatorTasks();
			}
		}

	}

	@Override
	public void setProgressBarId(int id) {
		progressBarId = id;

	}

	@Override
	public int getProgressBarId() {

		return progressBarId;
	}

	@Override
	public void setReloadPageId(int id) {
		reloadPageId = id;

	}

	@Override
	public int getReloadPageId() {

		return reloadPageId;
	}

	/**
	 * Does nothing; the value is never stored. getShowCrouton always answers false, so the
	 * setShowCrouton calls in this class have no effect.
	 */
	@Override
	public void setShowCrouton(boolean isShowCrouton) {

	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	void setZOHOUser(ZOHOUser zohoUser) {
		this.zohoUser = zohoUser;
	}

	ZOHOUser getZOHOUser() {
		return zohoUser;
	}

	/**
	 * Queries the companion app's auth provider. When several rows come back, the last row's
	 * authtoken wins. An empty token opens the companion login for a result. A token starts the
	 * task. A missing provider shows the install prompt instead.
	 */
	private void getAuthTokenFromProvider() {
		String URL = "content://com.zoho.mcreator/auth";
		Uri uri = Uri.parse(URL);
		ContentProviderClient providerClient = getContentResolver()
				.acquireContentProviderClient(uri);
		Cursor c = null;
		if (providerClient != null) {

			try {
				c = providerClient.query(uri, null, null, null, "authtoken");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (c != null && c.moveToFirst()) {
				do {
					authtoken = c.getString(c.getColumnIndex("authtoken"));
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
			providerClient.release();
			isFromMcreatorLogin = true;
			// The companion login receives this package name. onActivityResult calls this method
			// again after RESULT_OK.
			if (authtoken == null || authtoken.length() == 0) {
				Intent i = new Intent();

				i.putExtra("ISFROMAPP", true);
				i.putExtra("PACKAGENAME", getPackageName());
				i.setComponent(new ComponentName("com.zoho.mcreator",
						"com.zoho.mcreator.MCreatorLogin"));
				startActivityForResult(i, INHOUSE_APP);
			} else {
				ZCAsyncTask asyncTask = new ZCAsyncTask(this);
				asyncTask.execute();
			}

		} else {

			TextView installAppTextView = (TextView) findViewById(R.id.installapptextview);
			Button installAppButton = (Button) findViewById(R.id.installappbutton);
			messageLayout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			progressbarLayout.setVisibility(View.GONE);
			installAppTextView
					.setText(getResources()
							.getString(
									R.string.authenticator_app_is_required_for_single_sign_on_across_all_zoho_corporation_apps));
			// The install button writes a file at the external download path and opens the package
			// installer on its content URI with read permission granted. onResume later retries
			// the token lookup.
			installAppButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					isAppInstallation = true;
					InputStream inputStream = null;

					File toInstall = new File(
							Environment.getExternalStorageDirectory()
									+ "/download/mcreatorlogin.apk");

					try {
						OutputStream fileOutputStream = new FileOutputStream(
								toInstall);

						byte[] buffer = new byte[5 * 1024];
						int length = 0;

						try {
							// The app bundles no copy of the companion app, so there is no
							// stream to copy from: the installer is opened on the download path.
							while (inputStream != null && (length = inputStream.read(buffer)) != -1) {
								fileOutputStream.write(buffer, 0, length);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							closeQuietly(fileOutputStream);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					intent.setDataAndType(
							MobileUtil.getContentUri(SplashScreen.this, new File(Environment
									.getExternalStorageDirectory()
									+ "/download/mcreatorlogin.apk")),
							"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);

				}
			});
		}
	}

	/**
	 * Resets the stored group and child positions, then after one second resolves the start
	 * activity, applies regional URLs, loads a stored token and starts the task. onBackPressed can
	 * remove the runnable during that delay.
	 */
	private void initialTasks() {
		MobileUtil.setUserObject("GROUPPOSITION", 0);
		MobileUtil.setUserObject("CHILDPOSITION", 0);
		 handler = new Handler();
		  runnable = new Runnable() {
		     public void run() {  
		    	 nextActivityClass = MobileUtil.setInitialTask(SplashScreen.this, nextActivityClass);
		    	 boolean isBaihui = getSharedPreferences("BAIHUI", 0).getBoolean("ISBAIHUI", false);
		    	 // With the ISBAIHUI preference set, ".cn" is appended to both hosts. For example,
		    	 // a creator URL "x.com" becomes "x.com.cn".
		    	 if(isBaihui){
		    		 ZOHOCreator.setCreatorURL(ZOHOCreator.getCreatorURL()+".cn");
		    		 ZOHOCreator.setAccountsURL(ZOHOCreator.getAccountsURL()+".cn");
		    	 }
		    	   // The class used from here on is the one returned by
		    	   // getNextActivityForStandAlone, which replaces the result of setInitialTask.
		    	   nextActivityClass = MobileUtil.getNextActivityForStandAlone(getContext());
					setShowCrouton(true);
					String salesForceToken = null;
					Scanner scanner = null;
					try {
						StringBuilder text = new StringBuilder();
						// Lines of the salesforcelogin file are joined with no separator. A
						// missing file leaves the token null, and null is then stored.
						scanner = new Scanner(new FileInputStream(
								getFilesDir() + "/salesforcelogin"));

						while (scanner.hasNextLine()) {
							text.append(scanner.nextLine());
						}
						salesForceToken = text.toString();
					} catch (FileNotFoundException e) {

					} finally {
						if (scanner != null) {
							scanner.close();
						}
					}
					MobileUtil.setSalesForceAuthtoken(salesForceToken);
					navTask = new ZCAsyncTask(SplashScreen.this);
					setShowCrouton(true);
					navTask.execute();
					
					if (cancelTask & (navTask != null)) {
						navTask.cancel(true);
					}	  
		     }  
		  };
          
		  handler.postDelayed(runnable, 1000);  
	}
	/**
	 * Uses a local nextActivityClass that shadows the field. It starts the chosen activity without
	 * the clear-task flags and finishes the splash.
	 */
	private void initialMcreatorTasks(){
		
		Class nextActivityClass = MobileUtil.getNextActivityForStandAlone(getContext());
		if (MobileUtil.getSlidingDrawerForSections()) {
			ZCComponent comp = null;
			List<ZCSection> zcSections = ZOHOCreator.getCurrentSectionList();
			for(int i=0; i< zcSections.size();i++){
				if (zcSections.get(i).getComponents().size() > 0) {
					comp = zcSections.get(i).getComponents().get(0);
					ZOHOCreator.setCurrentComponent(zcSections.get(i).getComponents().get(0));
					break;
				}
			}
			
			if (comp == null) {
				// No section has a component; the earlier choice stays.
			} else if (comp.getType().equals(
					"calendar")) {
				 nextActivityClass = CalenderActivity.class;
			} else if (comp.getType().equals(
					"view")) {
				 nextActivityClass = ViewActivity.class;

			} else if (comp.getType().equals(
					"html")) {
				 nextActivityClass = HTMLViewActivity.class;

			} else if (comp.getType().equals(
					"form")) {
				 nextActivityClass = FormActivity.class;

			} 
			}
		Intent intent = new Intent(SplashScreen.this, nextActivityClass);
		startActivity(intent);
		finish();
		}

	/**
	 * Only INHOUSE_APP is handled. RESULT_OK shows the large progress bar and re-reads the
	 * provider; any other result closes the splash.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case INHOUSE_APP:
			if (resultCode == Activity.RESULT_OK) {

				largeProgressBar.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				progressbarLayout.setVisibility(View.GONE);
				messageLayout.setVisibility(View.GONE);
				isOnActivityResult = true;
				getAuthTokenFromProvider();

			} else {
				finish();
			}

			break;

		}
	}

	/**
	 * Scans installed applications for the companion package on every resume. The token lookup is
	 * retried only in in-house mode, after the install button was used and before any login
	 * result.
	 */
	@Override
	public void onResume() {
		super.onResume();
		List<ApplicationInfo> packages;
		packages = getPackageManager().getInstalledApplications(
				PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals("com.zoho.mcreator")) {
				authAppToBeInstalled = true;
				break;
			}
		}
		if (authAppToBeInstalled && MobileUtil.isInHouseApp()
				&& !isOnActivityResult && isAppInstallation) {
			largeProgressBar.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			progressbarLayout.setVisibility(View.GONE);
			messageLayout.setVisibility(View.GONE);
			getAuthTokenFromProvider();

		}

	}
	/**
	 * Removing the pending runnable stops navigation when back is pressed within the one-second
	 * delay. Cancelling navTask stops a task that has already started.
	 */
	@Override
	public void onBackPressed()
	{
		if(handler != null){
			// cancel the pending initial task
			handler.removeCallbacks(runnable);
		}
		if(navTask != null){
			navTask.cancel(true);
		}
		super.onBackPressed();
	}

	/**
	 * Watches the portal sign-in pages and collects cookies on each page start. Once a token
	 * appears, it stops loading and starts the task through onSuccess.
	 */
	private class SignInWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			try {

				// In portal mode the accounts sign-in page itself is skipped when reading cookies;
				// every other URL is read.
				if (!url.contains(ZOHOCreator.getAccountsURL()+ "/accounts/signin")
						&& isCustomerPortal) {
					getCookie(url);
				} else if (!isCustomerPortal) {
					getCookie(url);
				}
				if (authtoken != null && authtoken.length() > 0) {
					wvLoginPage.stopLoading();
					onSuccess(url);
				} else {

					// The error code is the second "="-separated part of the URL. For example,
					// "...?error=USER_NOT_CONFIRMED" gives "USER_NOT_CONFIRMED". A URL without "="
					// throws here, and the catch below logs it.
					if (url.contains("error")) {
						String[] urlArray = url.split("=");

						if (urlArray[1]
								.equals("EXCEEDED_MAXIMUM_ALLOWED_AUTHTOKENS")) {
							wvLoginPage.stopLoading();

						} else if (urlArray[1]
								.equals("USER_NOT_CONFIRMED")) {
							Toast warning = Toast.makeText(SplashScreen.this,
									"", Toast.LENGTH_LONG);
							CharSequence toDispInToast = getString(R.string.user_not_confirmed);
							warning.setText(toDispInToast);
							warning.show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (url.contains("https://accounts.zoho.com/iam/ui/settings/api-tokens.jsp")) {
				CookieManager cookieManager = CookieManager.getInstance();
				String cookies = cookieManager.getCookie(url);
			}

			// data:text/html pages hide the login view and sign-up link. Other pages show them,
			// and the sign-up link appears only when the selfSignUp field, set only in
			// onPostExecute, is true.
			if(url.startsWith("data:text/html")){
				loginTextView.setVisibility(View.INVISIBLE);
				wvLoginPage.setVisibility(View.INVISIBLE);
				signUpTextView.setVisibility(View.GONE);

			}else {
				loginTextView.setVisibility(View.VISIBLE);
				wvLoginPage.setVisibility(View.VISIBLE);
				if (selfSignUp) {
					signUpTextView.setVisibility(View.VISIBLE);
				}

			}


			MobileUtil.dismissProgressBar((RelativeLayout) findViewById(progressBarId));
		}
	}

	/**
	 * Web Chrome client that leaves JavaScript alerts to the default handling.
	 */
	final class SignInWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
	/**
	 * An empty token reloads the sign-in page. Otherwise the opened flag limits this to one task.
	 */
	private void onSuccess(String url) {
		if (TextUtils.isEmpty(authtoken)) {
			wvLoginPage.loadUrl(signInUrl);
		} else {
			if (!opened) {
				ZCAsyncTask navListTask = new ZCAsyncTask(SplashScreen.this);
				setShowCrouton(true);
				navListTask.execute();
				opened = true;
			}
		}
	}

	/**
	 * When a portal id is set, the cookies are read from the accounts root, chosen by whether the
	 * accounts URL contains the default host, instead of the page URL. Each "name=value" pair is
	 * matched by substring, and the text after the first "=" is kept. For example, "dcl_pfx=eu"
	 * sets dclPfx to "eu".
	 */
	private void getCookie(String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		if (ZOHOCreator.getPortalID() != 0) {
			if (ZOHOCreator.getAccountsURL().contains("accounts.zoho.com")) {
				url = "https://accounts.zoho.com/";
			} else {
				url = "https://accounts.localzoho.com/";
			}
			
		}
		String cookieStr = cookieManager.getCookie(url);
		if (cookieStr != null && !TextUtils.isEmpty(cookieStr)) {
			String[] cookieArray = cookieStr.split(";");
			for (String cookie : cookieArray) {
				
				if (cookie.contains("IAMAUTHTOKEN")) {
					String[] ticketArray = cookie.split("=");
					authtoken = ticketArray[1];
				} else if (cookie.contains("zidp")) {
					String[] ticketArray = cookie.split("=");
					zidp = ticketArray[1];
				} else if (cookie.contains("IAMAGENTTICKET_un")) {
					String[] ticketArray = cookie.split("=");
					userId = ticketArray[1];
				} else if (cookie.contains("IAMAGENTTICKET")) {
					String[] ticketArray = cookie.split("=");
					ticketArray[1] = ticketArray[1];
				}else if(cookie.contains("clientnativeauthtoken")){
					String[] ticketArray = cookie.split("=");
					if(ZOHOCreator.getPortalID() != 0){
						authtoken = ticketArray[1];	
					}
				} else if (cookie.contains("dcl_pfx=")) { // is dc prefixed
					String[] ticketArray = cookie.split("=");
					dclPfx = ticketArray[1];
				} else if (cookie.contains("dcl_bd=")) { // dc loc
					String[] ticketArray = cookie.split("=");
					dclbd = ticketArray[1];
				} else if (cookie.contains("is_pfx=")) { // is dc prefixed
					String[] ticketArray = cookie.split("=");
					isPfx = ticketArray[1];
				}
			}
		}

	}
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	
	/**
	 * Does nothing when no view has focus.
	 */
	private void hideKeyboard() {
		View currentfocusedview = getCurrentFocus();
		if (currentfocusedview != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					currentfocusedview.getWindowToken(), 0);
		}
	}

	public boolean isCustomerPortal() {
		return isCustomerPortal;
	}

}
