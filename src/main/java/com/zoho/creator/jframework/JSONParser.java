/*
 * Builds the library's object model from JSON objects: applications, sections with their
 * components, forms with fields, buttons and rules, and reports with columns, filters, actions and
 * records. Reads use the opt methods with defaults, so a missing key gives an empty string, zero,
 * false or the stated default instead of an exception, and each loop's null check makes a missing
 * array act as empty. parseForm and parseField call each other for subforms; parseField sets a
 * field's current value through setValueOf, then builds its initial value from it. parseRules runs
 * after all fields and buttons are added, because it looks them up by name.
 */
package com.zoho.creator.jframework;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Turns the back end's JSON answers (see the wire format in stubs/server) into library objects.
 */
class JSONParser {

	static ZCApplication parseApplication(JSONObject obj) {
		// Only the group "personal" gives true; any other group, or none, gives false. createdTime
		// is read as day, three-letter English month and four-digit year.
		return new ZCApplication(obj.optString("appOwner"), obj.optString("appName"), obj.optString("appLinkName"),
				"personal".equals(obj.optString("group")), parseDate(obj.optString("createdTime"), "dd-MMM-yyyy"));
	}

	/**
	 * Returns null for null or empty text and for text the pattern cannot parse, so callers never
	 * see a ParseException.
	 */
	static Date parseDate(String text, String format) {
		if (text == null || text.length() == 0) {
			return null;
		}
		// A pattern with no hour field meeting longer text is assumed to lack the time part:
		// "dd-MMM-yyyy" is 11 characters, so a 20-character text is parsed as "dd-MMM-yyyy
		// HH:mm:ss".
		if (!format.contains("H") && text.length() > format.length()) {
			format = format + " HH:mm:ss";
		}
		try {
			// Locale.ENGLISH lets English month names parse whatever the device language; a new
			// formatter per call means none is shared between threads.
			return new SimpleDateFormat(format, Locale.ENGLISH).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	static ZCComponent parseComponent(JSONObject obj, String appOwner, String appLinkName, int sequence) {
		// A component may name its own owner and application; otherwise the section's are used as
		// the optString fallback.
		String owner = obj.optString("appOwner", appOwner);
		String app = obj.optString("appLinkName", appLinkName);
		// sequence is the component's index in its section's array, so components keep the
		// server's order.
		ZCComponent comp = new ZCComponent(owner, app, obj.optString("type"), obj.optString("componentName"), obj.optString("componentLinkName"), sequence);
		comp.setComponentID(obj.optLong("componentID"));
		comp.setStateLessForm(obj.optBoolean("stateless", false));
		comp.setNotificationEnabled(obj.optBoolean("notificationEnabled", false));
		return comp;
	}

	static List<ZCSection> parseSections(JSONArray array, String appOwner, String appLinkName) {
		List<ZCSection> sections = new ArrayList<ZCSection>();
		// The null check in the loop condition turns a missing array into an empty list; the same
		// pattern recurs in every loop below.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			ZCSection section = new ZCSection(appOwner, appLinkName, obj.optString("sectionName"), obj.optString("sectionLinkName"),
					obj.optBoolean("hidden", false), obj.optLong("sectionID"), parseDate(obj.optString("modifiedTime"), "dd-MMM-yyyy"));
			JSONArray comps = obj.optJSONArray("components");
			for (int j = 0; comps != null && j < comps.length(); j++) {
				section.addComponent(parseComponent(comps.optJSONObject(j), appOwner, appLinkName, j));
			}
			sections.add(section);
		}
		return sections;
	}

	static List<ZCChoice> parseChoices(JSONArray array) {
		List<ZCChoice> choices = new ArrayList<ZCChoice>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// Key and value are kept apart; findChoice later matches a text against either.
			choices.add(new ZCChoice(obj.optString("key"), obj.optString("value")));
		}
		return choices;
	}

	static List<String> parseStrings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			// optString turns non-string items, such as numbers, into their text form.
			list.add(array.optString(i));
		}
		return list;
	}

	static HashMap<String, String> parseStringMap(JSONObject obj) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (obj != null) {
			// Every key is copied with its value as text, so a nested object becomes its JSON
			// text; a null object gives an empty map.
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, obj.optString(key));
			}
		}
		return map;
	}

	/**
	 * formType is passed down unchanged to subforms, and baseSubFormField links a subform back to
	 * the field that holds it.
	 */
	static ZCForm parseForm(JSONObject obj, int formType, ZCField baseSubFormField) {
		ZCForm form = new ZCForm(obj.optString("appOwner"), obj.optString("appLinkName"), obj.optString("componentName"), obj.optString("componentLinkName"), formType);
		form.setStateLessForm(obj.optBoolean("stateless", false));
		form.setComponentID(obj.optLong("componentID"));
		form.setDateFormatAndTimeZone(obj.optString("dateFormat"), obj.optString("timeZone"));
		// recordId is -1 when the key is absent.
		form.setRecordId(obj.optLong("recordId", -1));
		form.setBaseSubFormField(baseSubFormField);
		JSONArray fields = obj.optJSONArray("fields");
		for (int i = 0; fields != null && i < fields.length(); i++) {
			// Fields go in before buttons and rules so parseRules can resolve both by name.
			form.addField(parseField(fields.optJSONObject(i), form));
		}
		JSONArray buttons = obj.optJSONArray("buttons");
		for (int i = 0; buttons != null && i < buttons.length(); i++) {
			JSONObject b = buttons.optJSONObject(i);
			ZCButton button = new ZCButton(b.optString("name"), b.optString("linkName"), ZCButtonType.getButtonType(b.optString("type")));
			button.setHidden(b.optBoolean("hidden", false));
			button.setDisabled(b.optBoolean("disabled", false));
			form.getButtons().add(button);
		}
		parseRules(form, obj.optJSONArray("rules"));
		return form;
	}

	static ZCField parseField(JSONObject obj, ZCForm form) {
		// Through FieldType.getFieldType an unrecognised type name gives an UNKNOWN field rather
		// than an error.
		ZCField field = new ZCField(obj.optString("linkName"), FieldType.getFieldType(obj.optString("type")), obj.optString("displayName"));
		field.setBaseForm(form);
		field.setRequired(obj.optBoolean("required", false));
		field.setHidden(obj.optBoolean("hidden", false));
		field.setDisabled(obj.optBoolean("disabled", false));
		field.setLookup(obj.optBoolean("lookup", false));
		// The null fallback keeps an absent lookup form as null instead of an empty string.
		field.setLookupFormLinkName(obj.optString("lookupForm", null));
		field.setAllowOtherChoice(obj.optBoolean("allowOtherChoice", false));
		field.setNewEntriesAllowed(obj.optBoolean("newEntryAllowed", false));
		field.setHasOnUserInput(obj.optBoolean("hasOnUserInput", false));
		// Missing keys fall back to 255 characters, image type 2 and zero maximum rows.
		field.setMaxChar(obj.optInt("maxChars", 255));
		field.setCurrencyType(obj.optString("currency", ""));
		field.setImageType(obj.optInt("imageType", 2));
		field.setExternalFieldType(ExternalField.getExternalField(obj.optString("externalField")));
		field.setModuleType(obj.optString("module", ""));
		field.setDefaultCountry(obj.optString("defaultCountry", null));
		field.getAllowedCountries().addAll(parseStrings(obj.optJSONArray("allowedCountries")));
		field.setPartDisplayNames(parseStringMap(obj.optJSONObject("partLabels")));
		field.setMaximumRows(obj.optInt("maxRows", 0));
		JSONObject userInput = obj.optJSONObject("userInput");
		if (userInput != null) {
			// The camera index is 1 only for "front"; a missing key reads as "back", and any other
			// text also gives 0.
			field.setZCUserInput(new ZCUserInput(userInput.optBoolean("gallery", true), userInput.optBoolean("cameraSwitch", true),
					"front".equals(userInput.optString("defaultCamera", "back")) ? 1 : 0, userInput.optBoolean("timer", false),
					userInput.optBoolean("barcode", false), userInput.optBoolean("qrcode", false)));
			// These options are set on the object after construction because the constructor takes
			// only the first six.
			field.getZCUserInput().previewEnabled = userInput.optBoolean("preview", false);
			field.getZCUserInput().previewDuration = userInput.optInt("previewSeconds", 0);
			field.getZCUserInput().manualEntryDisabled = userInput.optBoolean("manualEntryDisabled", false);
			field.getZCUserInput().showOnLoad = userInput.optBoolean("showOnLoad", false);
		}
		// The record value is attached before choices and values so setFieldValue has the choice
		// list to search.
		ZCRecordValue recordValue = new ZCRecordValue(field, "");
		field.setRecordValue(recordValue);
		recordValue.setChoices(parseChoices(obj.optJSONArray("choices")));
		// The "Other" entry is appended only for non-lookup fields that allow it; setValueOf then
		// routes unmatched text to it.
		if (field.isAllowOtherChoice() && !field.isLookup()) {
			recordValue.getChoices().add(new ZCChoice(ZCRecordValue.allowOtherChoiceKey, "Other"));
		}
		// selected holds choices the server marked as chosen and values holds multi-choice keys;
		// findChoice searches selected before the field's own list.
		List<ZCChoice> selected = parseChoices(obj.optJSONArray("selected"));
		List<String> values = parseStrings(obj.optJSONArray("values"));
		setFieldValue(field, obj.optString("value", ""), values, selected);
		// The parts map is merged into whatever the record value already holds.
		recordValue.getParts().putAll(parseStringMap(obj.optJSONObject("parts")));
		JSONObject subFormObj = obj.optJSONObject("subForm");
		if (subFormObj != null) {
			// The subform keeps the parent's form type and this field as its base; its own subform
			// fields recurse the same way.
			ZCForm subForm = parseForm(subFormObj, form.getFormType(), field);
			field.setSubForm(subForm);
			JSONArray entries = obj.optJSONArray("subFormEntries");
			for (int i = 0; entries != null && i < entries.length(); i++) {
				JSONObject entry = entries.optJSONObject(i);
				List<ZCRecordValue> entryValues = new ArrayList<ZCRecordValue>();
				JSONObject entryValueObj = entry.optJSONObject("values");
				JSONObject entryParts = entry.optJSONObject("parts");
				for (ZCField subField : subForm.getFields()) {
					// Each entry starts from the subfield's initial value copy, so a subfield
					// missing from the entry keeps that default.
					ZCRecordValue value = subField.getInitialValueCopy();
					Object raw = entryValueObj == null ? null : entryValueObj.opt(subField.getFieldName());
					if (raw != null) {
						// An array is read as the list of values with empty text; JSONObject.NULL
						// also gives empty text; anything else becomes its string form.
						List<String> rawValues = raw instanceof JSONArray ? parseStrings((JSONArray) raw) : new ArrayList<String>();
						// The subfield's choices are added so setValueOf can match entry keys
						// against them.
						value.getChoices().addAll(subField.getRecordValue().getChoices());
						// With an empty selected list, an entry never falls back to a
						// server-chosen choice.
						setValueOf(value, subField, raw instanceof JSONArray || raw == JSONObject.NULL ? "" : String.valueOf(raw), rawValues, new ArrayList<ZCChoice>());
					}
					if (entryParts != null && entryParts.optJSONObject(subField.getFieldName()) != null) {
						value.getParts().putAll(parseStringMap(entryParts.optJSONObject(subField.getFieldName())));
					}
					entryValues.add(value);
				}
				// An entry without an id gets -1.
				field.getSubFormEntries().add(new ZCRecord(entry.optLong("id", -1), entryValues));
			}
		}
		// Built last, so the initial value is taken after choices, value, parts and the Other
		// entry are all set.
		ZCRecordValue initial = new ZCRecordValue(field, "");
		initial.copyFrom(recordValue);
		field.setInitialValue(initial);
		return field;
	}

	/**
	 * Puts a value given as text (choice keys for choice fields) into the field's record value.
	 */
	static void setFieldValue(ZCField field, String value, List<String> values, List<ZCChoice> selected) {
		setValueOf(field.getRecordValue(), field, value, values, selected);
	}

	/**
	 * Dispatches on the field's type: multi-choice fields get a list of choices, single-choice
	 * fields and external fields with server-chosen items get one choice, and every other type
	 * stores the text.
	 */
	private static void setValueOf(ZCRecordValue recordValue, ZCField field, String value, List<String> values, List<ZCChoice> selected) {
		FieldType type = field.getType();
		if (FieldType.isMultiChoiceField(type)) {
			List<ZCChoice> chosen = new ArrayList<ZCChoice>();
			// With no list given, the text is split on comma-space: "Red, Blue" becomes the keys
			// Red and Blue.
			if (values.size() == 0 && value != null && value.length() > 0) {
				values = new ArrayList<String>();
				for (String token : value.split(", ")) {
					values.add(token);
				}
			}
			for (String key : values) {
				// A key matching nothing yields a new choice whose key and value are both the key,
				// so no value is dropped.
				chosen.add(findChoice(key, recordValue.getChoices(), selected));
			}
			recordValue.setChoiceValues(chosen);
		} else if (FieldType.isChoiceField(type) || (type == FieldType.EXTERNAL_FIELD && selected.size() > 0)) {
			// Looked up in advance; when the field has no Other entry this gives a new choice
			// keyed with allowOtherChoiceKey.
			ZCChoice other = findChoice(ZCRecordValue.allowOtherChoiceKey, recordValue.getChoices(), selected);
			// Text matching no known key or value, on a non-lookup field allowing other choices,
			// selects Other and keeps the text: "Purple" among Red and Blue becomes Other with
			// value "Purple".
			if (value != null && value.length() > 0 && field.isAllowOtherChoice() && !field.isLookup() && !isChoiceKnown(value, recordValue.getChoices(), selected)) {
				recordValue.setChoiceValue(other);
				recordValue.setOtherChoiceValue(value);
			} else if (value != null && value.length() > 0) {
				recordValue.setChoiceValue(findChoice(value, recordValue.getChoices(), selected));
			} else if (selected.size() > 0) {
				// With no text, the first server-selected choice is used; with neither, the choice
				// is cleared.
				recordValue.setChoiceValue(selected.get(0));
			} else {
				recordValue.setChoiceValue(null);
			}
		} else {
			recordValue.setValue(value);
			// File-type fields take the text as file name and count as uploaded when it is
			// non-empty; empty text leaves no name and not uploaded.
			if (type == FieldType.IMAGE || type == FieldType.FILE_UPLOAD || type == FieldType.SIGNATURE) {
				recordValue.setFileName(value.length() > 0 ? value : null);
				recordValue.setFileUploaded(value.length() > 0);
			}
		}
	}

	/**
	 * Matches as findChoice does: selected choices by key only, the field's own choices by key or
	 * display value.
	 */
	private static boolean isChoiceKnown(String key, List<ZCChoice> choices, List<ZCChoice> selected) {
		for (ZCChoice choice : selected) {
			if (choice.getKey().equals(key)) {
				return true;
			}
		}
		for (ZCChoice choice : choices) {
			if (choice.getKey().equals(key) || choice.getValue().equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selected choices win over the field's list; when nothing matches, the key becomes a new
	 * choice rather than null.
	 */
	private static ZCChoice findChoice(String key, List<ZCChoice> choices, List<ZCChoice> selected) {
		for (ZCChoice choice : selected) {
			if (choice.getKey().equals(key)) {
				return choice;
			}
		}
		for (ZCChoice choice : choices) {
			if (choice.getKey().equals(key) || choice.getValue().equals(key)) {
				return choice;
			}
		}
		return new ZCChoice(key, key);
	}

	/**
	 * Builds the form's rules: one TaskCriteria per task, registered in the ZCRule of every field
	 * its condition names.
	 */
	static void parseRules(ZCForm form, JSONArray rules) {
		for (int i = 0; rules != null && i < rules.length(); i++) {
			JSONObject rule = rules.optJSONObject(i);
			String condition = rule.optString("condition");
			List<String> conditionFieldNames = parseStrings(rule.optJSONArray("fields"));
			List<ZCField> conditionFields = new ArrayList<ZCField>();
			// Names resolve against fields already on the form; unknown names and repeats are
			// dropped here, though the raw name list still goes to each criteria.
			for (String name : conditionFieldNames) {
				ZCField field = form.getField(name);
				if (field != null && !conditionFields.contains(field)) {
					conditionFields.add(field);
				}
			}
			JSONArray tasks = rule.optJSONArray("tasks");
			for (int j = 0; tasks != null && j < tasks.length(); j++) {
				JSONObject task = tasks.optJSONObject(j);
				int taskType = task.optInt("type");
				// A fresh criteria per task, even within one rule, so each task's fields and
				// buttons are keyed separately in the form's maps; executeOn defaults to
				// ZCRule.ON_ADD_AND_UPDATE.
				TaskCriteria criteria = new TaskCriteria(condition, conditionFieldNames, rule.optInt("executeOn", ZCRule.ON_ADD_AND_UPDATE));
				List<ZCField> taskFields = new ArrayList<ZCField>();
				// Unlike condition fields, task fields are not de-duplicated; unknown names are
				// skipped.
				for (String name : parseStrings(task.optJSONArray("fields"))) {
					ZCField field = form.getField(name);
					if (field != null) {
						taskFields.add(field);
					}
				}
				List<ZCButton> taskButtons = new ArrayList<ZCButton>();
				for (String name : parseStrings(task.optJSONArray("buttons"))) {
					ZCButton button = form.getButton(name);
					if (button != null) {
						taskButtons.add(button);
					}
				}
				// The form maps each criteria object to its target fields and buttons; the
				// criteria object itself is the key.
				form.criteriaFields.put(criteria, taskFields);
				form.criteriaButtons.put(criteria, taskButtons);
				// values, message and url are read for every task type, defaulting to empty,
				// whichever of them the type uses.
				criteria.setSetValuesHashMap(parseStringMap(task.optJSONObject("values")));
				criteria.setSuccessMessageValue(task.optString("message", ""));
				criteria.setOpenUrlValue(task.optString("url", ""));
				for (ZCField conditionField : conditionFields) {
					ZCRule fieldRule = conditionField.getFieldRule();
					// A field's first rule is created on demand and marks it as a condition field;
					// later rules reuse that ZCRule.
					if (fieldRule == null) {
						fieldRule = new ZCRule();
						conditionField.setFieldRule(fieldRule);
						conditionField.setConditionField(true);
					}
					// Each condition field's rule is given this rule's full list of condition
					// fields, along with the task's targets.
					fieldRule.setConditionFieldObjects(conditionFields);
					fieldRule.addToTaskFields(taskFields);
					fieldRule.addToTaskButtons(taskButtons);
					// The task type picks the list the criteria joins; success-message and
					// open-URL tasks also set a flag, and an unknown type still leaves the task
					// fields and buttons added above.
					switch (taskType) {
					case ZCRule.HIDE_FIELDS:
						fieldRule.addHideTaskCriteria(criteria);
						break;
					case ZCRule.DISABLE_FIELDS:
						fieldRule.addDisableTaskCriteria(criteria);
						break;
					case ZCRule.ENABLE_FIELDS:
						fieldRule.addenableTaskCriteria(criteria);
						break;
					case ZCRule.SHOW_FIELDS:
						fieldRule.addShowTaskCriteria(criteria);
						break;
					case ZCRule.SUCCESS_MESSAGE:
						fieldRule.addSuccessMessageTaskList(criteria);
						fieldRule.setSuccessMessageTask(true);
						break;
					case ZCRule.NEXT_URL:
						fieldRule.addOpenUrlTaskList(criteria);
						fieldRule.setOpenUrlTask(true);
						break;
					case ZCRule.HIDE_SUBFROM_ADD_ENTRY:
						fieldRule.addHideSUbformAddTaskList(criteria);
						break;
					case ZCRule.SHOW_SUBFORM_ADD_ENTRY:
						fieldRule.addShowSUbformAddTaskList(criteria);
						break;
					case ZCRule.HIDE_SUBFORM_DELETE_ENTRY:
						fieldRule.addHideSUbformDeleteTaskList(criteria);
						break;
					case ZCRule.SHOW_SUBFORM_DELETE_ENTRY:
						fieldRule.addShowSUbformDeleteTaskList(criteria);
						break;
					case ZCRule.SET_FIELD_VALUE:
						fieldRule.addSetValueCriteria(criteria);
						break;
					default:
					}
				}
			}
		}
	}

	static List<ZCTask> parseTasks(JSONArray array) {
		List<ZCTask> tasks = new ArrayList<ZCTask>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// A task missing its field name, value or message gets an empty string for it.
			tasks.add(new ZCTask(obj.optInt("type"), obj.optString("field"), obj.optString("value", ""),
					parseStrings(obj.optJSONArray("values")), parseChoices(obj.optJSONArray("choices")), obj.optString("message", "")));
		}
		return tasks;
	}

	static ZCColumn parseColumn(JSONObject obj) {
		// An unknown type name gives an UNKNOWN column.
		return new ZCColumn(obj.optString("linkName"), FieldType.getFieldType(obj.optString("type")), obj.optString("displayName"));
	}

	/**
	 * Reads a VIEW object into the report.
	 */
	static void parseViewDetails(ZCView view, JSONObject obj) {
		view.setComponentID(obj.optLong("componentID"));
		view.setDateFormatAndTimeZone(obj.optString("dateFormat"), obj.optString("timeZone"));
		view.setFormLinkName(obj.optString("formLinkName", null));
		// Columns go in before group-by, sort and calendar settings, which look columns up by link
		// name.
		JSONArray columns = obj.optJSONArray("columns");
		List<ZCColumn> columnList = new ArrayList<ZCColumn>();
		for (int i = 0; columns != null && i < columns.length(); i++) {
			columnList.add(parseColumn(columns.optJSONObject(i)));
		}
		view.addColumns(columnList);
		JSONArray filters = obj.optJSONArray("filters");
		List<ZCFilter> filterList = new ArrayList<ZCFilter>();
		for (int i = 0; filters != null && i < filters.length(); i++) {
			JSONObject f = filters.optJSONObject(i);
			ZCFilter filter = new ZCFilter(f.optString("linkName"), f.optString("name"));
			JSONArray values = f.optJSONArray("values");
			for (int j = 0; values != null && j < values.length(); j++) {
				JSONObject v = values.optJSONObject(j);
				// Each filter value keeps its stored value and its display text.
				filter.getValues().add(new ZCFilterValue(v.optString("value"), v.optString("displayValue")));
			}
			filterList.add(filter);
		}
		view.addFilters(filterList);
		JSONArray customFilters = obj.optJSONArray("customFilters");
		for (int i = 0; customFilters != null && i < customFilters.length(); i++) {
			JSONObject c = customFilters.optJSONObject(i);
			view.getCustomFilters().add(new ZCCustomFilter(c.optLong("id"), c.optString("name")));
		}
		JSONArray actions = obj.optJSONArray("actions");
		for (int i = 0; actions != null && i < actions.length(); i++) {
			JSONObject a = actions.optJSONObject(i);
			// Actions flagged as header actions, or without the flag, are kept; others are
			// skipped.
			if (a.optBoolean("header", true)) {
				view.getHeaderCustomActions().add(new ZCCustomAction(a.optLong("id"), a.optString("name")));
			}
		}
		JSONObject allow = obj.optJSONObject("allow");
		// Without an allow object the view's permissions are left unchanged.
		if (allow != null) {
			view.setPermissions(allow.optBoolean("add"), allow.optBoolean("edit"), allow.optBoolean("delete"),
					allow.optBoolean("duplicate"), allow.optBoolean("bulkEdit"));
		}
		JSONArray groupBy = obj.optJSONArray("groupBy");
		for (int i = 0; groupBy != null && i < groupBy.length(); i++) {
			JSONObject g = groupBy.optJSONObject(i);
			// Entries naming an unknown column are skipped; found columns get their direction,
			// ascending by default.
			ZCColumn column = view.getColumn(g.optString("linkName"));
			if (column != null) {
				column.setSortOrderForGroupByAscending(g.optBoolean("ascending", true));
				view.getGroupByColumns().add(column);
				// The same column goes into both the online and offline group-by lists.
				view.getOfflineGroupByColumns().add(column);
			}
		}
		JSONArray sortBy = obj.optJSONArray("sortBy");
		for (int i = 0; sortBy != null && i < sortBy.length(); i++) {
			ZCColumn column = view.getColumn(sortBy.optJSONObject(i).optString("linkName"));
			if (column != null) {
				column.setSortOrderForRecordsAscending(sortBy.optJSONObject(i).optBoolean("ascending", true));
				view.getSortByColumns().add(column);
			}
		}
		// Calendar details are set only when a start date field is named; the end field is
		// optional and null when absent.
		if (obj.has("startDateField")) {
			view.setCalendarDetails(columnField(view, obj.optString("startDateField")), obj.has("endDateField") ? columnField(view, obj.optString("endDateField")) : null, obj.optBoolean("allDay", false));
		}
	}

	/**
	 * Builds a field from the named column; when the report has no such column it falls back to a
	 * DATE field whose name and label are the link name.
	 */
	private static ZCField columnField(ZCView view, String linkName) {
		ZCColumn column = view.getColumn(linkName);
		if (column == null) {
			return new ZCField(linkName, FieldType.DATE, linkName);
		}
		return new ZCField(column.getFieldName(), column.getType(), column.getDisplayName());
	}

	/**
	 * Builds one ZCRecordValue per report column for every record, in column order, so positions
	 * in a record match the view's columns.
	 */
	static List<ZCRecord> parseRecords(ZCView view, JSONArray array) {
		List<ZCRecord> records = new ArrayList<ZCRecord>();
		HashMap<String, ZCField> fields = new HashMap<String, ZCField>();
		for (ZCColumn column : view.getColumns()) {
			// One ZCField per column is shared by that column's values across all records.
			fields.put(column.getFieldName(), new ZCField(column.getFieldName(), column.getType(), column.getDisplayName()));
		}
		// Event times use the view's date format plus a time, so dd-MMM-yyyy becomes dd-MMM-yyyy
		// HH:mm:ss; the event date uses the bare format.
		String dateTimeFormat = view.getDateFormat() + " HH:mm:ss";
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			JSONObject values = obj.optJSONObject("values");
			JSONObject styles = obj.optJSONObject("style");
			JSONObject parts = obj.optJSONObject("parts");
			List<ZCRecordValue> recordValues = new ArrayList<ZCRecordValue>();
			for (ZCColumn column : view.getColumns()) {
				ZCField field = fields.get(column.getFieldName());
				// A column missing from values gives null here and ends as an empty value in the
				// branches below.
				Object raw = values == null ? null : values.opt(column.getFieldName());
				ZCRecordValue value;
				// Each text of a multi-choice array becomes a choice whose key and value are both
				// that text.
				if (raw instanceof JSONArray && FieldType.isMultiChoiceField(column.getType())) {
					List<ZCChoice> chosen = new ArrayList<ZCChoice>();
					for (String text : parseStrings((JSONArray) raw)) {
						chosen.add(new ZCChoice(text, text));
					}
					value = new ZCRecordValue(field, chosen);
				} else if (FieldType.isSingleChoiceField(column.getType())) {
					String text = raw == null || raw == JSONObject.NULL ? "" : String.valueOf(raw);
					value = new ZCRecordValue(field, text.length() > 0 ? new ZCChoice(text, text) : null);
				} else if (raw instanceof JSONArray) {
					JSONArray rows = (JSONArray) raw;
					value = new ZCRecordValue(field, rows.length() + "");
					value.setDisplayValue(rows.length() + "");
				} else {
					value = new ZCRecordValue(field, raw == null || raw == JSONObject.NULL ? "" : String.valueOf(raw));
				}
				if (parts != null && parts.optJSONObject(column.getFieldName()) != null) {
					value.getParts().putAll(parseStringMap(parts.optJSONObject(column.getFieldName())));
				}
				JSONObject style = styles == null ? null : styles.optJSONObject(column.getFieldName());
				// Style is applied only to columns that have an entry in the record's style
				// object.
				if (style != null) {
					value.setStyle(style.optString("bg"), style.optString("color"), style.optBoolean("bold"), style.optBoolean("italic"),
							style.optBoolean("underline"), style.optBoolean("strike"));
				}
				recordValues.add(value);
			}
			// A record without an id gets 0, the default of optLong.
			ZCRecord record = new ZCRecord(obj.optLong("id"), recordValues);
			// Event data is read only when eventTitle is present; times that fail to parse become
			// null through parseDate.
			if (obj.has("eventTitle")) {
				record.setEventDetails(obj.optString("eventTitle"), parseDate(obj.optString("startTime"), dateTimeFormat),
						parseDate(obj.optString("endTime"), dateTimeFormat), parseDate(obj.optString("eventDate"), view.getDateFormat()),
						obj.optString("titleBg"), obj.optString("titleColor"));
			}
			records.add(record);
		}
		return records;
	}
}
