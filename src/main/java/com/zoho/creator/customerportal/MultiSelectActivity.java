/*
 * Lets the user tick several choices for one field's record value and writes the ticked set back
 * to that record value when Done is chosen. The record value comes from MobileUtil under the key
 * "choiceValue". For lookup fields whose choices are not all loaded, a ZCAsyncTask calls
 * doInBackground and then onPostExecute. The state field (LOAD, LOADMORE or SEARCH) decides
 * whether that pass reloads, fetches the next page or runs a server search, and scrolling to the
 * end starts LOADMORE. Once every choice is loaded, searching filters in memory instead.
 * searchChoices holds the selected choices whose count the action bar title shows.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ZCTaskInvoker so a ZCAsyncTask can call back into it, and OnScrollListener for
 * paging; the scroll listener is registered only by onPostExecute, and only while more pages
 * remain.
 */
@SuppressLint("NewApi")
public class MultiSelectActivity extends ZCActionBarActivity implements
		ZCTaskInvoker, AbsListView.OnScrollListener {

	/**
	 * Task states: state must be set before each execute, since doInBackground and onPostExecute
	 * both branch on it.
	 */
	private static final int LOAD = 997;
	private static final int SEARCH = 998;
	private static final int LOADMORE = 999;
	/**
	 * An OK result with this request code in onActivityResult starts a fresh server SEARCH.
	 */
	private static final int SEARCH_REQUEST_CODE = 11;
	
	/**
	 * First visible row, saved on every scroll. After LOADMORE it is restored, because
	 * onPostExecute swaps in a new adapter and the list would jump back to the top.
	 */
	private int currentListSelection;
	/**
	 * Read from the launching intent, default 0. When it equals 1000, Cancel reports RESULT_OK
	 * with the addmorechoices extra instead of RESULT_CANCELED.
	 */
	private int ischoicesizeiszero;
	private RelativeLayout footer;
	private LinearLayout searchResultLayout;
	private EditText editTxtMultiSelectSearch;
	private TextView textViewCancel;
	private View searchHeaderLayout;
	private int progressBarId;
	private int reloadPageId;
	private int state = LOAD;
	private ZCField zcField = null;
	private ZCRecordValue recordValue = null;
	/**
	 * Latest task. onScroll starts a new page only when this one has finished, so page loads never
	 * overlap.
	 */
	private ZCAsyncTask lookUpTask;

	private ListView listMultiSelect;
	/**
	 * Backing list of the adapter; it is set during setup and replaced in doInBackground, and
	 * onPostExecute builds each new adapter from it.
	 */
	private List<ZCChoice> zcChoices;
	private ChoiceArrayAdapter choiceArrayAdapter = null;
	/**
	 * Same list object the record value returns from getChoiceValues. A non-null value at Done
	 * makes the result carry the addmorechoices extra.
	 */
	private List<ZCChoice> selectedChoices = null;
	private boolean selDeselAllItemsState = false;
	/**
	 * Selected choices counted for the action bar title. It is seeded from selectedChoices and
	 * edited through the public add and remove methods below.
	 */
	private List<ZCChoice> searchChoices = new ArrayList<ZCChoice>();
	/**
	 * Query of the last in-memory search, or empty when no local filter is active; server searches
	 * keep their text on the record value instead.
	 */
	private String searchString = "";
	private boolean isNetworkSearchRequired = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_choice_item);
		if(MobileUtil.getIsStandAloneApp())
		{
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setElevation(0);
		
		LayoutInflater layoutInflater = getLayoutInflater();
		View v = layoutInflater.inflate(R.layout.actionbar_layout_reportslisting,null);
		final ProximaNovaTextView titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		
		
		getSupportActionBar().setCustomView(v);
		
		// finish() returns normally, so the rest of setup sits in the else branch to keep it from
		// running on a null record value.
		recordValue = (ZCRecordValue)MobileUtil.getUserObject("choiceValue");
		if(recordValue == null){
			setResult(RESULT_CANCELED);
			finish();
		}else{
			zcField = recordValue.getField();
			// Title wording: 0 selected uses no_choices_selected and 1 the singular string. More
			// than one uses the plural, so 3 gives "3 " followed by choices_selected.
			String initialTitle = getResources().getString(R.string.no_choices_selected);
			if(recordValue.getChoiceValues().size() > 0){
				if(recordValue.getChoiceValues().size() == 1){
					initialTitle = recordValue.getChoiceValues().size()+" "+ getResources().getString(R.string.choice_selected);
				}else{
					initialTitle = recordValue.getChoiceValues().size()+" "+ getResources().getString(R.string.choices_selected);
				}
			}
			titleTextView.setText(initialTitle);
			ischoicesizeiszero = getIntent().getIntExtra("isChoiceSizeiszero", 0);
			listMultiSelect = (ListView)findViewById(R.id.listviewMultiSelect);
			searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview, null);
			// Added before any adapter is set, because older ListView versions only accept header
			// views added before setAdapter.
			listMultiSelect.addHeaderView(searchHeaderLayout);
			editTxtMultiSelectSearch = (EditText)searchHeaderLayout.findViewById(R.id.edittextSearch);
			editTxtMultiSelectSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			textViewCancel = (TextView)searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
			searchResultLayout = (LinearLayout)searchHeaderLayout.findViewById(R.id.searchResultLayout);
			SoftKeyboardHandledLinearLayout softKeyBoardHadler = (SoftKeyboardHandledLinearLayout)findViewById(R.id.layoutForListViewLookUpMultiSelect);
			// When the keyboard closes, the header shows either the active local query with its
			// cancel link or the empty, centred idle state.
			softKeyBoardHadler.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener()
			{
				@Override
				public void onSoftKeyboardHide()
				{
					findViewById(R.id.listviewMultiSelect).requestFocus();
					if(searchString.length() != 0)
					{
						editTxtMultiSelectSearch.setText(searchString);
						editTxtMultiSelectSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						textViewCancel.setVisibility(View.VISIBLE);
					}
					else
					{
						textViewCancel.setVisibility(View.GONE);
						searchResultLayout.setVisibility(View.GONE);
						editTxtMultiSelectSearch.setText("");
						editTxtMultiSelectSearch.setGravity(Gravity.CENTER);
						editTxtMultiSelectSearch.clearFocus();
					}
				}
	
				@Override
				public void onSoftKeyboardShow()
				{
				}
			});
			listMultiSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					String title = getResources().getString(R.string.no_choices_selected);
					// position 0 is the search header view
					choiceArrayAdapter.toggleChecked(position-1);
					// The count is taken from searchChoices after the toggle, not from the
					// adapter.
					final int sizeOfSelItems = searchChoices.size();
					if(sizeOfSelItems > 0){
						if(sizeOfSelItems == 1){
							title = sizeOfSelItems + " " + getResources().getString(R.string.choice_selected);
						}else{
							title = sizeOfSelItems + " " + getResources().getString(R.string.choices_selected);
						}
					}
					titleTextView.setText(title);
					
				}
			});
			// Lookup choices may be paged. If the last page is not reached yet, a LOAD task fills
			// the list later and no adapter exists until onPostExecute. Otherwise the cached
			// choices show at once, with any earlier server search text restored.
			if(zcField.isLookup()){
					setProgressBarId(R.id.relativelayout_progressbar);
					setReloadPageId(R.id.networkerrorlayout);
					footer = (RelativeLayout)getLayoutInflater().inflate(R.layout.footer, null);
					if(!recordValue.isLastReachedForChoices()){
						lookUpTask = new ZCAsyncTask(this);
						state = LOAD;
						lookUpTask.execute();
					}
					else{
						// The adapter gets its own copy: a search clears and refills it, not the record value's choices.
						zcChoices = new ArrayList<ZCChoice>(recordValue.getChoices());
						selectedChoices = recordValue.getChoiceValues();
						searchChoices.addAll(selectedChoices);
						choiceArrayAdapter = new ChoiceArrayAdapter(this, R.layout.list_choice_item_adapter, zcChoices,selectedChoices,selDeselAllItemsState,null);
						listMultiSelect.setAdapter(choiceArrayAdapter);
						if(zcChoices.size() > 0)
						{
							findViewById(R.id.multiSelOptionsEmpty).setVisibility(View.GONE);
						}
						else
						{
							findViewById(R.id.multiSelOptionsEmpty).setVisibility(View.VISIBLE);
						}
						// The record value still holds a server search from an earlier visit, so
						// the header is shown in its searched state.
						if(recordValue.getSearchString() != null && recordValue.getSearchString().length() > 0){
							editTxtMultiSelectSearch.setText(recordValue.getSearchString());
							editTxtMultiSelectSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							textViewCancel.setVisibility(View.VISIBLE);
							searchResultLayout.setVisibility(View.VISIBLE);
							final TextView searchResultTextView = (TextView)searchHeaderLayout.findViewById(R.id.searchResultTextView);
							searchResultTextView.setText(getResources().getString(R.string.search_result_for));
							final TextView searchResultValue = (TextView)searchHeaderLayout.findViewById(R.id.searchResultValue);
							searchResultValue.setText(" "+"\""+recordValue.getSearchString()+"\"");
						}
					}
			}else{
				// Non-lookup fields have every choice at hand, so no task, footer or paging is set
				// up.
				zcChoices = new ArrayList<ZCChoice>(recordValue.getChoices());
				selectedChoices = recordValue.getChoiceValues();
				searchChoices.addAll(selectedChoices);
				choiceArrayAdapter = new ChoiceArrayAdapter(this, R.layout.list_choice_item_adapter, zcChoices,selectedChoices,selDeselAllItemsState,null);
				listMultiSelect.setAdapter(choiceArrayAdapter);
			}
		
		textViewCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An active server search is cleared, and a SEARCH task reloads the unfiltered
				// list from the server; meanwhile the adapter is refilled from the cached choices
				// right away.
				if(recordValue.getSearchString() != null && recordValue.getSearchString().length() > 0){
					isNetworkSearchRequired = false;
					recordValue.setSearchString(null);
					listMultiSelect.removeFooterView(footer);
					lookUpTask = new ZCAsyncTask(MultiSelectActivity.this);
					state = SEARCH;
					lookUpTask.execute();
				}
					searchString = "";
					((LinearLayout)findViewById(R.id.multiSelOptionsEmpty)).setVisibility(View.GONE);
					choiceArrayAdapter.clear();
					choiceArrayAdapter.addAll(recordValue.getChoices());
					choiceArrayAdapter.notifyDataSetChanged();
					textViewCancel.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.GONE);
					editTxtMultiSelectSearch.setText("");
					editTxtMultiSelectSearch.setGravity(Gravity.CENTER);
					editTxtMultiSelectSearch.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTxtMultiSelectSearch.getWindowToken(), 0);				
			}
		});
		editTxtMultiSelectSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					editTxtMultiSelectSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					textViewCancel.setVisibility(View.VISIBLE);
				}else
				{	
					editTxtMultiSelectSearch.setGravity(Gravity.CENTER);
					
				}
				
			}
		});
		
		editTxtMultiSelectSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			

			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				// Other editor actions skip all of this but are still consumed, since the method
				// returns true.
				if(actionId == EditorInfo.IME_ACTION_SEARCH ){
					if(!recordValue.isLastReachedForChoices()){
						// not all choices are loaded, so search on the server
						listMultiSelect.removeFooterView(footer);
						lookUpTask = new ZCAsyncTask(MultiSelectActivity.this);
						// The query is stored on the record value; onPostExecute reads it back
						// from there to fill the header after the SEARCH task.
						recordValue.setSearchString(editTxtMultiSelectSearch.getText().toString());
						state = SEARCH;
						lookUpTask.execute();
						
					}else{
						// In-memory search: each choice's value is matched case-insensitively as a
						// substring of the trimmed query, so " Red " matches "Dark red" but not
						// "Rose".
						List<ZCChoice> searchedChoices = new ArrayList<ZCChoice>();
						List<ZCChoice> choicesForSearch = new ArrayList<ZCChoice>(recordValue.getChoices());
						searchString = editTxtMultiSelectSearch.getText().toString();
						((LinearLayout)findViewById(R.id.multiSelOptionsEmpty)).setVisibility(View.GONE);
						// A blank query restores every cached choice rather than matching against
						// an empty string.
						if(searchString.trim().length() == 0){
							choiceArrayAdapter.clear();
							choiceArrayAdapter.addAll(choicesForSearch);
							choiceArrayAdapter.notifyDataSetChanged();
							textViewCancel.setVisibility(View.GONE);
						}else{
							for(int k=0;k<choicesForSearch.size();k++){
								if(choicesForSearch.get(k).getValue().toLowerCase().contains(searchString.trim().toLowerCase())){
									searchedChoices.add(choicesForSearch.get(k));
								}
							}
							choiceArrayAdapter.clear();
							choiceArrayAdapter.addAll(searchedChoices);
							choiceArrayAdapter.notifyDataSetChanged();
							editTxtMultiSelectSearch.clearFocus();
							editTxtMultiSelectSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							searchResultLayout.setVisibility(View.VISIBLE);
							final TextView searchResultTextView = (TextView)searchHeaderLayout.findViewById(R.id.searchResultTextView);
							searchResultTextView.setText(getResources().getString(R.string.search_result_for));
							final TextView searchResultValue = (TextView)searchHeaderLayout.findViewById(R.id.searchResultValue);
							searchResultValue.setText(" "+"\""+searchString+"\"");
							// No matches shows the empty-state layout under the still visible
							// search header.
							if(searchedChoices.size() == 0){
								((LinearLayout)findViewById(R.id.multiSelOptionsEmpty)).setVisibility(View.VISIBLE);
							}
						}
					}
					// The keyboard is hidden after either kind of search.
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTxtMultiSelectSearch.getWindowToken(), 0);
				}
				return true;
			}
		});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.multiselect, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		InputMethodManager imm;
		switch (item.getItemId()) {
		case R.id.done:
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(listMultiSelect.getWindowToken(), 0);
			// For a lookup opened before its first page arrived, there is no adapter, and Done
			// keeps the old values. Non-lookup fields keep their old values in that case too.
			if(zcField.isLookup()){
				if(choiceArrayAdapter != null)
				{
					recordValue.setChoiceValues(choiceArrayAdapter.getSelectedItems());
				}
				else
				{
					recordValue.setChoiceValues(new ArrayList<ZCChoice>(recordValue.getChoiceValues()));
				}
			}
			else{
				if(choiceArrayAdapter != null)
				{
					recordValue.setChoiceValues(choiceArrayAdapter.getSelectedItems());
				}
			}
			// selectedChoices is non-null once choices were set up or loaded. In that case the
			// result carries addmorechoices = 100; otherwise it is a plain RESULT_OK.
			if(selectedChoices != null)
			{
				Intent i = new Intent();
				i.putExtra("addmorechoices", 100);					
				setResult(RESULT_OK, i);
			}
			else
				setResult(RESULT_OK);
			finish();
			break;
		case R.id.cancel:
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(listMultiSelect.getWindowToken(), 0);
			if(ischoicesizeiszero == 1000)
			{
				Intent i = new Intent();
				i.putExtra("addmorechoices", 100);					
				setResult(RESULT_OK, i);
			}
			else
			{
				setResult(RESULT_CANCELED);
			}
			finish();
			
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
		
	@Override
	public void onBackPressed(){		
		// Unlike Done, back never calls setChoiceValues, and the caller sees RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}
		
		
	/**
	 * Appends as given, with no check for a choice already in the list.
	 */
	public void setSearchedSelectedChoices(ZCChoice zcChoice){
		searchChoices.add(zcChoice);
	}
	
	public List<ZCChoice> getSearchedSelectedChoices(){
		return searchChoices;
	}
	
	/**
	 * Matches by key rather than identity and removes only the first match; a choice not in the
	 * list leaves it unchanged.
	 */
	public void removeSelectedSearchedChoice(ZCChoice zcChoice){
		for(int i=0;i<searchChoices.size();i++){
			if(searchChoices.get(i).getKey().equals(zcChoice.getKey())){
				searchChoices.remove(i);
				break;
			}
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onPostExecute() {
		// The footer and scroll listener exist only while more pages remain. The footer count
		// check keeps the footer from being added twice across repeated tasks.
		if(recordValue.isLastReachedForChoices()){
			listMultiSelect.removeFooterView(footer);
			listMultiSelect.setOnScrollListener(null);
		}else{
			if(listMultiSelect.getFooterViewsCount() == 0){
				listMultiSelect.addFooterView(footer);
				listMultiSelect.setOnScrollListener(this);
			}
		}
		// A new adapter is built after every task, which resets the scroll position; the LOADMORE
		// branch below restores it.
		choiceArrayAdapter = new ChoiceArrayAdapter(this, R.layout.list_choice_item_adapter, zcChoices,selectedChoices,selDeselAllItemsState,null);
		listMultiSelect.setAdapter(choiceArrayAdapter);		
		if(zcChoices.size() > 0)
		{
			findViewById(R.id.multiSelOptionsEmpty).setVisibility(View.GONE);
			findViewById(R.id.layoutForListViewLookUpMultiSelect).setVisibility(View.VISIBLE);
		}
		else
		{
			if(choiceArrayAdapter != null)
			{
				choiceArrayAdapter.clear();
				choiceArrayAdapter.notifyDataSetChanged();
			}
			findViewById(R.id.multiSelOptionsEmpty).setVisibility(View.VISIBLE);
		}

		if(state == LOAD){
			if(!recordValue.isLastReachedForChoices() || recordValue.getSearchString() != null){
				isNetworkSearchRequired = true;
			}
		}else if(state == LOADMORE){
			listMultiSelect.setSelection(currentListSelection);
			if(!recordValue.isLastReachedForChoices()){
				isNetworkSearchRequired = true;
			}			
		}else if(state == SEARCH){
			editTxtMultiSelectSearch.clearFocus();
			if(recordValue.getSearchString() != null){
				editTxtMultiSelectSearch.setText(recordValue.getSearchString());
				editTxtMultiSelectSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				textViewCancel.setVisibility(View.VISIBLE);
				searchResultLayout.setVisibility(View.VISIBLE);
				final TextView searchResultTextView = (TextView)searchHeaderLayout.findViewById(R.id.searchResultTextView);
				searchResultTextView.setText(getResources().getString(R.string.search_result_for));
				final TextView searchResultValue = (TextView)searchHeaderLayout.findViewById(R.id.searchResultValue);
				searchResultValue.setText(" "+"\""+recordValue.getSearchString()+"\"");
				if(choiceArrayAdapter != null)
				{
					// Fewer than 50 search results ends paging for this search: the footer and
					// scroll listener are removed even if the record value has not reported its
					// last page.
					if(choiceArrayAdapter.getCount() < 50){
						
						listMultiSelect.removeFooterView(footer);
						listMultiSelect.setOnScrollListener(null);
					}
				}
			}else{
				// A null search string after SEARCH means the search was cancelled, so the box is
				// emptied.
				editTxtMultiSelectSearch.setText("");
				if(!recordValue.isLastReachedForChoices() || recordValue.getSearchString() != null)
				{
					isNetworkSearchRequired = true;
				}
			}
		}
		// Turns the loading display back on after onScroll switched it off for a background page
		// load.
		MobileUtil.setShowLoading(true);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void doInBackground() throws ZCException {
		// LOAD reloads from the network only once per record value, guarded by the loading-started
		// flag; later LOAD passes reuse the cached choices.
		if(state == LOAD){
			if(!recordValue.isLookupLoadingStarted()){
				recordValue.reloadChoices(MobileUtil.isNetworkAvailable(getContext()));
				recordValue.setLookupLoadingStarted(true);
			}
			if(recordValue.getChoiceValues() != null){
				selectedChoices = recordValue.getChoiceValues();
			}
			if(selectedChoices != null){
				// Seeds the title count with the choices already selected when the activity
				// opened.
				searchChoices.addAll(selectedChoices);
			}
		}
		if(state == LOADMORE){
			recordValue.loadMoreChoices(MobileUtil.isNetworkAvailable(getContext()));
		}else if(state == SEARCH){
			// SEARCH reloads after the search string on the record value was set or cleared by the
			// caller of execute.
			recordValue.reloadChoices(MobileUtil.isNetworkAvailable(getContext()));
		}
		// Refreshed after every state, so onPostExecute always shows the record value's current
		// list (a copy, which the adapter may clear).
		zcChoices = new ArrayList<ZCChoice>(recordValue.getChoices());
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	@Override
	public int getProgressBarId() {
		return this.progressBarId;
	}

	@Override
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	@Override
	public int getReloadPageId() {
		return this.reloadPageId;
	}

	/**
	 * Croutons are not used here: the setter ignores its argument and the getter always reports
	 * false.
	 */
	@Override
	public void setShowCrouton(boolean isShowCrouton) {
	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Rows include the header and footer. With 1 header, 50 choices and the footer,
		// totalItemCount is 52, so firstVisibleItem 40 plus 12 visible rows reaches the end.
		int loadedItems = firstVisibleItem + visibleItemCount;

		currentListSelection = firstVisibleItem;
		// load the next page once the end of the list is reached
		if ((loadedItems == totalItemCount) && zcField.isLookup() && (lookUpTask.getStatus() == AsyncTask.Status.FINISHED)) {
			if (!recordValue.isLastReachedForChoices()) {
				// lookUpTask is non-null here because this listener is only registered by
				// onPostExecute, after a task has run.
				lookUpTask = new ZCAsyncTask(MultiSelectActivity.this);
				MobileUtil.setShowLoading(false);
				setShowCrouton(true);
				state = LOADMORE;
				lookUpTask.execute();

			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode == RESULT_OK && requestCode == SEARCH_REQUEST_CODE){
			listMultiSelect.removeFooterView(footer);
			lookUpTask = new ZCAsyncTask(this);
			state = SEARCH;
			lookUpTask.execute();
		}else{
			// Any other result, including a cancelled search, only redraws the current rows.
			choiceArrayAdapter.notifyDataSetChanged();
		}
	}
}
