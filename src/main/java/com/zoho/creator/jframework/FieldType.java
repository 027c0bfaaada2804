/*
 * Lists every field type the library knows and sorts them into groups. getFieldType maps a type
 * name to a constant, and the static checks tell number, choice and photo types apart.
 */
package com.zoho.creator.jframework;

/**
 * The field types a form or report column can have. toString gives the spaced name ("DATE TIME").
 */
public enum FieldType {
	SINGLE_LINE, MULTI_LINE, EMAIL, NUMBER, DECIMAL, PERCENTAGE, CURRENCY, DATE, DATE_TIME, TIME,
	DECISION_CHECK_BOX, DROPDOWN, RADIO, MULTISELECT, CHECKBOXES, NEW_PICKLIST, NEW_RADIO, USERS,
	URL, IMAGE, FILE_UPLOAD, SIGNATURE, RICH_TEXT, NOTES, FORMULA, AUTO_NUMBER, NAME, ADDRESS,
	PHONE_NUMBER, SUB_FORM, EXTERNAL_LINK, EXTERNAL_FIELD, UNKNOWN;

	/**
	 * Each underscore becomes a space; name() still gives the constant's own spelling.
	 */
	public String toString() {
		return name().replace('_', ' ');
	}

	/**
	 * Matching is exact and case-sensitive, so "date_time" or null gives UNKNOWN.
	 */
	static FieldType getFieldType(String name) {
		for (FieldType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	public static boolean isNumberField(FieldType type) {
		return type == NUMBER || type == DECIMAL || type == PERCENTAGE || type == CURRENCY;
	}

	public static boolean isSingleChoiceField(FieldType type) {
		return type == DROPDOWN || type == RADIO || type == NEW_PICKLIST || type == NEW_RADIO;
	}

	public static boolean isMultiChoiceField(FieldType type) {
		return type == MULTISELECT || type == CHECKBOXES || type == USERS;
	}

	public static boolean isChoiceField(FieldType type) {
		return isSingleChoiceField(type) || isMultiChoiceField(type);
	}

	public static boolean isPhotoField(FieldType type) {
		return type == IMAGE || type == SIGNATURE;
	}

	/**
	 * Takes a column, not a type; TIME alone does not count.
	 */
	public static boolean isDateField(ZCColumn column) {
		return column.getType() == DATE || column.getType() == DATE_TIME;
	}
}
