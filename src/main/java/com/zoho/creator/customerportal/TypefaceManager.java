package com.zoho.creator.customerportal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds a TextStyle by name across the registered extractors and keeps one Typeface per font file.
 */
public class TypefaceManager {

	private static final List<TextStyleExtractor> textStyleExtractors = new ArrayList<TextStyleExtractor>();
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public static void addTextStyleExtractor(TextStyleExtractor textStyleExtractor) {
		textStyleExtractors.add(textStyleExtractor);
	}

	/**
	 * The first extractor that knows the name wins; null when none does.
	 */
	public static TextStyle getTextStyle(String textStyleName) {
		for(TextStyleExtractor textStyleExtractor:textStyleExtractors) {
			TextStyle textStyle = textStyleExtractor.getTextStyle(textStyleName);
			if(textStyle != null) {
				return textStyle;
			}
		}
		return null;
	}

	/**
	 * The style named by the view's textStyle attribute; NORMAL when the attribute is absent.
	 */
	public static TextStyle getTextStyle(Context context, AttributeSet attrs) {
		String textStyleName = null;
		if(attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProximaNovaText);
			textStyleName = typedArray.getString(R.styleable.ProximaNovaText_textStyle);
			typedArray.recycle();
		}
		if(textStyleName == null) {
			return ProximaNovaTextStyle.NORMAL;
		}
		return getTextStyle(textStyleName);
	}

	public static synchronized Typeface getTypeface(Context context, TextStyle textStyle) {
		Typeface typeface = typefaces.get(textStyle.getFontName());
		if(typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), textStyle.getFontName());
			typefaces.put(textStyle.getFontName(), typeface);
		}
		return typeface;
	}
}
