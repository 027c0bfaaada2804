package com.zoho.creator.customerportal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list of choices inside the form's scroll view: once expanded it is as tall as all its rows,
 * so the form scrolls instead of the list.
 */
public class ExpandableHeightListViewConditions extends ListView {

	private boolean expanded = false;

	public ExpandableHeightListViewConditions(Context context) {
		super(context);
	}

	public ExpandableHeightListViewConditions(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
