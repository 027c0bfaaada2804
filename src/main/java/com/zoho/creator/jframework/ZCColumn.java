package com.zoho.creator.jframework;

/**
 * A report column: its field, the search condition set on it and its group-by sort order.
 */
public class ZCColumn {
	private String fieldName;
	private String displayName;
	private FieldType type;
	private ZCCondition condition = null;
	private boolean sortOrderForGroupByAscending = true;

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

	ZCColumn copy() {
		ZCColumn column = new ZCColumn(fieldName, type, displayName);
		column.condition = condition;
		column.sortOrderForGroupByAscending = sortOrderForGroupByAscending;
		return column;
	}

	public String toString() {
		return displayName;
	}
}
