package com.zoho.creator.customerportal;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws and measures the spanned text in the given typeface instead of the family's.
 */
public class ProximaNovaTypeFaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	public ProximaNovaTypeFaceSpan(String family, Typeface typeface) {
		super(family);
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint textPaint) {
		textPaint.setTypeface(typeface);
	}

	@Override
	public void updateMeasureState(TextPaint textPaint) {
		textPaint.setTypeface(typeface);
	}
}
