/*
 * Holds one record's id and its list of field values and derives list-row text from them. Values
 * whose field name is in a group-by list are dropped first; the first remaining value is the
 * primary one, the next up to three are secondary, and each set is joined into display text.
 * Calendar event details are set together through setEventDetails, where empty colours keep the
 * defaults.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One record of a report (or one sub-form entry): its id and its values in column order. A
 * calendar record also has its event title, times and colours.
 */
public class ZCRecord {
	private long recordId;
	private List<ZCRecordValue> values = new ArrayList<ZCRecordValue>();
	private String eventTitle = "";
	private Date startTime = null;
	private Date endTime = null;
	private Date eventDate = null;
	/**
	 * Event colours start at these defaults and change only through non-empty values in
	 * setEventDetails.
	 */
	private String eventTitleBgColor = "#00000000";
	private String eventTitleTextColor = "#333333";
	private boolean isRecordError = false;

	public ZCRecord(long recordId, List<ZCRecordValue> values) {
		this.recordId = recordId;
		this.values = values;
	}

	public long getRecordId() {
		return recordId;
	}

	void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public List<ZCRecordValue> getValues() {
		return values;
	}

	public ZCRecordValue getValue(ZCField field) {
		// Matches by field name rather than by object, so a value whose field is a copy still
		// matches; returns the first match or null.
		for (int i = 0; i < values.size(); i++) {
			ZCField valueField = values.get(i).getField();
			if (valueField != null && valueField.getFieldName().equals(field.getFieldName())) {
				return values.get(i);
			}
		}
		return null;
	}

	/**
	 * The first value whose field is not one of the grouped link names.
	 */
	public List<ZCRecordValue> getPrimaryValues(List<String> groupByLinkNames) {
		// Returns a list of at most one value; it is empty when every value is grouped.
		List<ZCRecordValue> notGrouped = getNotGroupedValues(groupByLinkNames);
		List<ZCRecordValue> toReturn = new ArrayList<ZCRecordValue>();
		if (notGrouped.size() > 0) {
			toReturn.add(notGrouped.get(0));
		}
		return toReturn;
	}

	/**
	 * Up to three values after the primary one.
	 */
	public List<ZCRecordValue> getSecondaryValues(List<String> groupByLinkNames) {
		List<ZCRecordValue> notGrouped = getNotGroupedValues(groupByLinkNames);
		List<ZCRecordValue> toReturn = new ArrayList<ZCRecordValue>();
		// Starts at index 1 to skip the primary value and stops after index 3, e.g. five remaining
		// values A to E give B, C and D.
		for (int i = 1; i < notGrouped.size() && i <= 3; i++) {
			toReturn.add(notGrouped.get(i));
		}
		return toReturn;
	}

	public String getPrimaryDisplay(List<String> groupByLinkNames) {
		return joinDisplayValues(getPrimaryValues(groupByLinkNames));
	}

	public String getSecondaryDisplay(List<String> groupByLinkNames) {
		return joinDisplayValues(getSecondaryValues(groupByLinkNames));
	}

	private String joinDisplayValues(List<ZCRecordValue> recordValues) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < recordValues.size(); i++) {
			// Blank or null display texts are skipped so no empty slot appears, e.g. x, blank and
			// y join as "x, y".
			String text = recordValues.get(i).getDisplayValue();
			if (text != null && text.length() > 0) {
				sb.append(sb.length() == 0 ? "" : ", ").append(text);
			}
		}
		return sb.toString();
	}

	private List<ZCRecordValue> getNotGroupedValues(List<String> groupByLinkNames) {
		List<ZCRecordValue> toReturn = new ArrayList<ZCRecordValue>();
		for (int i = 0; i < values.size(); i++) {
			ZCField field = values.get(i).getField();
			// A null group list keeps every value, and a value with no field is always kept.
			if (groupByLinkNames == null || field == null || !groupByLinkNames.contains(field.getFieldName())) {
				toReturn.add(values.get(i));
			}
		}
		return toReturn;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public String getEventTitleBgColor() {
		return eventTitleBgColor;
	}

	public String getEventTitleTextColor() {
		return eventTitleTextColor;
	}

	void setEventDetails(String eventTitle, Date startTime, Date endTime, Date eventDate, String bgColor, String textColor) {
		// Title and times are replaced even with null; colours change only when a non-empty text
		// is given.
		this.eventTitle = eventTitle;
		this.startTime = startTime;
		this.endTime = endTime;
		this.eventDate = eventDate;
		if (bgColor != null && bgColor.length() > 0) {
			this.eventTitleBgColor = bgColor;
		}
		if (textColor != null && textColor.length() > 0) {
			this.eventTitleTextColor = textColor;
		}
	}

	public boolean isRecordError() {
		return isRecordError;
	}
}
