// Stand-in for the PullToRefreshLayout of the outside "action bar pull to refresh" Android library, which no
// package registry serves. Written from this project's callers: a layout around a list; a downward drag
// that starts while the pulled child is scrolled to its top puts the layout into the refreshing state and
// calls the listener, until setRefreshComplete.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	private boolean refreshing;
	private boolean allChildrenArePullable;
	private OnRefreshListener listener;
	private View pulledView;
	private float downY;
	private boolean pulling;
	private final int touchSlop;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setup(boolean allChildrenArePullable, OnRefreshListener listener) {
		this.allChildrenArePullable = allChildrenArePullable;
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void setRefreshComplete() {
		refreshing = false;
	}

	/**
	 * The pullable child under the point, when it cannot scroll further up.
	 */
	private View pullableChildAt(float x, float y) {
		if (!allChildrenArePullable) {
			return null;
		}
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return child.canScrollVertically(-1) ? null : child;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing || listener == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulledView = pullableChildAt(event.getX(), event.getY());
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulledView != null && event.getY() - downY > touchSlop) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && !refreshing && listener != null) {
			downY = event.getY();
			pulledView = pullableChildAt(event.getX(), event.getY());
			return pulledView != null || super.onTouchEvent(event);
		}
		if (action == MotionEvent.ACTION_MOVE && pulledView != null && event.getY() - downY > touchSlop) {
			pulling = true;
		}
		if (!pulling) {
			return super.onTouchEvent(event);
		}
		if (action == MotionEvent.ACTION_UP) {
			pulling = false;
			// A pull counts once it reaches a fifth of the layout's height.
			if (event.getY() - downY >= Math.max(touchSlop, getHeight() / 5)) {
				refreshing = true;
				listener.onRefreshStarted(pulledView);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			pulling = false;
		}
		return true;
	}
}
