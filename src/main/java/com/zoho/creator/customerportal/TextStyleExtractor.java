/*
 * Finds a text style by name among the styles a subclass supplies.
 */
package com.zoho.creator.customerportal;

public abstract class TextStyleExtractor {
	public abstract TextStyle[] getTextStyles();
	
	/**
	 * Scans in array order and returns the first style whose name equals the argument; a null or
	 * unmatched name returns null.
	 */
	public TextStyle getTextStyle(String textStyleName) {
		TextStyle[] textStyleArray = getTextStyles();
		for(TextStyle textStyle:textStyleArray) {
			if(textStyle.getName().equals(textStyleName)) {
				return textStyle;
			}
		}
		return null;
	}
}
