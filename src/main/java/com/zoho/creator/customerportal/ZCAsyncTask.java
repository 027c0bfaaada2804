/*
 * Runs a ZCTaskInvoker's work on a background thread: a progress bar is shown before, and the
 * result is routed on the UI thread afterwards. A ZCException thrown by the invoker is returned as
 * the result. A link-name error retries in a fresh task for some invoker classes, a logged-out
 * error logs the user out, and other errors show a reload page. On success the progress bar is
 * dismissed and the invoker's onPostExecute runs. The constructor registers each new task as
 * MobileUtil's current task.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZCException;

public class ZCAsyncTask extends AsyncTask<Object, Object, Object> {

	private ZCTaskInvoker taskInvoker = null;

	/**
	 * Starts at 0 and is only stored and returned here.
	 */
	private int threadState = 0;

	public ZCAsyncTask(ZCTaskInvoker taskInvoker) {
		MobileUtil.setCurrentASyncTask(this);
		this.taskInvoker = taskInvoker;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The progress bar is skipped offline and while the app or section list runs its own
		// pull-to-refresh.
		if (isNetworkAvailable()) {
			if (taskInvoker.getClass() == AppListActivity.class
					&& ((AppListActivity) taskInvoker)
							.isPullToRefreshRunning() == true)
				;
			else if (taskInvoker.getClass() == SectionListActivity.class
					&& ((SectionListActivity) taskInvoker.getContext())
							.isPullToRefreshRunning() == true)
				;
			else {
				// An id of 0 means the invoker has no progress bar.
				if (taskInvoker.getProgressBarId() != 0)
					MobileUtil.showProgressBar(
							((ActionBarActivity) taskInvoker.getContext()),
							(RelativeLayout) ((ActionBarActivity) taskInvoker
									.getContext()).findViewById(taskInvoker
									.getProgressBarId()));
			}
		}
		// Done whether or not a network is available, so a stale reload page is always cleared
		// before a run.
		if (taskInvoker.getReloadPageId() != 0) {
			MobileUtil.dismissReloadPage(
					(RelativeLayout) ((ActionBarActivity) taskInvoker
							.getContext()).findViewById(taskInvoker
							.getReloadPageId()), taskInvoker);
		}
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		ZCException zcExcep = null;
		try {
			// Only ZCException is caught; the returned exception, or null on success, becomes
			// onPostExecute's argument.
			taskInvoker.doInBackground();
		} catch (ZCException e) {
			zcExcep = e;
			e.printStackTrace();
		}
		return zcExcep;
	}

	@Override
	protected void onPostExecute(Object result) {

		ZCException zcExcep = (ZCException) result;

		super.onPostExecute(null);

		if (result != null) {
			if(taskInvoker instanceof FormActivity){
				((FormActivity)taskInvoker).resetCurrentOnUserInput();
			}
			if (zcExcep.getType() == ZCException.LINK_NAME_ERROR) {

				// Created before the branches below, and its constructor makes it the current task
				// even when it is not executed.
				ZCAsyncTask zcAsyncTask = new ZCAsyncTask(taskInvoker);
				if(taskInvoker.getClass().equals(CalendarFragment.class)){
					MobileUtil.setLinkNameErrorState(((Fragment) taskInvoker),
							"LINK_NAME_ERROR");
				}else{
					MobileUtil
					.setLinkNameErrorState(((ActionBarActivity) taskInvoker.getContext()),
							"LINK_NAME_ERROR");
				}
				// Only these five invoker classes retry. An offline form first switches back to
				// loading its stored form.
				if (taskInvoker.getClass().equals(FormActivity.class)
						|| taskInvoker.getClass().equals(ViewActivity.class)
						|| taskInvoker.getClass().equals(PivotViewActivity.class)
						|| taskInvoker.getClass().equals(SectionListActivity.class)
						|| taskInvoker.getClass()
								.equals(OfflineFormActivity.class)) {
					if (taskInvoker.getClass().equals(
							OfflineFormActivity.class)) {
						((OfflineFormActivity) taskInvoker)
								.setState(OfflineFormActivity.LOAD_STORED_FORM);
					}
					// A new task is needed because an AsyncTask instance can be executed only
					// once.
					zcAsyncTask.execute();
				} else if (taskInvoker.getProgressBarId() != 0) {
					MobileUtil
							.dismissProgressBar((RelativeLayout) ((ActionBarActivity) taskInvoker
									.getContext())
									.findViewById(taskInvoker.getProgressBarId()));
				}

			}else if(zcExcep.getType() == ZCException.LOGGED_OUT){
					MobileUtil.logOut(((ActionBarActivity) taskInvoker.getContext()),true);
			}else {
				// Types 5 and 8 (an unknown application, which no retry gets past) show their message
				// in the fixed message layout instead of the invoker's reload page.
				if(zcExcep.getType() != ZCException.ERROR_OCCURED && zcExcep.getType() != ZCException.APP_LINK_NAME_ERROR){
					MobileUtil
					.showReloadPage(
							(RelativeLayout) ((ActionBarActivity) taskInvoker
									.getContext())
									.findViewById(taskInvoker.getReloadPageId()),
							zcExcep, this, taskInvoker);
				}else{
					MobileUtil.showReloadPage((RelativeLayout) ((ActionBarActivity) taskInvoker.getContext()).findViewById(R.id.relativelayoutformessagedisplay), zcExcep, this, taskInvoker);
				}
			}

			// For type 7 the progress bar stays up, because the retry task keeps using it.
			if ((taskInvoker.getProgressBarId()) != 0 && (zcExcep.getType() != ZCException.LINK_NAME_ERROR)){
				MobileUtil
						.dismissProgressBar((RelativeLayout) ((ActionBarActivity) taskInvoker
								.getContext())
								.findViewById(taskInvoker.getProgressBarId()));
			}
			// Failure re-enables the app list's search box or clears the form's submitting flag,
			// so the user can try again.
			if (taskInvoker.getClass() == AppListActivity.class) {
				((AppListActivity) taskInvoker).enableSearchEditText();
			} else if(taskInvoker.getClass() == FormActivity.class){
				((FormActivity)taskInvoker).setIsSubmitting(false);
			}

		} else {
			if ((taskInvoker.getProgressBarId()) != 0) {
				MobileUtil
						.dismissProgressBar((RelativeLayout) ((ActionBarActivity) taskInvoker
								.getContext())
								.findViewById(taskInvoker.getProgressBarId()));
			}

			// Runs on the UI thread after the progress bar is gone.
			taskInvoker.onPostExecute();
		}
		// Runs after every outcome, so the next task starts with the default loader text.
		MobileUtil.setLoaderType(998);
		if (taskInvoker != null && taskInvoker.getContext() != null){
			MobileUtil.setLoaderText(((ActionBarActivity)taskInvoker.getContext()).getString(R.string.loading));
		}

	}

	public void setThreadState(int threadState) {
		this.threadState = threadState;
	}

	public int getThreadState() {
		return threadState;
	}

	/**
	 * True only when an active network exists and is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) taskInvoker
				.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void cancelAsyncTask() {
		// Passing true interrupts the running thread; after cancellation AsyncTask calls
		// onCancelled instead of onPostExecute.
		this.cancel(true);
	}

}
