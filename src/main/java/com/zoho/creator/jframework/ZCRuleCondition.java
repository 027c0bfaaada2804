package com.zoho.creator.jframework;

/**
 * One comparison of a rule condition: the operator code, the value, its slot in the parsed
 * expression and its last result.
 */
public class ZCRuleCondition {
	private String value;
	private int operator;
	int indexInParseString;
	boolean isChecked = false;
	boolean result = false;

	ZCRuleCondition(String value, int operator) {
		this.value = value;
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public int getOperator() {
		return operator;
	}
}
