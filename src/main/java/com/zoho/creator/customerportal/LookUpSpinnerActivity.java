/*
 * Shows the choices of one lookup field held in a shared ZCRecordValue, read from MobileUtil under
 * "choiceValue", and lets the user pick one, page through more or search them. Each fetch is a
 * fresh ZCAsyncTask, and the state field tells doInBackground which reload to run and
 * onPostExecute how to show the refreshed copy in zcChoices. Scrolling to the last row pages in
 * more choices while the record value reports that more remain. Search goes to the server through
 * the record value's search string, or filters the loaded choices locally once all are loaded.
 * Done writes selChoice back into the record value, and in CRM mode a tap opens the record's
 * details instead.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.zoho.creator.jframework.ZCRecordValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own task invoker and, only while a footer is shown, as the list's scroll listener
 * for paging.
 */
public class LookUpSpinnerActivity extends ZCActionBarActivity implements ZCTaskInvoker, AbsListView.OnScrollListener{

	private int progressBarId;
	private int reloadPageId;
	private View searchHeaderLayout;
	private LinearLayout searchResultLayout; 
	private TextView textViewCancel;
	private EditText editTxtLookUp;
	private LookUpSpinnerAdapter adapLookUp;
	private ZCAsyncTask lookUpTask;
	private ListView listLookUp;
	/**
	 * The three job codes only need to differ; state is set to one before every execute, and both
	 * task callbacks branch on it.
	 */
	private static final int SEARCH = 998;
	private static final int LOAD = 997;
	private static final int LOADMORE = 999;
	private int state;
	private RelativeLayout footer;
	/**
	 * First visible row from the last onScroll, restored after a LOADMORE swaps in a new adapter.
	 */
	private int currentListSelection;
	private List<ZCChoice> choicesForSearch;
	private List<ZCChoice> zcChoices;
	/**
	 * Current pick, shown ticked by each new adapter; null means nothing chosen.
	 */
	private ZCChoice selChoice = null;
	/**
	 * Once set by setSearchedSelectedChoices, paging no longer rereads the selection from the
	 * record value.
	 */
	private boolean isSelectionChanged = false;
	private ZCRecordValue recordValue;
	private boolean isSalesForce = false;
	/**
	 * Last submitted search text, put back in the box when the keyboard hides.
	 */
	private String searchString = "";
	// for zohoCRM sending intent to show record details
	private boolean isCRM = false;
	private static final int CRM_RECORD_SUMMARY = 12;
	private static final int SEARCH_REQUEST_CODE = 11;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.multiselect, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {

		case R.id.done:
			Intent i = new Intent();
			// The selection goes back through the shared record value, not the result intent, and
			// choosing anything but the "other" choice clears any "other" text.
			recordValue.setChoiceValue(selChoice);
			if(selChoice == null || !ZCRecordValue.allowOtherChoiceKey.equals(selChoice.getKey())){
				recordValue.setOtherChoiceValue(null);
			}
			// The keyboard is hidden before finish so it does not stay up over the calling screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
			setResult(RESULT_OK,i);
			finish();
			consumed = true;
			break;
		case R.id.cancel:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
			// Cancel leaves the record value's choice untouched.
			onBackPressed();
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_look_up_spinner);

		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		View v = this.getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		getSupportActionBar().setCustomView(v);    // v will now be the root view.
		getSupportActionBar().setElevation(0);

		isCRM = getIntent().getBooleanExtra("ISCRM", false);
		// Also sets recordValue as a side effect, so it must run before anything below reads the
		// record value.
		selChoice  = getSelectedChoice();
		if(recordValue == null){
			// activity is already finishing; nothing to show
			return;
		}
		isSalesForce = getIntent().getBooleanExtra("ISSALESFORCE", false);
		// An empty value falls through to the placeholder title.
		if(selChoice != null && !selChoice.getValue().isEmpty()){
			titleTextView.setText(selChoice.getValue());
		}else if(getIntent().getBooleanExtra("ISFEEDBACK", false)){
			titleTextView.setText(getString(R.string.noselectedapplication_in_lookupspinneractivity));
		}else{
			titleTextView.setText(getString(R.string.noselected_in_lookupspinneractivity));
		}

		listLookUp = (ListView)findViewById(R.id.listViewLookUpSpinner);
		searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview, null);
		// The header takes row 0, so list positions are one ahead of choice indexes, hence pos - 1
		// in the click listener.
		listLookUp.addHeaderView(searchHeaderLayout);

		editTxtLookUp =(EditText)searchHeaderLayout.findViewById(R.id.edittextSearch);
		editTxtLookUp.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		textViewCancel =(TextView)searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
		searchResultLayout = (LinearLayout)searchHeaderLayout.findViewById(R.id.searchResultLayout);		
		SoftKeyboardHandledLinearLayout softKeyBoardHadler = (SoftKeyboardHandledLinearLayout)findViewById(R.id.layoutForListViewLookUpSingleSelect);	
		softKeyBoardHadler.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener() {
			
			@Override
			public void onSoftKeyboardShow() {

			}

			@Override
			public void onSoftKeyboardHide() {
				// Text typed but not submitted is dropped: the box shows the last submitted search
				// or resets to its centred, empty form.
				View view = (LookUpSpinnerActivity.this.findViewById(R.id.listViewLookUpSpinner));
				view.requestFocus();	
				if(searchString.length()!=0)
				{
					editTxtLookUp.setText(searchString);
					editTxtLookUp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					textViewCancel.setVisibility(View.VISIBLE);
				}
				else
				{
					textViewCancel.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.GONE);
					editTxtLookUp.setText("");
					editTxtLookUp.setGravity(Gravity.CENTER);
					editTxtLookUp.clearFocus();
				}
			}
		});

		// Inflated once and added or removed by onPostExecute as paging starts or ends.
		footer = (RelativeLayout)getLayoutInflater().inflate(R.layout.footer, null);

		// Choices not fully loaded start a LOAD; otherwise the cached choices and any earlier
		// search are shown at once.
		if(!recordValue.isLastReachedForChoices()){
			lookUpTask = new ZCAsyncTask(this);
			state = LOAD;
			lookUpTask.execute();
		}else{
			// The adapter gets its own copy: a search clears and refills it, not the record value's choices.
			zcChoices = new ArrayList<ZCChoice>(recordValue.getChoices());
			adapLookUp = new LookUpSpinnerAdapter(LookUpSpinnerActivity.this, zcChoices,selChoice);
			listLookUp.setAdapter(adapLookUp);
			if(zcChoices.size() > 0){
				((LinearLayout) findViewById(R.id.singleSelOptionsEmpty)).setVisibility(View.GONE);
			}else{
				((LinearLayout) findViewById(R.id.singleSelOptionsEmpty)).setVisibility(View.VISIBLE);
			}

			if(recordValue.getSearchString()!=null && recordValue.getSearchString().length() > 0){
				editTxtLookUp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				textViewCancel.setVisibility(View.VISIBLE);
				editTxtLookUp.setText(recordValue.getSearchString());
				searchResultLayout.setVisibility(View.VISIBLE);
				TextView searchResultTextView = (TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView);
				searchResultTextView.setText(getResources().getString(R.string.search_result_for));
				TextView searchResultValue = (TextView) searchHeaderLayout.findViewById(R.id.searchResultValue);
				searchResultValue.setText(" "+"\""+recordValue.getSearchString()+"\"");
			}
		}
		listLookUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				// In CRM mode, unless the field lists users, a tap opens the record's details,
				// passing the record value through MobileUtil rather than the intent.
				if(isCRM && !getIntent().getBooleanExtra("ISUSERS", false)){
					Intent i = new Intent(LookUpSpinnerActivity.this,RecordsDetailActivity.class);
					i.putExtra("ISCRMCHOICES", true);
					i.putExtra("POSITION", pos - 1);
					MobileUtil.setUserObject("ZCRECORDVALUE", recordValue);
					startActivityForResult(i, CRM_RECORD_SUMMARY);
				}else{
					// The title is then refreshed from selChoice, so it shows whatever the
					// adapter's toggle leaves there.
					adapLookUp.toggleChecked(pos-1);
					if(selChoice!=null){
						titleTextView.setText(selChoice.getValue());
					}else if(getIntent().getBooleanExtra("ISFEEDBACK", false)){
						titleTextView.setText(getString(R.string.noselectedapplication_in_lookupspinneractivity));
					}else{
						titleTextView.setText(getString(R.string.noselected_in_lookupspinneractivity));
					}
				}
			}
		});

		textViewCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				 
				// The choices already held are shown at once, before the task below can replace
				// them (the adapter's ticks know only these).
				searchString = "";
				((LinearLayout) findViewById(R.id.singleSelOptionsEmpty)).setVisibility(View.GONE);
				adapLookUp.clear();
				adapLookUp.addAll(recordValue.getChoices());
				adapLookUp.notifyDataSetChanged();
				// The server search runs again only if one was active, and with no search string
				// it reloads the full list.
				if(recordValue.getSearchString()!=null && recordValue.getSearchString().length() > 0){
					recordValue.setSearchString(null);
					lookUpTask = new ZCAsyncTask(LookUpSpinnerActivity.this);
					state = SEARCH;
					lookUpTask.execute();
				}
				textViewCancel.setVisibility(View.GONE);
				searchResultLayout.setVisibility(View.GONE);
				editTxtLookUp.setText("");
				editTxtLookUp.setGravity(Gravity.CENTER);
				editTxtLookUp.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
			}
		});

		// Focus left-aligns the text and shows Cancel; losing it only re-centres, leaving Cancel
		// as it was.
		editTxtLookUp.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					editTxtLookUp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					textViewCancel.setVisibility(View.VISIBLE);
				}
				else
					editTxtLookUp.setGravity(Gravity.CENTER);
			}
		});

		editTxtLookUp.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Only the search action runs a search, but the keyboard is hidden and true
				// returned for any action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchString = editTxtLookUp.getText().toString();
					// This amounts to isCRM || !isLastReachedForChoices(): the server is searched
					// while more choices remain or in CRM mode, and the loaded list is filtered
					// only when all are loaded outside CRM.
					if((isCRM && recordValue.isLastReachedForChoices()) || !recordValue.isLastReachedForChoices()){
						// The footer goes now; onPostExecute adds it back if the search result has
						// more pages.
						listLookUp.removeFooterView(footer);
						recordValue.setSearchString(searchString);
						lookUpTask = new ZCAsyncTask(LookUpSpinnerActivity.this);
						state = SEARCH;
						lookUpTask.execute();
						searchResultLayout.setVisibility(View.VISIBLE);
						TextView searchResultTextView = (TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView);
						searchResultTextView.setText(getResources().getString(R.string.search_result_for));
						TextView searchResultValue = (TextView) searchHeaderLayout.findViewById(R.id.searchResultValue);
						searchResultValue.setText(" "+"\""+searchString+"\"");
					}
					else{
						// all choices are loaded, so filter them locally
						choicesForSearch = new ArrayList<ZCChoice>(recordValue.getChoices());
						List<ZCChoice> searchedChoices = new ArrayList<ZCChoice>();
						for(int i=0; i<choicesForSearch.size();i++){
							// A case-insensitive substring match: "ap" keeps both "Apple" and
							// "Grape", and an empty search keeps every choice.
							if(choicesForSearch.get(i).getValue().toLowerCase().contains(searchString.toString().toLowerCase())){
								searchedChoices.add(choicesForSearch.get(i));
							}
						}
						adapLookUp.clear();
						adapLookUp.addAll(searchedChoices);
						adapLookUp.notifyDataSetChanged();
						editTxtLookUp.clearFocus();
						editTxtLookUp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						if(searchedChoices.size() == 0){
							((LinearLayout) findViewById(R.id.singleSelOptionsEmpty)).setVisibility(View.VISIBLE);
						}else{
							((LinearLayout) findViewById(R.id.singleSelOptionsEmpty)).setVisibility(View.GONE);
						}
						
						searchResultLayout.setVisibility(View.VISIBLE);
						TextView searchResultTextView = (TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView);
						searchResultTextView.setText(getResources().getString(R.string.search_result_for));
						TextView searchResultValue = (TextView) searchHeaderLayout.findViewById(R.id.searchResultValue);
						searchResultValue.setText(" "+"\""+searchString+"\"");
					}	
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
				return true;
			}
		});
	}
	
	/**
	 * Runs after each task job; the footer and scroll listener are settled first, then the list is
	 * rebuilt by job.
	 */
	@Override
	public void onPostExecute() {
		if(recordValue.isLastReachedForChoices()){
			listLookUp.removeFooterView(footer);
			listLookUp.setOnScrollListener(null);
		}
		else if(listLookUp.getFooterViewsCount() == 0){
			// Not a choice: a tap on it must not reach the row listener (pos-1 would be past the list).
			listLookUp.addFooterView(footer, null, false);
			listLookUp.setOnScrollListener(this);
		}
		// Paging rebuilds the adapter over the larger copy and jumps back to the row that was on
		// top before loading.
		if(state == LOADMORE){
			adapLookUp = new LookUpSpinnerAdapter(LookUpSpinnerActivity.this, zcChoices,selChoice);          
			listLookUp.setAdapter(adapLookUp);
			listLookUp.setSelection(currentListSelection);
		}
		else if(state == LOAD) {
			// An empty first load hides the list layout and shows only the empty notice.
			if(zcChoices.size() > 0){
				findViewById(R.id.singleSelOptionsEmpty).setVisibility(View.GONE);
				findViewById(R.id.layoutForListViewLookUpSingleSelect).setVisibility(View.VISIBLE);       
				adapLookUp = new LookUpSpinnerAdapter(LookUpSpinnerActivity.this, zcChoices,selChoice);
				listLookUp.setAdapter(adapLookUp);
			}else{
				findViewById(R.id.singleSelOptionsEmpty).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutForListViewLookUpSingleSelect).setVisibility(View.GONE);
			}
		}else if(state == SEARCH){
			// A cancelled search leaves the search string null, so the search header is left as
			// the cancel handler set it.
			if(recordValue.getSearchString()!=null){
				editTxtLookUp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				textViewCancel.setVisibility(View.VISIBLE);
				editTxtLookUp.setText(recordValue.getSearchString());
				searchResultLayout.setVisibility(View.VISIBLE);
				TextView searchResultTextView = (TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView);
				searchResultTextView.setText(getResources().getString(R.string.search_result_for));
				TextView searchResultValue = (TextView) searchHeaderLayout.findViewById(R.id.searchResultValue);
				searchResultValue.setText(" "+"\""+recordValue.getSearchString()+"\"");
			}
			if(zcChoices.size() == 0){
				((LinearLayout) findViewById(R.id.singleSelOptionsEmpty)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout) findViewById(R.id.singleSelOptionsEmpty)).setVisibility(View.GONE);
			}

			adapLookUp = new LookUpSpinnerAdapter(LookUpSpinnerActivity.this, zcChoices,selChoice);
			// A result under 50 rows also drops the footer and paging, whatever the check at the
			// top decided.
			if(adapLookUp.getCount() < 50){
				listLookUp.removeFooterView(footer);
				listLookUp.setOnScrollListener(null);
			}
			listLookUp.setAdapter(adapLookUp);
			if(editTxtLookUp.getText().length()!=0)
				editTxtLookUp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		}
		// Turns the loading indicator back on after onScroll turned it off for a page load.
		MobileUtil.setShowLoading(true);
	}
	
	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Each branch asks the record value to fetch; the network flag comes from MobileUtil at the
	 * time of the call.
	 */
	@Override
	public void doInBackground() throws ZCException {
		if(state == LOADMORE){
			recordValue.loadMoreChoices(MobileUtil.isNetworkAvailable(LookUpSpinnerActivity.this.getContext()));
			// Unless already changed on this screen, the selection is read again after paging,
			// because the chosen or "other" choice may only now be among the loaded choices.
			if(!isSelectionChanged){
				selChoice  = getSelectedChoice();
			}
		}else if(state == LOAD){
			// load choices only once per record value
			if(!recordValue.isLookupLoadingStarted()){
				recordValue.reloadChoices(MobileUtil.isNetworkAvailable(LookUpSpinnerActivity.this.getContext()));
				recordValue.setLookupLoadingStarted(true);
			}
		}
		else if(state == SEARCH){
			// Reloads using the record value's current search string, set by the editor action or
			// cleared to null by Cancel.
			recordValue.reloadChoices(MobileUtil.isNetworkAvailable(LookUpSpinnerActivity.this.getContext()));
		}
		// Every state ends by rereading the choices, which is what onPostExecute shows (a copy, as above).
		zcChoices = new ArrayList<ZCChoice>(recordValue.getChoices());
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
	 * Does nothing, so the setShowCrouton(true) call in onScroll has no effect and getShowCrouton
	 * always returns false.
	 */
	@Override
	public void setShowCrouton(boolean isShowCrouton) {

	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Counts include the header and footer: first 40, visible 12, total 52 gives 52 == 52, so
		// the last row is on screen and a page loads. This listener is set only from
		// onPostExecute, so lookUpTask is already assigned.
		currentListSelection = firstVisibleItem;
		int loadedItems = firstVisibleItem + visibleItemCount;
		// Waiting for the previous task to finish keeps one page load running at a time, however
		// often onScroll fires.
		if((loadedItems == totalItemCount) && (this.lookUpTask.getStatus() == AsyncTask.Status.FINISHED) && !recordValue.isLastReachedForChoices()){
			lookUpTask = new ZCAsyncTask(LookUpSpinnerActivity.this);
			// Page loads run without the loading indicator; onPostExecute turns it back on.
			MobileUtil.setShowLoading(false);
			setShowCrouton(true);
			state = LOADMORE;
			lookUpTask.execute();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	/**
	 * Records a pick made elsewhere and marks it so a later page load does not replace it with the
	 * record value's stored choice.
	 */
	public void setSearchedSelectedChoices(ZCChoice searchedChoice){
		selChoice = searchedChoice;
		isSelectionChanged = true;
	}
	
	public ZCChoice getSearchedSelectedChoices(){
		return selChoice;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		if(resultCode == RESULT_OK && requestCode == SEARCH_REQUEST_CODE){
			listLookUp.removeFooterView(footer);
			lookUpTask = new ZCAsyncTask(LookUpSpinnerActivity.this);
			state = SEARCH;
			lookUpTask.execute();
		}else if (resultCode == RESULT_CANCELED && requestCode == SEARCH_REQUEST_CODE) {
			adapLookUp.notifyDataSetChanged();
		}else if(resultCode == RESULT_OK && requestCode == CRM_RECORD_SUMMARY){
			setResult(RESULT_OK);
			finish();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the search box from taking focus, and so from left-aligning, when the screen comes
		// back.
		editTxtLookUp.clearFocus();
	}
	
	/**
	 * Sets the recordValue, zcChoices and selChoice fields as well as returning the pick. With no
	 * shared record value it cancels and finishes, leaving the caller to stop. When the record
	 * value holds "other" text, the choice keyed allowOtherChoiceKey is chosen only if it is among
	 * the loaded choices, otherwise selChoice keeps its earlier value.
	 */
	private ZCChoice getSelectedChoice() {
		recordValue = (ZCRecordValue)MobileUtil.getUserObject("choiceValue");
		if(recordValue == null){
			setResult(RESULT_CANCELED);
			finish();
		}else if(recordValue.isAllowotherchoice() && recordValue.getOtherChoiceValue() != null){
			zcChoices = recordValue.getChoices();
			for(int i=0; i<zcChoices.size(); i++){
				if(zcChoices.get(i).getKey().equals(ZCRecordValue.allowOtherChoiceKey)){
					selChoice = zcChoices.get(i);
					break;
				}
			}
		}else{
			selChoice = recordValue.getChoiceValue();
		}
		return selChoice;
	}
}
