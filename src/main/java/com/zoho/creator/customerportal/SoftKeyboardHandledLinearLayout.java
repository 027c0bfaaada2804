package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's root layout that tells a listener when the soft keyboard shows or hides: the window
 * resizes the layout, so a height lost by more than a sixth of the screen is the keyboard. The
 * keyboard's height is kept for MobileUtil.getKeyboardHeight (and, when a number field has the
 * focus, getKeyboardHeightForNumberPad).
 */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {

	static final String PREFERENCES = "ZCKEYBOARD";
	static final String KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT";
	static final String NUMBERPAD_HEIGHT = "NUMBERPAD_HEIGHT";

	public interface SoftKeyboardVisibilityChangeListener {
		public void onSoftKeyboardShow();

		public void onSoftKeyboardHide();
	}

	private SoftKeyboardVisibilityChangeListener listener;
	private boolean keyboardShown = false;

	public SoftKeyboardHandledLinearLayout(Context context) {
		super(context);
	}

	public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh == 0 || w != oldw) {
			return;
		}
		int threshold = getResources().getDisplayMetrics().heightPixels / 6;
		if (oldh - h > threshold && !keyboardShown) {
			keyboardShown = true;
			View focused = findFocus();
			boolean numberPad = focused instanceof TextView && (((TextView) focused).getInputType() & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT;
			getContext().getSharedPreferences(PREFERENCES, 0).edit().putInt(numberPad ? NUMBERPAD_HEIGHT : KEYBOARD_HEIGHT, oldh - h).commit();
			if (listener != null) {
				listener.onSoftKeyboardShow();
			}
		} else if (h - oldh > threshold && keyboardShown) {
			keyboardShown = false;
			if (listener != null) {
				listener.onSoftKeyboardHide();
			}
		}
	}
}
