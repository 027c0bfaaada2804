/*
 * Full-screen search box for a single-select lookup that edits the search string of the
 * ZCRecordValue stored under "choiceValue". The keyboard is forced open on entry and the box is
 * prefilled with any current search string. Pressing the search action with non-empty text saves
 * it and returns RESULT_OK. Cancel clears an existing search string and returns OK, or returns
 * cancelled if there was none, so OK means the string was set or cleared. With no stored value the
 * screen ends cancelled.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCRecordValue;

public class SearchForLookUpSingleSelect extends ZCActionBarActivity {

	private ZCRecordValue recordvalue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_for_look_up_single_select);
		getSupportActionBar().hide();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
		{
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		final EditText editTxtSrchSingleSelect = (EditText)findViewById(R.id.editTextLookUpSearchSingleSelect);
		editTxtSrchSingleSelect.requestFocus();
		editTxtSrchSingleSelect.setFocusable(true);

		InputMethodManager imeMngr;
		

		imeMngr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imeMngr.showSoftInput(editTxtSrchSingleSelect,
		                   InputMethodManager.SHOW_FORCED);
		recordvalue = (ZCRecordValue)MobileUtil.getUserObject("choiceValue");
		// Without a stored value there is nothing to edit, so the listeners are never attached.
		if(recordvalue == null)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
		              
		    if (recordvalue.getSearchString() != null)
		    {
		    	editTxtSrchSingleSelect.setText(recordvalue.getSearchString());
		    	// The cursor goes to the end of the prefilled text: "abc" puts it at 3.
		    	editTxtSrchSingleSelect.setSelection(recordvalue.getSearchString().length());
		    }
		    
	        this.getWindow().setSoftInputMode(
	                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	        editTxtSrchSingleSelect.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    		@Override
	    		public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
	    			boolean handled = false;
	    			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	    				// Empty text is ignored: handled stays false and the screen stays open.
	    				if(!editTxtSrchSingleSelect.getText().toString().isEmpty())
	    	    		{
	    					recordvalue.setSearchString(editTxtSrchSingleSelect.getText().toString());
	    					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    					imm.hideSoftInputFromWindow(editTxtSrchSingleSelect.getWindowToken(), 0);
	    					setResult(RESULT_OK);
	    					finish();
	    					handled = true;
	    	    		}
	    			}
	    			return handled;
	    		}
	    	});
	        
	        findViewById(R.id.btnCancelLookUpSearch).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTxtSrchSingleSelect.getWindowToken(), 0);
					// Clearing counts as a change and returns OK; with nothing to clear the caller
					// gets cancelled.
					if(recordvalue.getSearchString() != null)
					{
						recordvalue.setSearchString(null);
						setResult(RESULT_OK);
				    	finish();
					}
					else
					{
						setResult(RESULT_CANCELED);
				    	finish();
					}
				}
			});
		}
		
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
