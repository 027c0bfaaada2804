/*
 * Carries the outcome of one back-end write as plain fields: an error flag with its main message,
 * or a success message, plus the new record's id, a URL a custom action may ask to open, and
 * per-field error texts. The setters are package-private, so the library fills the object in and
 * callers only read it.
 */
package com.zoho.creator.jframework;

import java.util.HashMap;

/**
 * The back end's answer to a submit, edit, delete, duplicate or custom action.
 */
public class ZCResponse {
	private boolean isError = false;
	private String mainErrorMessage = "";
	private String successMessage = "";
	private String openURLValueForCustomAction = null;
	/**
	 * Stays -1 when the answer names no record; postForResponse also falls back to -1.
	 */
	private long successRecordID = -1;
	/**
	 * Keyed by field; the getter hands out this live map, which postForResponse fills with putAll.
	 */
	private HashMap<String, String> errorMessages = new HashMap<String, String>();

	public boolean isError() {
		return isError;
	}

	void setError(boolean isError) {
		this.isError = isError;
	}

	public String getMainErrorMessage() {
		return mainErrorMessage;
	}

	void setMainErrorMessage(String mainErrorMessage) {
		this.mainErrorMessage = mainErrorMessage;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	public String getOpenURLValueForCustomAction() {
		return openURLValueForCustomAction;
	}

	void setOpenURLValueForCustomAction(String openURLValueForCustomAction) {
		this.openURLValueForCustomAction = openURLValueForCustomAction;
	}

	public long getSuccessRecordID() {
		return successRecordID;
	}

	void setSuccessRecordID(long successRecordID) {
		this.successRecordID = successRecordID;
	}

	public HashMap<String, String> getErrorMessages() {
		return errorMessages;
	}
}
