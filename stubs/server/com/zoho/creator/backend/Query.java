package com.zoho.creator.backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in back end (stubs/server), which stands in for the hosted service the app talks to.
 * Conditions with the app's operator codes, and the sort that reports use.
 */
class Query {

	static final String[] DATE_TIME_PATTERNS = {"dd-MMM-yyyy HH:mm:ss", "dd-MMM-yyyy HH:mm", "dd-MMM-yyyy hh:mm a", "dd-MMM-yyyy hh:mm:ss a"};

	final Data data;
	final JSONObject app;
	final DateTimeFormatter dateFmt;
	final DateTimeFormatter dateTimeFmt;
	final LocalDate today;

	Query(Data data, JSONObject app) {
		this.data = data;
		this.app = app;
		String pattern = app.optString("dateFormat", "dd-MMM-yyyy");
		dateFmt = DateTimeFormatter.ofPattern(pattern, Locale.US);
		dateTimeFmt = DateTimeFormatter.ofPattern(pattern + " HH:mm:ss", Locale.US);
		today = LocalDate.now(ZoneId.of(app.optString("timeZone", "UTC")));
	}

	LocalDate parseDate(String s) {
		LocalDateTime dt = parseDateTime(s);
		if (dt != null) {
			return dt.toLocalDate();
		}
		try {
			return LocalDate.parse(s.trim(), dateFmt);
		} catch (DateTimeParseException e) {
			try {
				return LocalDate.parse(s.trim());
			} catch (DateTimeParseException e2) {
				return null;
			}
		}
	}

	LocalDateTime parseDateTime(String s) {
		String base = app.optString("dateFormat", "dd-MMM-yyyy");
		for (String p : DATE_TIME_PATTERNS) {
			try {
				return LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern(base + p.substring(11), Locale.US));
			} catch (DateTimeParseException e) {
				// try the next pattern
			}
		}
		return null;
	}

	/** Whether every condition ({field, operator, value}) holds for the record. */
	boolean matchesAll(JSONObject form, JSONObject record, JSONArray conditions) throws JSONException {
		if (conditions == null) {
			return true;
		}
		for (int i = 0; i < conditions.length(); i++) {
			JSONObject c = conditions.getJSONObject(i);
			if (!matches(form, record, c.getString("field"), c.getInt("operator"), c.optString("value", ""))) {
				return false;
			}
		}
		return true;
	}

	boolean matches(JSONObject form, JSONObject record, String fieldName, int op, String value) throws JSONException {
		JSONObject field = data.field(form, fieldName);
		String type = field == null ? (fieldName.equals("ID") ? "NUMBER" : "SINGLE_LINE") : field.getString("type");
		List<String> values = data.displayValues(app, form, field, record, fieldName);
		if (field != null && (field.has("lookup") || field.has("external")) && (op == 18 || op == 19)) {
			// a lookup may be searched by the looked-up record's id as well as by its shown text
			Object raw = record.opt(fieldName);
			List<String> keys = raw instanceof JSONArray ? Data.strings((JSONArray) raw) : Arrays.asList(String.valueOf(raw));
			if (keys.contains(value.trim())) {
				return op == 18;
			}
		}
		String joined = String.join(", ", values);
		switch (op) {
		case 29:
			return joined.isEmpty();
		case 30:
			return !joined.isEmpty();
		case 49:
			return joined.equalsIgnoreCase("true");
		case 50:
			return !joined.equalsIgnoreCase("true");
		default:
		}
		if (values.size() > 1 || Data.isMulti(type)) {
			// a multi choice matches when any chosen value matches; '!=' and 'does not contain' when none does
			boolean negative = op == 19 || op == 27;
			int positive = op == 19 ? 18 : (op == 27 ? 26 : op);
			boolean any = false;
			for (String v : values) {
				any |= compareText(v, positive, value);
			}
			return negative ? !any : any;
		}
		if (Data.isNumeric(type) && op == 58) {
			try {
				String[] ab = value.split(";", -1);
				double a = Double.parseDouble(joined);
				return ab.length == 2 && a >= Double.parseDouble(ab[0].trim()) && a <= Double.parseDouble(ab[1].trim());
			} catch (NumberFormatException e) {
				return false;
			}
		}
		if (Data.isNumeric(type) && op >= 18 && op <= 23) {
			try {
				double a = Double.parseDouble(joined);
				double b = Double.parseDouble(value.trim());
				int c = Double.compare(a, b);
				return op == 18 ? c == 0 : op == 19 ? c != 0 : op == 20 ? c < 0 : op == 21 ? c > 0 : op == 22 ? c <= 0 : c >= 0;
			} catch (NumberFormatException e) {
				return op == 19;
			}
		}
		if (type.equals("DATE") || type.equals("DATE_TIME")) {
			return matchesDate(type, joined, op, value);
		}
		return compareText(joined, op, value);
	}

	static boolean compareText(String v, int op, String value) {
		String a = v.toLowerCase(Locale.ROOT);
		String b = value.toLowerCase(Locale.ROOT);
		switch (op) {
		case 18:
			return a.equals(b);
		case 19:
			return !a.equals(b);
		case 20:
			return a.compareTo(b) < 0;
		case 21:
			return a.compareTo(b) > 0;
		case 22:
			return a.compareTo(b) <= 0;
		case 23:
			return a.compareTo(b) >= 0;
		case 24:
			return a.startsWith(b);
		case 25:
			return a.endsWith(b);
		case 26:
		case 28:
			return a.contains(b);
		case 27:
			return !a.contains(b);
		case 58: {
			String[] ab = b.split(";", -1);
			return ab.length == 2 && a.compareTo(ab[0]) >= 0 && a.compareTo(ab[1]) <= 0;
		}
		default:
			return false;
		}
	}

	private boolean matchesDate(String type, String stored, int op, String value) throws JSONException {
		LocalDate day = parseDate(stored);
		if (day == null) {
			return op == 19 || op == 27;
		}
		if (op >= 18 && op <= 23) {
			int c;
			LocalDateTime at = parseDateTime(stored);
			LocalDateTime wanted = parseDateTime(value);
			if (type.equals("DATE_TIME") && at != null && wanted != null) {
				c = at.compareTo(wanted);
			} else {
				LocalDate w = parseDate(value);
				if (w == null) {
					return op == 19;
				}
				c = day.compareTo(w);
			}
			return op == 18 ? c == 0 : op == 19 ? c != 0 : op == 20 ? c < 0 : op == 21 ? c > 0 : op == 22 ? c <= 0 : c >= 0;
		}
		if (op == 58) {
			String[] ab = value.split(";", -1);
			LocalDate from = ab.length == 2 ? parseDate(ab[0]) : null;
			LocalDate to = ab.length == 2 ? parseDate(ab[1]) : null;
			return from != null && to != null && !day.isBefore(from) && !day.isAfter(to);
		}
		if (op >= 24 && op <= 28) {
			return compareText(stored, op, value);
		}
		LocalDate[] range = relativeRange(op, value);
		return range != null && !day.isBefore(range[0]) && day.isBefore(range[1]);
	}

	/** The days [from, to) a relative date operator covers, counted from today. */
	LocalDate[] relativeRange(int op, String value) {
		int n = 0;
		try {
			n = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			n = 0;
		}
		LocalDate t = today;
		LocalDate ws = t.minusDays(t.getDayOfWeek() == DayOfWeek.SUNDAY ? 0 : t.getDayOfWeek().getValue());
		LocalDate ms = t.withDayOfMonth(1);
		LocalDate ys = t.withDayOfYear(1);
		switch (op) {
		case 31: return r(t.minusDays(1), t);
		case 32: return r(t, t.plusDays(1));
		case 33: return r(t.plusDays(1), t.plusDays(2));
		case 34: return r(t.minusDays(7), t);
		case 35: return r(t.minusDays(30), t);
		case 36: return r(t.minusDays(60), t);
		case 37: return r(t.minusDays(90), t);
		case 38: return r(t.minusDays(120), t);
		case 39: return r(t.plusDays(1), t.plusDays(8));
		case 40: return r(t.plusDays(1), t.plusDays(31));
		case 41: return r(t.plusDays(1), t.plusDays(61));
		case 42: return r(t.plusDays(1), t.plusDays(91));
		case 43: return r(t.plusDays(1), t.plusDays(121));
		case 44: return r(ms.minusMonths(1), ms);
		case 45: return r(ms, ms.plusMonths(1));
		case 46: return r(ms.plusMonths(1), ms.plusMonths(2));
		case 47: return r(ms.minusMonths(1), ms.plusMonths(1));
		case 48: return r(ms, ms.plusMonths(2));
		case 51: return r(ys.minusYears(1), ys);
		case 52: return r(ys, ys.plusYears(1));
		case 53: return r(ys.plusYears(1), ys.plusYears(2));
		case 54: return r(ys.minusYears(2), ys);
		case 55: return r(ys.plusYears(1), ys.plusYears(3));
		case 56: return r(ys.minusYears(1), ys.plusYears(1));
		case 57: return r(ys, ys.plusYears(2));
		case 59: return r(ws, ws.plusDays(7));
		case 60: return r(ws.minusDays(7), ws);
		case 61: return r(ws.plusDays(7), ws.plusDays(14));
		case 62: return r(ws.minusDays(7), ws.plusDays(7));
		case 63: return r(ws, ws.plusDays(14));
		case 64: return r(t.minusDays(n), t);
		case 65: return r(t.plusDays(1), t.plusDays(1 + n));
		case 66: return r(ws.minusDays(7L * n), ws);
		case 67: return r(ws.plusDays(7), ws.plusDays(7 + 7L * n));
		case 68: return r(ms.minusMonths(n), ms);
		case 69: return r(ms.plusMonths(1), ms.plusMonths(1 + n));
		case 70:
		case 76: return r(ys.minusYears(n), ys);
		case 71: return r(ys.plusYears(1), ys.plusYears(1 + n));
		default: return null;
		}
	}

	private static LocalDate[] r(LocalDate from, LocalDate to) {
		return new LocalDate[] {from, to};
	}

	/** A comparator over records for the given [{field, ascending}] list; numbers and dates in their order. */
	Comparator<JSONObject> order(final JSONObject form, JSONArray sorts) throws JSONException {
		Comparator<JSONObject> cmp = (a, b) -> 0;
		for (int i = 0; sorts != null && i < sorts.length(); i++) {
			final String name = sorts.getJSONObject(i).getString("field");
			final boolean asc = sorts.getJSONObject(i).optBoolean("ascending", true);
			final JSONObject field = data.field(form, name);
			final String type = field == null ? "NUMBER" : field.getString("type");
			Comparator<JSONObject> one = (a, b) -> {
				try {
					String x = String.join(", ", data.displayValues(app, form, field, a, name));
					String y = String.join(", ", data.displayValues(app, form, field, b, name));
					List<String> choices = field == null ? new ArrayList<String>() : Data.strings(field.optJSONArray("choices"));
					int c = choices.contains(x) && choices.contains(y) ? choices.indexOf(x) - choices.indexOf(y) : compareValues(type, x, y);
					return asc ? c : -c;
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			};
			cmp = cmp.thenComparing(one);
		}
		return cmp;
	}

	int compareValues(String type, String x, String y) throws JSONException {
		if (x.isEmpty() || y.isEmpty()) {
			return x.isEmpty() ? (y.isEmpty() ? 0 : 1) : -1;
		}
		if (Data.isNumeric(type)) {
			try {
				return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
			} catch (NumberFormatException e) {
				return x.compareTo(y);
			}
		}
		if (type.equals("DATE") || type.equals("DATE_TIME")) {
			LocalDateTime a = parseDateTime(x);
			LocalDateTime b = parseDateTime(y);
			LocalDate da = parseDate(x);
			LocalDate db = parseDate(y);
			if (a != null && b != null) {
				return a.compareTo(b);
			}
			if (da != null && db != null) {
				return da.compareTo(db);
			}
		}
		return x.compareToIgnoreCase(y);
	}

	/** The records in the given order, split by the group fields into [{values, records}]. */
	List<Object[]> groups(JSONObject form, List<JSONObject> records, JSONArray groupBy) throws JSONException {
		List<Object[]> out = new ArrayList<Object[]>();
		for (JSONObject rec : records) {
			List<String> key = new ArrayList<String>();
			for (int i = 0; groupBy != null && i < groupBy.length(); i++) {
				String name = groupBy.getJSONObject(i).getString("field");
				key.add(String.join(", ", data.displayValues(app, form, data.field(form, name), rec, name)));
			}
			Object[] last = out.isEmpty() ? null : out.get(out.size() - 1);
			if (last == null || !last[0].equals(key)) {
				last = new Object[] {key, new ArrayList<JSONObject>()};
				out.add(last);
			}
			@SuppressWarnings("unchecked")
			List<JSONObject> list = (List<JSONObject>) last[1];
			list.add(rec);
		}
		return out;
	}
}
