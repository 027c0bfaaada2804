/*
 * Keeps the whole data set as one JSON tree read from a stream and changes it in place. The
 * constructor scans the raw text for the largest quoted numeric "ID" so that nextId starts past
 * it. It then makes sure every form of each application has a record list, turns {today...}
 * placeholders into dates, and normalizes each record with complete. It prints validate's errors
 * on standard error but keeps the record. add, update and duplicate all run validate before
 * complete, and add takes record IDs from the same nextId counter that complete uses for sub-form
 * rows. Display, choices, filters, pivots and exports read values through displayValues, so a
 * lookup or external item shows the referenced name when that record or item is found.
 */
package com.zoho.creator.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in back end (stubs/server), which stands in for the hosted service the app talks to.
 * Holds the sample data of backend-data.json in memory and does the work on it: records added, edited,
 * duplicated and deleted, validation, formulas, auto numbers, choices, custom actions and on-user-input.
 */
class Data {

	static final List<String> NUMERIC = Arrays.asList("NUMBER", "DECIMAL", "CURRENCY", "PERCENTAGE", "AUTO_NUMBER", "FORMULA");
	static final List<String> MULTI = Arrays.asList("MULTISELECT", "CHECKBOXES", "USERS");
	static final List<String> NOT_ENTERED = Arrays.asList("NOTES", "AUTO_NUMBER", "FORMULA");
	static final String[] NAME_PARTS = {"prefix", "first_name", "last_name", "suffix"};
	static final String[] ADDRESS_PARTS = {"address_line_1", "address_line_2", "district_city", "state_province", "postal_code", "country"};
	static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
	static final Pattern RELATIVE_DATE = Pattern.compile("\\{today([+-]\\d+)?( \\d\\d:\\d\\d)?\\}");

	final JSONObject root;
	long nextId = 1;
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	final JSONArray signUps = new JSONArray();
	final JSONArray shares = new JSONArray();
	final JSONObject pushDevices = new JSONObject();
	final JSONObject pushEnabled = new JSONObject();

	Data(InputStream in) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		root = new JSONObject(out.toString("UTF-8"));
		Matcher m = Pattern.compile("\"ID\"\\s*:\\s*\"(\\d+)\"").matcher(out.toString("UTF-8"));
		while (m.find()) {
			nextId = Math.max(nextId, Long.parseLong(m.group(1)) + 1);
		}
		JSONArray apps = root.getJSONArray("applications");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			JSONObject recs = app.optJSONObject("records");
			if (recs == null) {
				app.put("records", recs = new JSONObject());
			}
			JSONArray forms = app.getJSONArray("forms");
			for (int f = 0; f < forms.length(); f++) {
				String link = forms.getJSONObject(f).getString("linkName");
				if (!recs.has(link)) {
					recs.put(link, new JSONArray());
				}
				JSONArray list = recs.getJSONArray(link);
				for (int r = 0; r < list.length(); r++) {
					resolveDates(app, list.getJSONObject(r));
					complete(app, forms.getJSONObject(f), list.getJSONObject(r));
					JSONObject errors = validate(app, forms.getJSONObject(f), list.getJSONObject(r), list.getJSONObject(r).optString("ID"));
					if (errors.length() > 0) {
						System.err.println("backend-data.json: record " + list.getJSONObject(r).optString("ID") + " of " + link + ": " + errors);
					}
				}
			}
			if (!app.has("notifications")) {
				app.put("notifications", new JSONArray());
			}
		}
	}

	/** Turns {today-3} and {today+2 10:30} into dates of the application's format. */
	private void resolveDates(JSONObject app, JSONObject rec) throws JSONException {
		Query q = new Query(this, app);
		for (String key : names(rec)) {
			Object v = rec.get(key);
			if (v instanceof String) {
				Matcher m = RELATIVE_DATE.matcher((String) v);
				if (m.matches()) {
					LocalDate day = q.today.plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
					rec.put(key, m.group(2) == null ? day.format(q.dateFmt)
							: LocalDateTime.of(day, java.time.LocalTime.parse(m.group(2).trim())).format(q.dateTimeFmt));
				}
			} else if (v instanceof JSONArray) {
				JSONArray a = (JSONArray) v;
				for (int i = 0; i < a.length(); i++) {
					if (a.opt(i) instanceof JSONObject) {
						resolveDates(app, a.getJSONObject(i));
					}
				}
			}
		}
	}

	static List<String> names(JSONObject o) throws JSONException {
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	static List<String> strings(JSONArray a) throws JSONException {
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(String.valueOf(a.get(i)));
		}
		return out;
	}

	static boolean isNumeric(String type) {
		return NUMERIC.contains(type);
	}

	static boolean isMulti(String type) {
		return MULTI.contains(type);
	}

	// ---- look-ups in the data ----

	JSONObject userByToken(String token) throws JSONException {
		return find(root.getJSONArray("users"), "authtoken", token);
	}

	JSONObject userByName(String name) throws JSONException {
		return find(root.getJSONArray("users"), "userName", name);
	}

	static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; list != null && value != null && i < list.length(); i++) {
			if (value.equals(list.getJSONObject(i).optString(key, null))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The user's applications: owned ones are personal, others shared with the user. */
	List<JSONObject> applications(JSONObject user) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray apps = root.getJSONArray("applications");
		for (int i = 0; i < apps.length(); i++) {
			if (canUse(user, apps.getJSONObject(i))) {
				out.add(apps.getJSONObject(i));
			}
		}
		return out;
	}

	/** The owner, the users it is shared with and the users of its portals may use an application. */
	boolean canUse(JSONObject user, JSONObject app) throws JSONException {
		String name = user.getString("userName");
		JSONArray portals = root.getJSONArray("portals");
		for (int i = 0; i < portals.length(); i++) {
			JSONObject p = portals.getJSONObject(i);
			if (p.getString("owner").equals(app.getString("owner")) && p.getString("appLinkName").equals(app.getString("linkName"))
					&& strings(p.optJSONArray("users")).contains(name)) {
				return true;
			}
		}
		return app.getString("owner").equals(name) || strings(app.optJSONArray("sharedWith")).contains(name);
	}

	JSONObject app(String owner, String link) throws JSONException {
		JSONArray apps = root.getJSONArray("applications");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = apps.getJSONObject(i);
			if (a.getString("linkName").equals(link) && (owner == null || owner.isEmpty() || a.getString("owner").equals(owner))) {
				return a;
			}
		}
		return null;
	}

	JSONObject form(JSONObject app, String link) throws JSONException {
		return find(app.getJSONArray("forms"), "linkName", link);
	}

	JSONObject report(JSONObject app, String link) throws JSONException {
		return find(app.getJSONArray("reports"), "linkName", link);
	}

	JSONObject field(JSONObject form, String link) throws JSONException {
		return form == null ? null : find(form.getJSONArray("fields"), "linkName", link);
	}

	/** The section component with this link name, or null. */
	JSONObject component(JSONObject app, String link) throws JSONException {
		JSONArray sections = app.getJSONArray("sections");
		for (int i = 0; i < sections.length(); i++) {
			JSONObject c = find(sections.getJSONObject(i).getJSONArray("components"), "linkName", link);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	JSONArray records(JSONObject app, String form) throws JSONException {
		return app.getJSONObject("records").getJSONArray(form);
	}

	JSONObject record(JSONObject app, String form, String id) throws JSONException {
		return find(records(app, form), "ID", id);
	}

	// ---- values as shown ----

	List<String> displayValues(JSONObject app, JSONObject form, JSONObject field, JSONObject rec, String name) throws JSONException {
		List<String> out = new ArrayList<String>();
		Object v = rec.opt(name);
		if (v == null || v == JSONObject.NULL) {
			return out;
		}
		String type = field == null ? "SINGLE_LINE" : field.getString("type");
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			if (type.equals("SUB_FORM")) {
				out.add(a.length() == 0 ? "" : a.length() + (a.length() == 1 ? " entry" : " entries"));
				return out;
			}
			for (int i = 0; i < a.length(); i++) {
				out.add(displayOne(app, field, a.get(i)));
			}
			return out;
		}
		String one = displayOne(app, field, v);
		if (!one.isEmpty()) {
			out.add(one);
		}
		return out;
	}

	String display(JSONObject app, JSONObject form, JSONObject field, JSONObject rec) throws JSONException {
		return String.join(", ", displayValues(app, form, field, rec, field.getString("linkName")));
	}

	private String displayOne(JSONObject app, JSONObject field, Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			if (o.has("url")) {
				return o.optString("url");
			}
			boolean address = o.has("address_line_1") || o.has("district_city") || o.has("country");
			List<String> parts = new ArrayList<String>();
			for (String p : address ? ADDRESS_PARTS : NAME_PARTS) {
				if (!o.optString(p).trim().isEmpty()) {
					parts.add(o.optString(p).trim());
				}
			}
			return String.join(address ? ", " : " ", parts);
		}
		String s = String.valueOf(v);
		if (field != null && !s.isEmpty()) {
			JSONObject lookup = field.optJSONObject("lookup");
			if (lookup != null) {
				JSONObject target = form(app, lookup.getString("form"));
				JSONObject rec = record(app, lookup.getString("form"), s);
				return rec == null ? s : display(app, target, field(target, lookup.getString("displayField")), rec);
			}
			JSONObject ext = field.optJSONObject("external");
			if (ext != null) {
				JSONObject item = find(root.getJSONObject("crm").optJSONArray(ext.getString("module")), "id", s);
				return item == null ? s : item.getString("name");
			}
		}
		return s;
	}

	// ---- choices ----

	/** The choices of a field as [{key, value}] whose shown text contains the search text (any case). */
	JSONArray choices(JSONObject app, JSONObject field, String search) throws JSONException {
		JSONArray all = new JSONArray();
		JSONObject lookup = field.optJSONObject("lookup");
		JSONObject ext = field.optJSONObject("external");
		if (lookup != null) {
			JSONObject target = form(app, lookup.getString("form"));
			JSONObject shown = field(target, lookup.getString("displayField"));
			Query q = new Query(this, app);
			JSONArray recs = records(app, lookup.getString("form"));
			for (int i = 0; i < recs.length(); i++) {
				JSONObject rec = recs.getJSONObject(i);
				if (q.matchesAll(target, rec, lookup.optJSONArray("criteria"))) {
					all.put(new JSONObject().put("key", rec.getString("ID")).put("value", display(app, target, shown, rec)));
				}
			}
		} else if (ext != null) {
			JSONArray items = root.getJSONObject("crm").getJSONArray(ext.getString("module"));
			for (int i = 0; i < items.length(); i++) {
				all.put(new JSONObject().put("key", items.getJSONObject(i).getString("id")).put("value", items.getJSONObject(i).getString("name")));
			}
		} else if (field.getString("type").equals("USERS")) {
			List<String> names = new ArrayList<String>();
			names.add(app.getString("owner"));
			names.addAll(strings(app.optJSONArray("sharedWith")));
			for (String n : names) {
				JSONObject u = userByName(n);
				if (u != null) {
					all.put(new JSONObject().put("key", u.getString("email")).put("value", u.getString("email")));
				}
			}
		} else {
			JSONArray c = field.optJSONArray("choices");
			for (int i = 0; c != null && i < c.length(); i++) {
				all.put(new JSONObject().put("key", c.getString(i)).put("value", c.getString(i)));
			}
		}
		JSONArray out = new JSONArray();
		String s = search == null ? "" : search.toLowerCase(Locale.ROOT);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("value").toLowerCase(Locale.ROOT).contains(s)) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}

	boolean isChoiceField(JSONObject field) throws JSONException {
		return field.has("choices") || field.has("lookup") || field.has("external") || field.getString("type").equals("USERS");
	}

	// ---- validation and storing ----

	static boolean isEmpty(Object v) throws JSONException {
		if (v == null || v == JSONObject.NULL) {
			return true;
		}
		if (v instanceof JSONArray) {
			return ((JSONArray) v).length() == 0;
		}
		if (v instanceof JSONObject) {
			for (String k : names((JSONObject) v)) {
				if (!((JSONObject) v).optString(k).trim().isEmpty() && !k.equals("prefix") && !k.equals("suffix") && !k.equals("title")) {
					return false;
				}
			}
			return true;
		}
		return String.valueOf(v).trim().isEmpty();
	}

	/**
	 * Checks a record's values against the form: required fields filled, numbers, e-mails and dates well
	 * formed, choices among the field's choices, unique values unique. Answers {fieldLinkName: message}.
	 */
	JSONObject validate(JSONObject app, JSONObject form, JSONObject values, String ownId) throws JSONException {
		JSONObject errors = new JSONObject();
		Query q = new Query(this, app);
		JSONArray fields = form.getJSONArray("fields");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject f = fields.getJSONObject(i);
			String name = f.getString("linkName");
			String type = f.getString("type");
			String label = f.getString("displayName");
			Object v = values.opt(name);
			if (NOT_ENTERED.contains(type)) {
				continue;
			}
			JSONObject parts = f.optJSONObject("subFields");
			if (parts != null && f.optBoolean("required")) {
				// a part error reads "<message>.<part label>": the form screen marks the part named after the "."
				for (String part : names(parts)) {
					boolean optional = part.equals("prefix") || part.equals("suffix") || part.equals("address_line_2");
					if (!optional && (!(v instanceof JSONObject) || ((JSONObject) v).optString(part).trim().isEmpty()) && !errors.has(name)) {
						errors.put(name, "Enter a value for " + label + "." + parts.getString(part));
					}
				}
			}
			if (isEmpty(v) || errors.has(name)) {
				if (f.optBoolean("required") && !errors.has(name)) {
					errors.put(name, "Enter a value for " + label);
				}
				continue;
			}
			String s = String.valueOf(v).trim();
			if (type.equals("NUMBER") && !s.matches("-?\\d+")) {
				errors.put(name, "Enter a whole number for " + label);
			} else if (isNumeric(type) && !type.equals("NUMBER") && !s.matches("-?(\\d+\\.?\\d*|\\.\\d+)")) {
				errors.put(name, "Enter a number for " + label);
			} else if (type.equals("EMAIL") && !EMAIL.matcher(s).matches()) {
				errors.put(name, "Enter a valid email address for " + label);
			} else if (type.equals("PHONE_NUMBER") && !s.matches("\\+?[0-9 ()-]{4,20}")) {
				errors.put(name, "Enter a valid phone number for " + label);
			} else if (type.equals("DATE") && q.parseDate(s) == null) {
				errors.put(name, "Enter a date (" + app.optString("dateFormat") + ") for " + label);
			} else if (type.equals("DATE_TIME") && q.parseDateTime(s) == null) {
				errors.put(name, "Enter a date and time (" + app.optString("dateFormat") + " HH:mm:ss) for " + label);
			} else if (type.equals("DECISION_CHECK_BOX") && !s.equals("true") && !s.equals("false")) {
				errors.put(name, "Enter true or false for " + label);
			} else if (f.has("maxChar") && s.length() > f.getInt("maxChar")) {
				errors.put(name, label + " takes at most " + f.getInt("maxChar") + " characters");
			} else if (isChoiceField(f) && !f.optBoolean("allowOther")) {
				JSONArray allowed = choices(app, f, "");
				List<String> keys = new ArrayList<String>();
				for (int c = 0; c < allowed.length(); c++) {
					keys.add(allowed.getJSONObject(c).getString("key"));
				}
				JSONArray chosen = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(s);
				for (int c = 0; c < chosen.length(); c++) {
					if (!keys.contains(String.valueOf(chosen.get(c)))) {
						errors.put(name, "Choose " + label + " from its list (" + chosen.get(c) + " is not there)");
					}
				}
			} else if (type.equals("SUB_FORM") && v instanceof JSONArray) {
				JSONObject sub = form(app, f.getString("subForm"));
				JSONArray rows = (JSONArray) v;
				for (int r = 0; r < rows.length() && !errors.has(name); r++) {
					JSONObject rowErrors = validate(app, sub, rows.getJSONObject(r), null);
					if (rowErrors.length() > 0) {
						errors.put(name, label + " row " + (r + 1) + ": " + rowErrors.getString(names(rowErrors).get(0)));
					}
				}
			}
			if (f.optBoolean("unique") && !errors.has(name)) {
				JSONArray recs = records(app, form.getString("linkName"));
				for (int r = 0; r < recs.length(); r++) {
					JSONObject other = recs.getJSONObject(r);
					if (!other.getString("ID").equals(ownId) && s.equalsIgnoreCase(other.optString(name).trim())) {
						errors.put(name, label + " " + s + " already exists");
					}
				}
			}
		}
		return errors;
	}

	/** Dates stored in the application's format, sub-form rows with IDs, formulas computed. */
	private void complete(JSONObject app, JSONObject form, JSONObject rec) throws JSONException {
		Query q = new Query(this, app);
		JSONArray fields = form.getJSONArray("fields");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject f = fields.getJSONObject(i);
			String name = f.getString("linkName");
			String type = f.getString("type");
			String s = rec.optString(name).trim();
			if (type.equals("DATE") && !s.isEmpty()) {
				rec.put(name, q.parseDate(s).format(q.dateFmt));
			} else if (type.equals("DATE_TIME") && !s.isEmpty()) {
				rec.put(name, q.parseDateTime(s).format(q.dateTimeFmt));
			} else if (type.equals("SUB_FORM") && rec.optJSONArray(name) != null) {
				JSONArray rows = rec.getJSONArray(name);
				for (int r = 0; r < rows.length(); r++) {
					if (rows.getJSONObject(r).optString("ID").isEmpty()) {
						rows.getJSONObject(r).put("ID", String.valueOf(nextId++));
					}
					complete(app, form(app, f.getString("subForm")), rows.getJSONObject(r));
				}
			}
		}
		for (int i = 0; i < fields.length(); i++) {
			JSONObject f = fields.getJSONObject(i);
			if (f.getString("type").equals("FORMULA")) {
				double d = new Formula(f.getString("formula"), rec).sum();
				rec.put(f.getString("linkName"), d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.2f", d));
			}
		}
	}

	/** Adds a record; answers the stored record, or the field errors under "errors". */
	JSONObject add(JSONObject app, JSONObject form, JSONObject values) throws JSONException {
		JSONObject errors = validate(app, form, values, null);
		if (errors.length() > 0) {
			return new JSONObject().put("errors", errors);
		}
		JSONObject rec = new JSONObject(values.toString());
		rec.put("ID", String.valueOf(nextId++));
		JSONArray fields = form.getJSONArray("fields");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject f = fields.getJSONObject(i);
			if (f.getString("type").equals("AUTO_NUMBER")) {
				rec.put(f.getString("linkName"), String.valueOf(nextAutoNumber(app, form, f)));
			} else if (!rec.has(f.getString("linkName")) && f.has("initial")) {
				rec.put(f.getString("linkName"), f.get("initial"));
			}
		}
		complete(app, form, rec);
		records(app, form.getString("linkName")).put(rec);
		if (strings(pushEnabled.optJSONArray(app.getString("linkName"))).contains(form.getString("linkName"))) {
			app.getJSONArray("notifications").put(new JSONObject().put("refId", "RF-" + rec.getString("ID"))
					.put("form", form.getString("linkName")).put("recordId", rec.getString("ID"))
					.put("message", "New entry in " + form.getString("displayName")));
		}
		return rec;
	}

	private long nextAutoNumber(JSONObject app, JSONObject form, JSONObject f) throws JSONException {
		long max = f.optLong("start", 1) - 1;
		JSONArray recs = records(app, form.getString("linkName"));
		for (int r = 0; r < recs.length(); r++) {
			max = Math.max(max, recs.getJSONObject(r).optLong(f.getString("linkName"), 0));
		}
		return max + 1;
	}

	/** Changes the given values of a record (a bulk edit gives only some); same answer as add. */
	JSONObject update(JSONObject app, JSONObject form, String id, JSONObject values) throws JSONException {
		JSONObject rec = record(app, form.getString("linkName"), id);
		if (rec == null) {
			return new JSONObject().put("errors", new JSONObject().put("ID", "No record with ID " + id));
		}
		JSONObject merged = new JSONObject(rec.toString());
		for (String k : names(values)) {
			if (!k.equals("ID")) {
				merged.put(k, values.get(k));
			}
		}
		JSONObject errors = validate(app, form, merged, id);
		if (errors.length() > 0) {
			return new JSONObject().put("errors", errors);
		}
		complete(app, form, merged);
		for (String k : names(merged)) {
			rec.put(k, merged.get(k));
		}
		return rec;
	}

	/** Removes the records with these IDs; answers how many went. */
	int delete(JSONObject app, JSONObject form, List<String> ids) throws JSONException {
		JSONArray recs = records(app, form.getString("linkName"));
		int n = 0;
		for (int r = recs.length() - 1; r >= 0; r--) {
			if (ids.contains(recs.getJSONObject(r).getString("ID"))) {
				recs.remove(r);
				n++;
			}
		}
		return n;
	}

	/** Copies the records with these IDs under new IDs (and new auto numbers); answers the copies. */
	JSONArray duplicate(JSONObject app, JSONObject form, List<String> ids) throws JSONException {
		JSONArray copies = new JSONArray();
		for (String id : ids) {
			JSONObject rec = record(app, form.getString("linkName"), id);
			if (rec != null) {
				JSONObject copy = new JSONObject(rec.toString());
				copy.remove("ID");
				for (String k : names(copy)) {
					if (copy.get(k) instanceof JSONArray) {
						JSONArray rows = copy.getJSONArray(k);
						for (int r = 0; r < rows.length(); r++) {
							if (rows.opt(r) instanceof JSONObject) {
								rows.getJSONObject(r).remove("ID");
							}
						}
					}
				}
				JSONObject added = add(app, form, copy);
				if (!added.has("errors")) {
					copies.put(added);
				}
			}
		}
		return copies;
	}

	// ---- tasks the data defines ----

	/** Runs a report's custom action on the records with these IDs: sets its values on each. */
	JSONObject customAction(JSONObject app, JSONObject report, String actionId, List<String> ids) throws JSONException {
		JSONObject action = find(report.optJSONArray("customActions"), "id", actionId);
		if (action == null) {
			return new JSONObject().put("error", "No custom action " + actionId + " in " + report.getString("displayName"));
		}
		JSONObject form = form(app, report.getString("form"));
		int done = 0;
		JSONObject failed = new JSONObject();
		for (String id : ids) {
			JSONObject res = update(app, form, id, action.getJSONObject("set"));
			if (res.has("errors")) {
				failed.put(id, res.getJSONObject("errors"));
			} else {
				done++;
			}
		}
		return new JSONObject().put("count", done).put("failed", failed)
				.put("message", action.optString("message", action.getString("name")) + " (" + done + " of " + ids.size() + ")");
	}

	/**
	 * Runs a field's on-user-input tasks on the form's current values, as the data defines them: each
	 * task whose "if" conditions hold is answered with its code (1 hide, 2 show, 3 enable, 4 disable,
	 * 5 set value, 6 set choices, 7 clear choices, 8 alert, 9 select choices). A set value may take
	 * "fromLookup": that field of the record the input field looks up.
	 */
	JSONArray onUserInput(JSONObject app, JSONObject form, String fieldName, JSONObject values) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject field = field(form, fieldName);
		JSONArray tasks = field == null ? null : field.optJSONArray("onUserInput");
		Query q = new Query(this, app);
		for (int i = 0; tasks != null && i < tasks.length(); i++) {
			JSONObject t = new JSONObject(tasks.getJSONObject(i).toString());
			if (!q.matchesAll(form, values, t.optJSONArray("if"))) {
				continue;
			}
			t.remove("if");
			if (t.has("fromLookup")) {
				JSONObject lookup = field.getJSONObject("lookup");
				JSONObject chosen = record(app, lookup.getString("form"), values.optString(fieldName));
				t.put("value", chosen == null ? "" : chosen.optString(t.getString("fromLookup")));
				t.remove("fromLookup");
			}
			out.put(t);
		}
		return out;
	}

	/** The values a filter on this field offers, with how many of the records carry each. */
	JSONArray filterValues(JSONObject app, JSONObject form, String fieldName, List<JSONObject> recs) throws JSONException {
		JSONObject field = field(form, fieldName);
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		if (field != null && field.getString("type").equals("DECISION_CHECK_BOX")) {
			counts.put("true", 0);
			counts.put("false", 0);
		} else if (field != null && field.has("choices")) {
			for (String o : strings(field.getJSONArray("choices"))) {
				counts.put(o, 0);
			}
		}
		for (JSONObject rec : recs) {
			List<String> vals = displayValues(app, form, field, rec, fieldName);
			if (field != null && field.getString("type").equals("DECISION_CHECK_BOX") && vals.isEmpty()) {
				vals.add("false");
			}
			for (String v : vals) {
				counts.put(v, counts.containsKey(v) ? counts.get(v) + 1 : 1);
			}
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			out.put(new JSONObject().put("value", e.getKey()).put("count", e.getValue()));
		}
		return out;
	}

	/** A pivot as an HTML table: row field by column field, summing the value field. */
	String pivotHtml(JSONObject app, JSONObject pivot) throws JSONException {
		JSONObject form = form(app, pivot.getString("form"));
		String rowF = pivot.getString("rows"), colF = pivot.getString("columns"), valF = pivot.getString("value");
		Map<String, Map<String, Double>> cells = new LinkedHashMap<String, Map<String, Double>>();
		List<String> cols = new ArrayList<String>();
		JSONArray recs = records(app, form.getString("linkName"));
		for (int i = 0; i < recs.length(); i++) {
			JSONObject rec = recs.getJSONObject(i);
			String r = display(app, form, field(form, rowF), rec);
			String c = display(app, form, field(form, colF), rec);
			double v = rec.optDouble(valF, 0);
			if (!cols.contains(c)) {
				cols.add(c);
			}
			if (!cells.containsKey(r)) {
				cells.put(r, new LinkedHashMap<String, Double>());
			}
			Map<String, Double> row = cells.get(r);
			row.put(c, (row.containsKey(c) ? row.get(c) : 0) + (Double.isNaN(v) ? 0 : v));
		}
		StringBuilder sb = new StringBuilder("<html><body><h3>").append(esc(pivot.getString("displayName"))).append("</h3><table border=\"1\"><tr><th>")
				.append(esc(field(form, rowF).getString("displayName"))).append("</th>");
		for (String c : cols) {
			sb.append("<th>").append(esc(c)).append("</th>");
		}
		sb.append("<th>Total</th></tr>");
		for (Map.Entry<String, Map<String, Double>> row : cells.entrySet()) {
			sb.append("<tr><td>").append(esc(row.getKey())).append("</td>");
			double sum = 0;
			for (String c : cols) {
				Double v = row.getValue().get(c);
				sum += v == null ? 0 : v;
				sb.append("<td>").append(v == null ? "" : String.format(Locale.US, "%.2f", v)).append("</td>");
			}
			sb.append("<td>").append(String.format(Locale.US, "%.2f", sum)).append("</td></tr>");
		}
		return sb.append("</table></body></html>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The records as csv, or as the plain-text stand-ins for xls (tab separated) and pdf (aligned text). */
	byte[] export(JSONObject app, JSONObject report, List<JSONObject> recs, String format) throws JSONException {
		JSONObject form = form(app, report.getString("form"));
		JSONArray cols = report.getJSONArray("columns");
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> head = new ArrayList<String>();
		for (int c = 0; c < cols.length(); c++) {
			JSONObject f = field(form, cols.getString(c));
			head.add(f.getString("displayName"));
		}
		rows.add(head);
		for (JSONObject rec : recs) {
			List<String> row = new ArrayList<String>();
			for (int c = 0; c < cols.length(); c++) {
				row.add(display(app, form, field(form, cols.getString(c)), rec));
			}
			rows.add(row);
		}
		StringBuilder sb = new StringBuilder();
		if (format.equals("pdf")) {
			sb.append(report.getString("displayName")).append(" (").append(recs.size()).append(" records, plain-text stand-in for a pdf)\n\n");
		}
		for (List<String> row : rows) {
			for (int c = 0; c < row.size(); c++) {
				String v = row.get(c);
				if (format.equals("csv")) {
					sb.append(c > 0 ? "," : "").append(v.matches(".*[,\"\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
				} else if (format.equals("xls")) {
					sb.append(c > 0 ? "\t" : "").append(v.replace('\t', ' ').replace('\n', ' '));
				} else {
					sb.append(c > 0 ? " | " : "").append(v.replace('\n', ' '));
				}
			}
			sb.append("\n");
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A small arithmetic evaluator for formula fields: numbers, field names, + - * / and brackets. */
	static class Formula {
		final String src;
		final JSONObject rec;
		int pos = 0;

		Formula(String src, JSONObject rec) {
			this.src = src;
			this.rec = rec;
		}

		double sum() throws JSONException {
			double v = product();
			while (true) {
				skip();
				if (at('+')) {
					v += product();
				} else if (at('-')) {
					v -= product();
				} else {
					return v;
				}
			}
		}

		double product() throws JSONException {
			double v = unit();
			while (true) {
				skip();
				if (at('*')) {
					v *= unit();
				} else if (at('/')) {
					double d = unit();
					v = d == 0 ? 0 : v / d;
				} else {
					return v;
				}
			}
		}

		double unit() throws JSONException {
			skip();
			if (at('(')) {
				double v = sum();
				skip();
				at(')');
				return v;
			}
			if (at('-')) {
				return -unit();
			}
			int start = pos;
			while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_' || src.charAt(pos) == '.')) {
				pos++;
			}
			String token = src.substring(start, pos);
			String value = Character.isDigit(token.isEmpty() ? 'x' : token.charAt(0)) ? token : rec.optString(token, "");
			try {
				return Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		void skip() {
			while (pos < src.length() && src.charAt(pos) == ' ') {
				pos++;
			}
		}

		boolean at(char c) {
			if (pos < src.length() && src.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}
	}
}
