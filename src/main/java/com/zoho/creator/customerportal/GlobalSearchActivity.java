package com.zoho.creator.customerportal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick which forms to search and a search term, then opens
 * GlobalSearchViewListingActivity with both.
 */
public class GlobalSearchActivity extends ZCActionBarActivity{
	public static final String DUMMY_COMPONENT_LINKNAME = "dummyComponentForSelectAll";
	private Toolbar mToolbar;
	private ListView formSelectListView;
	private View searchHeaderLayout;
	private EditText editTextSearch;
	private TextView textViewCancel;
	private int progressBarId;
	private int reloadPageId;
	/**
	 * The two extra keys differ only in the case of one letter. Intent extras keys are
	 * case-sensitive, so they stay distinct, but readers must use these constants rather than
	 * retype the strings.
	 */
	public static final String SELECTED_COMPONENTS_GLOBAL_SEARCH = "SearchTermGlobalSearch";
	public static final String SEARCH_TERM_GLOBAL_SEARCH = "SearchtermGlobalSearch";

	private List<ZCSection> zcSections = new ArrayList<ZCSection>();
	private List<String> selectedComponents = new ArrayList<String>();
	private String searchTerm = "";
	private boolean isShowCrouton=false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_search);

		mToolbar = (Toolbar) findViewById(R.id.toolBarGlobalSearchActivity);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);

		ProximaNovaTextView titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		titleTextView.setText("Global Search");
		formSelectListView = (ListView) findViewById(R.id.formSelectListview);
		// The search box is a list header, so it takes list position 0 and adapter indexes are
		// list position minus one.
		searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview, null);
		formSelectListView.addHeaderView(searchHeaderLayout);
		editTextSearch = (EditText)searchHeaderLayout.findViewById(R.id.edittextSearch);
		editTextSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		textViewCancel = (TextView)searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
		editTextSearch.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textViewCancel.setVisibility(View.VISIBLE);
		editTextSearch.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);

		SoftKeyboardHandledLinearLayout softKeyBoardHadler = (SoftKeyboardHandledLinearLayout) findViewById(R.id.layoutForListViewGlobalSearchFormSelect);
		softKeyBoardHadler.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener() {
			
			@Override
			public void onSoftKeyboardShow() {
				
			}
			
			@Override
			public void onSoftKeyboardHide() {
				// On keyboard hide, a non-empty box stays left-aligned with Cancel shown. An empty
				// box is centred, loses Cancel, and focus moves to the list.
				if(editTextSearch.getText().toString().length() != 0)
					{
						editTextSearch.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						textViewCancel.setVisibility(View.VISIBLE);
					}
					else
					{
						formSelectListView.requestFocus();
						editTextSearch.setGravity(Gravity.CENTER);
						textViewCancel.setVisibility(View.GONE);
					}
			}
		});

		zcSections = (List<ZCSection>) MobileUtil.getUserObject("ZCSectionsForGlobalSearch");
		List<ZCComponent> globalSearchComponents = new ArrayList<ZCComponent>();
		// Synthetic "All" entry at adapter index 0. The adapter treats index 0 as select-all, and
		// getSelectedComponents never returns its link name.
		ZCComponent dummyComponentForSelectAll = ZOHOCreator.getComponent("", "", "", DUMMY_COMPONENT_LINKNAME, getResources().getString(R.string.all), null);
		globalSearchComponents.add(dummyComponentForSelectAll);
		for(int i=0; i<zcSections.size(); i++)
		{					
			List<ZCComponent> zcComponents = zcSections.get(i).getComponents();
			for(int j=0; j<zcComponents.size(); j++)
			{
				ZCComponent zcComp = zcComponents.get(j);
				// Only forms that are not stateless are offered for search.
				if(zcComp.getType().equals("form") && !zcComp.isStateLessForm())
				{
					globalSearchComponents.add(zcComp);
				}
			}

		}

		final GlobalSearchAdapter globalSearchAdapter = new GlobalSearchAdapter(this, R.layout.global_search_form_select_item, globalSearchComponents);
		formSelectListView.setAdapter(globalSearchAdapter);
		// Every entry starts unchecked, so toggling index 0 here checks all of them; all forms
		// begin selected.
		globalSearchAdapter.toggleCheck(0);
		formSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// list positions are offset by the search header view
				globalSearchAdapter.toggleCheck(position-1);
			}}); 

		editTextSearch.setOnEditorActionListener(new OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					// The term is not checked here, so an empty term is sent as is. No selection
					// gives a zero-length array.
					searchTerm = editTextSearch.getText().toString();
					selectedComponents = globalSearchAdapter.getSelectedComponents();
					String[] selectedComponentsArray = new String[selectedComponents.size()];
					selectedComponentsArray = selectedComponents.toArray(selectedComponentsArray);
					 Intent listingIntent = new Intent(GlobalSearchActivity.this, GlobalSearchViewListingActivity.class);
					listingIntent.putExtra(SEARCH_TERM_GLOBAL_SEARCH, searchTerm);
					listingIntent.putExtra(SELECTED_COMPONENTS_GLOBAL_SEARCH, selectedComponentsArray);
					startActivity(listingIntent);
				}
				// Returning false leaves the action to the default editor handling as well.
				return false;
			}
		});

		textViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				formSelectListView.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				editTextSearch.setText("");
				editTextSearch.setGravity(Gravity.CENTER);
				editTextSearch.clearFocus();
				textViewCancel.setVisibility(View.GONE);
			}
		});
		
		editTextSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					editTextSearch.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					textViewCancel.setVisibility(View.VISIBLE);
				}
				else
				{
					editTextSearch.setGravity(Gravity.CENTER);
				}
				
			}
		});

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	


}
