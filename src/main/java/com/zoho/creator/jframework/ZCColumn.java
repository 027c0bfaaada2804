/*
 * Holds a report column's field name, type and label, together with a search condition and two
 * ascending-order flags that both default to true. copy gives package code a new column object
 * with the same settings.
 */
package com.zoho.creator.jframework;

/**
 * A report column: its field, the search condition set on it, and its sort orders as a group-by
 * column and as a sort-by column.
 */
public class ZCColumn {
	private String fieldName;
	private String displayName;
	private FieldType type;
	/**
	 * Stays null until setCondition is called.
	 */
	private ZCCondition condition = null;
	private boolean sortOrderForGroupByAscending = true;
	private boolean sortOrderForRecordsAscending = true;

	public ZCColumn(String fieldName, FieldType type, String displayName) {
		this.fieldName = fieldName;
		this.type = type;
		this.displayName = displayName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public FieldType getType() {
		return type;
	}

	public ZCCondition getCondition() {
		return condition;
	}

	public void setCondition(ZCCondition condition) {
		this.condition = condition;
	}

	public boolean isSortOrderForGroupByAscending() {
		return sortOrderForGroupByAscending;
	}

	public void setSortOrderForGroupByAscending(boolean sortOrderForGroupByAscending) {
		this.sortOrderForGroupByAscending = sortOrderForGroupByAscending;
	}

	public boolean isSortOrderForRecordsAscending() {
		return sortOrderForRecordsAscending;
	}

	public void setSortOrderForRecordsAscending(boolean sortOrderForRecordsAscending) {
		this.sortOrderForRecordsAscending = sortOrderForRecordsAscending;
	}

	ZCColumn copy() {
		ZCColumn column = new ZCColumn(fieldName, type, displayName);
		// The copy refers to the same ZCCondition object as the original, not to a new one.
		column.condition = condition;
		column.sortOrderForGroupByAscending = sortOrderForGroupByAscending;
		column.sortOrderForRecordsAscending = sortOrderForRecordsAscending;
		return column;
	}

	public String toString() {
		return displayName;
	}
}
