/*
 * Holder of a notification's title, message and time stamp, all kept as the strings passed to the
 * constructor and never changed.
 */
package com.zoho.creator.jframework;

public class ZCNotification {
	private String title;
	private String message;
	private String timeStamp;

	public ZCNotification(String title, String message, String timeStamp) {
		this.title = title;
		this.message = message;
		this.timeStamp = timeStamp;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getTimeStamp() {
		return timeStamp;
	}
}
