/*
 * Carries one instruction from the form's input script: a type code from the constants below, the
 * name of the field it targets, and the single value, value list, choices or message that go with
 * it. The object is read-only from outside the package, as the constructor and every setter-free
 * field show.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * One action the back end's on-user-input script asks the form to do.
 */
public class ZCTask {
	/**
	 * Type codes 1 to 9, compared as plain ints against getType.
	 */
	public static final int HIDE = 1;
	public static final int SHOW = 2;
	public static final int ENABLE = 3;
	public static final int DISABLE = 4;
	public static final int SET_VALUE = 5;
	public static final int SET_CHOICES = 6;
	public static final int CLEAR_CHOICES = 7;
	public static final int ALERT = 8;
	public static final int SELECT_CHOICES = 9;

	private int type;
	private String fieldName;
	private String value;
	private List<String> values = new ArrayList<String>();
	private List<ZCChoice> choices = new ArrayList<ZCChoice>();
	private String message;

	ZCTask(int type, String fieldName, String value, List<String> values, List<ZCChoice> choices, String message) {
		this.type = type;
		this.fieldName = fieldName;
		this.value = value;
		// The lists are stored as passed, not copied, so a null argument replaces the empty
		// default and later changes by the caller show through the getters.
		this.values = values;
		this.choices = choices;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getValue() {
		return value;
	}

	public List<String> getValues() {
		return values;
	}

	public List<ZCChoice> getChoices() {
		return choices;
	}

	public String getMessage() {
		return message;
	}
}
