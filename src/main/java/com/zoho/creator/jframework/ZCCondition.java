/*
 * Keeps a search condition as a numeric operator code plus a value string, and translates between
 * codes and their display names through a static table. For each field type it also decides which
 * operators a search offers and which one is preselected. It classifies operators by whether they
 * need a value and whether they are relative date ranges.
 */
package com.zoho.creator.jframework;

import java.util.HashMap;

/**
 * One search condition of a report column: an operator code and its value. A two-value condition
 * (between) keeps its values joined by ";".
 */
public class ZCCondition {

	/**
	 * Codes 18 to 71 follow the names array in order, so 18 is Equals, 26 is Contains and 58 is
	 * Between. Codes 73 to 77 are added separately, and 72 has no name.
	 */
	private static final HashMap<Integer, String> OPERATORS = new HashMap<Integer, String>();
	static {
		String[] names = {"Equals", "Not Equals", "Less Than", "Greater Than", "Less Than Or Equals",
				"Greater Than Or Equals", "Starts With", "Ends With", "Contains", "Not Contains", "Like",
				"Is Empty", "Is Not Empty", "Yesterday", "Today", "Tomorrow", "Last 7 Days", "Last 30 Days",
				"Last 60 Days", "Last 90 Days", "Last 120 Days", "Next 7 Days", "Next 30 Days", "Next 60 Days",
				"Next 90 Days", "Next 120 Days", "Last Month", "This Month", "Next Month", "Last And This Month",
				"This And Next Month", "Checked", "Unchecked", "Last Year", "This Year", "Next Year",
				"Last Two Years", "Next Two Years", "Last And This Year", "This And Next Year", "Between",
				"This Week", "Last Week", "Next Week", "Last And This Week", "This And Next Week",
				"Last N Days", "Next N Days", "Last N Week", "Next N Week", "Last N Month", "Next N Month",
				"Last N Year", "Next N Year"};
		for (int i = 0; i < names.length; i++) {
			OPERATORS.put(18 + i, names[i]);
		}
		OPERATORS.put(73, "Last N Weeks");
		OPERATORS.put(74, "Next N Weeks");
		OPERATORS.put(75, "Last N Months");
		OPERATORS.put(76, "Last N Years");
		OPERATORS.put(77, "Next N Months");
	}

	private String value;
	private int operator;

	public ZCCondition(String value, int operator) {
		this.value = value;
		this.operator = operator;
	}

	public ZCCondition(String value, String secondValue, int operator) {
		// Example: ("1", "10", 58) stores the value "1;10".
		this(value + ";" + secondValue, operator);
	}

	public String getValue() {
		return value;
	}

	public int getOperator() {
		return operator;
	}

	public String getOperatorString() {
		return getOperatorString(operator);
	}

	public static String getOperatorString(int operator) {
		String name = OPERATORS.get(operator);
		// An unmapped code such as 72 gives an empty string rather than null.
		return name == null ? "" : name;
	}

	public static int getOperatorValue(String operatorString) {
		// Scans every entry because the table is keyed by code. An unknown or null name falls back
		// to 18 (Equals).
		for (Integer key : OPERATORS.keySet()) {
			if (OPERATORS.get(key).equals(operatorString)) {
				return key;
			}
		}
		return 18;
	}

	/**
	 * The operator strings a search on a column of the type offers, in display order.
	 */
	public static java.util.List<String> getSearchOperators(FieldType type) {
		int[] codes;
		if (type == FieldType.DECISION_CHECK_BOX) {
			codes = new int[] {49, 50};
		} else if (type == FieldType.DATE || type == FieldType.DATE_TIME) {
			// Date fields are offered equality, comparisons, Between, the fixed ranges, the
			// N-based ranges 64 to 71 and the empty tests. Codes 73 to 77 are not offered.
			codes = new int[] {18, 19, 20, 21, 58, 31, 32, 33, 59, 60, 61, 45, 44, 46, 52, 51, 53, 34, 35, 39, 40, 64, 65, 66, 67, 68, 69, 70, 71, 29, 30};
		} else if (FieldType.isNumberField(type) || type == FieldType.AUTO_NUMBER) {
			codes = new int[] {18, 19, 20, 21, 22, 23, 58, 29, 30};
		} else if (FieldType.isChoiceField(type)) {
			codes = new int[] {18, 19, 26, 27, 29, 30};
		} else {
			codes = new int[] {18, 19, 24, 25, 26, 27, 29, 30};
		}
		java.util.List<String> operators = new java.util.ArrayList<String>();
		for (int code : codes) {
			operators.add(getOperatorString(code));
		}
		return operators;
	}

	public static int getDefaultSearchOperator(FieldType type) {
		if (type == FieldType.DECISION_CHECK_BOX) {
			return 49;
		} else if (FieldType.isNumberField(type) || type == FieldType.AUTO_NUMBER || type == FieldType.DATE || type == FieldType.DATE_TIME || FieldType.isChoiceField(type)) {
			return 18;
		}
		// Every other type, text included, starts on 26 (Contains).
		return 26;
	}

	/**
	 * True for the operators that take no value from the user: empty tests and the fixed date
	 * ranges.
	 */
	public static boolean isDateFieldWithoutValues(int operator) {
		// Covers Is Empty, Is Not Empty and the fixed ranges 31 to 63, except Checked, Unchecked
		// and Between. The N-based operators from 64 up need a number, so they return false.
		return operator == 29 || operator == 30 || (operator >= 31 && operator <= 63 && operator != 49 && operator != 50 && operator != 58);
	}

	/**
	 * True for the relative date operators, which are searched as a range of two values.
	 */
	public static boolean isDateRelatedCondition(String operatorString) {
		int operator = getOperatorValue(operatorString);
		// Example: "Today" maps to 32 and gives true, while "Between" maps to 58 and gives false.
		// An unknown string maps to 18, which is outside the range, and gives false.
		return (operator >= 31 && operator <= 77 && operator != 49 && operator != 50 && operator != 58 && getOperatorString(operator).equals(operatorString));
	}
}
