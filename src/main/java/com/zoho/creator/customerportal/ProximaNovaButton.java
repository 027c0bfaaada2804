package com.zoho.creator.customerportal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the font of its textStyle attribute (see attrs.xml), or of the style set later.
 */
public class ProximaNovaButton extends Button {

	public ProximaNovaButton(Context context, AttributeSet attrs) {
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
