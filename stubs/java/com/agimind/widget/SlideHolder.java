// Stand-in for the SlideHolder of the outside "agimind" side-menu Android widget, which no package registry
// serves. Written from this project's callers: a container whose first child is a side menu and whose
// second child is the screen's content; opening shows the menu at the left and moves the content aside.
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {

	private boolean opened;
	private boolean allowInterceptTouch = true;
	private float downX;
	private boolean dragging;
	private final int touchSlop;
	private OnSlideListener onSlideListener;

	/** Told when the menu has opened or closed. */
	public interface OnSlideListener {
		void onSlideCompleted(boolean opened);
	}

	public SlideHolder(Context context) {
		this(context, null);
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showMenu();
	}

	public boolean isOpened() {
		return opened;
	}

	public void open() {
		opened = true;
		showMenu();
		if (onSlideListener != null) {
			onSlideListener.onSlideCompleted(true);
		}
	}

	public void close() {
		opened = false;
		showMenu();
		if (onSlideListener != null) {
			onSlideListener.onSlideCompleted(false);
		}
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	public void toggle() {
		if (opened) {
			close();
		} else {
			open();
		}
	}

	/**
	 * Whether a sideways drag over the holder opens (to the right) or closes (to the left) the menu.
	 */
	public void setAllowInterceptTouch(boolean allowInterceptTouch) {
		this.allowInterceptTouch = allowInterceptTouch;
	}

	private void showMenu() {
		if (getChildCount() > 1) {
			getChildAt(0).setVisibility(opened ? VISIBLE : GONE);
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() > 1) {
			View content = getChildAt(1);
			int offset = opened ? getChildAt(0).getMeasuredWidth() : 0;
			content.layout(content.getLeft() + offset, content.getTop(), content.getRight() + offset, content.getBottom());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!allowInterceptTouch) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!allowInterceptTouch) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			dragging = false;
			if (dx > touchSlop && !opened) {
				open();
			} else if (dx < -touchSlop && opened) {
				close();
			}
		}
		return true;
	}
}
