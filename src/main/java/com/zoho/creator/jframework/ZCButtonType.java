/*
 * Lists the button kinds. getButtonType matches a name case-insensitively and falls back to
 * BUTTON, including for null.
 */
package com.zoho.creator.jframework;

public enum ZCButtonType {
	SUBMIT, RESET, UPDATE, CANCEL, BUTTON;

	static ZCButtonType getButtonType(String name) {
		for (ZCButtonType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return BUTTON;
	}
}
