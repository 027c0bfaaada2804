/*
 * Keeps one process-wide session in static fields and sends every back-end request through a
 * single pipeline: getJSON or postJSON build the URL under ZCURL's /api prefix, request makes the
 * HTTP exchange with the current token, and toJSON parses the text, turning any failure into a
 * ZCException. The usual order is to set the hosts and helpers, call login, load an application
 * and its sections, set the current component, and then call loadSelectedView, loadSelectedForm or
 * loadSelectedHtmlView, each of which reads that component and stores its result in the matching
 * current field. Offline paths read cached metadata files through FileHelper and records through
 * ZCRecordsDBHelper.
 */
package com.zoho.creator.jframework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The library's facade: the session (hosts, portal, user, current application, component,
 * view and form, user properties) and every call to the back end. Requests go to the creator
 * host (setCreatorURL, or the portal URL the back end gave) as JSON, with the auth token in the
 * X-ZC-AuthToken header; the wire format is written down at the top of stubs/server.
 */
public class ZOHOCreator {

	private static String creatorURL = "";
	private static String accountsURL = "";
	private static String serviceName = "";
	private static String serviceNameInUrl = "";
	private static String prefix = "";
	private static String portalDomain = "";
	private static String userAgentString = null;
	private static String authDescription = null;
	private static String json = null;
	private static String layout = null;
	private static String appOwner = null;
	private static String appLinkName = null;
	private static String appDisplayName = null;
	private static boolean appRunning = false;
	private static boolean appMemoryNotCleared = false;
	private static boolean unSyncedLayout = false;
	private static boolean gettingUserDetails = false;

	/**
	 * Zero until getPortalDetails or setPortalId fills it; getPortalLoginURL and getSignUpPortal
	 * send whatever it holds.
	 */
	private static long portalId = 0;
	private static String portalSharedBy = null;
	private static String portalUrl = null;
	private static String portalAppLinkName = null;
	private static String portalAppDisplayName = null;
	private static boolean portalselfSignUp = false;

	/**
	 * Null means no session; getZohoUser tries to restore it from UserStorage first.
	 */
	private static String authToken = null;
	/**
	 * The cached user; login and logout clear it so the next getZohoUser asks again.
	 */
	private static ZOHOUser zohoUser = null;
	private static ZCApplication currentApplication = null;
	private static List<ZCSection> currentSectionList = null;
	private static ZCComponent currentComponent = null;
	private static ZCView currentView = null;
	private static ZCForm currentForm = null;
	private static ZCForm currentSubForm = null;
	private static ZCHtmlView currentHtmlView = null;
	private static List<ZCRecord> currentBulkEditRecords = new ArrayList<ZCRecord>();
	private static HashMap<String, Integer> filesHashMap = new HashMap<String, Integer>();
	/**
	 * Mixes values the app sets, such as FILES_DIR_PATH, with the signed-in user's back-end
	 * properties.
	 */
	private static HashMap<String, Object> userProperties = new HashMap<String, Object>();
	/** The properties the signed-in user's record carried; they go when another user signs in. */
	private static HashMap<String, String> backEndUserProperties = new HashMap<String, String>();
	/**
	 * Must be set before any offline read or download, as those methods call it without checking
	 * for null.
	 */
	private static ZCRecordsDBHelper recordsDBHelper = null;
	/**
	 * Optional: each use checks for null, so without it nothing is cached to or read from files.
	 */
	private static FileHelper fileHelper = null;

	// ---- session settings ----

	public static void setCreatorURL(String url) {
		creatorURL = url;
	}

	public static String getCreatorURL() {
		return creatorURL;
	}

	public static void setAccountsURL(String url) {
		accountsURL = url;
	}

	public static String getAccountsURL() {
		return accountsURL;
	}

	public static void setServiceName(String name) {
		serviceName = name;
	}

	public static String getServiceName() {
		return serviceName;
	}

	public static void setServiceNameInUrl(String name) {
		serviceNameInUrl = name;
	}

	public static void setPrefix(String pfx) {
		prefix = pfx;
	}

	public static String getPrefix() {
		return prefix;
	}

	public static void setPortalDomain(String domain) {
		portalDomain = domain;
	}

	public static void setUserAgentString(String agent) {
		userAgentString = agent;
	}

	public static void setAuthDescription(String description) {
		authDescription = description;
	}

	/**
	 * The portal description the app ships (raw portal_json).
	 */
	public static void setJson(String jsonString) {
		json = jsonString;
	}

	public static void setLayout(String layoutValue) {
		layout = layoutValue;
	}

	public static String getLayout() {
		return layout;
	}

	public static void setAppOwner(String owner) {
		appOwner = owner;
	}

	public static String getAppOwner() {
		return appOwner;
	}

	public static void setAppLinkName(String linkName) {
		appLinkName = linkName;
	}

	public static String getAppLinkName() {
		return appLinkName;
	}

	public static void setAppDisplayName(String displayName) {
		appDisplayName = displayName;
	}

	public static String getAppDisplayName() {
		return appDisplayName;
	}

	public static void setAppRunning(boolean running) {
		appRunning = running;
	}

	public static void setIsAppMemoryNotCleared(boolean notCleared) {
		appMemoryNotCleared = notCleared;
	}

	public static void setUnSyncedLayout(boolean unSynced) {
		unSyncedLayout = unSynced;
	}

	public static void setGettingUserDetails(boolean getting) {
		gettingUserDetails = getting;
	}

	public static boolean isGettingUserDetails() {
		return gettingUserDetails;
	}

	public static void setPortalId(long id) {
		portalId = id;
	}

	public static long getPortalID() {
		return portalId;
	}

	public static void setPortalSharedBy(String sharedBy) {
		portalSharedBy = sharedBy;
	}

	public static String getPortalSharedBy() {
		return portalSharedBy;
	}

	public static void setPortalUrl(String url) {
		portalUrl = url;
	}

	public static String getPortalUrl() {
		return portalUrl;
	}

	public static void setPortalAppLinkName(String linkName) {
		portalAppLinkName = linkName;
	}

	public static String getPortalAppLinkName() {
		return portalAppLinkName;
	}

	public static void setPortalAppDisplayName(String displayName) {
		portalAppDisplayName = displayName;
	}

	public static String getPortalAppDisplayName() {
		return portalAppDisplayName;
	}

	public static void setPortalselfSignUp(boolean selfSignUp) {
		portalselfSignUp = selfSignUp;
	}

	public static boolean getPortalselfSignUp() {
		return portalselfSignUp;
	}

	public static void setUserProperty(String key, Object value) {
		userProperties.put(key, value);
	}

	public static Object getUserProperty(String key) {
		return userProperties.get(key);
	}

	public static void setFilesHashMap(HashMap filesMap) {
		// The map is kept as given, unchecked, so its values must really be Integers for
		// getFilesHashmap's callers.
		filesHashMap = filesMap;
	}

	public static HashMap<String, Integer> getFilesHashmap() {
		return filesHashMap;
	}

	public static void setRecordsDBHelper(ZCRecordsDBHelper helper) {
		recordsDBHelper = helper;
	}

	public static ZCRecordsDBHelper getRecordDBHelper() {
		return recordsDBHelper;
	}

	public static void setFileHelper(FileHelper helper) {
		fileHelper = helper;
	}

	public static FileHelper getFileHelper() {
		return fileHelper;
	}

	// ---- current objects ----

	public static ZCApplication getCurrentApplication() {
		return currentApplication;
	}

	public static void setCurrentApplication(ZCApplication application) {
		currentApplication = application;
	}

	public static void setCurrentApplication(String appOwner, String appName, String appLinkName) {
		// The name given here can be replaced by getSectionList from the back end's answer.
		currentApplication = new ZCApplication(appOwner, appName, appLinkName, false, null);
	}

	public static List<ZCSection> getCurrentSectionList() {
		return currentSectionList;
	}

	public static void setCurrentSectionList(List<ZCSection> sections) {
		currentSectionList = sections;
	}

	public static ZCComponent getCurrentComponent() {
		return currentComponent;
	}

	public static void setCurrentComponent(ZCComponent component) {
		currentComponent = component;
	}

	public static ZCView getCurrentView() {
		return currentView;
	}

	public static void setCurrentView(ZCView view) {
		currentView = view;
	}

	public static ZCForm getCurrentForm() {
		return currentForm;
	}

	public static void setCurrentForm(ZCForm form) {
		currentForm = form;
	}

	public static ZCForm getCurrentSubForm() {
		return currentSubForm;
	}

	public static void setCurrentSubForm(ZCForm subForm) {
		currentSubForm = subForm;
	}

	public static ZCHtmlView getCurrentHtmlView() {
		return currentHtmlView;
	}

	public static void setCurrentBulkEditRecords(List<ZCRecord> records) {
		currentBulkEditRecords = records;
	}

	// ---- sign-in ----

	public static String getLoginURL() {
		return ZCURL.serverURLwithDomain() + "/signin?serviceName=" + ZCURL.encode(serviceName);
	}

	public static String getPortalLoginURL() {
		// The portal's own host when the back end gave one, otherwise the creator host.
		String base = (portalUrl != null && portalUrl.length() > 0) ? ZCURL.withScheme(portalUrl) : ZCURL.serverURLwithDomain();
		return base + "/signin?portalId=" + portalId;
	}

	/**
	 * Keeps the token (and, when asked, saves it with the data-centre values in the app's
	 * UserStorage) for the requests that follow.
	 */
	public static void login(String token, boolean saveToken, String dclPfx, String dclBd, String isPfx) {
		authToken = token;
		// A new token makes any cached user stale, so the next getZohoUser asks the back end
		// again.
		zohoUser = null;
		UserStorage storage = ZOHOUser.getUserStorage();
		// With no storage the token lives only in memory and is lost with the process.
		if (saveToken && storage != null) {
			storage.saveAuthToken(token);
			storage.saveDataCenter(dclPfx, dclBd, isPfx);
		}
	}

	public static void login(String token, String dclPfx, boolean saveToken) {
		// This overload passes null for the other two data-centre values.
		login(token, saveToken, dclPfx, null, null);
	}

	/**
	 * The signed-in user: asked of the back end with the kept token (null when there is no token
	 * or the back end no longer knows it). Without a network, a user holding only the token.
	 */
	public static ZOHOUser getZohoUser(boolean isNetworkAvailable) throws ZCException {
		// A cached user is returned without any request, online or not.
		if (zohoUser != null) {
			return zohoUser;
		}
		UserStorage storage = ZOHOUser.getUserStorage();
		if (authToken == null && storage != null) {
			// Restores a token saved by an earlier login, as after a process restart.
			authToken = storage.loadAuthToken();
		}
		if (authToken == null) {
			return null;
		}
		if (!isNetworkAvailable) {
			// This token-only user is not cached, so the next online call still asks the back end.
			return new ZOHOUser("", "", new ArrayList<String>(), authToken);
		}
		try {
			JSONObject user = getJSON("/user", null).getJSONObject("user");
			zohoUser = new ZOHOUser(user.optString("loginName"), user.optString("displayName"),
					JSONParser.parseStrings(user.optJSONArray("emailAddresses")), authToken);
			// Drops the keys the previous user's record brought before adding the new ones, so
			// keys the app set itself survive; an app key with the same name as a back-end one is
			// overwritten and later removed with it.
			userProperties.keySet().removeAll(backEndUserProperties.keySet());
			backEndUserProperties = JSONParser.parseStringMap(user.optJSONObject("properties"));
			userProperties.putAll(backEndUserProperties);
		} catch (JSONException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		} catch (ZCException e) {
			// Only LOGGED_OUT is absorbed: the stale token is dropped from memory and storage and
			// the method returns null, as zohoUser is still unset.
			if (e.getType() != ZCException.LOGGED_OUT) {
				throw e;
			}
			authToken = null;
			if (storage != null) {
				storage.removeAuthToken();
			}
		}
		return zohoUser;
	}

	/**
	 * Forgets the token and the session; when asked, also tells the back end (in the
	 * background).
	 */
	public static void logout(boolean informServer) {
		// Captured before the fields are cleared below, so the background request still carries
		// the token.
		final String token = authToken;
		if (informServer && token != null) {
			final String url = ZCURL.apiURL("/logout");
			new Thread(new Runnable() {
				public void run() {
					try {
						// Calls request with the captured token instead of postJSON, which would
						// read authToken after it has been set to null; any failure is only
						// logged.
						request("POST", url, new JSONObject().toString().getBytes("UTF-8"), "application/json", token);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		// The local session ends at once, without waiting for the logout request.
		authToken = null;
		zohoUser = null;
		currentApplication = null;
		currentSectionList = null;
		currentComponent = null;
		currentView = null;
		currentForm = null;
		UserStorage storage = ZOHOUser.getUserStorage();
		if (storage != null) {
			storage.removeAuthToken();
		}
	}

	// ---- portal ----

	/**
	 * Looks the portal up by the mobile app id and keeps its details; the map holds "status"
	 * ("success" or "error") and, for an error, "message".
	 */
	public static HashMap<String, String> getPortalDetails(String mobileAppId) throws ZCException {
		HashMap<String, String> result = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobileAppId", mobileAppId);
		try {
			JSONObject portal = getJSON("/portal", params).getJSONObject("portal");
			// The opt getters fill in 0, "" or false for missing keys rather than failing.
			portalId = portal.optLong("portalId");
			portalSharedBy = portal.optString("sharedBy");
			portalAppLinkName = portal.optString("appLinkName");
			portalAppDisplayName = portal.optString("appDisplayName");
			portalUrl = portal.optString("portalUrl");
			portalselfSignUp = portal.optBoolean("selfSignUp", false);
			result.put("status", "success");
		} catch (JSONException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		} catch (ZCException e) {
			// Only ERROR_OCCURED becomes a status map; network and other errors still throw.
			if (e.getType() != ZCException.ERROR_OCCURED) {
				throw e;
			}
			result.put("status", "error");
			result.put("message", e.getMessage());
		}
		return result;
	}

	/**
	 * Signs a new user up to the portal; the map holds "status" and "message".
	 */
	public static HashMap<String, String> getSignUpPortal(String name, String email) throws ZCException {
		HashMap<String, String> result = new HashMap<String, String>();
		JSONObject body = new JSONObject();
		try {
			// Relies on portalId from an earlier getPortalDetails; without it 0 is sent.
			body.put("portalId", portalId);
			body.put("name", name);
			body.put("email", email);
			result.put("message", postJSON("/portal/signup", body).optString("message"));
			result.put("status", "success");
		} catch (JSONException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		} catch (ZCException e) {
			if (e.getType() != ZCException.ERROR_OCCURED) {
				throw e;
			}
			result.put("status", "error");
			result.put("message", e.getMessage());
		}
		return result;
	}

	// ---- applications and sections ----

	/**
	 * The user's applications of one group: 0 personal, 1 shared with the user, 2 workspace.
	 */
	public static List<ZCApplication> getApplicationList(int group) throws ZCException {
		// group must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
		String[] groups = {"personal", "shared", "workspace"};
		JSONArray apps = getJSON("/apps", null).optJSONArray("applications");
		List<ZCApplication> list = new ArrayList<ZCApplication>();
		for (int i = 0; apps != null && i < apps.length(); i++) {
			JSONObject app = apps.optJSONObject(i);
			// All applications are fetched on each call and filtered here; one without a group
			// string never matches.
			if (groups[group].equals(app.optString("group"))) {
				list.add(JSONParser.parseApplication(app));
			}
		}
		return list;
	}

	/**
	 * Makes the application current and returns its sections.
	 */
	public static List<ZCSection> loadSelectedApplication(ZCApplication application, boolean reload) throws ZCException {
		// Made current before the request, so getSectionList can rename it; if the request fails
		// it stays current while the section list keeps its old value.
		currentApplication = application;
		currentSectionList = getSectionList(application, reload);
		return currentSectionList;
	}

	public static List<ZCSection> getSectionList(ZCApplication application, boolean reload) throws ZCException {
		return getSectionList(application.getAppLinkName(), application.getAppOwner(), reload);
	}

	/**
	 * The application's sections. The answer is kept in FILES_DIR_PATH/sections_OWNER_APPList.xml
	 * and read from there while that file exists (the app deletes it to refresh), unless reload.
	 */
	public static List<ZCSection> getSectionList(String appLinkName, String appOwner, boolean reload) throws ZCException {
		// The path is built even without FILES_DIR_PATH, but it is used only when cache is true.
		String cachePath = getUserProperty("FILES_DIR_PATH") + "/sections_" + appOwner + "_" + appLinkName + "List.xml";
		boolean cache = fileHelper != null && getUserProperty("FILES_DIR_PATH") != null;
		String text = null;
		if (!reload && cache) {
			// A null read means no cached file, which sends the request below.
			text = fileHelper.readFile(cachePath);
		}
		if (text == null) {
			text = getJSON(ZCURL.appPath(appOwner, appLinkName) + "/sections", null).toString();
			if (cache) {
				// The raw answer text is cached, so a later cached read parses the same shape as a
				// fresh one.
				fileHelper.writeFile(cachePath, text);
			}
		}
		try {
			JSONObject resp = new JSONObject(text);
			// The current application takes its name from the answer, as settings may give only its link name.
			if (currentApplication != null && appLinkName.equals(currentApplication.getAppLinkName()) && appOwner.equals(currentApplication.getAppOwner())
					&& resp.optJSONObject("application") != null) {
				// getString throws if the application object lacks appName, which surfaces as a
				// GENERAL_ERROR.
				currentApplication.setAppName(resp.getJSONObject("application").getString("appName"));
			}
			return JSONParser.parseSections(resp.optJSONArray("sections"), appOwner, appLinkName);
		} catch (JSONException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		}
	}

	/**
	 * A component named in a link; its type decides the class (view, form, page or plain).
	 */
	public static ZCComponent getComponent(String appOwner, String appLinkName, String type, String componentLinkName, String componentName, String queryString) {
		ZCComponent component;
		// Forms and pivot components keep their own type, "page" becomes "html", and anything
		// else, null included, becomes a ZCView of type "view" or its given type.
		if ("form".equals(type)) {
			component = new ZCComponent(appOwner, appLinkName, type, componentName, componentLinkName, 0);
		} else if ("html".equals(type) || "page".equals(type)) {
			component = new ZCComponent(appOwner, appLinkName, "html", componentName, componentLinkName, 0);
		} else if ("pivotchart".equals(type) || "pivottable".equals(type)) {
			component = new ZCComponent(appOwner, appLinkName, type, componentName, componentLinkName, 0);
		} else {
			component = new ZCView(appOwner, appLinkName, type == null ? "view" : type, componentName, componentLinkName);
		}
		component.setQueryString(queryString);
		return component;
	}

	public static List<String> getOfflinedAppSectionLinkNames(String appLinkName, String appOwner) {
		// Requires recordsDBHelper to be set.
		return recordsDBHelper.getOfflinedApplicationSectionLinkNames(appLinkName, appOwner);
	}

	/**
	 * Sends a note about a link the app could not open.
	 */
	public static void submitUnsupportedUrl(String text) {
		try {
			JSONObject body = new JSONObject();
			body.put("text", text);
			postJSON("/log/unsupported", body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- forms ----

	/**
	 * Loads the current component's form (an edit form when the current view has a record to
	 * edit is loaded through getZCFormFromCompLinkName).
	 */
	public static void loadSelectedForm(boolean isNetworkAvailable) throws ZCException {
		ZCComponent comp = currentComponent;
		// Type 1 with no record id and no report: a blank form, prefilled from the component's
		// query string.
		currentForm = getForm(comp.getAppOwner(), comp.getAppLinkName(), comp.getComponentLinkName(), 1, -1, null, comp.getQueryString());
	}

	public static ZCForm getZCFormFromCompLinkName(String compLinkName, String appLinkName, String appOwner, int formType) throws ZCException {
		return getForm(appOwner, appLinkName, compLinkName, formType, -1, null, null);
	}

	/**
	 * Loads a form's metadata. formType 3 with a record id gives the record's values; viewLinkName
	 * names the report the form was opened from.
	 */
	public static ZCForm getForm(String appOwner, String appLinkName, String formLinkName, int formType, long recordId, String viewLinkName, String queryString) throws ZCException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("formType", String.valueOf(formType));
		// Ids of 0 or less mean no record, so callers pass -1.
		if (recordId > 0) {
			params.put("recordId", String.valueOf(recordId));
		}
		if (viewLinkName != null) {
			params.put("viewLinkName", viewLinkName);
		}
		// The cache key includes formType, so add, edit and bulk-edit metadata are cached apart.
		String cachePath = getUserProperty("FILES_DIR_PATH") + "/form_" + appOwner + "_" + appLinkName + "_" + formLinkName + "_" + formType + ".json";
		JSONObject resp;
		try {
			resp = getJSON(ZCURL.appPath(appOwner, appLinkName) + "/form/" + ZCURL.encode(formLinkName), params);
			// Answers for a specific record are not cached, so the file never holds a record's
			// values.
			if (fileHelper != null && getUserProperty("FILES_DIR_PATH") != null && recordId <= 0) {
				fileHelper.writeFile(cachePath, resp.toString());
			}
		} catch (ZCException e) {
			// Only GENERAL_ERROR, which request uses for network and unreadable answers, falls
			// back to the file; errors the back end coded itself are rethrown. For an edit this
			// yields the form without the record's values.
			String cached = (e.getType() == ZCException.GENERAL_ERROR && fileHelper != null) ? fileHelper.readFile(cachePath) : null;
			if (cached == null) {
				throw e;
			}
			resp = toJSON(cached);
		}
		ZCForm form = JSONParser.parseForm(resp.optJSONObject("form"), formType, null);
		form.setViewLinkName(viewLinkName);
		if (queryString != null && queryString.length() > 0) {
			// Example: "a=1&b=x=y" sets a to "1" and b to "x=y", as the split stops at the first
			// "="; pairs naming unknown fields, or lacking "=", are skipped, and values are not
			// URL-decoded.
			for (String pair : queryString.split("&")) {
				String[] tokens = pair.split("=", 2);
				ZCField field = form.getField(tokens[0]);
				if (field != null && tokens.length == 2) {
					JSONParser.setFieldValue(field, tokens[1], new ArrayList<String>(), new ArrayList<ZCChoice>());
				}
			}
		}
		// Runs after prefilling, so visibility and enabled states match the starting values.
		for (ZCField field : form.getFields()) {
			if (field.isConditionField()) {
				evaluateRuleActions(field);
			}
		}
		return form;
	}

	/**
	 * The current view's form as the current form: 2 adds a record from the report, 3 edits the
	 * record with its values.
	 */
	public static void loadFormForView(int formType, long recordId) throws ZCException {
		ZCView view = currentView;
		currentForm = getForm(view.getAppOwner(), view.getAppLinkName(), view.getFormLinkName(), formType, recordId, view.getComponentLinkName(), null);
	}

	/**
	 * The form a lookup field takes new entries into, as the current form (type 5).
	 */
	public static void loadFormForLookupNewEntry(ZCField lookupField) throws ZCException {
		ZCForm form = lookupField.getBaseForm();
		// A lookup inside a sub-form takes its new-entry form from the main form's application.
		if (form.getBaseSubFormField() != null) {
			form = form.getBaseSubFormField().getBaseForm();
		}
		currentForm = getForm(form.getAppOwner(), form.getAppLinkName(), lookupField.getLookupFormLinkName(), 5, -1, null, null);
	}

	/**
	 * The current view's form in bulk-edit mode (no values given), for the records set with
	 * setCurrentBulkEditRecords; it becomes the current form.
	 */
	public static void loadFormForBulkEditRecords() throws ZCException {
		ZCView view = currentView;
		ZCForm form = getForm(view.getAppOwner(), view.getAppLinkName(), view.getFormLinkName(), 4, -1, view.getComponentLinkName(), null);
		for (ZCField field : form.getFields()) {
			// Every field starts blank, so the form shows no record's value for the bulk edit.
			JSONParser.setFieldValue(field, "", new ArrayList<String>(), new ArrayList<ZCChoice>());
		}
		form.setBulkEditRecords(currentBulkEditRecords);
		currentForm = form;
	}

	/**
	 * Loads the field's lookup choices from the back end (from the first, or after those loaded),
	 * with the record value's search string; offline, from the lookup table kept for the form.
	 */
	static void loadLookupChoices(ZCRecordValue recordValue, boolean isNetworkAvailable, boolean more) throws ZCException {
		ZCField field = recordValue.getField();
		ZCForm form = field.getBaseForm();
		ZCField subFormField = form.getBaseSubFormField();
		ZCForm mainForm = subFormField != null ? subFormField.getBaseForm() : form;
		// With more, loading continues after the choices already held; otherwise it starts at 0.
		int start = more ? recordValue.getChoices().size() : 0;
		List<ZCChoice> choices = new ArrayList<ZCChoice>();
		if (!isNetworkAvailable) {
			if (!more) {
				recordValue.setChoices(new ArrayList<ZCChoice>());
			}
			// Offline, the lookup rows are read for the main form, as the online path also asks
			// through it.
			HashMap<Integer, HashMap<String, String>> rows = recordsDBHelper.readValueFromLookUpTable(mainForm, field, 0);
			for (int i = 0; i < rows.size(); i++) {
				choices.add(new ZCChoice(rows.get(i).get("LOOKUP_KEY"), rows.get(i).get("LOOKUP_VALUE")));
			}
			// Example: 12 rows is under 50, so no more pages are offered.
			recordValue.setLastReachedForChoices(choices.size() < 50);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			// In a sub-form the parent field goes as "field" and the lookup field as "subField".
			if (subFormField != null) {
				params.put("field", subFormField.getFieldName());
				params.put("subField", field.getFieldName());
			} else {
				params.put("field", field.getFieldName());
			}
			if (recordValue.getSearchString() != null && recordValue.getSearchString().length() > 0) {
				params.put("search", recordValue.getSearchString());
			}
			params.put("start", String.valueOf(start));
			params.put("limit", "50");
			JSONObject resp = getJSON(ZCURL.appPath(mainForm.getAppOwner(), mainForm.getAppLinkName()) + "/form/" + ZCURL.encode(mainForm.getComponentLinkName()) + "/lookup", params);
			choices = JSONParser.parseChoices(resp.optJSONArray("choices"));
			recordValue.setLastReachedForChoices(resp.optBoolean("lastReached", true));
			// The old choices are cleared only after a successful request, so a failed one keeps
			// them.
			if (!more) {
				recordValue.setChoices(new ArrayList<ZCChoice>());
			}
		}
		recordValue.addChoices(choices);
		// The "Other" entry is added only once the last page is in, so it sits at the end of the
		// list.
		if (field.isAllowOtherChoice() && recordValue.isLastReachedForChoices()) {
			recordValue.getChoices().add(new ZCChoice(ZCRecordValue.allowOtherChoiceKey, "Other"));
		}
	}

	/**
	 * Runs the rules the field's value drives: shows, hides, enables, disables and sets the
	 * values of the fields (and buttons, sub-form entry actions) their tasks name.
	 */
	public static void evaluateRuleActions(ZCField field) {
		ZCRule rule = field.getFieldRule();
		ZCForm form = field.getBaseForm();
		// Fields without a rule or a base form are left as they are.
		if (rule == null || form == null) {
			return;
		}
		// The steps run in this fixed order, so a later one overrides an earlier one on the same
		// field: a field in both the hide and show lists ends with the show result.
		applyCriteria(form, rule.getHideTaskCriteriaList(), field, ZCRule.HIDE_FIELDS, rule);
		applyCriteria(form, rule.getShowTaskCriteriaList(), field, ZCRule.SHOW_FIELDS, rule);
		applyCriteria(form, rule.getDisableTaskCriteriaList(), field, ZCRule.DISABLE_FIELDS, rule);
		applyCriteria(form, rule.getEnableTaskCriteriaList(), field, ZCRule.ENABLE_FIELDS, rule);
		applyCriteria(form, rule.getSetValueCriteriaList(), field, ZCRule.SET_FIELD_VALUE, rule);
		applyCriteria(form, rule.getHideSubformAddTaskCriteriaList(), field, ZCRule.HIDE_SUBFROM_ADD_ENTRY, rule);
		applyCriteria(form, rule.getShowSubformAddTaskCriteriaList(), field, ZCRule.SHOW_SUBFORM_ADD_ENTRY, rule);
		applyCriteria(form, rule.getHideSubformDeleteTaskCriteriaList(), field, ZCRule.HIDE_SUBFORM_DELETE_ENTRY, rule);
		applyCriteria(form, rule.getShowSubformDeleteTaskCriteriaList(), field, ZCRule.SHOW_SUBFORM_DELETE_ENTRY, rule);
	}

	private static void applyCriteria(ZCForm form, List<TaskCriteria> criteriaList, ZCField field, int taskType, ZCRule rule) {
		for (TaskCriteria criteria : criteriaList) {
			// A criterion that cannot run yet is skipped, and its targets keep their state.
			if (!criteria.canExecuteNow(form)) {
				continue;
			}
			Boolean result = criteria.executeRule(field);
			// A null result means no decision, so nothing changes for this criterion.
			if (result == null) {
				continue;
			}
			boolean satisfied = result.booleanValue();
			List<ZCField> taskFields = form.criteriaFields.get(criteria);
			List<ZCButton> taskButtons = form.criteriaButtons.get(criteria);
			switch (taskType) {
			case ZCRule.HIDE_FIELDS:
				// The rule keeps one result per kind, so with several criteria the last decided
				// one stays.
				rule.setHideTaskResult(satisfied);
				break;
			case ZCRule.SHOW_FIELDS:
				rule.setShowTaskResult(satisfied);
				break;
			case ZCRule.DISABLE_FIELDS:
				rule.setDisableTaskResult(satisfied);
				break;
			case ZCRule.ENABLE_FIELDS:
				rule.setEnableTaskResult(satisfied);
				break;
			case ZCRule.SET_FIELD_VALUE:
				rule.setSetValueTaskResult(satisfied);
				break;
			default:
			}
			for (ZCField taskField : taskFields) {
				switch (taskType) {
				case ZCRule.HIDE_FIELDS:
					taskField.setHidden(satisfied);
					break;
				case ZCRule.SHOW_FIELDS:
					// Show is the inverse of hide: a satisfied show criterion sets hidden to
					// false.
					taskField.setHidden(!satisfied);
					break;
				case ZCRule.DISABLE_FIELDS:
					taskField.setDisabled(satisfied);
					break;
				case ZCRule.ENABLE_FIELDS:
					taskField.setDisabled(!satisfied);
					break;
				case ZCRule.SET_FIELD_VALUE:
					String value = criteria.getSetValuesHashMap().get(taskField.getFieldName());
					// Values are set only when satisfied and only for fields named in the map; an
					// unsatisfied criterion leaves values untouched.
					if (satisfied && value != null) {
						JSONParser.setFieldValue(taskField, value, new ArrayList<String>(), new ArrayList<ZCChoice>());
						rule.setValueForSetValueTask(value);
					}
					break;
				case ZCRule.HIDE_SUBFROM_ADD_ENTRY:
					taskField.setSubformAddEntryHidden(satisfied);
					break;
				case ZCRule.SHOW_SUBFORM_ADD_ENTRY:
					taskField.setSubformAddEntryHidden(!satisfied);
					break;
				case ZCRule.HIDE_SUBFORM_DELETE_ENTRY:
					taskField.setSubformDeleteEntryHidden(satisfied);
					break;
				case ZCRule.SHOW_SUBFORM_DELETE_ENTRY:
					taskField.setSubformDeleteEntryHidden(!satisfied);
					break;
				default:
				}
				// Every target is flagged for rebuilding, even when nothing about it changed.
				taskField.setRebuildRequired(true);
			}
			for (ZCButton button : taskButtons) {
				// Buttons follow only hide, show, enable and disable; set-value and sub-form entry
				// tasks leave them alone.
				if (taskType == ZCRule.HIDE_FIELDS || taskType == ZCRule.SHOW_FIELDS) {
					button.setHidden(taskType == ZCRule.HIDE_FIELDS ? satisfied : !satisfied);
				} else if (taskType == ZCRule.DISABLE_FIELDS || taskType == ZCRule.ENABLE_FIELDS) {
					button.setDisabled(taskType == ZCRule.DISABLE_FIELDS ? satisfied : !satisfied);
				}
			}
		}
	}

	/**
	 * Uploads a file for a field; returns the name the back end stored it under.
	 */
	static String uploadFile(ZCForm form, ZCField field, String name, byte[] bytes) throws ZCException {
		// The query string is written by hand because the body is raw bytes, which bypasses
		// getJSON and postJSON.
		String url = ZCURL.apiURL(ZCURL.appPath(form.getAppOwner(), form.getAppLinkName()) + "/form/" + ZCURL.encode(form.getComponentLinkName())
				+ "/upload?field=" + ZCURL.encode(field.getFieldName()) + "&name=" + ZCURL.encode(name));
		// Falls back to the given name when the answer has no "name".
		return toJSON(request("POST", url, bytes, "application/octet-stream", authToken)).optString("name", name);
	}

	/**
	 * The URL a stored file (image, file upload, signature) of a report is read from.
	 */
	public static String getFileUploadURL(String fileName, String appOwner, String appLinkName, String viewLinkName, boolean withAuthToken) {
		// Example: /file/owner/app/viewLink?name=photo.jpg under the creator host.
		String url = ZCURL.serverURLwithDomain() + "/file" + ZCURL.appPath(appOwner, appLinkName) + "/" + ZCURL.encode(viewLinkName) + "?name=" + ZCURL.encode(fileName);
		if (withAuthToken) {
			// The token rides in the query string; encode turns a null token into an empty value.
			url = url + "&authtoken=" + ZCURL.encode(authToken);
		}
		return url;
	}

	/**
	 * The choices of a CRM field's record (its values in the first choice's getValues).
	 */
	public static List<ZCChoice> getCRMRecordByID(ZCField field, String crmId) throws ZCException {
		ZCForm form = field.getBaseForm();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("field", field.getFieldName());
		params.put("form", form.getComponentLinkName());
		params.put("appOwner", form.getAppOwner());
		params.put("appLinkName", form.getAppLinkName());
		params.put("id", crmId);
		params.put("module", field.getModuleType());
		JSONArray array = getJSON("/crm/record", params).optJSONArray("choices");
		List<ZCChoice> choices = new ArrayList<ZCChoice>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			ZCChoice choice = new ZCChoice(obj.optString("key"), obj.optString("value"));
			HashMap<String, String> values = JSONParser.parseStringMap(obj.optJSONObject("values"));
			List<ZCRecordValue> recordValues = new ArrayList<ZCRecordValue>();
			for (Map.Entry<String, String> entry : values.entrySet()) {
				// Each value becomes a single-line field named by its key, which also serves as
				// its display name.
				recordValues.add(new ZCRecordValue(new ZCField(entry.getKey(), FieldType.SINGLE_LINE, entry.getKey()), entry.getValue()));
			}
			choice.setValues(recordValues);
			choices.add(choice);
		}
		return choices;
	}

	// ---- reports ----

	/**
	 * Loads the current component as a report with its first page; offline (or for a downloaded
	 * report) the records come from its table through the records database.
	 */
	public static void loadSelectedView(boolean isNetworkAvailable, boolean isFromCached) throws ZCException {
		ZCComponent comp = currentComponent;
		// A new view on each load, so records and filters from an earlier load are discarded.
		ZCView view = new ZCView(comp.getAppOwner(), comp.getAppLinkName(), comp.getType(), comp.getComponentName(), comp.getComponentLinkName());
		view.setStoredInOffline(comp.isStoredInOffline());
		view.setOfflineStoredTableName(comp.getOfflineStoredTableName());
		String metaPath = getUserProperty("FILES_DIR_PATH") + "/view_" + comp.getAppOwner() + "_" + comp.getAppLinkName() + "_" + comp.getComponentLinkName() + ".json";
		// Offline or downloaded: metadata from the cached file; with no file the view has no
		// columns, and readRecordsFromTable then takes them from the table.
		if (!isNetworkAvailable || comp.isStoredInOffline()) {
			String meta = fileHelper == null ? null : fileHelper.readFile(metaPath);
			try {
				if (meta != null) {
					JSONParser.parseViewDetails(view, new JSONObject(meta));
				}
			} catch (JSONException e) {
				throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
			}
			currentView = view;
			view.addRecords(readRecordsFromTable(view, isFromCached));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", "0");
		// The first page, with the component's query string passed through as "query".
		params.put("limit", String.valueOf(ZCView.PAGE_SIZE));
		if (comp.getQueryString() != null && comp.getQueryString().length() > 0) {
			params.put("query", comp.getQueryString());
		}
		JSONObject resp = getJSON(view.viewPath(""), params);
		JSONObject meta = resp.optJSONObject("view");
		JSONParser.parseViewDetails(view, meta);
		if (fileHelper != null && getUserProperty("FILES_DIR_PATH") != null) {
			fileHelper.writeFile(metaPath, meta.toString());
		}
		view.setRecordsString(resp.toString());
		// A missing flag counts as the last page.
		view.setLastReached(resp.optBoolean("lastReached", true));
		view.addRecords(JSONParser.parseRecords(view, resp.optJSONArray("records")));
		currentView = view;
		// A calendar opens on the current month's events (getEventRecordsMap).
		if ("calendar".equals(comp.getType())) {
			java.util.Calendar now = java.util.Calendar.getInstance();
			// Calendar.MONTH counts January as 0, as loadCalendarRecords expects; the month's
			// events then replace the first page's records.
			view.loadCalendarRecords(now.get(java.util.Calendar.MONTH), now.get(java.util.Calendar.YEAR), isFromCached);
		}
	}

	/**
	 * The next page of a downloaded (or cached) report's table, with its search conditions,
	 * filters and grouping, read through the records database.
	 */
	static List<ZCRecord> readRecordsFromTable(ZCView view, boolean isFromCached) {
		List<ZCRecord> records = new ArrayList<ZCRecord>();
		// The table name comes from currentComponent, not from the view, so currentComponent must
		// be this report's component.
		String tableName = currentComponent.getOfflineStoredTableName();
		if (!recordsDBHelper.isTableAvailable(tableName)) {
			return records;
		}
		// A view without columns takes the table's columns, leaving out the two bookkeeping ones,
		// each as a single-line field whose name doubles as its display name.
		if (view.getColumns().size() == 0) {
			List<ZCColumn> columns = new ArrayList<ZCColumn>();
			for (String name : recordsDBHelper.getTableColumns(tableName)) {
				if (!name.equals("REC_ID") && !name.equals("FORMAT_OPTIONS_RECORD")) {
					columns.add(new ZCColumn(name, FieldType.SINGLE_LINE, name));
				}
			}
			view.addColumns(columns);
		}
		List<String> names = new ArrayList<String>();
		names.add("REC_ID");
		for (ZCColumn column : view.getColumns()) {
			names.add(column.getFieldName());
		}
		// isFromCached picks which details table the read goes through.
		HashMap<String, HashMap<Integer, String>> table = recordsDBHelper.readValueFromTable(view, names, isFromCached ? "auto_cache_view_details" : "view_details");
		HashMap<Integer, String> ids = table.get("REC_ID");
		if (ids == null) {
			return records;
		}
		// Rows are looked up by index from 0 to one less than the id count; a missing cell becomes
		// "".
		for (int row = 0; row < ids.size(); row++) {
			List<ZCRecordValue> values = new ArrayList<ZCRecordValue>();
			for (ZCColumn column : view.getColumns()) {
				HashMap<Integer, String> columnValues = table.get(column.getFieldName());
				String text = columnValues == null ? null : columnValues.get(row);
				ZCField field = new ZCField(column.getFieldName(), column.getType(), column.getDisplayName());
				text = text == null ? "" : text;
				if (FieldType.isMultiChoiceField(column.getType())) {
					List<ZCChoice> chosen = new ArrayList<ZCChoice>();
					// Several choices are stored joined by ", ", so "a, b" becomes two choices
					// whose key and value are the same text.
					for (String token : text.split(", ")) {
						if (token.length() > 0) {
							chosen.add(new ZCChoice(token, token));
						}
					}
					values.add(new ZCRecordValue(field, chosen));
				} else if (FieldType.isSingleChoiceField(column.getType())) {
					// An empty cell becomes a null choice rather than an empty one.
					values.add(new ZCRecordValue(field, text.length() > 0 ? new ZCChoice(text, text) : null));
				} else {
					values.add(new ZCRecordValue(field, text));
				}
			}
			long id = 0;
			try {
				// An id that does not parse becomes 0.
				id = Long.parseLong(ids.get(row));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			records.add(new ZCRecord(id, values));
		}
		return records;
	}

	/**
	 * Downloads a report's records into the table, pages of pageSize from record "start"
	 * (1-based) up to "end"; dates are kept as milliseconds, several choices also in the
	 * table's side table.
	 */
	public static void storeRecordsFromNetwork(ZCView view, int start, int pageSize, int end, String tableName) throws ZCException {
		// A fresh run and a resume both pass one past the rows already stored, so 1 is the first record.
		int index = Math.max(start, 1) - 1;
		// Example: start 1, pageSize 50, end 120 asks for 50 from 0, 50 from 50, then 20 from 100.
		while (index < end) {
			HashMap<String, String> params = view.getSearchParams();
			params.put("start", String.valueOf(index));
			// The last page shrinks so no more than end records are asked for.
			params.put("limit", String.valueOf(Math.min(pageSize, end - index)));
			JSONObject resp = getJSON(view.viewPath(""), params);
			JSONObject meta = resp.optJSONObject("view");
			if (meta != null) {
				// Set before any dates are converted below; empty values keep the previous format
				// and zone.
				view.setDateFormatAndTimeZone(meta.optString("dateFormat"), meta.optString("timeZone"));
				if (view.getColumns().size() == 0) {
					// Details are parsed only on the first page, while the view still has no
					// columns.
					JSONParser.parseViewDetails(view, meta);
				}
				if (fileHelper != null && getUserProperty("FILES_DIR_PATH") != null) {
					fileHelper.writeFile(getUserProperty("FILES_DIR_PATH") + "/view_" + view.getAppOwner() + "_" + view.getAppLinkName() + "_" + view.getComponentLinkName() + ".json", meta.toString());
				}
			}
			List<ZCRecord> records = JSONParser.parseRecords(view, resp.optJSONArray("records"));
			for (ZCRecord record : records) {
				HashMap<String, String> values = new HashMap<String, String>();
				for (ZCRecordValue value : record.getValues()) {
					ZCField field = value.getField();
					// Choice fields are stored as their display text, all others as their raw
					// value.
					String text = FieldType.isChoiceField(field.getType()) ? value.getDisplayValue() : value.getValue();
					if ((field.getType() == FieldType.DATE || field.getType() == FieldType.DATE_TIME) && text.length() > 0) {
						// convertDateTimeStringToLong always expects a time after the date, so a
						// plain date gets midnight; text that does not parse is stored as 0.
						String withTime = field.getType() == FieldType.DATE ? text + " 00:00:00" : text;
						text = String.valueOf(convertDateTimeStringToLong(withTime, view.getDateFormat(), view.getTimeZone()));
					}
					if (FieldType.isMultiChoiceField(field.getType()) && text.length() > 0) {
						// Multi-choice values also go to the side table named after the table and
						// the field.
						recordsDBHelper.insertValuesIntoMultiSelectTable(tableName + "_" + field.getFieldName(), text, record.getRecordId());
					}
					values.put(field.getFieldName(), text);
				}
				recordsDBHelper.insertValuesIntoTable(tableName, values, record.getRecordId(), "add");
			}
			// Advances by the records actually received; the count is saved after each page, so an
			// interrupted download can resume one past it.
			index = index + records.size();
			recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", String.valueOf(index), "DOWNLOADED_COUNT", tableName);
			// Stops on an empty page or when the back end reports the last page, a missing flag
			// counting as last.
			if (records.size() == 0 || resp.optBoolean("lastReached", true)) {
				break;
			}
		}
	}

	/**
	 * Shows a form's offline submissions as the current view: those waiting to be sent, and with
	 * withFailedEntries also those the back end rejected.
	 */
	public static void loadRecordsFromOfflineSubmissions(ZCForm form, boolean withFailedEntries) {
		// Names the table app, owner, form, in that order; rows are read from the same name with
		// the "zc_" prefix.
		String tableName = form.getAppLinkName() + "_" + form.getAppOwner() + "_" + form.getComponentLinkName();
		ZCView view = new ZCView(form.getAppOwner(), form.getAppLinkName(), "view", form.getComponentName(), form.getComponentLinkName());
		List<ZCColumn> columns = new ArrayList<ZCColumn>();
		for (ZCField field : form.getFields()) {
			// Sub-form and notes fields get no column.
			if (field.getType() != FieldType.SUB_FORM && field.getType() != FieldType.NOTES) {
				columns.add(new ZCColumn(field.getFieldName(), field.getType(), field.getDisplayName()));
			}
		}
		view.addColumns(columns);
		List<ZCRecord> records = new ArrayList<ZCRecord>();
		List<String> recIds = recordsDBHelper.getOfflineEntriesRecIdList(tableName, false);
		if (withFailedEntries) {
			// Waiting entries come first, then the rejected ones.
			recIds.addAll(recordsDBHelper.getOfflineEntriesRecIdList(tableName, true));
		}
		for (String recId : recIds) {
			HashMap<String, String> row = recordsDBHelper.readValueFromTableWithRecId("zc_" + tableName, recId);
			List<ZCRecordValue> values = new ArrayList<ZCRecordValue>();
			for (ZCColumn column : columns) {
				ZCField field = new ZCField(column.getFieldName(), column.getType(), column.getDisplayName());
				String text = row.get(column.getFieldName());
				ZCRecordValue value = new ZCRecordValue(field, text == null ? "" : text);
				// The stored text is shown as is, without formatting.
				value.setDisplayValue(text == null ? "" : text);
				values.add(value);
			}
			long id = 0;
			try {
				id = Long.parseLong(recId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			records.add(new ZCRecord(id, values));
		}
		view.addRecords(records);
		// Everything is loaded at once, so there is no further page.
		view.setLastReached(true);
		currentView = view;
	}

	/**
	 * The report a pushed record belongs to, holding just that record.
	 */
	public static ZCView getViewForRefId(String refId) throws ZCException {
		try {
			JSONObject info = new JSONObject(getRecordInfoFromRefId(refId));
			ZCView view = new ZCView(info.optString("appOwner"), info.optString("appLinkName"), "view", info.optString("viewLinkName"), info.optString("viewLinkName"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("recordId", String.valueOf(info.optLong("recordId")));
			JSONObject resp = getJSON(view.viewPath(""), params);
			// Built again to take the report's name from the answer, as the first view used the
			// link name in its place.
			view = new ZCView(view.getAppOwner(), view.getAppLinkName(), "view", resp.optJSONObject("view").optString("componentName"), view.getComponentLinkName());
			JSONParser.parseViewDetails(view, resp.optJSONObject("view"));
			view.addRecords(JSONParser.parseRecords(view, resp.optJSONArray("records")));
			view.setLastReached(true);
			return view;
		} catch (JSONException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		}
	}

	/**
	 * The JSON text describing the record a push message refers to.
	 */
	public static String getRecordInfoFromRefId(String refId) throws ZCException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ref", refId);
		return getJSON("/push/record", params).toString();
	}

	/**
	 * Searches the application's reports (only the given ones when any) for the text.
	 */
	public static List<ZCView> getGlobalSearchResult(String searchString, List<String> componentLinkNames, String appOwner, String appLinkName) throws ZCException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("q", searchString);
		StringBuilder views = new StringBuilder();
		// Comma-joined; a null or empty list sends an empty "views".
		for (int i = 0; componentLinkNames != null && i < componentLinkNames.size(); i++) {
			views.append(i == 0 ? "" : ",").append(componentLinkNames.get(i));
		}
		params.put("views", views.toString());
		params.put("start", "0");
		JSONArray results = getJSON(ZCURL.appPath(appOwner, appLinkName) + "/search", params).optJSONArray("results");
		List<ZCView> found = new ArrayList<ZCView>();
		for (int i = 0; results != null && i < results.length(); i++) {
			JSONObject result = results.optJSONObject(i);
			JSONObject meta = result.optJSONObject("view");
			// Each result becomes its own view holding its first page; loadMoreGlobalSearchResult
			// fetches the rest.
			ZCView view = new ZCView(appOwner, appLinkName, meta.optString("type", "view"), meta.optString("componentName"), meta.optString("componentLinkName"));
			JSONParser.parseViewDetails(view, meta);
			view.setGlobalSearchResult(searchString, result.optBoolean("hasMore", false));
			view.addRecords(JSONParser.parseRecords(view, result.optJSONArray("records")));
			found.add(view);
		}
		return found;
	}

	/**
	 * The page's content; the page becomes the current html view.
	 */
	public static void loadSelectedHtmlView() throws ZCException {
		ZCComponent comp = currentComponent;
		JSONObject page = getJSON(ZCURL.appPath(comp.getAppOwner(), comp.getAppLinkName()) + "/page/" + ZCURL.encode(comp.getComponentLinkName()), null).optJSONObject("page");
		// Falls back to the component's name when the answer has none.
		currentHtmlView = new ZCHtmlView(comp.getAppOwner(), comp.getAppLinkName(), page.optString("componentName", comp.getComponentName()), comp.getComponentLinkName(), page.optString("html"));
	}

	/**
	 * Image sources in page content written as site paths ("/...") get the creator host.
	 */
	public static String replaceURLForCreatorImage(String htmlContent) {
		if (htmlContent == null) {
			return null;
		}
		// Only src attributes quoted with " or ' that start with "/" are rewritten; absolute URLs
		// are left alone.
		return htmlContent.replace("src=\"/", "src=\"" + ZCURL.serverURLwithDomain() + "/").replace("src='/", "src='" + ZCURL.serverURLwithDomain() + "/");
	}

	public static String getPivotViewURL() {
		ZCComponent comp = currentComponent;
		// The token rides in the query string, URL-encoded.
		return ZCURL.serverURLwithDomain() + "/pivot" + ZCURL.appPath(comp.getAppOwner(), comp.getAppLinkName()) + "/" + ZCURL.encode(comp.getComponentLinkName()) + "?authtoken=" + ZCURL.encode(authToken);
	}

	/**
	 * The URL the report (or the chosen records) is exported from, as pdf, xls or csv.
	 */
	public static String getExportURLString(String appOwner, String fileFormat, String viewLinkName, int startIndex, int pageNo, String appLinkName, List<Long> recordIds) {
		// Example: /export/owner/app/viewLink.pdf?authtoken=… followed by &ids=1,2 when records
		// are chosen; the format is lower-cased.
		StringBuilder url = new StringBuilder(ZCURL.serverURLwithDomain() + "/export" + ZCURL.appPath(appOwner, appLinkName) + "/" + ZCURL.encode(viewLinkName) + "." + fileFormat.toLowerCase() + "?authtoken=" + ZCURL.encode(authToken));
		if (recordIds != null && recordIds.size() > 0) {
			url.append("&ids=");
			for (int i = 0; i < recordIds.size(); i++) {
				url.append(i == 0 ? "" : ",").append(recordIds.get(i));
			}
		}
		return url.toString();
	}

	// ---- share and push ----

	/**
	 * Shares a component with the email ids as typed; returns the back end's message.
	 */
	public static String shareComponents(String componentLinkName, String appLinkName, String emailIds) throws ZCException {
		JSONObject body = new JSONObject();
		try {
			body.put("component", componentLinkName);
			body.put("emails", emailIds);
		} catch (JSONException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		}
		// The current application's owner is preferred; otherwise the static appOwner set by
		// setAppOwner is used.
		String owner = currentApplication != null ? currentApplication.getAppOwner() : appOwner;
		try {
			return postJSON(ZCURL.appPath(owner, appLinkName) + "/share", body).optString("message");
		} catch (ZCException e) {
			if (e.getType() != ZCException.ERROR_OCCURED) {
				throw e;
			}
			// An ERROR_OCCURED message is returned like a normal result, so callers show it the
			// same way.
			return e.getMessage();
		}
	}

	/**
	 * Turns push notification on or off ("enable"/"disable") for the components.
	 */
	public static void enablePushNotificationForComp(List<ZCComponent> components, String appLinkName, String appOwner, String action) throws ZCException {
		JSONObject body = new JSONObject();
		try {
			JSONArray names = new JSONArray();
			for (ZCComponent comp : components) {
				names.put(comp.getComponentLinkName());
			}
			body.put("components", names);
			body.put("action", action);
		} catch (JSONException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		}
		postJSON(ZCURL.appPath(appOwner, appLinkName) + "/push", body);
		// The local flags change only after the post succeeds; any action other than "enable"
		// turns them off.
		for (ZCComponent comp : components) {
			comp.setNotificationEnabled("enable".equals(action));
		}
	}

	/**
	 * Registers the device's push registration id with the back end.
	 */
	public static String registerForPushNotification(String registrationId, String installationId) throws ZCException {
		JSONObject body = new JSONObject();
		try {
			body.put("registrationId", registrationId);
			body.put("installationId", installationId);
			body.put("device", "android");
		} catch (JSONException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		}
		return postJSON("/push/register", body).optString("message");
	}

	// ---- dates ----

	public static long convertDateTimeStringToLong(String dateTime, String dateFormat, String timeZone) {
		// The time is always part of the pattern, so the text must carry one; a failed parse
		// returns 0.
		SimpleDateFormat format = new SimpleDateFormat(dateFormat + " HH:mm:ss", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		try {
			return format.parse(dateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String convertLongtoDateString(String millis, String dateFormat, String timeZone) {
		return formatMillis(millis, dateFormat, timeZone);
	}

	public static String convertLongTimetoDateTimeString(String millis, String dateFormat, String timeZone) {
		return formatMillis(millis, dateFormat + " HH:mm:ss", timeZone);
	}

	private static String formatMillis(String millis, String pattern, String timeZone) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
			// Text that is not a number is returned unchanged.
			return format.format(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return millis;
		}
	}

	/**
	 * Rewrites a date text from one pattern to another.
	 */
	public static String getDateFormatModifiedDateTime(String fromFormat, String toFormat, String dateText) {
		try {
			// Both patterns use the device zone, so the clock time is kept as written; text that
			// does not parse is returned unchanged.
			return new SimpleDateFormat(toFormat, Locale.ENGLISH).format(new SimpleDateFormat(fromFormat, Locale.ENGLISH).parse(dateText));
		} catch (ParseException e) {
			e.printStackTrace();
			return dateText;
		}
	}

	public static String removeSpace(String text) {
		// \s also matches tabs and line breaks, so all of them go.
		return text.replaceAll("\\s", "");
	}

	// ---- transport ----

	static JSONObject getJSON(String path, HashMap<String, String> params) throws ZCException {
		StringBuilder url = new StringBuilder(ZCURL.apiURL(path));
		if (params != null && params.size() > 0) {
			// Uses "&" when the path already carries a query string.
			url.append(path.contains("?") ? "&" : "?");
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// HashMap order is unspecified, so parameter order can vary; a null value is sent
				// as empty, as encode turns null into "".
				url.append(first ? "" : "&").append(ZCURL.encode(entry.getKey())).append("=").append(ZCURL.encode(entry.getValue()));
				first = false;
			}
		}
		// The token is read at call time, so requests after logout go without one.
		return toJSON(request("GET", url.toString(), null, null, authToken));
	}

	static JSONObject postJSON(String path, JSONObject body) throws ZCException {
		try {
			return toJSON(request("POST", ZCURL.apiURL(path), body.toString().getBytes("UTF-8"), "application/json", authToken));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		}
	}

	/**
	 * Posts and reads {"status","message","recordId","openUrl","fieldErrors"} into a response.
	 */
	static ZCResponse postForResponse(String path, JSONObject body) throws ZCException {
		JSONObject resp = postJSON(path, body);
		ZCResponse response = new ZCResponse();
		// Only "failure" counts as an error; a missing status reads as success.
		boolean failed = "failure".equals(resp.optString("status"));
		response.setError(failed);
		if (failed) {
			response.setMainErrorMessage(resp.optString("message"));
		} else {
			response.setSuccessMessage(resp.optString("message"));
		}
		response.setSuccessRecordID(resp.optLong("recordId", -1));
		// null, not "", when the answer has no openUrl.
		response.setOpenURLValueForCustomAction(resp.optString("openUrl", null));
		response.getErrorMessages().putAll(JSONParser.parseStringMap(resp.optJSONObject("fieldErrors")));
		return response;
	}

	private static JSONObject toJSON(String text) throws ZCException {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new ZCException(e.getMessage(), ZCException.GENERAL_ERROR);
		}
	}

	/**
	 * One HTTP exchange. An answer with {"error":{"code","message"}} becomes a ZCException of that
	 * code as type; no answer at all is type 1.
	 */
	static String request(String method, String url, byte[] body, String contentType, String token) throws ZCException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// Up to 30 seconds to connect and 60 to read; a timeout ends as an IOException below.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			if (token != null) {
				connection.setRequestProperty("X-ZC-AuthToken", token);
			}
			if (userAgentString != null) {
				connection.setRequestProperty("User-Agent", userAgentString);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			// Error statuses are read from the error stream, which can be null, leaving the text
			// empty.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String text = "";
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, read);
				}
				in.close();
				text = bytes.toString("UTF-8");
			}
			JSONObject error = null;
			try {
				// Any JSON body with an "error" object raises it, even with a status below 400.
				error = new JSONObject(text).optJSONObject("error");
			} catch (JSONException e) {
				// A non-JSON body is an error only for statuses of 400 and up; below that the text
				// is returned and toJSON rejects it if it is not JSON.
				if (status >= 400) {
					throw new ZCException("Server error " + status, ZCException.GENERAL_ERROR);
				}
			}
			if (error != null) {
				// The back end's code becomes the exception type; a missing code gives
				// GENERAL_ERROR.
				throw new ZCException(error.optString("message"), error.optInt("code", ZCException.GENERAL_ERROR));
			}
			return text;
		} catch (IOException e) {
			// Network failures, timeouts included, become GENERAL_ERROR, the type getForm's cache
			// fallback looks for.
			throw new ZCException(e.getMessage() == null ? "Network error" : e.getMessage(), ZCException.GENERAL_ERROR);
		} finally {
			if (connection != null) {
				// Runs on success and on every throw, so no connection is left open.
				connection.disconnect();
			}
		}
	}
}
