/*
 * Holds one report and everything needed to page through it: columns with their search conditions,
 * filters, custom filters, grouping and sorting, plus the records and groups built from them.
 * getSearchParams turns that state into request parameters; fetchRecords sends them with a start
 * index, or reads the offline table instead, and addRecords appends each page while sorting
 * records into groups. Calendar reports go through loadCalendarRecords, which replaces the records
 * with one month's events and fills eventRecordsMap by day. Deletes, duplicates and custom actions
 * post record ids and read the answer as a ZCResponse.
 */
package com.zoho.creator.jframework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A report (list, summary, grid, spreadsheet or calendar): its columns, filters, custom
 * filters, actions and permissions, and the records loaded so far, page by page. Records are read
 * from the back end, or from the downloaded table when the report is stored offline.
 */
public class ZCView extends ZCComponent {

	/**
	 * Sent as "limit"; offline, a table read shorter than this counts as the last page.
	 */
	static final int PAGE_SIZE = 50;

	private List<ZCColumn> columns = new ArrayList<ZCColumn>();
	private List<ZCFilter> filters = new ArrayList<ZCFilter>();
	private List<ZCCustomFilter> customFilters = new ArrayList<ZCCustomFilter>();
	private List<ZCCustomAction> headerCustomActions = new ArrayList<ZCCustomAction>();
	private ZCCustomFilter selectedCustomFilter = null;
	private List<ZCColumn> groupByColumns = new ArrayList<ZCColumn>();
	/**
	 * getOfflineGroupByColumns returns this live list, so whoever fills it does so through the
	 * getter.
	 */
	private List<ZCColumn> offlineGroupByColumns = new ArrayList<ZCColumn>();
	private List<ZCColumn> sortByColumns = new ArrayList<ZCColumn>();
	private List<ZCRecord> records = new ArrayList<ZCRecord>();
	private List<ZCGroup> groups = new ArrayList<ZCGroup>();
	private boolean isLastReached = false;
	private String recordsString = null;
	private String dateFormat = "dd-MMM-yyyy";
	/**
	 * The device zone's id until setDateFormatAndTimeZone receives a non-empty one.
	 */
	private String timeZone = java.util.TimeZone.getDefault().getID();
	private String formLinkName = null;
	private boolean addAllowed = false;
	private boolean editAllowed = false;
	private boolean deleteAllowed = false;
	private boolean duplicateAllowed = false;
	private boolean bulkEditAllowed = false;
	private ZCField startDateField = null;
	private ZCField endDateField = null;
	private boolean isAllDay = false;
	/**
	 * One map instance for the view's lifetime; loadCalendarRecords refills it in place.
	 */
	private HashMap<Date, List<ZCRecord>> eventRecordsMap = new HashMap<Date, List<ZCRecord>>();
	/**
	 * Month and year of the last calendar load; reloadRecords reloads this month when it is set.
	 */
	private ZCPair<Integer, Integer> recordsMonthYear = null;
	private boolean isGlobalSearchResultView = false;
	private boolean hasMoreElements = false;
	private String searchString = null;

	public ZCView(String appOwner, String appLinkName, String type, String componentName, String componentLinkName) {
		super(appOwner, appLinkName, type, componentName, componentLinkName, 0);
	}

	/**
	 * A new list of the report's columns, so a caller may drop some (grouping, search) and keep the report's.
	 */
	public List<ZCColumn> getColumns() {
		// Only the list is new: it holds the same column objects, so changing a column's condition
		// through it still changes the report.
		return new ArrayList<ZCColumn>(columns);
	}

	public void addColumns(List<ZCColumn> columns) {
		this.columns.addAll(columns);
	}

	/**
	 * Copies of the columns, so a search screen can set conditions without touching the report
	 * until it applies them.
	 */
	public List<ZCColumn> getCopiedColumnsList() {
		List<ZCColumn> copies = new ArrayList<ZCColumn>();
		for (int i = 0; i < columns.size(); i++) {
			copies.add(columns.get(i).copy());
		}
		return copies;
	}

	/**
	 * Returns the first column whose field name matches, or null when none does.
	 */
	ZCColumn getColumn(String fieldName) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getFieldName().equals(fieldName)) {
				return columns.get(i);
			}
		}
		return null;
	}

	public List<ZCFilter> getFilters() {
		return filters;
	}

	public void addFilters(List<ZCFilter> filters) {
		this.filters.addAll(filters);
	}

	public List<ZCCustomFilter> getCustomFilters() {
		return customFilters;
	}

	public List<ZCCustomAction> getHeaderCustomActions() {
		return headerCustomActions;
	}

	public ZCCustomFilter getSelectedCustomFilter() {
		return selectedCustomFilter;
	}

	public void setSelectedCustomFilter(ZCCustomFilter selectedCustomFilter) {
		this.selectedCustomFilter = selectedCustomFilter;
	}

	public List<ZCColumn> getGroupByColumns() {
		return groupByColumns;
	}

	/**
	 * null or an empty list removes the grouping.
	 */
	public void setGroupByColumns(List<ZCColumn> groupByColumns) {
		// The given list is kept as is, not copied, so later changes to it change the grouping.
		this.groupByColumns = groupByColumns == null ? new ArrayList<ZCColumn>() : groupByColumns;
	}

	/**
	 * The grouping the report itself defines, used for a downloaded copy when no other is chosen.
	 */
	public List<ZCColumn> getOfflineGroupByColumns() {
		return offlineGroupByColumns;
	}

	public List<ZCColumn> getSortByColumns() {
		return sortByColumns;
	}

	public void setSortByColumns(List<ZCColumn> sortByColumns) {
		this.sortByColumns = sortByColumns == null ? new ArrayList<ZCColumn>() : sortByColumns;
	}

	private List<ZCColumn> getActiveGroupByColumns() {
		// An explicit grouping always wins; only a report with none that is stored offline falls
		// back to its own grouping.
		if (groupByColumns.size() == 0 && isStoredInOffline()) {
			return offlineGroupByColumns;
		}
		return groupByColumns;
	}

	public boolean isGrouped() {
		return getActiveGroupByColumns().size() > 0;
	}

	public List<String> getGroupedListLinkNames() {
		List<String> linkNames = new ArrayList<String>();
		List<ZCColumn> active = getActiveGroupByColumns();
		for (int i = 0; i < active.size(); i++) {
			linkNames.add(active.get(i).getFieldName());
		}
		return linkNames;
	}

	public List<ZCGroup> getGroups() {
		return groups;
	}

	public List<ZCRecord> getRecords() {
		return records;
	}

	/**
	 * Adds records after those loaded; a grouped report also puts each in the group of its
	 * group-by values.
	 */
	public void addRecords(List<ZCRecord> newRecords) {
		// Worked out once per call, so every record of the page is grouped by the same columns.
		List<String> groupLinkNames = getGroupedListLinkNames();
		for (int i = 0; i < newRecords.size(); i++) {
			ZCRecord record = newRecords.get(i);
			records.add(record);
			if (groupLinkNames.size() > 0) {
				List<String> headerValues = new ArrayList<String>();
				for (int j = 0; j < groupLinkNames.size(); j++) {
					// A record with no value for a group-by field gets an empty header; when
					// several values match, the last one wins.
					String text = "";
					for (ZCRecordValue value : record.getValues()) {
						if (value.getField() != null && value.getField().getFieldName().equals(groupLinkNames.get(j))) {
							text = value.getDisplayValue();
						}
					}
					headerValues.add(text);
				}
				ZCGroup group = null;
				// List.equals compares the headers element by element, so ["East","2"] joins an
				// existing ["East","2"] group; the loop has no break, so the last match wins.
				for (int j = 0; j < groups.size(); j++) {
					if (groups.get(j).getGroupHeaderValues().equals(headerValues)) {
						group = groups.get(j);
					}
				}
				if (group == null) {
					group = new ZCGroup(headerValues);
					// New groups are appended, so groups appear in the order their first record
					// arrived.
					groups.add(group);
				}
				group.addToGroupRecords(record);
			}
		}
	}

	public void clearRecords() {
		records.clear();
		groups.clear();
		// Resetting the flag lets the next loadMore or reload fetch again.
		isLastReached = false;
	}

	public boolean isLastReached() {
		return isLastReached;
	}

	void setLastReached(boolean isLastReached) {
		this.isLastReached = isLastReached;
	}

	/**
	 * The JSON text of the last page read from the back end.
	 */
	public String getRecordsString() {
		return recordsString;
	}

	void setRecordsString(String recordsString) {
		this.recordsString = recordsString;
	}

	/**
	 * Loads the next page and adds it.
	 */
	public void loadMore(boolean isNetworkAvailable, boolean isFromCached) throws ZCException {
		// The start index is the number of records already held: with 50 loaded the next request
		// asks for start=50.
		addRecords(fetchRecords(isNetworkAvailable, isFromCached, records.size()));
	}

	/**
	 * Clears the records and returns the first page again, with the current conditions, filters,
	 * custom filter, grouping and sorting; the caller adds it.
	 */
	public List<ZCRecord> getReloadRecords(boolean isNetworkAvailable, boolean isFromCached) throws ZCException {
		clearRecords();
		return fetchRecords(isNetworkAvailable, isFromCached, 0);
	}

	/**
	 * Reloads the report: a calendar its current month, others their first page.
	 */
	public void reloadRecords(boolean isNetworkAvailable, boolean isFromCached) throws ZCException {
		// A calendar that has never loaded a month falls through to the ordinary first-page
		// reload.
		if ("calendar".equals(getType()) && recordsMonthYear != null) {
			loadCalendarRecords(recordsMonthYear.getOne(), recordsMonthYear.getTwo(), isFromCached);
		} else {
			addRecords(getReloadRecords(isNetworkAvailable, isFromCached));
		}
	}

	private List<ZCRecord> fetchRecords(boolean isNetworkAvailable, boolean isFromCached, int start) throws ZCException {
		// Without a network, or for a downloaded report, records come from the local table and no
		// request is made.
		if (!isNetworkAvailable || isStoredInOffline()) {
			List<ZCRecord> offline = ZOHOCreator.readRecordsFromTable(this, isFromCached);
			// Example: 30 rows is under PAGE_SIZE, so the last page is reached; a cached read
			// always counts as the last page.
			isLastReached = offline.size() < PAGE_SIZE || isFromCached;
			return offline;
		}
		HashMap<String, String> params = getSearchParams();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(PAGE_SIZE));
		JSONObject resp = ZOHOCreator.getJSON(viewPath(""), params);
		// Kept for getRecordsString, holding the raw text of the last page.
		recordsString = resp.toString();
		// A missing flag counts as the last page, so paging stops instead of repeating.
		isLastReached = resp.optBoolean("lastReached", true);
		return JSONParser.parseRecords(this, resp.optJSONArray("records"));
	}

	String viewPath(String suffix) {
		// Gives /owner/app/view/linkName followed by the suffix, each part URL-encoded.
		return ZCURL.appPath(getAppOwner(), getAppLinkName()) + "/view/" + ZCURL.encode(getComponentLinkName()) + suffix;
	}

	/**
	 * conditions, filters, customFilter, sort and groupBy parameters of the records call.
	 */
	HashMap<String, String> getSearchParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			JSONArray conditions = new JSONArray();
			for (ZCColumn column : columns) {
				ZCCondition condition = column.getCondition();
				if (condition != null) {
					JSONObject cond = new JSONObject();
					cond.put("field", column.getFieldName());
					cond.put("operator", condition.getOperator());
					cond.put("value", condition.getValue());
					// For operator 58 a value holding ";" is sent as two bounds: "10;20" gives
					// value "10" and values ["10","20"].
					if (condition.getOperator() == 58 && condition.getValue().contains(";")) {
						// The limit of 2 splits only at the first ";", so "1;2;3" gives "1" and
						// "2;3".
						String[] bounds = condition.getValue().split(";", 2);
						cond.put("value", bounds[0]);
						cond.put("values", new JSONArray().put(bounds[0]).put(bounds[1]));
					}
					conditions.put(cond);
				}
			}
			// Empty arrays are left out, so a report with no conditions sends no "conditions"
			// parameter at all.
			if (conditions.length() > 0) {
				params.put("conditions", conditions.toString());
			}
			JSONObject filterValues = new JSONObject();
			for (ZCFilter filter : filters) {
				JSONArray selected = new JSONArray();
				for (ZCFilterValue value : filter.getValues()) {
					if (value.isSelected()) {
						selected.put(value.getValue());
					}
				}
				// A filter with nothing selected is omitted rather than sent as an empty array.
				if (selected.length() > 0) {
					filterValues.put(filter.getFilterLinkName(), selected);
				}
			}
			if (filterValues.length() > 0) {
				params.put("filters", filterValues.toString());
			}
			if (selectedCustomFilter != null) {
				params.put("customFilter", String.valueOf(selectedCustomFilter.getId()));
			}
			if (sortByColumns.size() > 0) {
				params.put("sort", columnsToJSON(sortByColumns, true).toString());
			}
			// Only the grouping chosen explicitly is sent; the offline fallback grouping never
			// leaves the device.
			if (groupByColumns.size() > 0) {
				params.put("groupBy", columnsToJSON(groupByColumns, false).toString());
			}
		} catch (JSONException e) {
			// On a JSON error the parameters built so far are still returned.
			e.printStackTrace();
		}
		return params;
	}

	private JSONArray columnsToJSON(List<ZCColumn> list, boolean isSortBy) throws JSONException {
		JSONArray array = new JSONArray();
		for (ZCColumn column : list) {
			JSONObject obj = new JSONObject();
			obj.put("field", column.getFieldName());
			// A column keeps separate directions for sorting and for grouping; the flag picks
			// which one is sent.
			obj.put("ascending", isSortBy ? column.isSortOrderForRecordsAscending() : column.isSortOrderForGroupByAscending());
			array.put(obj);
		}
		return array;
	}

	/**
	 * Loads the month's events (month as Calendar numbers it) and returns them by day.
	 */
	public HashMap<Date, List<ZCRecord>> loadCalendarRecords(int month, int year, boolean isFromCached) throws ZCException {
		// Calendar requests carry the same conditions, filters and sorting as the list.
		HashMap<String, String> params = getSearchParams();
		params.put("month", String.valueOf(month));
		params.put("year", String.valueOf(year));
		JSONObject resp = ZOHOCreator.getJSON(viewPath("/calendar"), params);
		List<ZCRecord> monthRecords = JSONParser.parseRecords(this, resp.optJSONArray("records"));
		// The records are cleared only after the request and parse succeed, so a failed call
		// leaves the previous month in place.
		clearRecords();
		addRecords(monthRecords);
		// A month comes back whole, so there is never a further page to load.
		isLastReached = true;
		recordsMonthYear = new ZCPair<Integer, Integer>(month, year);
		HashMap<Date, List<ZCRecord>> byDay = new HashMap<Date, List<ZCRecord>>();
		for (ZCRecord record : monthRecords) {
			// An event with no start time uses its event date; one with neither is left out of the
			// map.
			Date start = record.getStartTime() != null ? record.getStartTime() : record.getEventDate();
			if (start == null) {
				continue;
			}
			// A missing end, or one not after the start, makes a one-day event.
			Date end = record.getEndTime() != null && record.getEndTime().after(start) ? record.getEndTime() : start;
			Calendar day = Calendar.getInstance();
			day.setTime(start);
			// Truncated to midnight in the device zone, so every key in the map is a midnight Date
			// and lookups must truncate the same way.
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			// The end day is included: an event from the 3rd 10:00 to the 5th 09:00 lands on the
			// 3rd, 4th and 5th, since the 5th 00:00 is not after the end.
			while (!day.getTime().after(end)) {
				List<ZCRecord> dayRecords = byDay.get(day.getTime());
				if (dayRecords == null) {
					dayRecords = new ArrayList<ZCRecord>();
					byDay.put(day.getTime(), dayRecords);
				}
				dayRecords.add(record);
				day.add(Calendar.DATE, 1);
			}
		}
		// Refilled in place: the calendar screens keep the map getEventRecordsMap gave them.
		eventRecordsMap.clear();
		eventRecordsMap.putAll(byDay);
		// Without group-by columns the month list shows the events grouped by their first day.
		if (groups.isEmpty()) {
			// Sorting the keys puts the day groups in date order.
			List<Date> days = new ArrayList<Date>(byDay.keySet());
			java.util.Collections.sort(days);
			// Headers use the report's date format in the US locale.
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(dateFormat, java.util.Locale.US);
			for (Date day : days) {
				ZCGroup group = new ZCGroup(new ArrayList<String>(java.util.Arrays.asList(format.format(day))));
				for (ZCRecord record : byDay.get(day)) {
					Date start = record.getStartTime() != null ? record.getStartTime() : record.getEventDate();
					// Only the start day qualifies: that day's midnight is not after the start,
					// while later midnights are, so a three-day event is listed once.
					if (!start.before(day)) {
						group.addToGroupRecords(record);
					}
				}
				// A day that only holds events carrying on from earlier days ends up empty and is
				// dropped.
				if (!group.getGroupRecords().isEmpty()) {
					groups.add(group);
				}
			}
		}
		// Returns the shared map, not byDay, so callers keep seeing later refills.
		return eventRecordsMap;
	}

	public HashMap<Date, List<ZCRecord>> getEventRecordsMap() {
		return eventRecordsMap;
	}

	public ZCPair<Integer, Integer> getRecordsMonthYear() {
		return recordsMonthYear;
	}

	public ZCField getStartDateField() {
		return startDateField;
	}

	public ZCField getEndDateField() {
		return endDateField;
	}

	public boolean getIsAllDay() {
		return isAllDay;
	}

	void setCalendarDetails(ZCField startDateField, ZCField endDateField, boolean isAllDay) {
		this.startDateField = startDateField;
		this.endDateField = endDateField;
		this.isAllDay = isAllDay;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getTimeZone() {
		return timeZone;
	}

	void setDateFormatAndTimeZone(String dateFormat, String timeZone) {
		// A null or empty value keeps what was there before, so a partial answer cannot blank the
		// format.
		if (dateFormat != null && dateFormat.length() > 0) {
			this.dateFormat = dateFormat;
		}
		if (timeZone != null && timeZone.length() > 0) {
			this.timeZone = timeZone;
		}
	}

	/**
	 * The form that adds and edits this report's records.
	 */
	public String getFormLinkName() {
		return formLinkName;
	}

	void setFormLinkName(String formLinkName) {
		this.formLinkName = formLinkName;
	}

	void setPermissions(boolean add, boolean edit, boolean delete, boolean duplicate, boolean bulkEdit) {
		addAllowed = add;
		editAllowed = edit;
		deleteAllowed = delete;
		duplicateAllowed = duplicate;
		bulkEditAllowed = bulkEdit;
	}

	public boolean isAddAllowed() {
		return addAllowed;
	}

	public boolean isEditAllowed() {
		return editAllowed;
	}

	public boolean isDeleteAllowed() {
		return deleteAllowed;
	}

	public boolean isDuplicateAllowed() {
		return duplicateAllowed;
	}

	public boolean isBulkEditAllowed() {
		return bulkEditAllowed;
	}

	/**
	 * Deletes the records at the back end and drops them from those loaded.
	 */
	public ZCResponse deleteRecords(List<Long> recordIds, boolean isNetworkAvailable) throws ZCException {
		ZCResponse response = ZOHOCreator.postForResponse(viewPath("/delete"), idsBody(null, recordIds));
		// Records leave the local lists only when the back end reports no error.
		if (!response.isError()) {
			removeRecords(recordIds);
		}
		return response;
	}

	private void removeRecords(List<Long> recordIds) {
		// Walks backwards so a removal does not shift indexes not yet visited.
		for (int i = records.size() - 1; i >= 0; i--) {
			if (recordIds.contains(records.get(i).getRecordId())) {
				records.remove(i);
			}
		}
		// Groups stay in place even when this empties them.
		for (ZCGroup group : groups) {
			for (int i = group.getGroupRecords().size() - 1; i >= 0; i--) {
				if (recordIds.contains(group.getGroupRecords().get(i).getRecordId())) {
					group.getGroupRecords().remove(i);
				}
			}
		}
	}

	public ZCResponse duplicateRecords(List<Long> recordIds) throws ZCException {
		return ZOHOCreator.postForResponse(viewPath("/duplicate"), idsBody(null, recordIds));
	}

	public ZCResponse customAction(Long customActionId, List<Long> recordIds) throws ZCException {
		return ZOHOCreator.postForResponse(viewPath("/action"), idsBody(customActionId, recordIds));
	}

	/**
	 * Example: action 7 on records 1 and 2 gives {"actionId":7,"ids":[1,2]}; with a null action
	 * the key is left out.
	 */
	static JSONObject idsBody(Long actionId, List<Long> recordIds) {
		JSONObject body = new JSONObject();
		try {
			if (actionId != null) {
				body.put("actionId", actionId.longValue());
			}
			JSONArray ids = new JSONArray();
			for (Long id : recordIds) {
				ids.put(id.longValue());
			}
			body.put("ids", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	public boolean isGlobalSearchResultView() {
		return isGlobalSearchResultView;
	}

	void setGlobalSearchResult(String searchString, boolean hasMoreElements) {
		// Once marked, the view stays a search result; nothing here sets the flag back.
		this.isGlobalSearchResultView = true;
		this.searchString = searchString;
		this.hasMoreElements = hasMoreElements;
	}

	public boolean isHasMoreElements() {
		return hasMoreElements;
	}

	/**
	 * The next page of this report's global search matches.
	 */
	public List<ZCRecord> loadMoreGlobalSearchResult() throws ZCException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("q", searchString);
		params.put("views", getComponentLinkName());
		// Continues after the matches already held, in the same way loadMore does.
		params.put("start", String.valueOf(records.size()));
		JSONObject resp = ZOHOCreator.getJSON(ZCURL.appPath(getAppOwner(), getAppLinkName()) + "/search", params);
		JSONArray results = resp.optJSONArray("results");
		List<ZCRecord> found = new ArrayList<ZCRecord>();
		if (results != null && results.length() > 0) {
			// Only the first result is read, since the request names this one view.
			JSONObject result = results.optJSONObject(0);
			// The page is returned without being added; the caller appends it.
			found = JSONParser.parseRecords(this, result.optJSONArray("records"));
			hasMoreElements = result.optBoolean("hasMore", false);
		} else {
			hasMoreElements = false;
		}
		return found;
	}
}
