package com.zoho.creator.jframework;

/**
 * A failure of a library call. Types: 1 network or server fault, 5 a message for the user,
 * 7 component link name error, 8 application link name error, 9 logged out.
 */
public class ZCException extends Exception {

	public static final int GENERAL_ERROR = 1;
	public static final int ERROR_OCCURED = 5;
	public static final int LINK_NAME_ERROR = 7;
	public static final int APP_LINK_NAME_ERROR = 8;
	public static final int LOGGED_OUT = 9;

	private int type;

	public ZCException(String message, int type) {
		super(message);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
