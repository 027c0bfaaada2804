/*
 * Pairs a filter's raw value with its display text and a selection flag, which starts false and
 * changes only through setSelected.
 */
package com.zoho.creator.jframework;

public class ZCFilterValue {
	private String value;
	private String displayValue;
	private boolean isSelected = false;

	ZCFilterValue(String value, String displayValue) {
		this.value = value;
		this.displayValue = displayValue;
	}

	public String getValue() {
		return value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
