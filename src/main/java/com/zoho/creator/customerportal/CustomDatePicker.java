package com.zoho.creator.customerportal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

/**
 * The date picker of the date dialogs: a drag on its wheels stays with it instead of scrolling the
 * dialog around it.
 */
public class CustomDatePicker extends DatePicker {

	public CustomDatePicker(Context context) {
		super(context);
	}

	public CustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return false;
	}
}
