package com.zoho.creator.customerportal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the font of its textStyle attribute (see attrs.xml), or of the style set later.
 */
public class ProximaNovaTextView extends TextView {

	public ProximaNovaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextStyle(TypefaceManager.getTextStyle(context, attrs));
	}

	/**
	 * A null style, such as an unknown attribute value, keeps the current typeface.
	 */
	public void setTextStyle(TextStyle textStyle) {
		if(textStyle != null) {
			setTypeface(TypefaceManager.getTypeface(getContext(), textStyle));
		}
	}
}
