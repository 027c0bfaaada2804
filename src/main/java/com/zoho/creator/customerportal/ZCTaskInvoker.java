package com.zoho.creator.customerportal;

import android.content.Context;

import com.zoho.creator.jframework.ZCException;

/**
 * A screen or fragment whose background work ZCAsyncTask runs: doInBackground on the task's
 * thread, onPostExecute on the main thread when no ZCException was returned.
 */
public interface ZCTaskInvoker {

	public void doInBackground() throws ZCException;

	public void onPostExecute();

	public Context getContext();

	public void setProgressBarId(int progressBarId);

	public int getProgressBarId();

	public void setReloadPageId(int reloadPageId);

	public int getReloadPageId();

	public void setShowCrouton(boolean showCrouton);

	public boolean getShowCrouton();
}
