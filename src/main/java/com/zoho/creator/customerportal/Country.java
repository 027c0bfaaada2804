package com.zoho.creator.customerportal;

import android.content.Context;

import java.util.Locale;

/**
 * A country of the phone number field: ISO code, name and dial code.
 */
public class Country {

	private String code;
	private String name;
	private int dialCode;

	public Country(String code, String name, int dialCode) {
		this.code = code;
		this.name = name;
		this.dialCode = dialCode;
	}

	/**
	 * The two-letter ISO code, for example "IN".
	 */
	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getDialCode() {
		return dialCode;
	}

	/**
	 * The flag drawable named "flag_" + the lower-case code; 0 (no image) when the app has none.
	 */
	public int getResId(Context context) {
		return context.getResources().getIdentifier("flag_" + code.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
	}
}
