/*
 * Lets the user pick one country from a resource list, with a search header that filters the rows,
 * and hands the choice back through a shared record value. onCreate reads the current country from
 * that record, builds the list, and wires the row, search, cancel and keyboard listeners. The
 * adapter tracks the tick and pushes the chosen name back through setSearchedSelectedChoices into
 * selCountry, which the title and the Done action read. countryList is the same list object the
 * adapter shows, so filling or clearing it changes the visible rows.
 */
package com.zoho.creator.customerportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCRecordValue;

import java.util.ArrayList;
import java.util.List;

public class CountrySpinnerActivity extends ZCActionBarActivity{

	private CountrySpinnerAdapter adapCountry;
	private ListView listCountry;
	/**
	 * Current choice: set from the record value at start, replaced by the adapter on every toggle,
	 * and null when nothing is ticked.
	 */
	private String selCountry;
	private List<String> countriesForSearch;
	private ZCRecordValue recordValue;
	private View searchHeaderLayout;
	private EditText editTxtLookUp;
	private TextView textViewCancel;
	private LinearLayout searchResultLayout;
	/**
	 * Last submitted search text, kept so the keyboard-hide listener can put it back into the
	 * field after the keyboard closes.
	 */
	private String searchString="";
	private int progressBarId;
	private int reloadPageId;
	/**
	 * Backing list shared with the adapter; search and cancel refill it from the resource array.
	 */
	List<String> countryList = new ArrayList<String>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_up_spinner);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		final ProximaNovaTextView titleTextView=((ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setElevation(0);
		// getSelectedCountry also stores recordValue, which the search-text check below and the
		// Done action both depend on.
		selCountry=getSelectedCountry();
		if(selCountry != null && !selCountry.isEmpty())
			titleTextView.setText(selCountry);
		else
			titleTextView.setText(getString(R.string.noselected_in_lookupspinneractivity));
		listCountry = (ListView) findViewById(R.id.listViewLookUpSpinner);
		final String[] countryArray=getResources().getStringArray(R.array.countrylist);
		for (int i = 0; i < countryArray.length; i++) {
			countryList.add(countryArray[i]);
		}
		// Not a copy: the adapter receives this same list, so later changes to countryList show up
		// as rows.
		final List<String> allCountriesList = countryList;
		
		searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview,
				null);
		// The header takes list position 0, so every item position is one ahead of its adapter
		// position.
		listCountry.addHeaderView(searchHeaderLayout);
		editTxtLookUp = (EditText) searchHeaderLayout
				.findViewById(R.id.edittextSearch);
		editTxtLookUp.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		textViewCancel = (TextView) searchHeaderLayout
				.findViewById(R.id.textViewSearchCancel);
		searchResultLayout=(LinearLayout)searchHeaderLayout.findViewById(R.id.searchResultLayout);
		SoftKeyboardHandledLinearLayout softKeyBoardHadler = (SoftKeyboardHandledLinearLayout) findViewById(R.id.layoutForListViewLookUpSingleSelect);
		softKeyBoardHadler
				.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener() {

					@Override
					public void onSoftKeyboardShow() {
						// keyboard is opened
					}

					@Override
					public void onSoftKeyboardHide() {
						// keyboard is closed
						findViewById(R.id.listViewLookUpSpinner)
								.requestFocus();
						// If the keyboard closes after a search was submitted, the query stays
						// shown with its cancel link; with no query, the field returns to its
						// centred, empty idle look.
						if (searchString.length() != 0) {
							editTxtLookUp.setText(searchString);
							editTxtLookUp.setGravity(Gravity.LEFT
									| Gravity.CENTER_VERTICAL);
							textViewCancel.setVisibility(View.VISIBLE);
						} else {
							textViewCancel.setVisibility(View.GONE);
							searchResultLayout.setVisibility(View.GONE);
							editTxtLookUp.setText("");
							editTxtLookUp.setGravity(Gravity.CENTER);
							editTxtLookUp.clearFocus();
						}
					}
				});
		
		// Shows a search string carried in the record value in the field, the cancel link and the
		// "search result for" line; only these header views change, and the rows still hold every
		// country.
		if(recordValue != null && recordValue.getSearchString()!=null && recordValue.getSearchString().length()>0){
			editTxtLookUp.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			textViewCancel.setVisibility(View.VISIBLE);
			editTxtLookUp.setText(recordValue.getSearchString());
			searchResultLayout.setVisibility(View.VISIBLE);
			TextView searchResultTextView=(TextView)searchHeaderLayout.findViewById(R.id.searchResultTextView);
			searchResultTextView.setText(getResources().getString(R.string.search_result_for));
			TextView searchResultValue=(TextView)searchHeaderLayout.findViewById(R.id.searchResultValue);
			searchResultValue.setText(" \""+recordValue.getSearchString()+"\"");
		}

		adapCountry = new CountrySpinnerAdapter(this, allCountriesList,
				selCountry);
		listCountry.setAdapter(adapCountry);
		
		listCountry.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Subtracts one for the header row. The adapter updates selCountry through
					// setSearchedSelectedChoices before the title reads it, so a second tap on the
					// ticked country shows the no-selection text.
					adapCountry.toggleChecked(position-1);
					if (selCountry != null)
						titleTextView.setText(selCountry);
					else
						titleTextView.setText(getString(R.string.noselected_in_lookupspinneractivity));
				}
		});
		
		editTxtLookUp.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					editTxtLookUp.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					textViewCancel.setVisibility(View.VISIBLE);
				} else {
					editTxtLookUp.setGravity(Gravity.CENTER);
				}
			}
		});
		
		editTxtLookUp.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				// Matching is a case-insensitive substring test over the full resource list; for
				// example, the query "an" keeps every name containing "an" in any letter case.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchString = editTxtLookUp.getText().toString();
					// Clearing and refilling countryList also refills the adapter's rows, since
					// they are the same list. countriesForSearch copies it first, so
					// adapCountry.clear below does not empty the source being scanned.
					countryList.clear();
					for (int i = 0; i < countryArray.length; i++) {
						countryList.add(countryArray[i]);
					}
					countriesForSearch = new ArrayList<String>(countryList);
					List<String> searchedChoices = new ArrayList<String>();
					for (int i = 0; i < countriesForSearch.size(); i++) {
						if (countriesForSearch.get(i).toLowerCase()
								.contains(searchString.toString().toLowerCase())) {
							searchedChoices.add(countriesForSearch
									.get(i));
						}
					}
					adapCountry.clear();
					adapCountry.addAll(searchedChoices);
					adapCountry.notifyDataSetChanged();
					editTxtLookUp.clearFocus();
					editTxtLookUp.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					// The empty-state panel is shown only when no name matched.
					if (searchedChoices.size() == 0) {
						((LinearLayout) findViewById(R.id.singleSelOptionsEmpty))
								.setVisibility(View.VISIBLE);
					} else {
						((LinearLayout) findViewById(R.id.singleSelOptionsEmpty))
								.setVisibility(View.GONE);
					}
					searchResultLayout.setVisibility(View.VISIBLE);
					TextView searchResultTextView=(TextView)searchHeaderLayout.findViewById(R.id.searchResultTextView);
					searchResultTextView.setText(getResources().getString(R.string.search_result_for));
					TextView searchResultValue=(TextView)searchHeaderLayout.findViewById(R.id.searchResultValue);
					searchResultValue.setText(" \""+searchString+"\"");
				}
				// Runs for any editor action, not only search, and always reports the action as
				// handled.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
				return true;
			}
		});
		textViewCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// adapCountry.clear empties the shared list, and adding the resource names back to
				// countryList restores every row before notifyDataSetChanged redraws.
				searchString = "";
				((LinearLayout) findViewById(R.id.singleSelOptionsEmpty))
						.setVisibility(View.GONE);
				adapCountry.clear();
				for (int i = 0; i < countryArray.length; i++) {
					countryList.add(countryArray[i]);
				}
				adapCountry.notifyDataSetChanged();
				textViewCancel.setVisibility(View.GONE);
				searchResultLayout.setVisibility(View.GONE);
				editTxtLookUp.setText("");
				editTxtLookUp.setGravity(Gravity.CENTER);
				editTxtLookUp.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.multiselect, menu);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Writes selCountry, possibly null, into the shared record value and returns RESULT_OK
		// with an Intent that carries no extras, so the caller must read the choice from that
		// record.
		case R.id.done:
			Intent i=new Intent();
			recordValue.setCountryValue(selCountry);
			setResult(Activity.RESULT_OK,i);
			finish();
			return true;

		// Cancel leaves the record value untouched.
		case R.id.cancel:
			onBackPressed();
			return true;
	}
		return super.onOptionsItemSelected(item);
	}
	
	/*
	 * ******************************************************
	 * 
	 * Method to get user selected choices
	 * ********************************************************
	 */

	private String getSelectedCountry() {
		// The record value comes from MobileUtil under the key "choiceValue". When it is absent,
		// the activity finishes as cancelled and this returns the still-unset selCountry.
		recordValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");

		if (recordValue == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			selCountry = recordValue.getCountryValue();
		}
		return selCountry;
	}
	
	/**
	 * Called by CountrySpinnerAdapter after each toggle to report the ticked name or null.
	 */
	public void setSearchedSelectedChoices(String selCountry) {
		this.selCountry = selCountry;
	}
	
	public String getSearchedSelectedChoices() {
		return selCountry;
	}

}
