/*
 * Lets the user choose which report-type components send push notifications, then applies the
 * change in a background task. onCreate reads cached sections from MobileUtil, then collects the
 * report-type components to list and the components already enabled. The menu's option item starts
 * a ZCAsyncTask with this activity as its ZCTaskInvoker. doInBackground disables enabled
 * components that are no longer selected and enables the selection. Whenever a request was sent,
 * it deletes the cached section file and reloads the current application. onPostExecute then
 * returns RESULT_OK and closes the screen.
 */
package com.zoho.creator.customerportal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ComponentSelectForPushNotification extends ZCActionBarActivity implements ZCTaskInvoker {
    private int progressBarId;
    private int reloadPageId;
    private ComponentsForPushNotificationAdapter adap;
    /**
     * Only these types are listed and can be ticked: view, summary, calendar, spreadsheet and
     * grid.
     */
    List<ZCComponent> reportComponents = new ArrayList<ZCComponent>();
    /**
     * Collected from every component regardless of type, so it can include components that are not
     * listed. The contains check in doInBackground leaves those untouched.
     */
    private List<ZCComponent> enabledComponents = new ArrayList<ZCComponent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_component_select_for_push_notification);
	setProgressBarId(R.id.relativelayout_progressbar);
	setReloadPageId(R.id.networkerrorlayout);
	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	getSupportActionBar().setDisplayShowHomeEnabled(false);
	getSupportActionBar().setDisplayShowCustomEnabled(true);
	getSupportActionBar().setDisplayShowTitleEnabled(false);
	getSupportActionBar().setDisplayUseLogoEnabled(false);
	getSupportActionBar().setDisplayShowHomeEnabled(false);
	View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
	ProximaNovaTextView titileTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
	titileTextView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
	titileTextView.setText(getString(R.string.push_notifications));
	getSupportActionBar().setCustomView(v);
	getSupportActionBar().setElevation(0);
	// The sections must be stored under this key before the activity starts, and the cast expects
	// a List of ZCSection.
	List<ZCSection> zcSections = (List<ZCSection>) MobileUtil
		.getUserObject("COMPONENTSELECTFORPUSHNOTIFICATION_ZCSECTIONS");
	for (int i = 0; i < zcSections.size(); i++) {
	    ZCSection section = zcSections.get(i);
	    List<ZCComponent> zcComponents = section.getComponents();
	    for (int j = 0; j < zcComponents.size(); j++) {
		ZCComponent component = zcComponents.get(j);
		if (component.getType().equals("view") || component.getType().equals("summary")
			|| component.getType().equals("calendar") || component.getType().equals("spreadsheet")
			|| component.getType().equals("grid")) {
		    reportComponents.add(component);
		}
		if (component.isNotificationEnabled()) {
		    enabledComponents.add(component);
		}
	    }
	}
	ListView lstComponents = (ListView) findViewById(R.id.list_view_component_select_push_notification);
	View headerLayout = getLayoutInflater().inflate(R.layout.layout_header_push_notification_select, null);
	// The header is not selectable and takes list position 0, which is why the click handler
	// shifts by one.
	lstComponents.addHeaderView(headerLayout, null, false);
	adap = new ComponentsForPushNotificationAdapter(this, reportComponents);
	lstComponents.setAdapter(adap);
	lstComponents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list has one header row, so shift to the adapter position
		adap.toggleChecked(position - 1);
	    }
	});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.view_del, menu);
	menu.findItem(R.id.menu_option).setEnabled(true);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean returnvalue = true;
	int id = item.getItemId();
	if (id == R.id.menu_option) {
	    // The task receives this activity, which implements ZCTaskInvoker, as its invoker.
	    ZCAsyncTask enableTask = new ZCAsyncTask(this);
	    MobileUtil.setLoaderType(999);
	    enableTask.execute();
	} else if (id == R.id.menu_cancel) {
	    onBackPressed();
	} else {
	    returnvalue = super.onOptionsItemSelected(item);
	}
	return returnvalue;
    }

    @Override
    public void onPostExecute() {
	// Reports RESULT_OK to the caller and closes the screen.
	this.setResult(Activity.RESULT_OK);
	finish();
    }

    @Override
    public Context getContext() {
	return this;
    }

    @Override
    public void doInBackground() throws ZCException {
	List<ZCComponent> selComponents = adap.getCheckedItems();
	List<ZCComponent> toRemove = new ArrayList<ZCComponent>();
	boolean flag = false;
	boolean enableExecute = false;
	// count is the number of selected components whose link name differs. When it equals the
	// selection size, the enabled component was deselected. Example: enabled {A,B}, selected
	// {B,C}: A scores 2 of 2 and is disabled, while B scores 1 and stays. With an empty selection,
	// 0 equals 0, so every listed enabled component is disabled. Components that are not listed
	// cannot be selected, so they are left as they are.
	if (enabledComponents.size() > 0) {
	    // components that were enabled but are no longer selected get disabled
	    for (int i = 0; i < enabledComponents.size(); i++) {
		int count = 0;
		for (int j = 0; j < selComponents.size(); j++) {
		    if (!enabledComponents.get(i).getComponentLinkName()
			    .equals(selComponents.get(j).getComponentLinkName())) {
			count++;
		    }
		}
		if (count == selComponents.size() && reportComponents.contains(enabledComponents.get(i))) {
		    toRemove.add(enabledComponents.get(i));
		}
	    }
	    if (toRemove.size() > 0) {
		// A single disable request covers every component in toRemove. The owner and link name
		// come from the first one, so all of them are treated as belonging to the same
		// application.
		String appOwner = toRemove.get(0).getAppOwner();
		String appLinkName = toRemove.get(0).getAppLinkName();
		ZOHOCreator.enablePushNotificationForComp(toRemove, appLinkName, appOwner, "disable");
		enableExecute = true;
	    }
	    // When exactly one component is selected and it is already enabled (link names compared
	    // ignoring case), flag is set and no enable request is sent. For example, with enabled
	    // {A,B} and selected {B}, A is disabled and B is left alone. With two or more selected,
	    // the enable call goes out for the whole selection even if some are already enabled.
	    if (selComponents.size() == 1) {
		for (int i = 0; i < selComponents.size(); i++) {
		    ZCComponent comp = selComponents.get(i);
		    for (int j = 0; j < enabledComponents.size(); j++) {
			if (comp.getComponentLinkName()
				.equalsIgnoreCase(enabledComponents.get(j).getComponentLinkName())) {
			    flag = true;
			    break;
			}
			if (flag) {
			    break;
			}
		    }
		}
	    }
	}
	// Also reached when nothing was enabled before, since flag then stays false, so a first
	// non-empty selection is sent as "enable".
	if (!flag && selComponents.size() > 0) {
	    String appOwner = selComponents.get(0).getAppOwner();
	    String appLinkName = selComponents.get(0).getAppLinkName();
	    ZOHOCreator.enablePushNotificationForComp(selComponents, appLinkName, appOwner, "enable");
	    File f = new File(getFilesDir() + "/sections_" + appOwner + "_" + appLinkName + "List.xml");
	    enableExecute = true;
	}
	// Runs only when a disable or enable request went out. When nothing was removed and nothing
	// needed enabling, the cached file and the loaded application are left as they are.
	if (enableExecute) {
	    // drop the cached section list so the application is reloaded with the new settings
	    String appOwner = ZOHOCreator.getCurrentApplication().getAppOwner();
	    String appLinkName = ZOHOCreator.getCurrentApplication().getAppLinkName();
	    File f = new File(getFilesDir() + "/sections_" + appOwner + "_" + appLinkName + "List.xml");
	    if (f.exists()) {
		f.delete();
	    }
	    // Reloads the current application after its cached section file has been deleted.
	    ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false);
	}
    }

    @Override
    public void setProgressBarId(int progressBarId) {
	this.progressBarId = progressBarId;
    }

    @Override
    public int getProgressBarId() {
	return progressBarId;
    }

    @Override
    public void setReloadPageId(int reloadPageId) {
	this.reloadPageId = reloadPageId;
    }

    @Override
    public int getReloadPageId() {
	return reloadPageId;
    }

    /**
     * Crouton messages are off for this screen: the setter ignores its value and the getter
     * returns false.
     */
    @Override
    public void setShowCrouton(boolean isShowCrouton) {

    }

    @Override
    public boolean getShowCrouton() {
	return false;
    }
}
