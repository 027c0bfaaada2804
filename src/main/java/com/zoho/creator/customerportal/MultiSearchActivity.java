/*
 * Builds a multi-condition search form over the columns of the view returned by
 * ZOHOCreator.getCurrentView. Each on-screen row is an inflated layout that holds one column in
 * its tag, an operator label and one or two text or date inputs. onCreate takes the
 * getCopiedColumnsList list and drops sub-form columns. It then either rebuilds one row per column
 * that already has a condition, or opens one row for the first column. Add and remove buttons, two
 * popups and the date dialogs then edit the tagged columns' conditions. A non-null condition also
 * marks a column as taken by a row. doSearch reads every row back into conditions, copies them by
 * index onto the view's getColumns list, sets the result code and finishes.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends ZCActionBarActivity for its support action bar, which onCreate replaces with a custom
 * title view.
 */
public class MultiSearchActivity extends ZCActionBarActivity {

	/**
	 * Rows in the order they were added, matching their order on screen. The last entry is
	 * normally the only row whose field name can still be changed, and the only one whose text
	 * input carries the search IME action.
	 */
	private List<LinearLayout> searchList = new ArrayList<LinearLayout>();
	/**
	 * Container for the rows. Rows are inserted at getChildCount() - 1, so whatever child it
	 * already ends with stays below every row.
	 */
	private LinearLayout multiSearchRecord = null;
	/**
	 * Receives the emptyView spacer while a field or condition popup is open. The spacer is
	 * removed 300 ms after the popup closes.
	 */
	private LinearLayout multiSearchBtnLayout = null;
	private LayoutInflater inflator = null;
	/**
	 * Column last picked by onCreate's first row, by the add button or by the field popup. The
	 * code that picks it reads it right afterwards to choose the input type and operator.
	 */
	private ZCColumn selectedZCColumn = null;
	/**
	 * Columns that rows are built from, with sub-form columns removed. doSearch copies their
	 * conditions by index onto the view's getColumns list, so both lists must keep the same order
	 * after sub-forms are dropped from each.
	 */
	private List<ZCColumn> zcColumns = null;
	/**
	 * True when any column already had a condition on entry. It chooses the rebuild path in
	 * onCreate, picks RESULT_OK over RESULT_CANCELED on cancel and on an empty search, and stops
	 * the keyboard-height measurement.
	 */
	private Boolean conditionExisit = false;
	private final int startSearchDate = 1001;
	private final int endSearchDate = 1002;
	private ScrollView searchScroll = null;
	/**
	 * Holds whichever popup was opened last by either popup method. The item-click listeners
	 * dismiss it through this field, so only one popup is expected to be open at a time.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * Spacer view shared by all rows. Each setListenerForFields call replaces it, and the click
	 * listeners read the field at click time, so they always use the newest instance.
	 */
	private View emptyView = null;
	private final String scrollSpaceKey = "SCROLL_SPACE";
	/**
	 * MobileUtil user-object key for the measured space below the form, in pixels plus a margin. It is
	 * read back when building spacers.
	 */
	private final String keyboardPositionKey = "KEYBOARD_POSITION";
	private Boolean isAddBtnClicked = false;
	/**
	 * Zero-duration animation with fillAfter that dims a row's field-name area to 0.2 opacity and
	 * keeps it dimmed until clearAnimation is called.
	 */
	private AlphaAnimation alpha;
	private MultiSearchFieldSelectAdapter fieldSelectAdapter = null;
	private MultiSearchConditionSelectAdapter conditionSelectAdapter = null;
	private float alphaDisable = 0.4f;
	private float alphaEnable = 1.0f;
	/**
	 * Delay in milliseconds for the focus scroll and the date-row scroll. The add button sets it
	 * to 0 when an EditText had focus and to 200 otherwise.
	 */
	private int scrollDelay = 0;
	private Boolean scrollSpaceFlag;
	/**
	 * Lets the global layout listener store the keyboard-space value only on its first call. Both
	 * branches clear it, so later layout passes change nothing.
	 */
	private Boolean keyBoardFlag;

	/**
	 * Sets up the action bar with a search title, then loads the current view. With no view it
	 * finishes with RESULT_CANCELED. Otherwise it builds the rows, measures the space below the
	 * form once, and wires the search and cancel buttons.
	 */
	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_search_records);
		scrollSpaceFlag = true;
		keyBoardFlag = true;
		if (MobileUtil.getIsStandAloneApp()) {
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}

		// Fully opaque to 0.2, with duration 0 and fillAfter, so the dim shows at once and stays
		// in place.
		alpha = new AlphaAnimation(1f, 0.2f);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		// Hides home, title and logo so the action bar shows only the custom view inflated below,
		// with no shadow.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setElevation(0);

		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_layout_reportslisting, null);

		ProximaNovaTextView textView = (ProximaNovaTextView) actionBarView
				.findViewById(R.id.actionBarTitleReportListing);
		textView.setText(R.string.search);

		getSupportActionBar().setCustomView(actionBarView);

		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		multiSearchRecord = (LinearLayout) findViewById(R.id.multi_search_record);
		multiSearchBtnLayout = (LinearLayout) findViewById(R.id.multi_search_btn_layout);
		searchScroll = (ScrollView) findViewById(R.id.multi_search_scroll);
		ZCView zcView = ZOHOCreator.getCurrentView();
		// With no current view there is nothing to search. Everything else in onCreate sits in the
		// else branch, so no other step runs after finish.
		if (zcView == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			zcColumns = zcView.getCopiedColumnsList();
			adapterNotification(fieldSelectAdapter, conditionSelectAdapter);

			// One pass does two jobs: it notes whether any column already has a condition, and it
			// removes SUB_FORM columns. After a removal, i-- makes the next pass recheck the same
			// index. For example, with sub-forms at indexes 2 and 3, removing index 2 moves the
			// other one to index 2, and it is checked next.
			for (int i = 0; i < zcColumns.size(); i++) {
				if (zcColumns.get(i).getCondition() != null) {
					conditionExisit = true;
				}

				if (zcColumns.get(i).getType() == FieldType.SUB_FORM) {
					zcColumns.remove(i);
					adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
					i--;
				}
			}
			
			// When the soft keyboard hides, focus moves to the row container so that no text input
			// keeps focus.
			SoftKeyboardHandledLinearLayout mainView = (SoftKeyboardHandledLinearLayout) findViewById(R.id.multi_search_record);
			mainView.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener()
			{

				@Override
				public void onSoftKeyboardShow()
				{
				}

				@Override
				public void onSoftKeyboardHide()
				{
					multiSearchRecord.requestFocus();
				}
				
			});
			// Rebuild path: one row per column that has a condition, in column order, with inputs
			// prefilled from each stored condition.
			if (conditionExisit) {
				for (int i = 0; i < zcColumns.size(); i++) {
					if (zcColumns.get(i).getCondition() != null) {

						LinearLayout searchLayout = (LinearLayout) inflator
								.inflate(R.layout.multi_search_layout, null);
						TextView searchFieldName = (TextView) searchLayout
								.findViewById(R.id.search_field_name);
						TextView searchCondition = (TextView) searchLayout
								.findViewById(R.id.search_condition);
						RelativeLayout searchStringLayout = (RelativeLayout) searchLayout
								.findViewById(R.id.search_string_layout);
						EditText searchString = (EditText) searchLayout
								.findViewById(R.id.search_string);
						RelativeLayout secondarySearchStringLayout = (RelativeLayout) searchLayout
								.findViewById(R.id.secondary_search_string_layout);

						EditText secondarySearchText = (EditText) searchLayout
								.findViewById(R.id.secondary_search_string);
						RelativeLayout searchByDateLayout = (RelativeLayout) searchLayout
								.findViewById(R.id.search_by_date);
						RelativeLayout secondarySearchByDate = (RelativeLayout) searchLayout
								.findViewById(R.id.secondary_search_by_date);

						searchFieldName.setText(zcColumns.get(i)
								.getDisplayName());
						searchString.clearFocus();
						// Operators 20 and 21 are shown as "before" / "after" for date fields
						if(zcColumns.get(i).getCondition().getOperator() == 20 || zcColumns.get(i).getCondition().getOperator() == 21)
						{
							// For other column types, operators 20 and 21 keep the operator string
							// that ZCCondition reports.
							if(zcColumns.get(i).getType().toString().equals("DATE") || zcColumns.get(i).getType().toString().equals("DATE TIME"))
							{
								if(zcColumns.get(i).getCondition().getOperator() == 20)
									searchCondition.setText(getResources().getString(R.string.before));
								else if(zcColumns.get(i).getCondition().getOperator() == 21)
									searchCondition.setText(getResources().getString(R.string.after));
							}
							else
							{
								searchCondition.setText(zcColumns.get(i).getCondition().getOperatorString());
							}
						}
						else
						{
							searchCondition.setText(zcColumns.get(i)
								.getCondition().getOperatorString());
						}
						// Date and date-time rows hide both text inputs and show the date input.
						// dateFieldBuilder clears the EditText it is given, so stored values must
						// be written after that call, as the code below does.
						if (zcColumns.get(i).getType().toString()
								.equals("DATE")
								|| zcColumns.get(i).getType().toString()
										.equals("DATE TIME")) {
							searchStringLayout.setVisibility(View.GONE);
							secondarySearchStringLayout.setVisibility(View.GONE);
							searchByDateLayout.setVisibility(View.VISIBLE);
							ImageView extraIconSearchByDate = (ImageView) searchLayout
									.findViewById(R.id.extraIconSearchByDate);
							if (zcColumns.get(i).getType().toString()
									.equals("DATE")) {
								extraIconSearchByDate
										.setImageResource(R.drawable.ic_date_picker);

							} else if (zcColumns.get(i).getType().toString()
									.equals("DATE TIME")) {
								extraIconSearchByDate
										.setImageResource(R.drawable.ic_date_time);
							}

							EditText startDate = (EditText) searchLayout
									.findViewById(R.id.search_by_date_edittext);
							dateFieldBuilder(startDate,searchLayout,searchByDateLayout);
							String selectedCondition = zcColumns.get(i)
									.getCondition().getOperatorString();
							// A Between value is stored as "first;second" and split at the first
							// ';'. For example, "10;20" fills "10" and "20". A value with no ';'
							// makes substring(0, -1) throw StringIndexOutOfBoundsException.
							if (selectedCondition.equals("Between")) {
								secondarySearchByDate
										.setVisibility(View.VISIBLE);
								ImageView extraIconSeacondarySearchByDate = (ImageView) searchLayout
										.findViewById(R.id.extraIconSecondarySearchByDate);
								if (zcColumns.get(i).getType().toString()
										.equals("DATE")) {
									extraIconSeacondarySearchByDate
											.setImageResource(R.drawable.ic_date_picker);

								} else if (zcColumns.get(i).getType()
										.toString().equals("DATE TIME")) {
									extraIconSeacondarySearchByDate
											.setImageResource(R.drawable.ic_date_time);
								}
								EditText endDate = (EditText) searchLayout
										.findViewById(R.id.secondary_search_by_date_edittext);
								dateFieldBuilder(endDate,searchLayout,secondarySearchByDate);
								String searchValues = zcColumns.get(i)
										.getCondition().getValue();
								startDate.setText(searchValues.substring(0,
										searchValues.indexOf(';')));
								endDate.setText(searchValues
										.substring(searchValues.indexOf(';') + 1));
							} else {
								// Relative "N" operators hide the date picker and take N as a
								// plain number typed into the text input.
								if (selectedCondition.equals("Last N Days") || 
										selectedCondition.equals("Next N Days") || 
										selectedCondition.equals("Last N Week") || 
										selectedCondition.equals("Next N Week") || 
										selectedCondition.equals("Last N Month") || 
										selectedCondition.equals("Next N Month") || 
										selectedCondition.equals("Last N Year") || 
										selectedCondition.equals("Next N Year")){

									secondarySearchStringLayout
											.setVisibility(View.GONE);
									searchByDateLayout.setVisibility(View.GONE);
									searchStringLayout
											.setVisibility(View.VISIBLE);
									searchString.setText(zcColumns.get(i)
											.getCondition().getValue());
									searchString
											.setInputType(InputType.TYPE_CLASS_NUMBER);
								}
								else if (ZCCondition.isDateFieldWithoutValues(zcColumns.get(i).getCondition().getOperator())) {
									secondarySearchStringLayout
											.setVisibility(View.GONE);
									searchByDateLayout.setVisibility(View.GONE);
									secondarySearchByDate.setVisibility(View.GONE);
									searchStringLayout.setVisibility(View.GONE);
								}
								else {
									startDate.setText(zcColumns.get(i)
											.getCondition().getValue());
								}

							}

						} else if (zcColumns.get(i).getType().toString()
								.equals("DECISION CHECK BOX")) {
							searchStringLayout.setVisibility(View.GONE);
							secondarySearchStringLayout.setVisibility(View.GONE);
							searchByDateLayout.setVisibility(View.GONE);
							secondarySearchByDate.setVisibility(View.GONE);
							
							
						} else {
							// Non-date Between shows the second text input and splits the stored
							// value at ';' the same way as the date case.
							if (zcColumns.get(i).getCondition()
									.getOperatorString()
									.equals("Between")) {
								secondarySearchStringLayout
										.setVisibility(View.VISIBLE);
								
								String searchValues = zcColumns.get(i)
										.getCondition().getValue();
								searchString.setText(searchValues.substring(0,
										searchValues.indexOf(';')));
								secondarySearchText.setText(searchValues
										.substring(searchValues.indexOf(';') + 1));
							} else if(zcColumns.get(i).getCondition()
									.getOperatorString().equals("Is Empty") || zcColumns.get(i).getCondition()
									.getOperatorString().equals("Is Not Empty")) {
								searchStringLayout
								.setVisibility(View.GONE);
								secondarySearchStringLayout
								.setVisibility(View.GONE);
								searchByDateLayout.setVisibility(View.GONE);
								secondarySearchByDate.setVisibility(View.GONE);
							}
							else {
								searchString.setText(zcColumns.get(i)
										.getCondition().getValue());
							}
						}

						// Number and auto-number columns get a signed decimal keyboard. This runs
						// after the branches above, so it overrides their input type for those
						// columns.
						if ((FieldType.isNumberField(zcColumns.get(i).getType()))
								|| zcColumns.get(i).getType().toString()
										.equals("AUTO NUMBER")) {

							searchString
									.setInputType(InputType.TYPE_CLASS_NUMBER
											| InputType.TYPE_NUMBER_FLAG_DECIMAL
											| InputType.TYPE_NUMBER_FLAG_SIGNED);
						}
						// The tag links the row to its column. Every later handler finds the
						// column through it, not through searchList indexes.
						searchLayout.setTag(zcColumns.get(i));
						setListenerForFields(searchLayout);
						setLisitenerForBtn(searchLayout);
						searchList.add(searchLayout);

					}
				}
				// A single rebuilt row cannot be removed, and it triggers the search from the
				// keyboard. If it is also the only column, the add button is hidden because no
				// free column is left.
				if (searchList.size() == 1) {
					LinearLayout searchLayout = searchList.get(0);
					EditText searchString = (EditText) searchLayout
							.findViewById(R.id.search_string);
					searchLayout.findViewById(R.id.remove_search)
							.setVisibility(View.GONE);
					searchString.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					multiSearchRecord
							.addView(
									searchLayout,
									multiSearchRecord.getChildCount() - 1);
					if (zcColumns.size() == 1) {
						searchLayout.findViewById(R.id.remove_search)
								.setVisibility(View.GONE);
						searchLayout.findViewById(R.id.add_search)
								.setVisibility(View.GONE);
					}
				} else {
					// With several rows, every row but the last hides its add button and locks and
					// dims its field name, and only the last row gets the search action. When
					// every column has a row, add is hidden on all rows.
					for (int i = 0; i < searchList.size(); i++) {
						LinearLayout searchLayout = searchList.get(i);
						TextView searchField = (TextView) searchLayout
								.findViewById(R.id.search_field_name);
						EditText searchString = (EditText) searchLayout
								.findViewById(R.id.search_string);
						if ((i + 1) != searchList.size()) {
							searchLayout.findViewById(R.id.add_search)
									.setVisibility(View.GONE);
							searchField.setEnabled(false);
							searchLayout
									.findViewById(
											R.id.search_field_name_layout)
									.startAnimation(alpha);
						}
						if ((i + 1) == searchList.size()) {
							searchString.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
						}
						if (searchList.size() == zcColumns.size()) {
							searchLayout.findViewById(R.id.add_search)
									.setVisibility(View.GONE);
						}
						multiSearchRecord
								.addView(
										searchLayout,
										multiSearchRecord.getChildCount() - 1);
					}
				}
				
				final View tv = findViewById(R.id.temp_view);
				// Posted so that it runs after layout, when multiSearchRecord.getTop() has its
				// real value.
				searchScroll.post(new Runnable() {
					@Override
					public void run() {
						searchScroll.scrollTo(0, multiSearchRecord.getTop());
					}
				});
			} else if (zcColumns.size() != 0) {
				LinearLayout searchLayout = (LinearLayout) inflator.inflate(
						R.layout.multi_search_layout, null);
				TextView searchFieldName = (TextView) searchLayout
						.findViewById(R.id.search_field_name);
				TextView searchCondition = (TextView) searchLayout
						.findViewById(R.id.search_condition);
				RelativeLayout searchStringLayout = (RelativeLayout) searchLayout
						.findViewById(R.id.search_string_layout);
				EditText searchString = (EditText) searchLayout
						.findViewById(R.id.search_string);
				RelativeLayout searchByDate = (RelativeLayout) searchLayout
						.findViewById(R.id.search_by_date);
				ImageView extraIconSearchByDate = (ImageView) searchLayout
						.findViewById(R.id.extraIconSearchByDate);
				// Both branches hide remove, since the only row cannot be removed. With exactly
				// one column, add is hidden too because nothing is left to add.
				if (zcColumns.size()>1) {
					searchLayout.findViewById(R.id.remove_search).setVisibility(
							View.GONE);
				}
				else {
					searchLayout.findViewById(R.id.remove_search).setVisibility(
							View.GONE);
					searchLayout.findViewById(R.id.add_search).setVisibility(
							View.GONE);
				}
				// Picks the first column without a condition. In this branch no column has one, so
				// index 0 is taken. Giving it a default condition built from the empty input marks
				// it as used by this row.
				for (int i = 0; i < zcColumns.size(); i++) {
					if (zcColumns.get(i).getCondition() != null) {
						continue;
					} else {
						selectedZCColumn = zcColumns.get(i);
						searchFieldName.setText(zcColumns.get(i)
								.getDisplayName());
						// The default operator depends only on the column type.
						int srchConditionType = ZCCondition
								.getDefaultSearchOperator(selectedZCColumn
										.getType());
						
						zcColumns.get(i).setCondition(
								new ZCCondition(searchString.getText()
										.toString(),srchConditionType));
						adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
						searchCondition.setText(zcColumns.get(i)
								.getCondition().getOperatorString());
						if (zcColumns.get(i).getType().toString()
								.equals("DATE")
								|| zcColumns.get(i).getType().toString()
										.equals("DATE TIME")) {
							searchStringLayout.setVisibility(View.GONE);
							searchByDate.setVisibility(View.VISIBLE);
							EditText startDate=(EditText) searchLayout.findViewById(R.id.search_by_date_edittext);
							if(zcColumns.get(i)
									.getType().toString()
									.equals("DATE")){
								extraIconSearchByDate
								.setImageResource(R.drawable.ic_date_picker);
								startDate.setHint(getResources().getString(R.string._select_date));
							}
							else if(zcColumns.get(i)
									.getType().toString()
									.equals("DATE TIME")){
								extraIconSearchByDate
								.setImageResource(R.drawable.ic_date_time);
								startDate.setHint(getResources().getString(R.string._select_date_and_time));
							}
							
							dateFieldBuilder(startDate,searchLayout,searchByDate);
						} else if (zcColumns.get(i).getType().toString()
								.equals("DECISION CHECK BOX")) {
							searchStringLayout.setVisibility(View.GONE);
						}

						break;
					}
				}
				// selectedZCColumn is set here, because the list is non-empty and its first column
				// had no condition.
				if ((FieldType.isNumberField(selectedZCColumn.getType()))
						|| selectedZCColumn.getType().toString()
								.equals("AUTO NUMBER")) {
					searchString.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL
							| InputType.TYPE_NUMBER_FLAG_SIGNED);
				}
				// Focus goes to the text input and the keyboard's action becomes search, so Enter
				// runs doSearch directly.
				searchString.requestFocus();
				searchString.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				// For No Condition Record
				searchLayout.setTag(selectedZCColumn);
				setListenerForFields(searchLayout);
				setLisitenerForBtn(searchLayout);
				searchList.add(searchLayout);
				multiSearchRecord.addView(searchLayout,
						multiSearchRecord.getChildCount() - 1);
			}
			multiSearchRecord.getRootView();
			// Runs on every layout pass of the container. keyBoardFlag limits storing to the first
			// call. Example: a 1920 px root and temp_view ending at y=1200 give maxRange 720, and
			// 940 is stored when no larger value exists and there were no conditions on entry.
			multiSearchRecord.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// Remembers the space below the form (plus a margin) as the keyboard height
							int rootViewHeight = multiSearchRecord.getRootView().getHeight();
							View tv = findViewById(R.id.temp_view);
							int from[]={0,0};
							tv.getLocationOnScreen(from);
							int toY=from[1]+tv.getMeasuredHeight();
							int maxRange=(rootViewHeight-toY);

							int keyBoardHeight = 0;
							
							if(MobileUtil.getUserObject(keyboardPositionKey) != null) {
								keyBoardHeight = (Integer) MobileUtil.getUserObject(keyboardPositionKey);
							}

							if(maxRange>keyBoardHeight && !conditionExisit && keyBoardFlag){
								MobileUtil.setUserObject(keyboardPositionKey, (maxRange+220));
								keyBoardFlag=false;
							}
							else {
								keyBoardFlag = false;
							}
						}
					});
			// Search turns the button text white as press feedback, then runs doSearch.
			Button btnSearch = (Button) findViewById(R.id.btn_search);
			Button btnCancel = (Button) findViewById(R.id.btn_cancel_search);
			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
					btnSearch.setTextColor(getResources()
							.getColor(R.color.white));
					doSearch();
				}
			});
			// Cancel clears conditions on the view's own getColumns list, not on zcColumns. The
			// result is RESULT_OK when conditions existed on entry and RESULT_CANCELED otherwise.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					btnCancel.setTextColor(getResources().getColor(
							R.color.white));
					ZCView zcView = ZOHOCreator.getCurrentView();
					List<ZCColumn> originalColumns = zcView.getColumns();
					if (conditionExisit) {
						for (int i = 0; i < originalColumns.size(); i++) {
							originalColumns.get(i).setCondition(null);
							adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
						}
						setResult(Activity.RESULT_OK);
					} else {
						for (int i = 0; i < originalColumns.size(); i++) {
							originalColumns.get(i).setCondition(null);
							adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
						}
						setResult(Activity.RESULT_CANCELED);
					}

					finish();
				}
			});
		}
	}

	/**
	 * Turns every row's inputs into a condition on its tagged column, or clears that condition. It
	 * tracks whether any row supplied something, copies the conditions by index onto the view's
	 * columns, sets the result and finishes. Any exception is printed and the activity stays open.
	 */
	private void doSearch() {
		try {
			adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
			Boolean isSearchStringEmpty = true;
			ZCView zcView = ZOHOCreator.getCurrentView();
			// Sub-form columns are removed from the view's list in place, the same way onCreate
			// removed them from zcColumns, so that indexes line up for the copy at the end.
			List<ZCColumn> newZCColoumns = zcView.getColumns();
			for (int i = 0; i < newZCColoumns.size(); i++) {
				if (newZCColoumns.get(i).getType() == FieldType.SUB_FORM) {
					newZCColoumns.remove(i);
					i--;
				}
			}
			for (int i = 0; i < searchList.size(); i++) {
				LinearLayout searchLayout = searchList.get(i);
				ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.search_string_layout);
				EditText searchString = (EditText) searchLayout
						.findViewById(R.id.search_string);

				EditText secondarySearchText = (EditText) searchLayout
						.findViewById(R.id.secondary_search_string);
				EditText searchDate = (EditText) searchLayout
						.findViewById(R.id.search_by_date_edittext);
				RelativeLayout searchDateLayout = (RelativeLayout) searchLayout
						.findViewById(R.id.search_by_date);
				EditText secondarySearchDate = (EditText) searchLayout
						.findViewById(R.id.secondary_search_by_date_edittext);
				// The row's current operator is reused, so every rebuilt condition keeps the
				// operator chosen in the popup.
				int conditionType= zcColumn.getCondition().getOperator();
				if (zcColumn != null) {
					// Date, date-time and checkbox rows always count as supplying a value, even
					// when their condition is then cleared.
					if (zcColumn.getType().toString()
							.equals("DATE")
							|| zcColumn.getType().toString()
									.equals("DATE TIME")
							|| zcColumn.getType().toString()
									.equals("DECISION CHECK BOX")) {
						if (zcColumn.getType().toString()
								.equals("DATE")
								|| zcColumn.getType().toString()
										.equals("DATE TIME")
								|| zcColumn
										.getType()
										.toString()
										.equals("DECISION CHECK BOX")) {

							isSearchStringEmpty = false;
							// An empty date whose input is visible clears the condition. When the
							// date input is hidden (checkbox, relative N, or no-value operators),
							// the condition is rebuilt with whatever the date field holds.
							if (searchDate.getText().toString().isEmpty()
									&& searchDateLayout.getVisibility() != View.GONE) {
								zcColumn.setCondition(null);
								adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
							}
							else {
								zcColumn.setCondition(new ZCCondition(searchDate
										.getText().toString(),conditionType));
								adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
								// Between replaces the single-value condition with the two-value
								// constructor, using both date fields.
								if (zcColumn.getCondition().getOperatorString()
										.equals("Between")) {
									zcColumn.setCondition(new ZCCondition(
											searchDate.getText().toString(),
											secondarySearchDate.getText()
													.toString(),conditionType));
									adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
								}
								String selectedCondition = zcColumn
										.getCondition().getOperatorString();
								// Relative N operators take their value from the text input
								// instead of the date field.
								if (selectedCondition.equals("Last N Days") || 
										selectedCondition.equals("Next N Days") || 
										selectedCondition.equals("Last N Week") || 
										selectedCondition.equals("Next N Week") || 
										selectedCondition.equals("Last N Month") || 
										selectedCondition.equals("Next N Month") || 
										selectedCondition.equals("Last N Year") || 
										selectedCondition.equals("Next N Year")) {
									
									zcColumn.setCondition(new ZCCondition(searchString
											.getText().toString(), conditionType));
									adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
								}

							}
						} else {
							zcColumn.setCondition(null);
							adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
						}
					} else {

						// An empty text input clears the condition, except for operators 29 and
						// 30, which are kept with an empty value and count as supplied.
						if (searchString.getText().toString().isEmpty()) {
							if (zcColumn
									.getCondition().getOperator() == 29
									|| zcColumn
											.getCondition().getOperator() == 30) {
								isSearchStringEmpty = false;
								if (zcColumn.getCondition()
										.getOperatorString().equals("Between")) {
									zcColumn.setCondition(new ZCCondition(
											searchString.getText().toString(),
											secondarySearchText.getText()
													.toString(),conditionType));
									adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
								} else {
									zcColumn.setCondition(new ZCCondition(
											searchString.getText().toString(),
											conditionType));
									adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
								}
							} else {
								zcColumn.setCondition(null);
								adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
							}

						} else {
							// Non-empty text always builds a condition. Between also takes the
							// second text input.
							isSearchStringEmpty = false;
							if (zcColumn.getCondition().getOperatorString()
									.equals("Between")) {
								zcColumn.setCondition(new ZCCondition(
										searchString.getText().toString(),
										secondarySearchText.getText()
												.toString(),conditionType));
								adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
							} else {
								zcColumn.setCondition(new ZCCondition(
										searchString.getText().toString(),
										conditionType));
								adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
							}
						}
					}

				}
			}
			// Copies each condition into the view's column at the same index. This depends on both
			// lists holding the same columns in the same order after sub-form removal.
			for (int i = 0; i < newZCColoumns.size(); i++) {

				newZCColoumns.get(i).setCondition(
						zcColumns.get(i).getCondition());
				adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
			}
			// No row supplied anything: every condition in zcColumns is cleared, and the result
			// code depends on whether conditions existed on entry.
			if (isSearchStringEmpty) {
				for (int i = 0; i < zcColumns.size(); i++) {
					zcColumns.get(i).setCondition(null);
					adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
				}
				if (conditionExisit) {
					setResult(Activity.RESULT_OK);
					adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
					finish();
				}
				setResult(Activity.RESULT_CANCELED);
			} else {
				setResult(Activity.RESULT_OK);
			}

			adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The home item acts like back. Every item still reaches the superclass handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wires the add and remove buttons of one row. Add claims the first free column for a new row
	 * appended at the end, moves focus, and locks the row before it. Remove deletes the row, frees
	 * its column and unlocks the last remaining row.
	 */
	private void setLisitenerForBtn(LinearLayout layout) {
		/* Add Button  For Creating Search Field*/
		final LinearLayout searchLayout = layout;
		final RelativeLayout btnAdd = (RelativeLayout) searchLayout
				.findViewById(R.id.add_search);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isAddBtnClicked = true;
				Boolean isInstanceOfEditText = false;
				View currentView = getCurrentFocus();
				// keyboardDelay stays 0, so both focus runnables below run on the next pass of the
				// message loop, after the new row has been added.
				int keyboardDelay = 0;
				if(currentView instanceof EditText) {
					isInstanceOfEditText = true;
					scrollDelay = 0;
				}
				else {
					// Without a focused EditText the keyboard has to be opened fresh, so the
					// date-row scroll waits 200 ms.
					scrollDelay = 200;
				}
				RelativeLayout removeBtn = (RelativeLayout) searchLayout.findViewById(R.id.remove_search);
				removeBtn
						.setVisibility(View.VISIBLE);
				// The clicked row swaps add for remove. Only the newest row keeps an add button.
				btnAdd.setVisibility(View.GONE);

				LinearLayout newSearchLayout = (LinearLayout) inflator.inflate(
						R.layout.multi_search_layout, null);
				TextView searchFieldName = (TextView) newSearchLayout
						.findViewById(R.id.search_field_name);
				TextView searchCondition = (TextView) newSearchLayout
						.findViewById(R.id.search_condition);
				final RelativeLayout	searchStringLayout = (RelativeLayout) newSearchLayout
						.findViewById(R.id.search_string_layout);
				EditText searchString = (EditText) newSearchLayout
						.findViewById(R.id.search_string);
				RelativeLayout searchByDate = (RelativeLayout) newSearchLayout
						.findViewById(R.id.search_by_date);
				View beforeAfterDec = (View) newSearchLayout
						.findViewById(R.id.positionIdentifier);
				// The add button is hidden once every column has a row, so a free column is
				// expected here. Assigning the default condition claims the column, so later adds
				// and the field popup skip it.
				for (int i = 0; i < zcColumns.size(); i++) {
					if (zcColumns.get(i).getCondition() != null) {
						continue;
					} else {
						selectedZCColumn = zcColumns.get(i);
						searchFieldName.setText(zcColumns.get(i)
								.getDisplayName());
						int srchConditionType = ZCCondition
								.getDefaultSearchOperator(selectedZCColumn
										.getType());
						if (zcColumns.get(i).getType().toString()
								.equals("DATE")
								|| zcColumns.get(i).getType().toString()
										.equals("DATE TIME")) {
							searchStringLayout.setVisibility(View.GONE);
							searchByDate.setVisibility(View.VISIBLE);
							ImageView extraIconSearchByDate = (ImageView) newSearchLayout
									.findViewById(R.id.extraIconSearchByDate);
							RelativeLayout layForExtraIconsForSearchByDate = (RelativeLayout) newSearchLayout
									.findViewById(R.id.layForExtraIconsSearch);
							layForExtraIconsForSearchByDate.setVisibility(View.VISIBLE);
							EditText startDate=(EditText) newSearchLayout.findViewById(R.id.search_by_date_edittext);
							if(zcColumns.get(i)
									.getType().toString()
									.equals("DATE")){
								extraIconSearchByDate
								.setImageResource(R.drawable.ic_date_picker);
								startDate.setHint(getResources().getString(R.string._select_date));
							}
							else if(zcColumns.get(i)
									.getType().toString()
									.equals("DATE TIME")){
								extraIconSearchByDate
								.setImageResource(R.drawable.ic_date_time);
								startDate.setHint(getResources().getString(R.string._select_date_and_time));
							}
							dateFieldBuilder(startDate,newSearchLayout,searchByDate);
						} else if (zcColumns.get(i).getType().toString()
								.equals("DECISION CHECK BOX")) {
							searchStringLayout.setVisibility(View.GONE);
						}
						searchString.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
						zcColumns.get(i).setCondition(
								new ZCCondition(searchString.getText()
										.toString(),srchConditionType));
						adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
						searchCondition.setText(zcColumns.get(i).getCondition()
								.getOperatorString());
						newSearchLayout.setTag(zcColumns.get(i));
						break;
					}
				}
				setListenerForFields(newSearchLayout);
				setLisitenerForBtn(newSearchLayout);
				searchList.add(newSearchLayout);
				
				
				// When the new row uses the last free column, its add button is hidden and its
				// remove button shown.
				if(searchList.size() == zcColumns.size()){
					newSearchLayout.findViewById(R.id.add_search).setVisibility(View.GONE);
					newSearchLayout.findViewById(R.id.remove_search).setVisibility(View.VISIBLE);
				}
				String selectedCondition = selectedZCColumn
						.getCondition().getOperatorString();

				if ((FieldType.isNumberField(selectedZCColumn.getType()))
						|| selectedZCColumn.getType().toString()
								.equals("AUTO NUMBER")) {
					searchString.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL
							| InputType.TYPE_NUMBER_FLAG_SIGNED);
				} else {
					if (selectedCondition.equals("Last N Days") || 
							selectedCondition.equals("Next N Days") || 
							selectedCondition.equals("Last N Week") || 
							selectedCondition.equals("Next N Week") || 
							selectedCondition.equals("Last N Month") || 
							selectedCondition.equals("Next N Month") || 
							selectedCondition.equals("Last N Year") || 
							selectedCondition.equals("Next N Year")) {
						searchString.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
				}
				// In both branches the row is in the container before the posted runnable runs. If
				// the text input is visible it gets focus and the keyboard; otherwise focus goes
				// to the container and the keyboard is hidden.
				if (isInstanceOfEditText) {
					multiSearchRecord
					.addView(
							newSearchLayout,
							multiSearchRecord.getChildCount() - 1);
					final EditText finalSearchString = searchString;

					
					finalSearchString.postDelayed(new Runnable(){
						public void run() {
							if(searchStringLayout.getVisibility() == View.VISIBLE)
							{
								finalSearchString.requestFocus();
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(finalSearchString, InputMethodManager.SHOW_IMPLICIT);
							}
							else
							{
								multiSearchRecord.requestFocus();
								if (getCurrentFocus() != null) {
									InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
								}
							}
						}
					}, keyboardDelay);
				} else {
					final EditText finalSearchString = searchString;
					finalSearchString.postDelayed(new Runnable(){
							public void run() {
								if(searchStringLayout.getVisibility() == View.VISIBLE)
								{
									finalSearchString.requestFocus();
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									// When no EditText had focus before the click, the keyboard is
									// forced open with toggleSoftInputFromWindow instead of
									// showSoftInput.
									imm.toggleSoftInputFromWindow(multiSearchRecord.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
								}
								else
								{
									multiSearchRecord.requestFocus();
									if (getCurrentFocus() != null) {
										InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
									}
								}
							}
						}, keyboardDelay);
					multiSearchRecord
					.addView(
							newSearchLayout,
							multiSearchRecord.getChildCount() - 1);
				}
				ScrollView scrollView = (ScrollView) findViewById(R.id.multi_search_scroll);
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				ZCColumn newSearchLayoutColumn = (ZCColumn) newSearchLayout.getTag();
				// New date rows scroll toward the bottom after scrollDelay so the date input comes
				// into view.
				if(newSearchLayoutColumn != null && (newSearchLayoutColumn.getType() == FieldType.DATE ||newSearchLayoutColumn.getType() == FieldType.DATE_TIME))
				{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run()
						{
							scrollView.smoothScrollBy(0, scrollView.getBottom());
						}
					}, scrollDelay);
				}
				
				// The row before the new one is second-to-last. A row was just added after the
				// clicked one, so at least two rows exist. After 300 ms its field name is disabled
				// and dimmed, and its keyboard action becomes NEXT.
				LinearLayout priviousLayout = searchList.get(searchList
						.size() - 2);
				final EditText priviousSearchString = (EditText) priviousLayout
						.findViewById(R.id.search_string);
				priviousSearchString.postDelayed(new Runnable() {
					@SuppressLint("NewApi")
					public void run() {
						priviousLayout.findViewById(R.id.search_field_name)
								.setEnabled(false);
						priviousLayout.findViewById(
								R.id.search_field_name_layout).startAnimation(
								alpha);
						priviousSearchString.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					}
				}, 300);
			}
		});
		/*Remove Button For Deleting Search Field*/
		final RelativeLayout btnRemove = (RelativeLayout) searchLayout
				.findViewById(R.id.remove_search);
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				int scrollSpace = 0;
				if (MobileUtil.getUserObject(keyboardPositionKey) != null) {
					scrollSpace = (Integer) MobileUtil
							.getUserObject(keyboardPositionKey);
				}
				
				LinearLayout previousSearchLayout = null;
				int index = searchList.indexOf(searchLayout);
				
				// The neighbouring row is read but not used below. With index 0 it reads index 1,
				// which exists because the remove button is shown only when other rows exist.
				if (index == 0)
					previousSearchLayout = searchList.get(index + 1);
				else
					previousSearchLayout = searchList.get(index - 1);
				
				// The keyboard is hidden while the row's input may still hold focus, before the
				// row leaves the hierarchy.
				if(getCurrentFocus() != null)
				{
					multiSearchRecord.requestFocus();
					InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				
				multiSearchRecord.removeView(searchLayout);
				searchList.remove(searchLayout);
				// After removal the last row becomes the editable one again: its field name is
				// enabled, undimmed, and gets the search action.
				LinearLayout lastLayout = searchList.get(searchList.size() - 1);
				lastLayout.findViewById(R.id.search_field_name)
						.setEnabled(true);
				lastLayout.findViewById(R.id.search_field_name_layout)
						.clearAnimation();
				
				EditText lastSearchString = (EditText) lastLayout
						.findViewById(R.id.search_string);
				lastSearchString.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();
				// Clearing the condition frees the column, so the add button and the field popup
				// can offer it again.
				zcColumn.setCondition(null);
				adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
				// One row left: it cannot be removed but can add. With more rows, the last row
				// shows both buttons.
				if (searchList.size() == 1) {
					RelativeLayout lastLayoutremoveSearch = (RelativeLayout) searchList
							.get(0).findViewById(R.id.remove_search);
					lastLayoutremoveSearch
							.setVisibility(View.GONE);
					RelativeLayout firstLayoutAddSearch = (RelativeLayout) searchList
							.get(0).findViewById(R.id.add_search);
					firstLayoutAddSearch.setVisibility(View.VISIBLE);

				}
				else if (searchList.size() > 1) {
					RelativeLayout lastLayoutremoveSearch = (RelativeLayout) searchList
							.get(searchList.size() - 1).findViewById(
									R.id.remove_search);
					lastLayoutremoveSearch
							.setVisibility(View.VISIBLE);
					RelativeLayout lastLayoutAddSearch = (RelativeLayout) searchList
							.get(searchList.size() - 1).findViewById(
									R.id.add_search);
					lastLayoutAddSearch
							.setVisibility(View.VISIBLE);

				}

			}

		});

	}

	/**
	 * Attaches per-row listeners: field-name and operator taps open popups, keyboard actions move
	 * between rows or search, and focusing the text input scrolls it out of the lower part of the
	 * screen. It also replaces the shared emptyView spacer.
	 */
	private void setListenerForFields(LinearLayout layout) {
		final LinearLayout searchLayout = layout;
		final ZCColumn tag = (ZCColumn) searchLayout.getTag();
		final TextView searchFieldName = (TextView) searchLayout
				.findViewById(R.id.search_field_name);
		final TextView searchCondition = (TextView) searchLayout
				.findViewById(R.id.search_condition);
		final RelativeLayout	searchStringLayoutView = (RelativeLayout) searchLayout
				.findViewById(R.id.search_string_layout);
		final EditText searchString = (EditText) searchLayout
				.findViewById(R.id.search_string);
		final RelativeLayout secondarySearchStringLayout = (RelativeLayout) searchLayout.findViewById(R.id.secondary_search_string_layout);
		EditText secondarySearchString = (EditText) searchLayout
				.findViewById(R.id.secondary_search_string);
		EditText startDateText = (EditText) searchLayout
				.findViewById(R.id.search_by_date_edittext);
		EditText endDateText = (EditText) searchLayout
				.findViewById(R.id.secondary_search_by_date_edittext);
		final View view = (View) searchLayout
				.findViewById(R.id.positionIdentifier);
		emptyView = new View(this);
		// The stored value is already in pixels, so a stored 940 gives a 940 px spacer. With no
		// stored value, the spacer keeps default layout params.
		if(MobileUtil.getUserObject(keyboardPositionKey) != null)
		{
			emptyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
	                ((Integer)MobileUtil.getUserObject(keyboardPositionKey))));
			emptyView.setBackgroundColor(Color.WHITE);
			// The fixed id lets the spacer be found by id.
			emptyView.setId(10023);
		}
		
		// The row is stored under "SEARCH_LAYOUT" because the popup methods and their listeners
		// read the target row from there. The keyboard is hidden and the spacer added first. The
		// popup is posted so it opens after that layout change.
		searchFieldName
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						MobileUtil.setUserObject("SEARCH_LAYOUT",
								searchLayout);
						if (getCurrentFocus() != null) {
							InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						}
						if (emptyView.getParent() == null) {
							multiSearchBtnLayout.addView(emptyView);
						}
						searchCondition.post(new Runnable() {

							@Override
							public void run() {
								getPopUpWindow(searchFieldName);
							}
						});
					}
				});
		// Same sequence as the field-name tap, but opens the operator popup for this row.
		searchCondition
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobileUtil.setUserObject("SEARCH_LAYOUT",
								searchLayout);
						if (getCurrentFocus() != null) {
							InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						}
						if (emptyView.getParent() == null) {
							multiSearchBtnLayout.addView(emptyView);
						}
						searchCondition.post(new Runnable() {

							@Override
							public void run() {
								getPopUpWindowSearchCondition(searchCondition);
							}
						});
					}
				});
		// NEXT is handled only while the second text input is hidden. It moves to the next row's
		// text input with the cursor at the end, or opens the matching date dialog when that row
		// shows a date. It reports handled even when there is no next row.
		searchString.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT && secondarySearchStringLayout.getVisibility() != View.VISIBLE) {
					   int index = searchList.indexOf(searchLayout);
					   if(index + 1 < searchList.size())
					   {
					      LinearLayout nextLayout = searchList.get(index+1);
					      EditText searchString = (EditText) nextLayout.findViewById(R.id.search_string);
					      RelativeLayout searchByDate = (RelativeLayout) nextLayout.findViewById(R.id.search_by_date);
					      if(searchString.isShown())
					      {
					    	 int textLength = searchString.getText().length(); 
		                     searchString.setSelection(textLength, textLength);
		                     searchString.requestFocus();
					      }
					      else if(searchByDate.getVisibility() == View.VISIBLE)
						  {
							  EditText searchDate = (EditText) nextLayout.findViewById(R.id.search_by_date_edittext);
							  ZCColumn zcColumn = (ZCColumn) nextLayout.getTag();
							  if(searchDate != null && zcColumn != null)
							  {
								  if(multiSearchRecord.getFocusedChild() != null)
								  {
									  multiSearchRecord.getFocusedChild().clearFocus();
								  }
								  if(zcColumn.getType().toString().equals("DATE TIME"))
								  {
				                     createDateAndTimePickerDialog(searchDate);
								  }
				                     else if(zcColumn.getType().toString().equals("DATE"))
				                     {
				                    	 createDatePickerDialog(searchDate);
				                     }
							  }
			 			  }
					   }
					      handled = true;
				}
				// SEARCH clears focus and hides the keyboard before doSearch, which may finish the
				// activity.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
					View focusedView = getCurrentFocus();
					if(focusedView != null)
					{
						focusedView.clearFocus();
						InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
					}
					doSearch();
					handled = true;
				}
				// DONE only dismisses the keyboard and drops focus.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					View focusedView = getCurrentFocus();
					if(focusedView != null)
					{
						focusedView.clearFocus();
						InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
					}
					handled = true;
				}
				return handled;
			}
		});
		searchString.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				// display.getHeight is in pixels. With a height of 1920 the threshold is
				// (int)640.0 * 2 = 1280. The scroll is positionIdentifier's y minus the input's y
				// minus the input's height, measured after scrollDelay so the layout has settled.
				if (arg1) {
					Display display = getWindowManager()
							.getDefaultDisplay();
					int width = display.getWidth();
					int height = display.getHeight();
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							int searchStringPosition[] = { 0, 0 };
							searchLayout
									.getLocationInWindow(searchStringPosition);
							int viewposition[] = { 0, 0 };
							view.getLocationInWindow(viewposition);
							int searchStringPosition1[] = { 0, 0 };
							searchString.getLocationInWindow(searchStringPosition1);
							// Scroll up when the field sits in the lower third of the screen
							if (viewposition[1] > ((int) (height / 3.0f)) * 2) {
								searchScroll
										.smoothScrollBy(
												0,
												viewposition[1] - searchStringPosition1[1] - searchString.getHeight());
							}

						}
					}, scrollDelay);
				}

			}
		});
		secondarySearchString.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
			}
		});

	}

	/**
	 * Shows a dropdown of the columns that are free or already belong to the stored row. Picking
	 * one moves the row to that column with its default operator, clears the old column's
	 * condition and resets the row's inputs. It reads the target row from the "SEARCH_LAYOUT" user
	 * object.
	 */
	@SuppressLint("NewApi")
	private void getPopUpWindow(TextView fieldName) {

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The popup is the screen width minus 30 dp. At density 3 and a width of 1080 px: 30 * 3 +
		// 0.5 = 90.5, truncated to 90, giving 990 px.
		float scale = getResources().getDisplayMetrics().density;
		
		LayoutInflater inflater =(LayoutInflater) MultiSearchActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.spinnerlayout, null);
		
		ListView listview = (ListView) view.findViewById(R.id.spinnerlistView);
		List<ZCColumn> zcColumnsList=new ArrayList<ZCColumn>(zcColumns);

		LinearLayout searchLayout=(LinearLayout)MobileUtil.getUserObject("SEARCH_LAYOUT");
		ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();
		
		// Removes columns taken by other rows, matching the row's own column by display name
		// without regard to case. i-- rechecks the index after each removal. The list is a new
		// ArrayList, so zcColumns itself is unchanged.
		for(int i=0;i<zcColumnsList.size();i++){
			if(zcColumnsList.get(i).getCondition()!=null && !zcColumnsList.get(i).getDisplayName().equalsIgnoreCase(zcColumn.getDisplayName())){
				zcColumnsList.remove(i);
				adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
				i--;
			}
		}
		
		// A new adapter is made on each open and replaces the field, so adapterNotification
		// afterwards refreshes this list.
		fieldSelectAdapter = new MultiSearchFieldSelectAdapter(MultiSearchActivity.this,zcColumnsList);
		fieldSelectAdapter.notifyDataSetChanged();
		
		listview.setAdapter(fieldSelectAdapter);
		popupWindow = new PopupWindow(view, width-((int)(30 * scale + 0.5f)), LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgrnd_popupwindow));
		popupWindow.showAsDropDown(fieldName, -7, 0);
		popupWindow.setWindowLayoutMode(width, height);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// On close, focus returns to the row's text input with the keyboard if the input is
			// visible. The spacer is removed after 300 ms.
			@Override
			public void onDismiss() {
				LinearLayout searchLayout=(LinearLayout)MobileUtil.getUserObject("SEARCH_LAYOUT");
				if(searchLayout!=null ){
					final RelativeLayout	searchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.search_string_layout);
					final EditText searchString = (EditText) searchLayout
							.findViewById(R.id.search_string);
					searchString.post(new Runnable() {
						
						@Override
						public void run() {
							if(searchStringLayout.getVisibility() == View.VISIBLE)
							{
								searchString.requestFocus();
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(searchString, InputMethodManager.SHOW_IMPLICIT);
							}
						}
					});
					searchString.postDelayed(new Runnable(){
						@Override
						public void run() {
							multiSearchBtnLayout.removeView(emptyView);
						}
					}, 300);
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		
			
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The popup is dismissed before the row is updated, so the dismiss listener's
				// focus runnable is queued before these changes finish.
				popupWindow.dismiss();
				fieldSelectAdapter.toggleChecked(arg2);
				selectedZCColumn=fieldSelectAdapter.getCheckedItem();
				LinearLayout searchLayout=(LinearLayout)MobileUtil.getUserObject("SEARCH_LAYOUT");
				// The row's previous column is freed for the add button and the field popup again.
				ZCColumn previousColumn = (ZCColumn) searchLayout.getTag();
				if (previousColumn != null && previousColumn != selectedZCColumn) {
					previousColumn.setCondition(null);
				}
				searchLayout.setTag(selectedZCColumn);
				if(searchLayout!= null) {
					
					final TextView searchFieldname = (TextView) searchLayout
							.findViewById(R.id.search_field_name);
					final TextView conditionFieldName = (TextView) searchLayout
							.findViewById(R.id.search_condition);
					final RelativeLayout	searchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.search_string_layout);
					final EditText searchString = (EditText) searchLayout
							.findViewById(R.id.search_string);
					final RelativeLayout	secondarySearchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.secondary_search_string_layout);
					final EditText secondarySearchString = (EditText) searchLayout
							.findViewById(R.id.secondary_search_string);
					RelativeLayout searchByDate = (RelativeLayout) searchLayout
							.findViewById(R.id.search_by_date);
					RelativeLayout layout = (RelativeLayout) searchLayout
							.findViewById(R.id.secondary_search_by_date);
					ImageView extraIconSearchByDate = (ImageView) searchLayout
							.findViewById(R.id.extraIconSearchByDate);
					// Resets the row to a plain text state with empty values and hints, then
					// applies the new column's type-specific layout.
					searchStringLayout
							.setVisibility(View.VISIBLE);
					secondarySearchStringLayout
							.setVisibility(View.GONE);
					searchByDate.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					searchString.setText("");
					searchString.setHint("");
					secondarySearchString.setText("");
					secondarySearchString.setHint("");
					// The tag was just set to selectedZCColumn, so zcColumn is the newly chosen
					// column.
					ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();
					searchFieldname.setText(selectedZCColumn
							.getDisplayName());
					int srchConditionType = ZCCondition
							.getDefaultSearchOperator(selectedZCColumn
									.getType());
					// A default condition with an empty value claims the new column, so other
					// rows' popups and the add button skip it.
					selectedZCColumn.setCondition(new ZCCondition(searchString.getText().toString(),srchConditionType));
					adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
					
					conditionFieldName.setText(selectedZCColumn.getCondition().getOperatorString());
					// Inputs return to plain text unless the new column is numeric, so a number
					// keyboard from the old column does not remain.
					if ((FieldType.isNumberField(zcColumn.getType()))
							|| zcColumn.getType().toString()
									.equals("AUTO NUMBER")) {
						searchString
								.setInputType(InputType.TYPE_CLASS_NUMBER
										| InputType.TYPE_NUMBER_FLAG_DECIMAL
										| InputType.TYPE_NUMBER_FLAG_SIGNED);
						secondarySearchString
								.setInputType(InputType.TYPE_CLASS_NUMBER
										| InputType.TYPE_NUMBER_FLAG_DECIMAL
										| InputType.TYPE_NUMBER_FLAG_SIGNED);
					}
					else {
						searchString.setInputType(InputType.TYPE_CLASS_TEXT);
						secondarySearchString.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					if (zcColumn.getType().toString()
							.equals("DATE")
							|| zcColumn.getType().toString()
									.equals("DATE TIME")) {
						searchStringLayout.setVisibility(View.GONE);
						secondarySearchStringLayout.setVisibility(View.GONE);
						searchByDate.setVisibility(View.VISIBLE);
						RelativeLayout layForExtraIconsForSearchByDate = (RelativeLayout) searchLayout
								.findViewById(R.id.layForExtraIconsSearch);
						layForExtraIconsForSearchByDate.setVisibility(View.VISIBLE);
						EditText startDate=(EditText) searchLayout.findViewById(R.id.search_by_date_edittext);
						if(zcColumn
								.getType().toString()
								.equals("DATE")){
							extraIconSearchByDate
							.setImageResource(R.drawable.ic_date_picker);
							startDate.setHint(getResources().getString(R.string._select_date));
						}
						else if(zcColumn
								.getType().toString()
								.equals("DATE TIME")){
							extraIconSearchByDate
							.setImageResource(R.drawable.ic_date_time);
							startDate.setHint(getResources().getString(R.string._select_date_and_time));
						}
						
						dateFieldBuilder(startDate,searchLayout,searchByDate);
					} else if (zcColumn.getType().toString()
							.equals("DECISION CHECK BOX")) {
						searchStringLayout.setVisibility(View.GONE);
					}
					
				}
			}
			
		});

	}
	/**
	 * Lists the operators that MobileUtil.getsearchConditionList gives for the stored row's column
	 * type, with the current one marked. A pick rebuilds the column's condition from
	 * ZCCondition.getOperatorValue and shows the inputs that operator needs.
	 */
	@SuppressLint("NewApi")
	private void getPopUpWindowSearchCondition(TextView fieldName) {

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		float scale = getResources().getDisplayMetrics().density;
		
		LayoutInflater inflater =(LayoutInflater) MultiSearchActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.spinnerlayout, null);
		
		ListView listview = (ListView) view.findViewById(R.id.spinnerlistView);
		LinearLayout searchLayout=(LinearLayout)MobileUtil.getUserObject("SEARCH_LAYOUT");
		List<String> conditionList=new ArrayList<String>();
		ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();
		String selectedCondition="";
		// With no tagged column the list stays empty and no operator is marked.
		if(searchLayout!= null && zcColumn!=null) {
			conditionList = MobileUtil.getsearchConditionList(zcColumn.getType(),this);
			selectedCondition=zcColumn.getCondition().getOperatorString();
		}
		
		conditionSelectAdapter = new MultiSearchConditionSelectAdapter(MultiSearchActivity.this,conditionList,selectedCondition);
		conditionSelectAdapter.notifyDataSetChanged();
		listview.setAdapter(conditionSelectAdapter);
		popupWindow = new PopupWindow(view, width-((int)(30 * scale + 0.5f)), LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgrnd_popupwindow));
		popupWindow.showAsDropDown(fieldName, -7, 0);
		popupWindow.setWindowLayoutMode(width, height);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				LinearLayout searchLayout=(LinearLayout)MobileUtil.getUserObject("SEARCH_LAYOUT");
				if(searchLayout!=null ){
					final RelativeLayout	searchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.search_string_layout);
					final EditText searchString = (EditText) searchLayout
							.findViewById(R.id.search_string);
					searchString.post(new Runnable() {
						
						@Override
						public void run() {
							if(searchStringLayout.getVisibility() == View.VISIBLE)
							{
								int textLength = searchString.getText().length(); 
								searchString.setSelection(textLength);
								searchString.requestFocus();
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(searchString, InputMethodManager.SHOW_IMPLICIT);
							}
						}
					});
					searchString.postDelayed(new Runnable(){
						@Override
						public void run() {
							multiSearchBtnLayout.removeView(emptyView);
						}
					}, 300);
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		
			
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				popupWindow.dismiss();
				conditionSelectAdapter.toggleChecked(arg2);
				String selectedCondition=conditionSelectAdapter.getCheckedItem();
				LinearLayout searchLayout=(LinearLayout)MobileUtil.getUserObject("SEARCH_LAYOUT");
				ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();
				
				if(searchLayout!= null && zcColumn!=null) {
					final TextView conditionFieldName = (TextView) searchLayout
							.findViewById(R.id.search_condition);
					final RelativeLayout	searchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.search_string_layout);
					final EditText	searchText = (EditText) searchLayout
							.findViewById(R.id.search_string);
					final RelativeLayout	secondarySearchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.secondary_search_string_layout);
					final EditText secondarySearchText = (EditText) searchLayout
							.findViewById(R.id.secondary_search_string);
					RelativeLayout searchByDate = (RelativeLayout) searchLayout
							.findViewById(R.id.search_by_date);
					RelativeLayout secondarySearchByDate = (RelativeLayout) searchLayout
							.findViewById(R.id.secondary_search_by_date);
					// Resets to a single visible text input before the operator decides the
					// layout.
					searchText.setHint("");
					searchStringLayout
							.setVisibility(View.VISIBLE);
					secondarySearchStringLayout
							.setVisibility(View.GONE);
					secondarySearchByDate.setVisibility(View.GONE);
					conditionFieldName.setText(selectedCondition);
					int srchConditionType = ZCCondition.getOperatorValue(selectedCondition);
					// Relative N operators take an integer, so they get a plain number keyboard.
					// This is checked before the number-field case, so it wins over it.
					if (selectedCondition.equals("Last N Days") || 
							selectedCondition.equals("Next N Days") || 
							selectedCondition.equals("Last N Week") || 
							selectedCondition.equals("Next N Week") || 
							selectedCondition.equals("Last N Month") || 
							selectedCondition.equals("Next N Month") || 
							selectedCondition.equals("Last N Year") || 
							selectedCondition.equals("Next N Year")) {
						searchText.setInputType(InputType.TYPE_CLASS_NUMBER);
						secondarySearchText.setInputType(InputType.TYPE_CLASS_NUMBER);
					}else if ((FieldType.isNumberField(zcColumn.getType()))
							|| zcColumn.getType().toString()
									.equals("AUTO NUMBER")) {
						searchText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType
								.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
						secondarySearchText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType
								.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
					}
					else {
						searchText.setInputType(InputType.TYPE_CLASS_TEXT);
						secondarySearchText.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					// For date columns the condition is rebuilt from the text input, which may be
					// empty. doSearch later reads the real dates from the date inputs.
					if (zcColumn.getType().toString()
							.equals("DATE")
							|| zcColumn.getType().toString()
									.equals("DATE TIME")) {
						RelativeLayout layout = (RelativeLayout) searchLayout
								.findViewById(R.id.search_by_date);
						RelativeLayout endDateLayout = (RelativeLayout) searchLayout
								.findViewById(R.id.secondary_search_by_date);
						ImageView extraIconSeacondarySearchByDate = (ImageView) searchLayout
								.findViewById(R.id.extraIconSecondarySearchByDate);
						searchStringLayout.setVisibility(View.GONE);
						searchByDate.setVisibility(View.VISIBLE);
						
						EditText startDate=(EditText) searchLayout.findViewById(R.id.search_by_date_edittext);
						if(zcColumn.getType().toString().equals("DATE")){
							startDate.setHint(getResources().getString(R.string.select_date));
						}
						else if(zcColumn.getType().toString().equals("DATE TIME")){
							startDate.setHint(getResources().getString(R.string.select_date_time));
						}
						
						zcColumn.setCondition(new ZCCondition(searchText.getText().toString(),srchConditionType));
						adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
						conditionSelectAdapter.notifyDataSetChanged();
						// Between shows the second date input, labelled as a from/to pair.
						if (selectedCondition.equals("Between")) {
							secondarySearchByDate
							.setVisibility(View.VISIBLE);
							EditText endDate=(EditText) searchLayout.findViewById(R.id.secondary_search_by_date_edittext);
							if(zcColumn.getType().toString().equals("DATE")){
								extraIconSeacondarySearchByDate.setImageResource(R.drawable.ic_date_picker);
							}
							else if(zcColumn.getType().toString().equals("DATE TIME")){
								extraIconSeacondarySearchByDate.setImageResource(R.drawable.ic_date_time);
						
							}
							dateFieldBuilder(endDate,searchLayout,endDateLayout);
							endDate.setHint(getResources().getString(R.string.to));
							startDate.setHint(getResources().getString(R.string.from));
						}
						else if(selectedCondition.equals("Last N Days") || 
								selectedCondition.equals("Next N Days") || 
								selectedCondition.equals("Last N Week") || 
								selectedCondition.equals("Next N Week") || 
								selectedCondition.equals("Last N Month") || 
								selectedCondition.equals("Next N Month") || 
								selectedCondition.equals("Last N Year") || 
								selectedCondition.equals("Next N Year")) {

							secondarySearchStringLayout
									.setVisibility(View.GONE);
							searchByDate.setVisibility(View.GONE);
							secondarySearchByDate.setVisibility(View.GONE);
							searchStringLayout
									.setVisibility(View.VISIBLE);
							searchText.setHint(getResources().getString(R.string.enter_the_value_for_n));
						}
						else if (ZCCondition.isDateFieldWithoutValues(srchConditionType) || 
								selectedCondition.equals("Is Empty") || 
								selectedCondition.equals("Is Not Empty")) {

							secondarySearchStringLayout
									.setVisibility(View.GONE);
							searchByDate.setVisibility(View.GONE);
							secondarySearchByDate.setVisibility(View.GONE);
							searchStringLayout.setVisibility(View.GONE);
						}
						
					} else if (zcColumn.getType().toString()
							.equals("DECISION CHECK BOX")) {
						secondarySearchStringLayout
						.setVisibility(View.GONE);
						searchByDate.setVisibility(View.GONE);
						secondarySearchByDate.setVisibility(View.GONE);
						searchStringLayout.setVisibility(View.GONE);
						zcColumn.setCondition(new ZCCondition(searchText.getText().toString(),srchConditionType));
						conditionSelectAdapter.notifyDataSetChanged();
						adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
					}
					else {
						// Between on other columns shows the second text input. The first input's
						// NEXT action is skipped by the handler from setListenerForFields while
						// the second input is visible, so focus moves by the system's default.
						if ( selectedCondition.equals("Between") ) {
							secondarySearchStringLayout
									.setVisibility(View.VISIBLE);
							searchText.setHint(getResources().getString(R.string.from));
							searchText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
							secondarySearchText.setHint(getResources().getString(R.string.to));
							zcColumn.setCondition(new ZCCondition(searchText.getText()
									.toString(),secondarySearchText.getText()
									.toString(),srchConditionType));
							conditionSelectAdapter.notifyDataSetChanged();
							adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
						} else if(selectedCondition.equals("Is Empty") || selectedCondition.equals("Is Not Empty")) {
							secondarySearchStringLayout
							.setVisibility(View.GONE);
							secondarySearchByDate.setVisibility(View.GONE);
							searchByDate.setVisibility(View.GONE);
							searchStringLayout
							.setVisibility(View.GONE);
							zcColumn.setCondition(new ZCCondition(searchText.getText()
									.toString(),srchConditionType));
							conditionSelectAdapter.notifyDataSetChanged();
							adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
						}
						else {
							zcColumn.setCondition(new ZCCondition(searchText.getText()
									.toString(),srchConditionType));
							conditionSelectAdapter.notifyDataSetChanged();
							adapterNotification(fieldSelectAdapter, conditionSelectAdapter);
						}
					}
					
				}
			}
			
		});
		
	}

	
	/**
	 * Turns a date EditText into a tap target: it cannot take focus or open a keyboard, but the
	 * click listener set below makes it clickable again. It clears the text, and the dialog type
	 * is chosen from the row's tag at tap time, so a later field change is followed. It makes the
	 * given layout visible.
	 */
	private void dateFieldBuilder(EditText editText,LinearLayout searchLayout,RelativeLayout layout){
		
		final EditText editTextView=editText;
		Display display = getWindowManager().getDefaultDisplay();
		float scale = getResources().getDisplayMetrics().density;
		LinearLayout dateLayout=new LinearLayout(this);
		dateLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_crnr_editxt_currency_right));
		ImageView dateTextview=new ImageView(this);
		dateTextview.setClickable(false);
		dateTextview.setImageDrawable(getResources().getDrawable(R.drawable.ic_date));
		editText.setFocusable(false); 
		editText.setClickable(false);
		int width = display.getWidth();
		dateTextview.setClickable(false);
		new LinearLayout.LayoutParams(width-(int)(74 * scale + 0.5f), LayoutParams.MATCH_PARENT);
		new LinearLayout.LayoutParams((int)(38 * scale + 0.5f), LayoutParams.MATCH_PARENT);
		
		editText.setText("");
		editText.setOnClickListener(new View.OnClickListener() {
 			 public void onClick(View v) {
 						ZCColumn zcColumn=(ZCColumn) searchLayout.getTag();
 					if(zcColumn.getType().toString().equals("DATE TIME")){
 						createDateAndTimePickerDialog(editTextView);
 					}
 					else if(zcColumn.getType().toString().equals("DATE")){
 						createDatePickerDialog(editTextView);
 					}
				}
 		});
		dateLayout.setOnClickListener(new View.OnClickListener() {
 			 public void onClick(View v) {
 						ZCColumn zcColumn=(ZCColumn) searchLayout.getTag();
 					if(zcColumn.getType().toString().equals("DATE TIME")){
 						createDateAndTimePickerDialog(editTextView);
 					}
 					else if(zcColumn.getType().toString().equals("DATE")){
 						createDatePickerDialog(editTextView);
 					}
				}
 		});
		layout.setVisibility(View.VISIBLE);
		
	}
	/**
	 * Shows a date picker dialog. Set writes the date as "dd-MMM-yyyy" with US month names; reset
	 * empties the field. setYear takes the year minus 1900, and getMonth is zero-based like Date's
	 * month.
	 */
	protected void createDatePickerDialog(final EditText editText) {
		final Dialog  dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_for_date);
		 final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePickeralone);
		 Button set = (Button) dialog.findViewById(R.id.set_date);
		 set.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
		 Button cancel = (Button) dialog.findViewById(R.id.reset_date);
		cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
		 dialog.show();
		 set.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View view) {
			 String myFormat = "dd-MMM-yyyy";
			   SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			   Date date=new Date();
			   // Day is set last so it cannot overflow into the next month
			   date.setDate(1);
			   date.setYear(datePicker.getYear()-1900);
			   date.setMonth(datePicker.getMonth());
			   date.setDate(datePicker.getDayOfMonth());
			   editText.setText(sdf.format(date));
			   dialog.dismiss();
		 }
 		});
		 cancel.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View view) {
			 editText.setText("");
				dialog.dismiss();
		 }
		});
	}
	/**
	 * Like createDatePickerDialog, with time added and format "dd-MMM-yyyy HH:mm:ss". Hours and
	 * minutes come from the time picker. Seconds are never set, so they keep the value from new
	 * Date() at the moment Set was tapped.
	 */
	private void createDateAndTimePickerDialog(final EditText editText) {
		
		final Dialog  dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		final CustomDatePicker datepicker = (CustomDatePicker) dialog.findViewById(R.id.datePicker1);
		final TimePicker timepicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		Button set = (Button) dialog.findViewById(R.id.set);
		set.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
		dialog.show();
		set.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					String myFormat = "dd-MMM-yyyy HH:mm:ss";
					SimpleDateFormat sdf = new SimpleDateFormat(
							myFormat, Locale.US);
					Date date = new Date();
					// Day is set last so it cannot overflow into the next month
					date.setDate(1);
					date.setYear(datepicker.getYear()-1900);
				    date.setMonth(datepicker.getMonth());
					date.setDate(datepicker.getDayOfMonth());
				    date.setHours(timepicker.getCurrentHour());
					date.setMinutes(timepicker.getCurrentMinute());
					editText.setText(sdf.format(date));
					dialog.dismiss();
				}
			});cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					editText.setText("");
					dialog.dismiss();
				}
			});
	}
		
		
	/**
	 * Converts dp to pixels using the horizontal dpi over the 160 dpi baseline and rounds. With
	 * xdpi 320, 10 dp gives 20 px.
	 */
	private int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}

	/**
	 * Refreshes whichever of the two adapters exist. Both stay null until their popup is first
	 * opened, so earlier calls do nothing.
	 */
	private void adapterNotification(MultiSearchFieldSelectAdapter multiSearchFieldSelectAdapter,
			MultiSearchConditionSelectAdapter conditionSelectAdapter)
	{
		if(multiSearchFieldSelectAdapter!=null){
			multiSearchFieldSelectAdapter.notifyDataSetChanged();
		}
		if(conditionSelectAdapter != null)
		{
			conditionSelectAdapter.notifyDataSetChanged();
		}
	}
}
