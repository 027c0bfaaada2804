/*
 * Every page reads from one shared list: buildRecordList flattens the sub-form entries, the
 * calendar groups or the report's records into zcRecords, while CRM choices are read straight from
 * the lookup's record value. The adapter and each RecordPageFragment read that list back through
 * getRecordCount and getRecordValues. Background work goes through doInBackground and
 * onPostExecute, which branch first on isCRMChoices and then on the state field, so state must be
 * set before each task starts. Other state is shared through globals: the static subform_edit
 * flag, MobileUtil user objects, and the current component and view held by ZOHOCreator.
 */
package com.zoho.creator.customerportal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One record's values, a page per record in a ViewPager, from the records its starter already
 * holds: the current report (FROM VIEW, also global search results, stored views and offline
 * entries), the current calendar (FROM CAL, found by RECID), a sub-form field's entries (FROM
 * FORM), the CRM choices of a lookup (ISCRMCHOICES), or a report loaded here for a link's record
 * summary (FROM_LINK_URL) or a push notification (RFIDCONTENT). While the report has more pages,
 * an EmptyFragment ends the pager and selecting it loads the next page. Edit and delete follow the
 * report's permissions; after a change the result is RESULT_OK so the starter refreshes.
 */
public class RecordsDetailActivity extends ZCActionBarActivity implements ZCTaskInvoker {

	/**
	 * Set by SUBFormRecordListingActivity before it starts this screen for a sub-form entry; cleared
	 * when this screen ends.
	 */
	public static boolean subform_edit = false;

	/**
	 * Values of state. LOAD is the start value, but it only drives a fetch for the notification
	 * and link starts; the other starts show records without a task.
	 */
	private static final int LOAD = 1000;
	private static final int LOADMORE = 1001;
	private static final int DELETE = 1002;
	private static final int RELOAD = 1003;
	/**
	 * onActivityResult acts only on this request code and only when the result is RESULT_OK.
	 */
	private static final int REQUEST_CODE_EDIT = 16;

	private int state = LOAD;
	/**
	 * One task at a time: load-more, menu actions and CRM fetches check whether this task has
	 * FINISHED before doing new work.
	 */
	private ZCAsyncTask detailTask = null;
	private int progressBarId;
	private int reloadPageId;
	private boolean isShowCrouton = false;

	/**
	 * "VIEW" is the default. "CAL" changes how records are listed and reloaded, and load-more only
	 * happens for "VIEW".
	 */
	private String from = "VIEW";
	private boolean isSubForm = false;
	private boolean isCRMChoices = false;
	private boolean isReadOnly = false;
	private boolean isGlobalSearchResult = false;
	private boolean isStoredView = false;
	private ZCView zcView = null;
	private ZCField subFormField = null;
	private ZCRecordValue crmRecordValue = null;
	/**
	 * Page index equals list index. The list stays empty for CRM choices, whose pages index the
	 * lookup's choices instead.
	 */
	private List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
	/**
	 * Filled in the background for global-search load-more and for reload, then put into zcView in
	 * onPostExecute on the UI thread.
	 */
	private List<ZCRecord> resultRecords = new ArrayList<ZCRecord>();
	private ZCResponse response = null;
	/**
	 * The id of the record being edited or deleted; -1 until one is picked. After a reload it
	 * finds where the edited record now sits.
	 */
	private long changedRecordId = -1;
	/**
	 * The choice whose values the running CRM fetch fills; updatePosition sets it before the task
	 * starts.
	 */
	private int crmIndex = 0;

	private ViewPager viewPager;
	private RecordsPagerAdapter pagerAdapter;
	private TextView positionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records_detail);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		viewPager = (ViewPager) findViewById(R.id.pager_records_detail);
		positionTextView = (TextView) findViewById(R.id.recordDetailPosition);
		// updatePosition disables these buttons at the ends, so the page index stays within the
		// adapter's range.
		findViewById(R.id.recordDetailPrevious).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			}
		});
		findViewById(R.id.recordDetailNext).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		});

		Intent intent = getIntent();
		if (intent.getStringExtra("FROM") != null) {
			from = intent.getStringExtra("FROM");
		}
		isCRMChoices = intent.getBooleanExtra("ISCRMCHOICES", false);
		// The static flag or the extra is enough; either way the entries come from the
		// BASESUBFORMFIELD user object.
		isSubForm = subform_edit || intent.getBooleanExtra("SubFormedit", false);
		isGlobalSearchResult = intent.getBooleanExtra(ViewActivity.IS_GLOBAL_SEARCH_RESULT, false);
		isStoredView = intent.getBooleanExtra("STORED_VIEW", false);
		// Offline entries and downloaded reports are shown only; they are changed elsewhere.
		isReadOnly = isStoredView || intent.getBooleanExtra("OFFLINE_ENTRIES", false)
				|| intent.getBooleanExtra("IS_OFFLINE_ENTRIES_UNSYNCED", false);

		// CRM choices are checked first, then sub-form entries, then the loaded report, and
		// finally the current view.
		if (isCRMChoices) {
			// The lookup's record value comes through MobileUtil's user objects, not the intent,
			// so the starter has to store it under this key first.
			crmRecordValue = (ZCRecordValue) MobileUtil.getUserObject("ZCRECORDVALUE");
			setTitle(Html.fromHtml(crmRecordValue.getField().getDisplayName()));
			showRecords(intent.getIntExtra("POSITION", 0));
		} else if (isSubForm) {
			subFormField = (ZCField) MobileUtil.getUserObject("BASESUBFORMFIELD");
			setTitle(Html.fromHtml(subFormField.getDisplayName()));
			showRecords(intent.getIntExtra("POSITION", 0));
		} else if (intent.getBooleanExtra("notification", false) || intent.getBooleanExtra("FROM_LINK_URL", false)) {
			// The report is loaded first; the current component and view stay as they are.
			isReadOnly = true;
			// state is still LOAD here, so doInBackground loads the report and onPostExecute shows
			// its first record.
			detailTask = new ZCAsyncTask(this);
			detailTask.execute();
		} else {
			zcView = ZOHOCreator.getCurrentView();
			// There is nothing to page through without a current view, so the screen closes before
			// any layout work.
			if (zcView == null) {
				finish();
				return;
			}
			setTitle(Html.fromHtml(zcView.getComponentName()));
			showRecords(getStartIndex());
		}
	}

	@Override
	public void doInBackground() throws ZCException {
		// Read once, so every branch below uses the same network answer.
		boolean isNetwork = isNetworkAvailable();
		if (isCRMChoices) {
			ZCChoice choice = crmRecordValue.getChoices().get(crmIndex);
			List<ZCChoice> found = ZOHOCreator.getCRMRecordByID(crmRecordValue.getField(), choice.getKey());
			// If no match is found, the choice keeps no values; updatePosition then tries again
			// the next time that page is shown.
			if (found.size() > 0) {
				choice.getValues().addAll(found.get(0).getValues());
			}
		} else if (state == LOAD) {
			if (getIntent().getBooleanExtra("notification", false)) {
				zcView = ZOHOCreator.getViewForRefId(getIntent().getStringExtra("RFIDCONTENT"));
			} else {
				// The global component and view are switched only for the load. The finally block
				// puts the view back even if the load throws. The component is put back only when
				// one was set before.
				ZCComponent currentComp = ZOHOCreator.getCurrentComponent();
				ZCView currentView = ZOHOCreator.getCurrentView();
				ZOHOCreator.setCurrentComponent((ZCComponent) getIntent().getParcelableExtra("ZCComponentForRecordSummary"));
				try {
					ZOHOCreator.loadSelectedView(isNetwork, false);
					zcView = ZOHOCreator.getCurrentView();
				} finally {
					if (currentComp != null) {
						ZOHOCreator.setCurrentComponent(currentComp);
					}
					ZOHOCreator.setCurrentView(currentView);
				}
			}
		} else if (state == LOADMORE) {
			// Reset so a failed global search cannot leave an earlier page's list to be added
			// again.
			resultRecords = new ArrayList<ZCRecord>();
			if (isGlobalSearchResult) {
				resultRecords = zcView.loadMoreGlobalSearchResult();
			} else {
				// A stored report pages from its own table, so it is never told there is a
				// network. Afterwards, buildRecordList reads the view's lists again.
				zcView.loadMore(isStoredView ? false : isNetwork, false);
			}
		} else if (state == DELETE) {
			List<Long> recordIds = new ArrayList<Long>();
			recordIds.add(changedRecordId);
			// Only one record is ever deleted. A calendar is reloaded after a successful delete,
			// while a report relies on deleteRecords itself.
			response = zcView.deleteRecords(recordIds, isNetwork);
			if ("CAL".equals(from) && !response.isError()) {
				zcView.reloadRecords(isNetwork, false);
			}
		} else if (state == RELOAD) {
			// A calendar reloads inside the view. Other reports fetch a fresh list, which
			// onPostExecute swaps in.
			if ("CAL".equals(from)) {
				zcView.reloadRecords(isNetwork, false);
			} else {
				resultRecords = zcView.getReloadRecords(isNetwork, false);
			}
		}
	}

	@Override
	public void onPostExecute() {
		if (isCRMChoices) {
			// POSITION_NONE makes the pages build again, so the fetched values appear. If the user
			// moved on during the fetch, updatePosition runs for the new page and may start its
			// own fetch.
			pagerAdapter.notifyDataSetChanged();
			if (viewPager.getCurrentItem() != crmIndex) {
				detailTask = null;
				updatePosition(viewPager.getCurrentItem());
			}
		} else if (state == LOAD) {
			// A report that loads empty or fails to load leaves nothing to show, so the screen
			// closes.
			if (zcView == null || zcView.getRecords().isEmpty()) {
				finish();
				return;
			}
			setTitle(Html.fromHtml(zcView.getComponentName()));
			showRecords(0);
		} else if (state == LOADMORE) {
			// Turns back on the loading display that loadMoreTaskRestart turned off.
			MobileUtil.setShowLoading(true);
			if (isGlobalSearchResult) {
				zcView.addRecords(resultRecords);
			}
			// The current page was the EmptyFragment, at the old record count. For example, with
			// 20 records it sat at 20; after 20 more load, page 20 is the 21st record, so the user
			// lands on it.
			int current = viewPager.getCurrentItem();
			buildRecordList();
			pagerAdapter.notifyDataSetChanged();
			setPosition(current);
			// Tells the starter its report now holds more records.
			setResult(RESULT_OK);
		} else if (state == DELETE) {
			// On a failed delete the pages stay as they were and only the error is shown.
			if (response != null && response.isError()) {
				MobileUtil.showAlertDialog(this, response.getMainErrorMessage(), "");
				return;
			}
			// deleteRecords has taken the record out of the report's lists the starter reads.
			setResult(RESULT_OK);
			refreshAfterChange(viewPager.getCurrentItem());
		} else if (state == RELOAD) {
			if (!"CAL".equals(from)) {
				zcView.clearRecords();
				zcView.addRecords(resultRecords);
			}
			setResult(RESULT_OK);
			// buildRecordList runs before indexOfRecord so the edited record is looked up in the
			// fresh list. If the edit moved it, the pager follows it; otherwise the pager stays on
			// the current page.
			int current = viewPager.getCurrentItem();
			buildRecordList();
			int index = indexOfRecord(changedRecordId);
			refreshAfterChange(index >= 0 ? index : current);
		}
	}

	/**
	 * Rebuilds the pages after a delete or an edit and stays near the given page; with no records
	 * left the screen closes.
	 */
	private void refreshAfterChange(int index) {
		// A new adapter builds every page again from the rebuilt list. The page-change listener
		// from showRecords stays on the pager, so it is not added again.
		buildRecordList();
		if (getRecordCount() == 0) {
			finish();
			return;
		}
		pagerAdapter = new RecordsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Clamped for deletes at the end. For example, deleting page 4 of 5 leaves 4 records, so
		// the pager goes to page 3.
		setPosition(Math.min(index, getRecordCount() - 1));
	}

	private void showRecords(int index) {
		buildRecordList();
		if (getRecordCount() == 0) {
			finish();
			return;
		}
		pagerAdapter = new RecordsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A position at or past the record count can only be the EmptyFragment.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updatePosition(position);
				if (position >= getRecordCount()) {
					startLoadMore();
				}
			}
		});
		// Clamps a start index from the intent. For example, POSITION 7 with 5 records opens page
		// 4, and a negative value opens page 0.
		setPosition(Math.max(0, Math.min(index, getRecordCount() - 1)));
	}

	private void setPosition(int index) {
		// updatePosition is called directly, so the label, buttons and menu are right even when
		// the item does not change.
		viewPager.setCurrentItem(index, false);
		updatePosition(index);
	}

	private void updatePosition(int position) {
		int count = getRecordCount();
		// On the EmptyFragment the label keeps the last record's text. Page 2 of 10 reads as 3 of
		// 10.
		if (position < count) {
			positionTextView.setText(getString(R.string.scr_record_position, position + 1, count));
		}
		findViewById(R.id.recordDetailPrevious).setEnabled(position > 0);
		// Uses the adapter's count, so Next stays enabled on the last record while an
		// EmptyFragment follows it.
		findViewById(R.id.recordDetailNext).setEnabled(position < pagerAdapter.getCount() - 1);
		// Edit, delete and select depend on the page, so the menu is prepared again.
		supportInvalidateOptionsMenu();
		// A CRM choice holds only its name: its values are fetched by id, as DialogActivity does.
		if (isCRMChoices && position < count && crmRecordValue.getChoices().get(position).getValues().isEmpty()
				&& (detailTask == null || detailTask.getStatus() == AsyncTask.Status.FINISHED)) {
			crmIndex = position;
			detailTask = new ZCAsyncTask(this);
			detailTask.execute();
		}
	}

	/**
	 * The records the pages show, in the starter's order: a grouped report or a calendar gives its
	 * groups' records one after another.
	 */
	private void buildRecordList() {
		// Cleared first, because this runs after every load, delete and reload.
		zcRecords.clear();
		if (isSubForm) {
			for (int i = 0; i < subFormField.getSubFormEntriesSize(); i++) {
				zcRecords.add(subFormField.getSubFormEntry(i));
			}
		} else if (zcView != null && !isCRMChoices) {
			// Each group's records go in one after another, leaving out the header rows that the
			// starter's list shows.
			if ("CAL".equals(from) || zcView.isGrouped()) {
				for (ZCGroup group : zcView.getGroups()) {
					zcRecords.addAll(group.getGroupRecords());
				}
				// An ungrouped calendar gives its month's records.
				if ("CAL".equals(from) && zcRecords.isEmpty()) {
					zcRecords.addAll(zcView.getRecords());
				}
			} else {
				zcRecords.addAll(zcView.getRecords());
			}
		}
	}

	private int getRecordCount() {
		// zcRecords is never filled for CRM choices, so they are counted from the lookup.
		return isCRMChoices ? crmRecordValue.getChoices().size() : zcRecords.size();
	}

	/**
	 * RECID finds the record when the starter sends it. A grouped report sends only POSITION, which
	 * counts one header row before each group's records.
	 */
	private int getStartIndex() {
		// The list has to be built before indexOfRecord can search it.
		buildRecordList();
		long recId = getIntent().getLongExtra("RECID", -1);
		int position = getIntent().getIntExtra("POSITION", 0);
		if (recId != -1) {
			int index = indexOfRecord(recId);
			if (index >= 0) {
				return index;
			}
		}
		// Skips one header per group. With groups of 3 and 2, POSITION 5 becomes 4, which is not
		// below 3; that leaves 1 and an offset of 3. The next header brings it to 0, so index 3 is
		// returned. A header position returns its group's first record.
		if ("VIEW".equals(from) && zcView.isGrouped()) {
			int offset = 0;
			for (ZCGroup group : zcView.getGroups()) {
				position--;
				int size = group.getGroupRecords().size();
				if (position < size) {
					return offset + Math.max(position, 0);
				}
				position -= size;
				offset += size;
			}
		}
		// For an ungrouped report the position is the index; showRecords clamps any value out of
		// range.
		return position;
	}

	private int indexOfRecord(long recId) {
		for (int i = 0; i < zcRecords.size(); i++) {
			// Linear scan; the first record with the id wins.
			if (zcRecords.get(i).getRecordId() == recId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The values one page shows: a CRM choice's values, or all of a record's values.
	 */
	List<ZCRecordValue> getRecordValues(int index) {
		// Package access, so RecordPageFragment can read the values for its index.
		if (isCRMChoices) {
			return crmRecordValue.getChoices().get(index).getValues();
		}
		return zcRecords.get(index).getValues();
	}

	private boolean hasMoreRecords() {
		// Only a report opened from "VIEW" pages on; offline entries, sub-forms and CRM choices
		// never do.
		if (zcView == null || isSubForm || isCRMChoices || !"VIEW".equals(from) || getIntent().getBooleanExtra("OFFLINE_ENTRIES", false)) {
			return false;
		}
		return isGlobalSearchResult ? zcView.isHasMoreElements() : !zcView.isLastReached();
	}

	/**
	 * The last page is the EmptyFragment while more records exist. Selecting it loads the next page
	 * when a network is available (a stored report pages from its table); otherwise the page shows
	 * its retry button, which calls loadMoreTaskRestart.
	 */
	private void startLoadMore() {
		// The EmptyFragment's view may not be built yet. If it is missing, only the load starts,
		// or nothing happens at all without a network.
		View emptyView = viewPager.findViewWithTag("emptyview");
		if (isNetworkAvailable() || isStoredView) {
			if (emptyView != null) {
				emptyView.findViewById(R.id.imageViewReloadForNetwork).setVisibility(View.GONE);
				emptyView.findViewById(R.id.networkerrormessage).setVisibility(View.GONE);
				emptyView.findViewById(R.id.progressBarLBE).setVisibility(View.VISIBLE);
			}
			loadMoreTaskRestart();
		} else if (emptyView != null) {
			emptyView.findViewById(R.id.progressBarLBE).setVisibility(View.GONE);
			emptyView.findViewById(R.id.imageViewReloadForNetwork).setVisibility(View.VISIBLE);
			emptyView.findViewById(R.id.networkerrormessage).setVisibility(View.VISIBLE);
		}
	}

	public void loadMoreTaskRestart() {
		// Ignored while a task runs, so selecting the page again or pressing retry does not stack
		// loads.
		if (detailTask != null && detailTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		state = LOADMORE;
		MobileUtil.setShowLoading(false);
		detailTask = new ZCAsyncTask(this);
		detailTask.execute();
	}

	public boolean isNetworkAvailable() {
		return MobileUtil.isNetworkAvailable(this);
	}

	private boolean isOnRecordPage() {
		// False on the EmptyFragment and before any adapter is set, which hides the record
		// actions.
		return pagerAdapter != null && viewPager.getCurrentItem() < getRecordCount();
	}

	private boolean isEditAllowed() {
		// Sub-form entries can always be edited; they can be deleted unless the starter hides that
		// action.
		if (isSubForm) {
			return true;
		}
		// Global search results cannot be edited, though isDeleteAllowed still lets them be
		// deleted.
		return !isReadOnly && !isCRMChoices && !isGlobalSearchResult && zcView != null && zcView.isEditAllowed();
	}

	private boolean isDeleteAllowed() {
		if (isSubForm) {
			return !getIntent().getBooleanExtra("isSubformDeleteEntryHidden", false);
		}
		return !isReadOnly && !isCRMChoices && zcView != null && zcView.isDeleteAllowed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.records_detail, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean onRecord = isOnRecordPage();
		menu.findItem(R.id.action_edit_record).setVisible(onRecord && isEditAllowed());
		menu.findItem(R.id.action_delete_record).setVisible(onRecord && isDeleteAllowed());
		menu.findItem(R.id.action_select_record).setVisible(onRecord && isCRMChoices);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		// While a task runs, every action except Up is swallowed.
		if (detailTask != null && detailTask.getStatus() != AsyncTask.Status.FINISHED) {
			return true;
		}
		// Final so the delete dialog's click handler uses the page that was showing when the menu
		// was opened.
		final int index = viewPager.getCurrentItem();
		if (id == R.id.action_select_record) {
			// The picked CRM record becomes the lookup's choice; the lookup screen closes on OK.
			ZCChoice choice = crmRecordValue.getChoices().get(index);
			crmRecordValue.setChoiceValue(choice);
			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.action_edit_record) {
			Intent intent = new Intent(this, FormActivity.class);
			// A sub-form entry is edited through the current sub-form and its position. A report
			// record is edited by RECID, with this screen's report made the current view.
			ZCRecord record = zcRecords.get(index);
			if (isSubForm) {
				subFormField.setSubFormEntryPosition(index);
				ZOHOCreator.setCurrentSubForm(subFormField.getSubForm(record));
				intent.putExtra("recordposition", index);
				intent.putExtra("RECORDLINKID", record.getRecordId());
			} else {
				changedRecordId = record.getRecordId();
				ZOHOCreator.setCurrentView(zcView);
				intent.putExtra("FORM_ENTRY_TYPE", 3);
				intent.putExtra("RECID", changedRecordId);
			}
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		} else if (id == R.id.action_delete_record) {
			final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "",
					getString(R.string.scr_delete_record_confirm), getString(R.string.Delete));
			alertDialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					if (isSubForm) {
						// A sub-form entry is removed from the field locally with no task, and
						// refreshAfterChange clamps the page.
						subFormField.removeSubFormEntry(index);
						setResult(RESULT_OK);
						refreshAfterChange(index);
					} else {
						// A report record is deleted in the background, and onPostExecute rebuilds
						// the pages when it is done.
						changedRecordId = zcRecords.get(index).getRecordId();
						state = DELETE;
						detailTask = new ZCAsyncTask(RecordsDetailActivity.this);
						detailTask.execute();
					}
				}
			});
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed edit leaves the pages as they are.
		if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
			if (isSubForm) {
				setResult(RESULT_OK);
				refreshAfterChange(viewPager.getCurrentItem());
			} else {
				// The edited values come back with the report's reload.
				state = RELOAD;
				detailTask = new ZCAsyncTask(this);
				detailTask.execute();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a later start not made from the sub-form listing does not open in
		// sub-form mode.
		subform_edit = false;
		if (detailTask != null) {
			// Stops any load or delete still running once the screen is gone.
			detailTask.cancel(true);
		}
	}

	@Override
	public Context getContext() {
		return this;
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

	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
	}

	@Override
	public boolean getShowCrouton() {
		return isShowCrouton;
	}

	/**
	 * A page per record, plus the EmptyFragment while the report has more records to load.
	 */
	private class RecordsPagerAdapter extends FragmentStatePagerAdapter {

		RecordsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position >= getRecordCount()) {
				// The network flag is read when the page is built, so it can differ from the time
				// the page is selected.
				return new EmptyFragment(isNetworkAvailable());
			}
			RecordPageFragment fragment = new RecordPageFragment();
			Bundle args = new Bundle();
			args.putInt("INDEX", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// With 20 loaded records and more on the server this is 21, the last being the
			// EmptyFragment.
			return getRecordCount() + (hasMoreRecords() ? 1 : 0);
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is built again on notifyDataSetChanged, because indexes and contents
			// shift after a load-more, a delete or a CRM fetch.
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * One record: a label and a value row per record value.
	 */
	public static class RecordPageFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.records_detail_page, container, false);
			LinearLayout valuesLayout = (LinearLayout) v.findViewById(R.id.container_records_detail);
			// Reads through the activity, so the page always shows the current list at its index.
			RecordsDetailActivity activity = (RecordsDetailActivity) getActivity();
			int index = getArguments().getInt("INDEX");
			// An index past the list, such as after the list shrank, gives an empty page rather
			// than an exception.
			if (index < activity.getRecordCount()) {
				// A downloaded report keeps dates as milliseconds; they are shown as its list shows them.
				HashMap<String, String> storedDetails = !activity.isStoredView ? null : ZOHOCreator.getRecordDBHelper()
						.getDownloadedViewDetails("view_details").get(ZOHOCreator.getCurrentComponent().getOfflineStoredTableName());
				for (ZCRecordValue recordValue : activity.getRecordValues(index)) {
					View row = inflater.inflate(R.layout.records_detail_row, valuesLayout, false);
					String label = "";
					// A value with no field or no display name gets an empty label.
					if (recordValue.getField() != null && recordValue.getField().getDisplayName() != null) {
						label = Html.fromHtml(recordValue.getField().getDisplayName()).toString();
					}
					// Html.fromHtml strips markup from the value, and a null value shows as empty.
					String value = recordValue.getDisplayValue() == null ? "" : Html.fromHtml(recordValue.getDisplayValue()).toString();
					if (activity.isStoredView) {
						value = ViewArrayAdapter.formatStoredValue(recordValue, value, storedDetails);
					}
					((TextView) row.findViewById(R.id.record_detail_label)).setText(label);
					((TextView) row.findViewById(R.id.record_detail_value)).setText(value);
					valuesLayout.addView(row);
				}
			}
			return v;
		}
	}
}
