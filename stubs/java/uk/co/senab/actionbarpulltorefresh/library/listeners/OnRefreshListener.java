// Stand-in for the OnRefreshListener of the outside "action bar pull to refresh" Android library, which no
// package registry serves. Written from this project's callers.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

	/**
	 * Called when the user has pulled the given view down far enough to start a refresh.
	 */
	void onRefreshStarted(View view);
}
