/*
 * Pairs a text style's name, which TextStyleExtractor matches on, with its font name.
 */
package com.zoho.creator.customerportal;

public interface TextStyle {
	public String getName();
	public String getFontName();
}
