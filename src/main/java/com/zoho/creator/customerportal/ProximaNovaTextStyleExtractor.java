/*
 * A single shared TextStyleExtractor whose styles are every ProximaNovaTextStyle constant, in
 * declaration order.
 */
package com.zoho.creator.customerportal;

public class ProximaNovaTextStyleExtractor extends TextStyleExtractor {

	private static final ProximaNovaTextStyleExtractor INSTANCE = new ProximaNovaTextStyleExtractor();

	public static TextStyleExtractor getInstance() {
		return INSTANCE;
	}

	@Override
	public TextStyle[] getTextStyles() {
		return ProximaNovaTextStyle.values();
	}
}
