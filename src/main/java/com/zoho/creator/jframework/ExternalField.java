package com.zoho.creator.jframework;

/**
 * The outside service an EXTERNAL_FIELD looks up.
 */
public enum ExternalField {
	ZOHO_CRM, SALES_FORCE, UNKNOWN;

	static ExternalField getExternalField(String name) {
		for (ExternalField field : values()) {
			if (field.name().equals(name)) {
				return field;
			}
		}
		return UNKNOWN;
	}
}
