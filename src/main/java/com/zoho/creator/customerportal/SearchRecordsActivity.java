/*
 * Lets the user choose one column of the current view, type a search term, and store the search as
 * a ZCCondition on that column. Columns come from ZOHOCreator.getCurrentView and are listed as
 * checkable rows, and the menu's search view is prefilled from the first column that already has a
 * condition. Submitting clears every column's condition, sets a new one on the checked column and
 * returns OK. The cancel item clears all conditions and returns OK only if any existed. Back
 * returns cancelled and leaves conditions as they are.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

@SuppressLint("NewApi")
public class SearchRecordsActivity extends ZCActionBarActivity implements SearchView.OnQueryTextListener{
	private List<ZCColumn> zcColoumns=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_records);
		if(MobileUtil.getIsStandAloneApp())
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		final ListView listViewSrch=(ListView)findViewById(R.id.srchlistview);
		
		ZCView zcView=ZOHOCreator.getCurrentView();
		if(zcView==null){
			finish();
		}
		else{
		 zcColoumns=zcView.getColumns();
		
	    // The adapter holds the checked state; a row tap toggles it, and submit reads the checked
	    // column from the adapter.
	    final SelectionArrayAdapter adapSelection = new SelectionArrayAdapter(this, zcColoumns);
		listViewSrch.setAdapter(adapSelection);
		listViewSrch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				adapSelection.toggleChecked(position);
			}
		});
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	

		//search action bar item
		getMenuInflater().inflate(R.menu.search_records, menu);
	
		MenuItem searchItem=menu.findItem(R.id.action_search_records);
		SearchView searchView=(SearchView)MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getResources().getString(R.string.search));
		// The search view starts expanded, so the user can type at once.
		MenuItemCompat.expandActionView(searchItem);
		
		// Only the first column with a condition prefills the query; the loop stops there.
		for(int i=0;i<zcColoumns.size();i++){
			if(zcColoumns.get(i).getCondition()!=null){
				searchView.setQuery(zcColoumns.get(i).getCondition().getValue(), false);
				break;
			}
		}
		searchView.setFocusable(true);
		searchView.setOnQueryTextListener(this);
		
		
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the default handling; nothing is filtered while
		// typing.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String srchTxt) {
		// Every old condition is cleared first, so after a submit only the checked column carries
		// one.
		for (int i=0;i<zcColoumns.size();i++) {
			if(zcColoumns.get(i).getCondition()!=null){
				zcColoumns.get(i).setCondition(null);
			}
		}
		ListView listViewSrch=(ListView)findViewById(R.id.srchlistview);
		ZCColumn colName=((SelectionArrayAdapter)listViewSrch.getAdapter()).getCheckedItem();
		// The operator is the default for the column's type. A decision checkbox instead takes 49
		// when the text equals "true" in any case, and 50 for any other text.
		int srchConditionType=ZCCondition.getDefaultSearchOperator(colName.getType());
		
		if(colName.getType().equals(FieldType.DECISION_CHECK_BOX)){
			if(srchTxt.equalsIgnoreCase("true"))
				srchConditionType=49;
			else
				srchConditionType=50;
		}
		colName.setCondition(new ZCCondition(srchTxt, srchConditionType));
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(listViewSrch.getWindowToken(), 0);
	        setResult(RESULT_OK);
		finish();
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	       
		switch(item.getItemId()){
		case (R.id.cancel_search):{
			boolean flagSearch=false;
			for (int i=0;i<zcColoumns.size();i++) {
				if(zcColoumns.get(i).getCondition()!=null){
					flagSearch=true;
					zcColoumns.get(i).setCondition(null);
				}
			}
			ListView listViewSrch=(ListView)findViewById(R.id.srchlistview);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(listViewSrch.getWindowToken(), 0);
			// OK tells the caller a condition was removed; if none existed, cancelled is returned.
			if(flagSearch)
		        setResult(RESULT_OK);
			else
				setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
	        }
	    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets cancelled and finishes before the default key handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	}
