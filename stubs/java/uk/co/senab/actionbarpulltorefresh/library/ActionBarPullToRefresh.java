// Stand-in for the ActionBarPullToRefresh set-up chain of the outside "action bar pull to refresh" Android
// library, which no package registry serves. Written from this project's callers:
// from(activity).allChildrenArePullable().listener(listener).setup(layout).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private boolean allChildrenArePullable;
		private OnRefreshListener listener;

		public SetupWizard allChildrenArePullable() {
			allChildrenArePullable = true;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setup(allChildrenArePullable, listener);
		}
	}
}
