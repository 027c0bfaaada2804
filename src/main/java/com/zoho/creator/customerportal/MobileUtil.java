package com.zoho.creator.customerportal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCUserInput;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * Process-wide helpers of the app: the user-object map that screens hand objects through, the mode
 * flags, start-up and sign-out work, dialogs, progress and reload pages, the side drawer and the
 * floating download button.
 */
public class MobileUtil {

	private static HashMap<String, Object> userObjects = new HashMap<String, Object>();
	private static boolean inHouseApp = false;
	private static boolean standAloneApp = false;
	private static boolean fromSplash = false;
	private static boolean fromLogin = false;
	private static boolean fromReceiver = false;
	private static boolean editSupportUser = false;
	private static boolean slidingDrawerForSections = false;
	private static boolean openURLCustomAction = false;
	private static boolean showLoading = true;
	private static int loaderType = 998;
	private static String loaderText = null;
	private static String salesForceAuthtoken = null;
	private static ZCAsyncTask currentASyncTask = null;
	private static Activity currentActivity = null;
	private static Context appContext = null;
	/**
	 * Tables whose download StoreRecordsInDBService is running; the floating button shows while
	 * this is not empty.
	 */
	private static LinkedHashSet<String> downloadingTables = new LinkedHashSet<String>();
	private static View floatingButton = null;
	private static WeakHashMap<Activity, Integer> drawerGroupPositions = new WeakHashMap<Activity, Integer>();
	public static boolean isFeedbackAndErrorOccurredDisabled = false;

	private static final String URL_SETTINGS = "ZCURLSETTINGS";
	// The drawer's groups, as ExpandListAdapter lays them out around its splitter row.
	private static final int SPLITER = 3;
	private static final int RECENTLY_USED_GROUP = 4;
	private static final int FREQUENTLY_USED_GROUP = 5;
	private static final int OFFLINE_ENTRIES_GROUP = 6;
	private static final int DOWNLOADS_GROUP = 7;
	private static final int SETTINGS_GROUP = 8;

	public static void setUserObject(String key, Object value) {
		userObjects.put(key, value);
	}

	public static Object getUserObject(String key) {
		return userObjects.get(key);
	}

	public static void setInHouseApp(boolean value) { inHouseApp = value; }
	public static boolean isInHouseApp() { return inHouseApp; }
	public static void setIsStandAloneApp(boolean value) { standAloneApp = value; }
	public static boolean getIsStandAloneApp() { return standAloneApp; }
	public static void setIsFromSplash(boolean value) { fromSplash = value; }
	public static void setIsFromLogin(boolean value) { fromLogin = value; }
	public static void setFromReceiver(boolean value) { fromReceiver = value; }
	public static void setEditSupportUser(boolean value) { editSupportUser = value; }
	public static boolean isEditSupportUser() { return editSupportUser; }
	public static boolean getSlidingDrawerForSections() { return slidingDrawerForSections; }
	public static void setOpenURLValueCustomAction(boolean value) { openURLCustomAction = value; }
	public static boolean isOpenURLCustomAction() { return openURLCustomAction; }
	public static void setShowLoading(boolean value) { showLoading = value; }
	public static void setLoaderType(int type) { loaderType = type; }
	public static void setLoaderText(String text) { loaderText = text; }
	public static void setSalesForceAuthtoken(String token) { salesForceAuthtoken = token; }
	public static String getSalesForceAuthtoken() { return salesForceAuthtoken; }
	public static void setCurrentASyncTask(ZCAsyncTask task) { currentASyncTask = task; }

	/**
	 * The activity in front; the floating download button is shown on it.
	 */
	public static void setActivity(Activity activity) {
		currentActivity = activity;
		appContext = activity.getApplicationContext();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * App version, Android release and device, one per line; appended to feedback.
	 */
	public static String getAppDeviceDetails(Context context) {
		appContext = context.getApplicationContext();
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "App version: " + version + "\nAndroid version: " + Build.VERSION.RELEASE + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * True when the server is not the one the shipped zc settings name (a portal or another
	 * domain).
	 */
	public static boolean isOtherCreatorDomains(String serverURL) {
		if (appContext == null || serverURL == null) {
			return false;
		}
		Properties zcProps = new Properties();
		try {
			InputStream in = appContext.getResources().openRawResource(R.raw.zc);
			zcProps.load(in);
			in.close();
		} catch (IOException e) {
			return false;
		}
		String shipped = zcProps.getProperty("CreatorURL", "");
		return !hostOf(shipped).equalsIgnoreCase(hostOf(serverURL));
	}

	private static String hostOf(String url) {
		String host = url.replaceFirst("^[a-zA-Z]+://", "");
		int slash = host.indexOf('/');
		return slash < 0 ? host : host.substring(0, slash);
	}

	// ---------------- start-up, settings and sign-out ----------------

	/**
	 * Keeps the server settings typed on the login screen; setInitialTask applies them on the next
	 * start. A null appLinkName means no stand-alone application.
	 */
	public static void saveURLRequirements(Context context, String prefix, String creatorURL, String accountsURL, String serviceName,
			String appLinkName, String appOwner, String appDisplayName, String portal) {
		SharedPreferences.Editor editor = context.getSharedPreferences(URL_SETTINGS, 0).edit();
		editor.putBoolean("SAVED", true);
		editor.putString("PREFIX", prefix);
		editor.putString("CREATORURL", creatorURL);
		editor.putString("ACCOUNTSURL", accountsURL);
		editor.putString("SERVICENAME", serviceName);
		editor.putString("APPLINKNAME", appLinkName);
		editor.putString("APPOWNER", appOwner);
		editor.putString("APPDISPLAYNAME", appDisplayName);
		editor.putString("PORTAL", portal);
		editor.commit();
	}

	/**
	 * Applies the saved server settings, if any, over the ones read from res/raw, and returns the
	 * next screen: the stand-alone application's section screen when the settings name one,
	 * otherwise the given class.
	 */
	public static Class setInitialTask(Context context, Class nextActivityClass) {
		SharedPreferences pref = context.getSharedPreferences(URL_SETTINGS, 0);
		if (!pref.getBoolean("SAVED", false)) {
			return nextActivityClass;
		}
		ZOHOCreator.setPrefix(pref.getString("PREFIX", null));
		ZOHOCreator.setCreatorURL(pref.getString("CREATORURL", null));
		ZOHOCreator.setAccountsURL(pref.getString("ACCOUNTSURL", null));
		ZOHOCreator.setServiceName(pref.getString("SERVICENAME", null));
		String portal = pref.getString("PORTAL", null);
		if (portal != null && portal.length() > 0) {
			ZOHOCreator.setPortalDomain(portal);
		}
		String appLinkName = pref.getString("APPLINKNAME", null);
		if (appLinkName == null) {
			return nextActivityClass;
		}
		setIsStandAloneApp(true);
		ZOHOCreator.setAppLinkName(appLinkName.trim());
		ZOHOCreator.setAppOwner(pref.getString("APPOWNER", "").trim());
		ZOHOCreator.setAppDisplayName(pref.getString("APPDISPLAYNAME", "").trim());
		return getNextActivityForStandAlone(context);
	}

	/**
	 * Makes the application the zcapp settings (or the saved server settings) name the current
	 * one. False when they name none.
	 */
	private static boolean setStandAloneApplication() {
		String appLinkName = ZOHOCreator.getAppLinkName();
		String appOwner = ZOHOCreator.getAppOwner();
		if (appLinkName == null || appOwner == null || appLinkName.length() == 0 || appOwner.length() == 0) {
			return false;
		}
		ZCApplication app = ZOHOCreator.getCurrentApplication();
		if (app == null || !appLinkName.equals(app.getAppLinkName()) || !appOwner.equals(app.getAppOwner())) {
			String displayName = ZOHOCreator.getAppDisplayName();
			ZOHOCreator.setCurrentApplication(appOwner, displayName != null && displayName.length() > 0 ? displayName : appLinkName, appLinkName);
		}
		return true;
	}

	/**
	 * Background start-up work after sign-in: the user (and whether the back end marks them as an
	 * edit-support user, who picks the application to open), and for an app bound to one
	 * application its sections, so the first screen can be chosen from them.
	 */
	public static void doInitialWork(Context context) throws ZCException {
		boolean network = isNetworkAvailable(context);
		ZOHOUser user = ZOHOCreator.getZohoUser(network);
		if (user != null) {
			setEditSupportUser("true".equals(String.valueOf(ZOHOCreator.getUserProperty("editsupport"))));
		}
		if (user != null && setStandAloneApplication()) {
			getNextActivityForStandAlone(context);
			ZOHOCreator.setCurrentSectionList(ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false));
		}
	}

	/**
	 * The first screen after sign-in: the application list, or, for an app bound to one
	 * application, the section screen its Layout setting names (1 list, 2 tabs, 3 tab bar, 4 tab
	 * menu, 5 sections then components, 6 expandable list, 7 the first component with the sections
	 * in the side drawer).
	 */
	public static Class getNextActivityForStandAlone(Context context) {
		slidingDrawerForSections = false;
		if (!setStandAloneApplication()) {
			return AppListActivity.class;
		}
		String layout = ZOHOCreator.getLayout();
		if ("2".equals(layout)) {
			return SectionsAsTabActivity.class;
		} else if ("3".equals(layout)) {
			return SectionsAsTabBarActivity.class;
		} else if ("4".equals(layout)) {
			return SectionAsTabMenuActivity.class;
		} else if ("5".equals(layout)) {
			return SectionsAsNewActivity.class;
		} else if ("6".equals(layout)) {
			return SectionsAsExpandableCollapsibleList.class;
		} else if ("7".equals(layout)) {
			slidingDrawerForSections = true;
		}
		return SectionListActivity.class;
	}

	/**
	 * Deletes the files the app keeps in its files dir (cached sections and reports, the
	 * Salesforce token). A non-null prefix limits it to names starting with it; with recursive the
	 * folders in it are emptied and removed too.
	 */
	public static void removeStoredFiles(String prefix, boolean recursive, Context context) {
		removeFiles(context.getFilesDir(), prefix, recursive);
		setSalesForceAuthtoken(null);
	}

	private static void removeFiles(File folder, String prefix, boolean recursive) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (prefix == null || file.getName().startsWith(prefix)) {
				if (file.isDirectory() && recursive) {
					removeFiles(file, null, true);
				}
				file.delete();
			}
		}
	}

	/**
	 * Everything in the files dir, on sign-out or when another user signs in.
	 */
	public static void deleteStoredFiles(Context context) {
		removeStoredFiles(null, true, context);
	}

	/**
	 * Signs out and goes back to the start: a portal to SplashScreen with its portal settings
	 * cleared, otherwise to ZohoCreatorLogin. After an invalid ticket the stored files stay, and the
	 * login screen compares the next user with this one.
	 */
	public static void logOut(final ActionBarActivity activity, final boolean isInvalidTicket) {
		if (activity instanceof SectionListActivity && ZOHOCreator.getPortalID() != 0 && !isInvalidTicket) {
			((SectionListActivity) activity).new CustomerPortalLogoutTask().execute();
			return;
		}
		final boolean isPortal = ZOHOCreator.getPortalID() != 0;
		new android.os.AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					ZOHOUser user = ZOHOCreator.getZohoUser(false);
					if (user != null && user.getEmailAddresses().size() > 0) {
						activity.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).edit()
								.putString("PREVIOUS_LOGIN_USER_NAME", user.getEmailAddresses().get(0)).commit();
					}
				} catch (ZCException e) {
					e.printStackTrace();
				}
				ZOHOCreator.logout(isNetworkAvailable(activity));
				if (!isInvalidTicket) {
					deleteStoredFiles(activity);
				}
				if (isPortal) {
					activity.getSharedPreferences("CUSTOMERPORTAL", 0).edit().putBoolean("AUTHGEN", false).commit();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				Intent intent = new Intent(activity, isPortal ? SplashScreen.class : ZohoCreatorLogin.class);
				intent.putExtra("IS_INVALID_TICKET_LOGOUT", isInvalidTicket);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.finish();
			}
		}.execute();
	}

	/**
	 * The screen that opens a component of the given type.
	 */
	public static Class chooseActivity(String type) {
		if (type.equals("form")) {
			return FormActivity.class;
		} else if (type.equals("calendar")) {
			return CalenderActivity.class;
		} else if (type.equals("html")) {
			return HTMLViewActivity.class;
		} else if (type.equals("pivotchart") || type.equals("pivottable")) {
			return PivotViewActivity.class;
		}
		return ViewActivity.class;
	}

	// ---------------- open url ----------------

	/**
	 * Opens a URL from a custom action or a page. A link to a component of this server ("#Form:x",
	 * "/owner/app/#View:x", ".../owner/app/form-perma/x", ".../record-summary/x") is handed to the
	 * screen, which loads the application's sections and opens it; any other URL goes to the
	 * browser.
	 */
	public static void openUrl(String url, Activity activity, ZOHOUser zohoUser, String windowType, int requestCode) {
		Uri uri = Uri.parse(url.trim());
		String creatorHost = ZOHOCreator.getCreatorURL() == null ? "" : hostOf(ZOHOCreator.getCreatorURL());
		boolean ownServer = url.startsWith("#") || url.startsWith("/") || (uri.getHost() != null && hostOf(url.trim()).equalsIgnoreCase(creatorHost));
		List<String> segments = uri.getPathSegments();
		String fragment = uri.getFragment();
		String linkName = null;
		boolean isPage = false;
		boolean isSummary = false;
		if (fragment != null && fragment.contains(":")) {
			isPage = fragment.toLowerCase().startsWith("page");
			linkName = fragment.substring(fragment.indexOf(':') + 1);
		} else if (segments.size() >= 4) {
			isSummary = segments.get(2).equals("record-summary");
			isPage = segments.get(2).startsWith("page");
			linkName = segments.get(3);
		}
		ZCApplication app = ZOHOCreator.getCurrentApplication();
		String appOwner = segments.size() >= 2 ? segments.get(0) : (app != null ? app.getAppOwner() : null);
		String appLinkName = segments.size() >= 2 ? segments.get(1) : (app != null ? app.getAppLinkName() : null);
		if (ownServer && linkName != null && (activity instanceof RecordsActivity || activity instanceof HTMLViewActivity)) {
			if (activity instanceof RecordsActivity) {
				RecordsActivity records = (RecordsActivity) activity;
				records.setAppOwner(appOwner);
				records.setAppLinkName(appLinkName);
				records.setComponentLinkName(linkName);
				records.setQueryString(uri.getQuery());
				records.setOpenUrlContainsPage(isPage);
				records.setOpenUrlIsOpenRecordSummary(isSummary);
				records.setOpenUrlOtherAppWindowType(windowType);
				records.setOpenUrlOtherAppRequestCode(requestCode);
				records.setState("OPENURL");
			} else {
				HTMLViewActivity html = (HTMLViewActivity) activity;
				html.setAppOwner(appOwner);
				html.setAppLinkName(appLinkName);
				html.setComponentLinkName(linkName);
				html.setQueryString(uri.getQuery());
				html.setOpenUrlContainsPage(isPage);
				html.setOpenUrlIsOpenRecordSummary(isSummary);
				html.setOpenUrlOtherAppWindowType(windowType);
				html.setOpenUrlOtherAppRequestCode(requestCode);
				html.setState("OPENURL");
			}
			new ZCAsyncTask((ZCTaskInvoker) activity).execute();
		} else {
			if (uri.getScheme() == null) {
				uri = Uri.parse("http://" + url.trim());
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
	}

	/**
	 * Starts a component opened by a URL: in the same window the opener closes; in any other
	 * window the opener waits for its result under requestCode.
	 */
	public static void startOpenUrlIntent(Intent intent, String windowType, int requestCode, Activity activity) {
		if (windowType.trim().replace("'", "").equalsIgnoreCase("Same window")) {
			activity.startActivity(intent);
			activity.finish();
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	// ---------------- dialogs, progress and reload pages ----------------

	/**
	 * A message with one button (container containerOnebtnDialogMessage, text dialogwithonebutton)
	 * that dismisses it until a caller sets its own listener.
	 */
	public static AlertDialog showAlertDialog(Context context, String message, String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.zc_dialog_message_one_button, null);
		final AlertDialog dialog = buildDialog(context, view, message, title);
		view.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * A message with a positive (containerpositivebtnDialogMessage) and a cancel
	 * (containernegativebtnDialogMessage) button; both dismiss it until a caller sets its own
	 * listener on the positive one.
	 */
	public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message, String positiveText) {
		View view = LayoutInflater.from(context).inflate(R.layout.zc_dialog_message_two_buttons, null);
		((TextView) view.findViewById(R.id.dialogpositivebuttontext)).setText(positiveText);
		final AlertDialog dialog = buildDialog(context, view, message, title);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		view.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(dismiss);
		view.findViewById(R.id.containernegativebtnDialogMessage).setOnClickListener(dismiss);
		return dialog;
	}

	private static AlertDialog buildDialog(Context context, View view, String message, String title) {
		TextView titleView = (TextView) view.findViewById(R.id.dialogTitleMessage);
		if (title == null || title.length() == 0) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		((TextView) view.findViewById(R.id.dialogMessageText)).setText(message == null ? "" : Html.fromHtml(message));
		AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a task's progress layout (a spinner is put into an empty one), with the loader text in
	 * its first TextView. Nothing is shown
	 * while loading is switched off (paging shows its own footer). Loader type 999 dims the screen
	 * under the loader.
	 */
	public static void showProgressBar(Activity activity, RelativeLayout progressLayout) {
		if (progressLayout == null || !showLoading) {
			return;
		}
		if (progressLayout.getChildCount() == 0) {
			LayoutInflater.from(activity).inflate(R.layout.zc_progress_content, progressLayout, true);
		}
		TextView text = findFirst(progressLayout, TextView.class);
		if (text != null) {
			text.setText(loaderText != null ? loaderText : activity.getString(R.string.loading));
		}
		if (loaderType == 999) {
			progressLayout.setBackgroundColor(Color.parseColor("#80000000"));
		}
		progressLayout.setClickable(true);
		progressLayout.setVisibility(View.VISIBLE);
	}

	public static void dismissProgressBar(RelativeLayout progressLayout) {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the error in the reload page (a message and a Retry button are put into an empty one);
	 * a tap on it or on its button runs the task again.
	 */
	public static void showReloadPage(final RelativeLayout reloadLayout, ZCException exception, ZCAsyncTask task, final ZCTaskInvoker taskInvoker) {
		if (reloadLayout == null) {
			return;
		}
		if (reloadLayout.getChildCount() == 0) {
			LayoutInflater.from(reloadLayout.getContext()).inflate(R.layout.zc_reload_content, reloadLayout, true);
		}
		TextView text = findFirst(reloadLayout, TextView.class);
		if (text != null && !(text instanceof Button) && exception.getMessage() != null) {
			text.setText(exception.getMessage());
		}
		View.OnClickListener retry = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ZCAsyncTask(taskInvoker).execute();
			}
		};
		reloadLayout.setOnClickListener(retry);
		Button button = findFirst(reloadLayout, Button.class);
		if (button != null) {
			button.setOnClickListener(retry);
		}
		reloadLayout.setVisibility(View.VISIBLE);
	}

	public static void dismissReloadPage(RelativeLayout reloadLayout, ZCTaskInvoker taskInvoker) {
		if (reloadLayout != null) {
			reloadLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the running task's in-screen message (the layout ZCAsyncTask shows type-5 errors in).
	 */
	public static void hideCrouton() {
		if (currentActivity != null) {
			View crouton = currentActivity.findViewById(R.id.relativelayoutformessagedisplay);
			if (crouton != null) {
				crouton.setVisibility(View.GONE);
			}
		}
	}

	private static <T extends View> T findFirst(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findFirst(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Tells the task's screen that a component link name was not found (ZCAsyncTask then reruns the
	 * task, which looks the component up again).
	 */
	public static void setLinkNameErrorState(Object invoker, String state) {
		if (invoker instanceof ViewActivity) {
			((ViewActivity) invoker).setState(state);
		} else if (invoker instanceof HTMLViewActivity) {
			((HTMLViewActivity) invoker).setState(state);
		} else if (invoker instanceof PivotViewActivity) {
			((PivotViewActivity) invoker).setState(state);
		} else if (invoker instanceof SectionListActivity) {
			((SectionListActivity) invoker).setState(state);
		} else if (invoker instanceof CalendarFragment) {
			((CalendarFragment) invoker).setState(state);
		} else if (invoker instanceof FormActivity) {
			((FormActivity) invoker).setState(state);
		}
	}

	// ---------------- accessed components ----------------

	/**
	 * Counts one more opening of the component and stamps the time.
	 */
	public static void insertAccessedComponents(Context context, String appName, String appLinkName, String componentName,
			String componentLinkName, String appOwner, String componentType) {
		SQLiteDatabase db = new ZCAccessedComponentsDb(context).getWritableDatabase();
		String where = ZCAccessedComponentsDb.getColumnAppOwner() + "=? AND " + ZCAccessedComponentsDb.getColumnAppLinkName() + "=? AND "
				+ ZCAccessedComponentsDb.getColumnComponentLinkName() + "=?";
		String[] args = new String[] { appOwner, appLinkName, componentLinkName };
		Cursor cursor = db.query(ZCAccessedComponentsDb.getTableAccessedComponents(), new String[] { ZCAccessedComponentsDb.getColumnAccessedCount() },
				where, args, null, null, null);
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		ContentValues values = new ContentValues();
		values.put(ZCAccessedComponentsDb.getColumnAppName(), appName);
		values.put(ZCAccessedComponentsDb.getColumnAppLinkName(), appLinkName);
		values.put(ZCAccessedComponentsDb.getColumnComponentName(), componentName);
		values.put(ZCAccessedComponentsDb.getColumnComponentLinkName(), componentLinkName);
		values.put(ZCAccessedComponentsDb.getColumnAppOwner(), appOwner);
		values.put(ZCAccessedComponentsDb.getColumnComponentType(), componentType);
		values.put(ZCAccessedComponentsDb.getColumnAccessedCount(), count + 1);
		values.put(ZCAccessedComponentsDb.getColumnLastAccessedTime(), System.currentTimeMillis());
		if (count > 0) {
			db.update(ZCAccessedComponentsDb.getTableAccessedComponents(), values, where, args);
		} else {
			db.insert(ZCAccessedComponentsDb.getTableAccessedComponents(), null, values);
		}
		db.close();
	}

	public static void deleteAccessedComponents(Context context) {
		SQLiteDatabase db = new ZCAccessedComponentsDb(context).getWritableDatabase();
		db.delete(ZCAccessedComponentsDb.getTableAccessedComponents(), null, null);
		db.close();
	}

	/**
	 * Accessed components, most recent first or most often opened first, at most limit of them.
	 */
	private static List<AccessedComponents> readAccessedComponents(Context context, String orderColumn, int limit) {
		List<AccessedComponents> list = new ArrayList<AccessedComponents>();
		SQLiteDatabase db = new ZCAccessedComponentsDb(context).getReadableDatabase();
		Cursor cursor = db.query(ZCAccessedComponentsDb.getTableAccessedComponents(), null, null, null, null, null,
				orderColumn + " DESC", String.valueOf(limit));
		while (cursor.moveToNext()) {
			list.add(new AccessedComponents(cursor.getString(cursor.getColumnIndex(ZCAccessedComponentsDb.getColumnAppName())),
					cursor.getString(cursor.getColumnIndex(ZCAccessedComponentsDb.getColumnAppLinkName())),
					cursor.getString(cursor.getColumnIndex(ZCAccessedComponentsDb.getColumnComponentName())),
					cursor.getString(cursor.getColumnIndex(ZCAccessedComponentsDb.getColumnComponentLinkName())),
					cursor.getString(cursor.getColumnIndex(ZCAccessedComponentsDb.getColumnAppOwner())),
					cursor.getString(cursor.getColumnIndex(ZCAccessedComponentsDb.getColumnComponentType())),
					new Timestamp(cursor.getLong(cursor.getColumnIndex(ZCAccessedComponentsDb.getColumnLastAccessedTime())))));
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Opens an accessed component as the section list would, with its application made current.
	 */
	private static void openAccessedComponent(Activity activity, AccessedComponents accessed, ZOHOUser zohoUser, int groupPosition, int childPosition) {
		ZOHOCreator.setCurrentApplication(accessed.getAppOwner(), accessed.getAppName(), accessed.getAppLinkName());
		ZOHOCreator.setCurrentComponent(new ZCComponent(accessed.getAppOwner(), accessed.getAppLinkName(), accessed.getComponentType(),
				accessed.getComponentName(), accessed.getComponentLinkName(), 0));
		insertAccessedComponents(activity, accessed.getAppName(), accessed.getAppLinkName(), accessed.getComponentName(),
				accessed.getComponentLinkName(), accessed.getAppOwner(), accessed.getComponentType());
		Intent intent = new Intent(activity, chooseActivity(accessed.getComponentType()));
		intent.putExtra("ZOHOUSER", zohoUser);
		intent.putExtra("isAccessedComponent", true);
		intent.putExtra("GROUPPOSITION", groupPosition);
		intent.putExtra("CHILDPOSITION", childPosition);
		activity.startActivity(intent);
	}

	// ---------------- side drawer ----------------

	public static int getGroupPositionFromActivity(Activity activity) {
		Integer position = drawerGroupPositions.get(activity);
		return position != null ? position : activity.getIntent().getIntExtra("GROUPPOSITION", 0);
	}

	public static int getChildPositionFromActivity(Activity activity) {
		return activity.getIntent().getIntExtra("CHILDPOSITION", -1);
	}

	/**
	 * Builds the side menu into the screen's SlideHolder (as its first child) and makes the
	 * toolbar its action bar, whose navigation icon opens and closes the menu. Groups: personal,
	 * shared and work applications (AppListActivity), a splitter, recently and frequently used
	 * components, offline entries, downloads and settings.
	 */
	public static SlideHolder getHamburger(final ActionBarActivity activity, int toolbarId, final int slideHolderId, final ZOHOUser zohoUser,
			final int groupPosition) {
		final SlideHolder slideHolder = (SlideHolder) activity.findViewById(slideHolderId);
		drawerGroupPositions.put(activity, groupPosition);
		Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
		if (toolbar != null) {
			toolbar.setTitle("");
			activity.setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_menu_icon);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slideHolder.toggle();
				}
			});
		}
		if (slideHolder == null) {
			return null;
		}
		slideHolder.setOnSlideListener(new SlideHolder.OnSlideListener() {
			@Override
			public void onSlideCompleted(boolean opened) {
				// Built again (not its toolbar) each time it opens, so the frequently used group, and
				// the recently used panel when it shows, are current.
				if (opened) {
					getHamburger(activity, View.NO_ID, slideHolderId, zohoUser, groupPosition);
					TextView panelTitle = (TextView) slideHolder.findViewById(R.id.zcDrawerPanelTitle);
					if (slideHolder.findViewById(R.id.zcDrawerPanel).getVisibility() == View.VISIBLE
							&& activity.getString(R.string.drawer_recently_used).equals(panelTitle.getText().toString())) {
						showDrawerPanel(activity, slideHolder.findViewById(R.id.zcDrawerMenu), RECENTLY_USED_GROUP, zohoUser);
					}
				}
			}
		});
		View menu = slideHolder.findViewById(R.id.zcDrawerMenu);
		if (menu == null) {
			menu = activity.getLayoutInflater().inflate(R.layout.zc_drawer_menu, slideHolder, false);
			if (slideHolder.getChildCount() > 1 && slideHolder.getChildAt(0) instanceof ViewGroup) {
				((ViewGroup) slideHolder.getChildAt(0)).addView(menu);
			} else {
				slideHolder.addView(menu, 0);
				menu.setVisibility(slideHolder.isOpened() ? View.VISIBLE : View.GONE);
			}
		}
		final View drawer = menu;
		if (zohoUser != null && zohoUser.getEmailAddresses().size() > 0) {
			((TextView) drawer.findViewById(R.id.userNameDisplayLeftPane)).setText(zohoUser.getEmailAddresses().get(0));
		}
		final List<AccessedComponents> frequent = readAccessedComponents(activity, ZCAccessedComponentsDb.getColumnAccessedCount(), 5);
		String[] names = new String[] { activity.getString(R.string.drawer_personal_apps), activity.getString(R.string.shared_apps),
				activity.getString(R.string.drawer_work_apps), "", activity.getString(R.string.drawer_recently_used), activity.getString(R.string.drawer_frequently_used),
				activity.getString(R.string.drawer_offline_entries), activity.getString(R.string.downloads), activity.getString(R.string.drawer_settings) };
		ArrayList<ExpandableListGroup> groups = new ArrayList<ExpandableListGroup>();
		for (int i = 0; i < names.length; i++) {
			ExpandableListGroup group = new ExpandableListGroup();
			group.setName(names[i]);
			ArrayList<String> items = new ArrayList<String>();
			if (i == FREQUENTLY_USED_GROUP) {
				for (AccessedComponents accessed : frequent) {
					items.add(accessed.getComponentName());
				}
			}
			group.setItems(items);
			groups.add(group);
		}
		final ExpandableListView groupList = (ExpandableListView) drawer.findViewById(R.id.zcDrawerGroupList);
		groupList.setAdapter(new ExpandListAdapter(activity, groups, groupList, SPLITER));
		final TextView panelTitle = (TextView) drawer.findViewById(R.id.zcDrawerPanelTitle);
		final View panel = drawer.findViewById(R.id.zcDrawerPanel);
		panelTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panel.setVisibility(View.GONE);
				groupList.setVisibility(View.VISIBLE);
			}
		});
		groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
				if (position < SPLITER) {
					Intent intent = new Intent(activity, AppListActivity.class);
					intent.putExtra("ZOHOUSER", zohoUser);
					intent.putExtra("GROUPPOSITION", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					slideHolder.close();
					activity.startActivity(intent);
				} else if (position == RECENTLY_USED_GROUP || position == OFFLINE_ENTRIES_GROUP || position == DOWNLOADS_GROUP) {
					showDrawerPanel(activity, drawer, position, zohoUser);
				} else if (position == SETTINGS_GROUP && ZOHOCreator.getCurrentSectionList() != null) {
					// The settings of the open application; sharing as its section list's menu offers it.
					Intent intent = new Intent(activity, AppSettingsActivity.class);
					intent.putExtra("GROUPPOSITION", groupPosition);
					intent.putExtra("ISFROMAPPLISTACTIVITY", activity instanceof AppListActivity
							|| activity.getIntent().getBooleanExtra("ISFROMAPPLISTACTIVITY", false));
					setUserObject("COMPONENTSELECTFORPUSHNOTIFICATION_ZCSECTIONS", ZOHOCreator.getCurrentSectionList());
					setUserObject("ALLSECTIONS", ZOHOCreator.getCurrentSectionList());
					slideHolder.close();
					activity.startActivity(intent);
				} else {
					return false;
				}
				return true;
			}
		});
		groupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				slideHolder.close();
				openAccessedComponent(activity, frequent.get(child), zohoUser, group, child);
				return true;
			}
		});
		if (groupPosition == OFFLINE_ENTRIES_GROUP) {
			showDrawerPanel(activity, drawer, OFFLINE_ENTRIES_GROUP, zohoUser);
		}
		return slideHolder;
	}

	/**
	 * Replaces the drawer's groups by one list: recently used components by day, offline entries
	 * waiting to sync by application and form (with a Sync now row), or downloaded reports by
	 * application. The panel title goes back to the groups.
	 */
	private static void showDrawerPanel(final ActionBarActivity activity, View drawer, final int group, final ZOHOUser zohoUser) {
		final ListView list = (ListView) drawer.findViewById(R.id.zcDrawerPanelList);
		TextView title = (TextView) drawer.findViewById(R.id.zcDrawerPanelTitle);
		TextView action = (TextView) drawer.findViewById(R.id.zcDrawerPanelAction);
		drawer.findViewById(R.id.zcDrawerGroupList).setVisibility(View.GONE);
		drawer.findViewById(R.id.zcDrawerPanel).setVisibility(View.VISIBLE);
		action.setVisibility(View.GONE);
		ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
		if (group == DOWNLOADS_GROUP) {
			title.setText(activity.getString(R.string.downloads));
			final List<String> appKeys = new ArrayList<String>();
			final HashMap<String, List<HashMap<String, String>>> viewInfo = new HashMap<String, List<HashMap<String, String>>>();
			HashMap<String, String> appNames = new HashMap<String, String>();
			for (HashMap<String, String> view : dbHelper.getDownloadedViewDetails("view_details").values()) {
				String appKey = view.get("APP_LINK_NAME") + "-zcamma-" + view.get("APP_OWNER");
				if (!viewInfo.containsKey(appKey)) {
					appKeys.add(appKey);
					viewInfo.put(appKey, new ArrayList<HashMap<String, String>>());
					appNames.put(appKey, view.get("APP_DISP_NAME") != null ? view.get("APP_DISP_NAME") : view.get("APP_LINK_NAME"));
				}
				boolean listed = false;
				for (HashMap<String, String> other : viewInfo.get(appKey)) {
					listed = listed || other.get("COMP_LINK_NAME").equals(view.get("COMP_LINK_NAME"));
				}
				if (!listed) {
					viewInfo.get(appKey).add(view);
				}
			}
			final AdapterForDownloadedViewsList adapter = new AdapterForDownloadedViewsList(activity, appKeys, viewInfo, appNames);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (adapter.isSectionHeader(position)) {
						return;
					}
					HashMap<String, String> viewDetails = viewInfo.get(appKeys.get(adapter.getSectionForPosition(position)))
							.get(adapter.getPositionInSectionForPosition(position));
					Intent intent = new Intent(activity, DownloadsCriteriaTimeDispActivity.class);
					intent.putExtra("APP_LINK_NAME", viewDetails.get("APP_LINK_NAME"));
					intent.putExtra("APP_OWNER", viewDetails.get("APP_OWNER"));
					intent.putExtra("COMP_LINK_NAME", viewDetails.get("COMP_LINK_NAME"));
					intent.putExtra("COMP_DISP_NAME", viewDetails.get("VIEW_DISP_NAME"));
					intent.putExtra("GROUPPOSITION", group);
					intent.putExtra("ZOHOUSER", zohoUser);
					activity.startActivity(intent);
				}
			});
		} else if (group == OFFLINE_ENTRIES_GROUP) {
			title.setText(activity.getString(R.string.drawer_offline_entries));
			// App key "appDisplayName_split_owner_split_appLinkName" (the header shows the first
			// part); form key "appLinkName_split_owner_split_formLinkName_split_formName" (the row
			// shows the last part).
			HashMap<String, HashMap<String, List<String>>> entries = new HashMap<String, HashMap<String, List<String>>>();
			// Entries waiting to be sent and those the back end rejected (SYNC_STATUS 1).
			for (HashMap<String, String> row : dbHelper.getActionCompLinkNameFromOfflineTable(true).values()) {
				ZCApplication app = ZOHOCreator.getCurrentApplication();
				String appName = app != null && row.get("APP_LINK_NAME").equals(app.getAppLinkName()) ? app.getAppName() : row.get("APP_LINK_NAME");
				String appKey = appName + "_split_" + row.get("APP_OWNER") + "_split_" + row.get("APP_LINK_NAME");
				String formKey = row.get("APP_LINK_NAME") + "_split_" + row.get("APP_OWNER") + "_split_" + row.get("COMP_LINK_NAME") + "_split_"
						+ row.get("COMP_DISP_NAME");
				if (!entries.containsKey(appKey)) {
					entries.put(appKey, new LinkedHashMap<String, List<String>>());
				}
				if (!entries.get(appKey).containsKey(formKey)) {
					entries.get(appKey).put(formKey, new ArrayList<String>());
				}
				entries.get(appKey).get(formKey).add(row.get("REC_ID"));
			}
			final OfflineUnsyncedArrayAdapter adapter = new OfflineUnsyncedArrayAdapter(activity, entries);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (adapter.isSectionHeader(position)) {
						return;
					}
					// The form's entries are listed (ViewActivity's unsynced list) to open, edit and resubmit one by one.
					Intent intent = new Intent(activity, ViewActivity.class);
					intent.putExtra("UNSYNCED_ENTRIES", true);
					String[] form = adapter.getFormLinkName(position).split("_split_");
					intent.putExtra("UNSYNCED_COMP_LINK_NAME", form[2]);
					intent.putExtra("UNSYNCED_COMP_ID", form[0] + "_" + form[1] + "_" + form[2]);
					intent.putExtra("GROUPPOSITION", group);
					intent.putExtra("ZOHOUSER", zohoUser);
					activity.startActivity(intent);
				}
			});
			if (entries.size() > 0 && isNetworkAvailable(activity) && !(activity instanceof SyncActivity)) {
				action.setVisibility(View.VISIBLE);
				action.setText(activity.getString(R.string.drawer_sync_now));
				action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.startActivity(new Intent(activity, SyncActivity.class));
					}
				});
			}
		} else {
			title.setText(activity.getString(R.string.drawer_recently_used));
			final List<AccessedComponents> recent = readAccessedComponents(activity, ZCAccessedComponentsDb.getColumnLastAccessedTime(), 30);
			// Each day's section is keyed by the index of its first (newest) component in recent.
			final HashMap<Integer, List<AccessedComponents>> sectionMap = new HashMap<Integer, List<AccessedComponents>>();
			int sectionStart = -1;
			for (int i = 0; i < recent.size(); i++) {
				if (sectionStart < 0 || !recent.get(i).getDateValue().equals(recent.get(sectionStart).getDateValue())) {
					sectionStart = i;
					sectionMap.put(i, new ArrayList<AccessedComponents>());
				}
				sectionMap.get(sectionStart).add(recent.get(i));
			}
			final RecentlyVisitedComponentsAdapter adapter = new RecentlyVisitedComponentsAdapter(activity, recent, sectionMap);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (adapter.isSectionHeader(position)) {
						return;
					}
					// Sections are in list order, so the flat position minus the headers above it is
					// the index in recent.
					int index = position - adapter.getSectionForPosition(position) - 1;
					openAccessedComponent(activity, recent.get(index), zohoUser, group, index);
				}
			});
		}
	}

	/**
	 * Sends the entries kept offline (SyncActivity). A sent entry leaves the offline tables; one the
	 * back end rejects stays, marked failed (SYNC_STATUS 1) with its message in ERROR_MES; one not
	 * sent waits for the next sync. The drawer's offline entries are shown again at the end, and those
	 * left are listed to resubmit (UnSyncedRecordsDispActivity).
	 */
	public static void syncOfflineEntries(final ActionBarActivity activity, final int toolbarId, final int slideHolderId) {
		final ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
		if (!isNetworkAvailable(activity)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (HashMap<String, String> row : dbHelper.getActionCompLinkNameFromOfflineTable(false).values()) {
					String table = "zc_" + row.get("COMP_ID");
					String recId = row.get("REC_ID");
					HashMap<String, String> values = dbHelper.readValueFromTableWithRecId(table, recId);
					try {
						ZCForm form = ZOHOCreator.getZCFormFromCompLinkName(row.get("COMP_LINK_NAME"), row.get("APP_LINK_NAME"), row.get("APP_OWNER"),
								Integer.parseInt(values.get("FORM_TYPE")));
						form.setOfflineSubmissionValues(values);
						ZCResponse response = form.submit();
						if (response.isError()) {
							dbHelper.updateValuesInOfflineTable(table, response.getMainErrorMessage(), "ERROR_MES", recId);
							dbHelper.updateValuesInOfflineTable(table, "1", "SYNC_STATUS", recId);
							dbHelper.updateValuesInOfflineTable("offline_action", "1", "SYNC_STATUS", recId);
						} else {
							dbHelper.deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus(table, recId);
							dbHelper.deleteEntriesFromTableWithCondition("REC_ID", recId, "offline_action");
						}
					} catch (ZCException e) {
						e.printStackTrace();
					}
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getHamburger(activity, toolbarId, slideHolderId, null, OFFLINE_ENTRIES_GROUP);
						// The entries left (those the back end rejected) are listed to mend and resubmit.
						if (!dbHelper.getActionCompLinkNameFromOfflineTable(true).isEmpty()) {
							activity.startActivity(new Intent(activity, UnSyncedRecordsDispActivity.class));
						}
					}
				});
			}
		}).start();
	}

	// ---------------- floating download button ----------------

	/**
	 * Shows the floating button for a running download; a tap opens its progress screen, with its
	 * report as the current component.
	 */
	public static void showFloatingButtonForDownload(Context context, String tableName) {
		downloadingTables.add(tableName);
		showHideFloatingButton(true);
	}

	public static void detachFloatingButtonForDownload(String tableName) {
		downloadingTables.remove(tableName);
		if (downloadingTables.isEmpty()) {
			removeFloatingButton();
		}
	}

	private static void removeFloatingButton() {
		if (floatingButton != null && floatingButton.getParent() != null) {
			((ViewGroup) floatingButton.getParent()).removeView(floatingButton);
		}
		floatingButton = null;
	}

	/**
	 * Attaches the floating button to the front activity while a download runs (show), or takes it
	 * off (hide, on pause and on the download screens themselves).
	 */
	public static void showHideFloatingButton(boolean show) {
		removeFloatingButton();
		if (!show || downloadingTables.isEmpty() || currentActivity == null || currentActivity.isFinishing()) {
			return;
		}
		final Activity activity = currentActivity;
		ImageView button = new ImageView(activity);
		button.setId(R.id.zcFloatingDownloadButton);
		button.setImageResource(R.drawable.ic_upload);
		button.setRotation(180);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.parseColor("#2980b9"));
		button.setBackgroundDrawable(circle);
		int size = dpToPx(56, activity);
		button.setPadding(size / 4, size / 4, size / 4, size / 4);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
		params.setMargins(0, 0, size / 3, size / 3);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tableName = downloadingTables.iterator().next();
				HashMap<String, String> details = ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("view_details").get(tableName);
				if (details != null) {
					ZOHOCreator.setCurrentComponent(new ZCComponent(details.get("APP_OWNER"), details.get("APP_LINK_NAME"), "view",
							details.get("VIEW_DISP_NAME"), details.get("COMP_LINK_NAME"), 1));
				}
				Intent intent = new Intent(activity, IntermediateNativeConversionDisplayActivity.class);
				intent.putExtra("TABLE_NAME", tableName);
				intent.putExtra("GROUPPOSITION", DOWNLOADS_GROUP);
				activity.startActivity(intent);
			}
		});
		((FrameLayout) activity.findViewById(android.R.id.content)).addView(button, params);
		floatingButton = button;
	}

	/**
	 * Called when the network is back: restarts the downloads that stopped (status "0" still
	 * running when the network went, "2" failed).
	 */
	public static void restartServiceFroDownload() {
		ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
		if (appContext == null || dbHelper == null) {
			return;
		}
		for (Map.Entry<String, HashMap<String, String>> entry : dbHelper.getDownloadedViewDetails("view_details").entrySet()) {
			HashMap<String, String> details = entry.getValue();
			String status = details.get("STATUS");
			if (downloadingTables.contains(entry.getKey()) || !("0".equals(status) || "2".equals(status))) {
				continue;
			}
			setUserObject("ZCVIEW", new ZCView(details.get("APP_OWNER"), details.get("APP_LINK_NAME"), "view", details.get("COMP_LINK_NAME"),
					details.get("COMP_LINK_NAME")));
			dbHelper.updateValuesInOfflineViewsDetailTable("view_details", "0", "STATUS", entry.getKey());
			Intent intent = new Intent(appContext, StoreRecordsInDBService.class);
			intent.putExtra("RESTART", true);
			intent.putExtra("TABLE_NAME", entry.getKey());
			intent.putExtra("COMP_LINK_NAME", details.get("COMP_LINK_NAME"));
			intent.putExtra("APP_LINK_NAME", details.get("APP_LINK_NAME"));
			intent.putExtra("APP_OWNER", details.get("APP_OWNER"));
			appContext.startService(intent);
		}
	}

	// ---------------- push notifications ----------------

	/**
	 * Hands the push registration id of this installation to the back end, for the signed-in user.
	 */
	public static void registerWithAppServer(Context context, String registrationId, String installationId) {
		try {
			ZOHOCreator.registerForPushNotification(registrationId, installationId);
		} catch (ZCException e) {
			e.printStackTrace();
		}
	}

	// ---------------- images ----------------

	/**
	 * The content URI under which another app (a camera, the installer) may reach the file, as the
	 * manifest's FileProvider serves it.
	 */
	static Uri getContentUri(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/**
	 * The file path of a picture picked from the gallery, or null when the picker gives none.
	 */
	static String getPicturePath(Context context, Uri selectedImage) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			return cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Decodes a picture no larger than needed for the requested size (a power-of-two sample).
	 */
	public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outHeight / (sample * 2) >= reqHeight && options.outWidth / (sample * 2) >= reqWidth) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Rotates by an EXIF orientation (ExifInterface.ORIENTATION_ROTATE_90/180/270); other values
	 * return the bitmap as it is.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		int degrees = orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270 : 0;
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Decodes an image stream; scaled down (to at most 900 px wide) unless fullSize.
	 */
	public static Bitmap scaleAndDecodeBitmapStream(InputStream stream, boolean fullSize) {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if (bitmap == null || fullSize || bitmap.getWidth() <= 900) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, 900, bitmap.getHeight() * 900 / bitmap.getWidth(), true);
	}

	/**
	 * True when an on-user-input task is set up for the image field.
	 */
	public static boolean isImageFieldZCUserInputConfigured(ZCUserInput zcUserInput) {
		return zcUserInput != null;
	}

	// ---------------- sizes, dates, search ----------------

	/**
	 * Keeps the view's layout margins the first time a row is bound; then clears them, or puts
	 * the kept ones back on a recycled row.
	 */
	static void clearOrRestoreMargins(View view, boolean clear) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (view.getTag(R.id.list_item_filter_by_label) == null) {
			view.setTag(R.id.list_item_filter_by_label, new int[]{params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin});
		}
		int[] kept = (int[]) view.getTag(R.id.list_item_filter_by_label);
		if (clear) {
			params.setMargins(0, 0, 0, 0);
		} else {
			params.setMargins(kept[0], kept[1], kept[2], kept[3]);
		}
		view.setLayoutParams(params);
	}

	/**
	 * The height of the soft keyboard as SoftKeyboardHandledLinearLayout last measured it; 0 while
	 * unknown.
	 */
	public static int getKeyboardHeight(Context context) {
		return context.getSharedPreferences(SoftKeyboardHandledLinearLayout.PREFERENCES, 0).getInt(SoftKeyboardHandledLinearLayout.KEYBOARD_HEIGHT, 0);
	}

	public static int getKeyboardHeightForNumberPad(Context context) {
		return context.getSharedPreferences(SoftKeyboardHandledLinearLayout.PREFERENCES, 0).getInt(SoftKeyboardHandledLinearLayout.NUMBERPAD_HEIGHT, 0);
	}

	public static int dpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Today in AccessedComponents.getDateValue's "yyyy-MM-dd".
	 */
	public static String getCurentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
	}

	public static String getYesterdayDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/**
	 * The search operators a column of this type offers.
	 */
	public static List<String> getsearchConditionList(FieldType type, Context context) {
		return ZCCondition.getSearchOperators(type);
	}

	// ---------------- single-application theme (calendar) ----------------

	/**
	 * An in-house build made for one application draws the calendar in its theme colour.
	 */
	public static boolean isZohoBoxApp(Context context) {
		return isInHouseApp();
	}

	/**
	 * The theme's primary colour.
	 */
	public static int getThemeColor(Activity activity) {
		TypedArray array = activity.obtainStyledAttributes(new int[] { R.attr.colorPrimary });
		int color = array.getColor(0, Color.parseColor("#2980b9"));
		array.recycle();
		return color;
	}

	/**
	 * The event dot under a selected day: white on the theme-coloured day.
	 */
	public static Drawable getEventDrawable(Context context) {
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.WHITE);
		return dot;
	}

	/**
	 * A selected day: a theme-coloured circle with a white event dot.
	 */
	public static void setContainerForAppBox(View dateContainer, View eventIndicator, Context context) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(context instanceof Activity ? getThemeColor((Activity) context) : Color.parseColor("#2980b9"));
		dateContainer.setBackgroundDrawable(circle);
		eventIndicator.setBackgroundDrawable(getEventDrawable(context));
	}
}
