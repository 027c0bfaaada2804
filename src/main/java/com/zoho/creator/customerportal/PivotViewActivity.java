/*
 * Shows the current pivot chart or pivot table component inside a WebView. onCreate reads the
 * intent extras, builds the drawer and the title, and starts a ZCAsyncTask with this activity as
 * its invoker. doInBackground fetches the pivot URL, and onPostExecute loads it into the WebView.
 * The state field drives a single retry: setState("LINK_NAME_ERROR") switches to a reload pass
 * that deletes the cached section list, reloads the application and searches for a pivot component
 * with the same name. If that component is found, a fresh task runs in LOAD state; otherwise an
 * alert closes the screen.
 */
package com.zoho.creator.customerportal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.List;

public class PivotViewActivity extends ZCActionBarActivity implements
ZCTaskInvoker {
	WebView pivotWebView = null;

	private ZOHOUser zohoUser;
	/**
	 * State codes: LOAD fetches the URL, and LINK_NAME_ERROR re-resolves the component.
	 */
	private static final int LOAD = 1000, LINK_NAME_ERROR = 1002;
	private SlideHolder mSlideHolder;

	private ZCAsyncTask pivotTask;
	String pivotViewUrl = null;

	private int reloadPageId = 0;
	private int progressBarId = 0;
	private int state = LOAD;
	/**
	 * Set by doInBackground when the reload pass finds a matching component, and read and cleared
	 * by onPostExecute.
	 */
	private boolean isZCComponentObtained = false;

	private boolean isAccessedComponent = false;
	
	private boolean doSync = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZOHOCreator.setUserProperty("FILES_DIR_PATH", this.getFilesDir()
				.getPath().toString());
		isAccessedComponent = getIntent().getBooleanExtra("isAccessedComponent", false);
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		setContentView(R.layout.activity_pivot_view);
		setReloadPageId(R.id.networkerrorlayout);
		setProgressBarId(R.id.relativelayout_progressbar);
		mSlideHolder = MobileUtil.getHamburger(PivotViewActivity.this,
				R.id.toolbar, R.id.drawer_layout_pivotActivity,
				zohoUser, 0);
		// doSync is set when the screen is opened from a section; doInBackground only clears it.
		if(getIntent().getExtras().getBoolean("ISFROMSECTION", false))
		{
			doSync = true;
		}
		ProximaNovaTextView textView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		textView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
		textView.setSelected(true);
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());

		// pivotTask always holds the latest task, which is the one that back navigation and
		// cancelCurrentTask cancel.
		pivotTask = new ZCAsyncTask(this);
		pivotTask.execute();
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed first; only a second back press cancels the task and leaves the
		// screen.
		if (mSlideHolder.isOpened()) {
			mSlideHolder.toggle();
		} else {
			if (pivotTask != null)
				pivotTask.cancel(true);
			super.onBackPressed();
		}
	}

	@Override
	public void onPostExecute() {
		if (state == LINK_NAME_ERROR) {
			// When the component was found, the flag and state are reset so that the new task
			// fetches the URL for the replacement component.
			if (isZCComponentObtained) {
				pivotTask = new ZCAsyncTask(this);
				isZCComponentObtained = false;
				state = LOAD;

				pivotTask.execute();
			} else {
				final AlertDialog dialog = MobileUtil.showAlertDialog(this,
						"Unable to find "
								+ ZOHOCreator.getCurrentComponent()
								.getComponentName(), "");
				dialog.findViewById(R.id.containerOnebtnDialogMessage)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The link-name error flag is recorded before the screen finishes.
						MobileUtil.setUserObject("ISLINKNAMEERROR", true);
						dialog.dismiss();
						PivotViewActivity.this.finish();
					}
				});
			}
		} else {
			// A null or empty URL leaves the WebView untouched.
			if (pivotViewUrl != null && pivotViewUrl.length() > 0) {
				pivotWebView = (WebView) findViewById(R.id.pivot_view);
				pivotWebView.getSettings().setUseWideViewPort(true);
				WebSettings webSettings = pivotWebView.getSettings();
				webSettings.setBuiltInZoomControls(true);
				webSettings.setJavaScriptEnabled(true);
				pivotWebView.requestFocus(8);
				pivotWebView.setWebChromeClient(new PivotWebChromeClient());
				pivotWebView.getSettings().setUseWideViewPort(true);
				pivotWebView.getSettings().setLoadWithOverviewMode(true);
				pivotWebView.setWebViewClient(new PivotWebViewClient());
				pivotWebView.loadUrl(pivotViewUrl);
				pivotWebView.requestFocus(View.FOCUS_DOWN);
			}
		}
	}

	private class PivotWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}
	}

	final class PivotWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void doInBackground() throws ZCException {

		if (isAccessedComponent) {
			ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
			// The section list is refreshed only when the app link name and owner are both
			// non-empty. Otherwise the case is reported, unless the BAIHUI preference flag is set.
			if (zcApplication!=null && zcApplication.getAppLinkName()!=null && zcApplication.getAppOwner()!=null && zcApplication.getAppLinkName().length()>0 && zcApplication.getAppOwner().length()>0) {
				List<ZCSection> result = ZOHOCreator.getSectionList(
						zcApplication, false);
				ZOHOCreator.setCurrentSectionList(result);
			}else{
				SharedPreferences prefs = getSharedPreferences("BAIHUI", Context.MODE_PRIVATE);
				boolean isBaihui = prefs.getBoolean("ISBAIHUI", false);
				if (!isBaihui){
					ZOHOCreator
					.submitUnsupportedUrl("Applinkname and appowner empty inside pivotviewactivity..");
				}
			}
		}
		if( doSync)
			doSync = false;
		
		if (state == LOAD) {
			// This is the normal pass: it only fetches the URL that onPostExecute will load.
			pivotViewUrl = ZOHOCreator.getPivotViewURL();
		} else if (state == LINK_NAME_ERROR) {

			// drop the cached section list so the application is reloaded from the server
			final File sectionsListxml = new File(this.getFilesDir().getPath()
					.toString()
					+ "/sections_"
					+ ZOHOCreator.getCurrentApplication().getAppOwner()
					+ "_"
					+ ZOHOCreator.getCurrentApplication().getAppLinkName()
					+ "List.xml");
			if (sectionsListxml.exists()) {
				sectionsListxml.delete();
			}

			List<ZCSection> currentSectionList = ZOHOCreator.loadSelectedApplication(
					ZOHOCreator.getCurrentApplication(), false);
			List<ZCComponent> sectionComponents;
			// The search matches the component type and display name, and the first match wins and
			// returns. With no match, isZCComponentObtained stays false and onPostExecute shows
			// the alert.
			for (int i = 0; i < currentSectionList.size(); i++) {
				ZCSection section = currentSectionList.get(i);
				sectionComponents = section.getComponents();

				String compDispName = ZOHOCreator.getCurrentComponent()
						.getComponentName();

				for (int j = 0; j < sectionComponents.size(); j++) {

					ZCComponent zccomp = sectionComponents.get(j);

					if ((zccomp.getType().equals("pivotchart") || zccomp
							.getType().equals("pivottable"))
							&& zccomp.getComponentName().equals(compDispName)) {

						ZOHOCreator.setCurrentComponent(zccomp);
						isZCComponentObtained = true;

						return;
					}
				}
			}
		}
	}

	@Override
	public void setProgressBarId(int id) {
		progressBarId = id;
	}

	@Override
	public int getProgressBarId() {
		return progressBarId;
	}

	@Override
	public void setReloadPageId(int id) {

		reloadPageId = id;

	}

	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}

	@Override
	public void setShowCrouton(boolean show) {

	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	public void setState(String exceptionCode) {
		// Only the exact code "LINK_NAME_ERROR" changes state; any other code leaves it as it is.
		if (exceptionCode.equals("LINK_NAME_ERROR"))
			state = LINK_NAME_ERROR;
	}

	@Override
	public void cancelCurrentTask() {
		if (pivotTask != null)
			pivotTask.cancel(true);

	}
}
