/*
 * Shows the choices currently held by a multi-select record value, fetched from MobileUtil under
 * the key "choiceValue", with a title that counts them, and offers add and delete actions from its
 * options menu. Each action starts a child activity for a result. When a child returns RESULT_OK,
 * onActivityResult either closes this screen or re-reads the same record value's choice list to
 * rebuild the adapter and title. Back, a completed add and a delete that empties the list all
 * report RESULT_OK to the caller, while a missing record value ends with RESULT_CANCELED.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCRecordValue;

import java.util.List;

/**
 * The MultiSelectedActivity class lists the choices selected in a multi
 * select field and lets the user add or delete choices.
 * 
 * 
 */
@SuppressLint("InlinedApi")
public class MultiSelectedActivity extends ZCActionBarActivity
{
	/** The list that is displayed by this Activity. */
	private ListView listViewMulSelected = null;

	/**
	 * The {@link ZCRecordValue} object associated with the ListView by this
	 * activity.
	 */
	private ZCRecordValue recordValue = null;
	private static final int DELETE = 999;
	private static final int DELETE_CHOICES_DONE = 997;
	/**
	 * Request code for the delete screen; onActivityResult uses it to refresh the list, or to
	 * close the screen when no choices remain.
	 */
	private static final int DELETE_CHOICE_CODE = 998;
	private ProximaNovaTextView titleTextView;

	/** {@inheritDoc} */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_of_selected_items);
		// The stock title and home icon are hidden so that the custom view inflated below fills
		// the action bar; its title text view is kept in titleTextView.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		  getSupportActionBar().setDisplayShowHomeEnabled(false);
		    getSupportActionBar().setDisplayShowCustomEnabled(true);
		    getSupportActionBar().setDisplayShowTitleEnabled(false);
		    getSupportActionBar().setDisplayUseLogoEnabled(false);
		    getSupportActionBar().setDisplayShowHomeEnabled(false);
		    getSupportActionBar().setElevation(0);
		    View v = (View) getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		    titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		    getSupportActionBar().setCustomView(v);
		// The record value comes through MobileUtil rather than the intent; without it there is
		// nothing to list, so the screen cancels and closes.
		recordValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
		if(recordValue == null){
			setResult(RESULT_CANCELED);
			// finish only schedules the close, so it is the else branch that keeps the code below
			// from using a null record value.
			finish();
		}else{
			List<ZCChoice> selectedchoices = recordValue.getChoiceValues();
			String title = "";
			// Title example: 0 choices leaves it empty, 1 gives "1 " plus the choice_selected
			// string, and 3 gives "3 " plus choices_selected.
			if(recordValue.getChoiceValues().size() > 0){
				if(recordValue.getChoiceValues().size() == 1){
					title = recordValue.getChoiceValues().size() + " " + getResources().getString(R.string.choice_selected);
				}else{
					title = recordValue.getChoiceValues().size() + " " + getResources().getString(R.string.choices_selected);
				}
			}
			titleTextView.setText(title);
			SelectedChoiceArrayAdapter multiselectArrayAdapter = new SelectedChoiceArrayAdapter(MultiSelectedActivity.this, selectedchoices);
			listViewMulSelected = (ListView) findViewById(R.id.listview);
			listViewMulSelected.setAdapter(multiselectArrayAdapter);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results other than RESULT_OK are ignored, so cancelling a child screen leaves this list
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			// Request code 1 is the add screen started in onOptionsItemSelected; once it succeeds,
			// this screen closes instead of refreshing.
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
				
			case DELETE_CHOICES_DONE:
					List<ZCChoice> selectedChoices = recordValue.getChoiceValues();
				    SelectedChoiceArrayAdapter MultiselectArrayAdapter = new SelectedChoiceArrayAdapter(MultiSelectedActivity.this,selectedChoices);
				    listViewMulSelected.setAdapter(MultiselectArrayAdapter);
					setResult(RESULT_OK);
					finish();
				break;
				
			case DELETE_CHOICE_CODE:
				// The list is rebuilt from the record value's current choices. If none remain
				// there is nothing left to show, so the screen closes with RESULT_OK.
				if(recordValue.getChoiceValues().size() > 0){
					List<ZCChoice> selectedchoices = recordValue.getChoiceValues();
					SelectedChoiceArrayAdapter multiselectArrayAdapter = new SelectedChoiceArrayAdapter(MultiSelectedActivity.this, selectedchoices);
					listViewMulSelected.setAdapter(multiselectArrayAdapter);
					if(recordValue.getChoiceValues().size() == 1){
						titleTextView.setText(recordValue.getChoiceValues().size() + " " + getResources().getString(R.string.choice_selected));
					}else{
						titleTextView.setText(recordValue.getChoiceValues().size() + " " + getResources().getString(R.string.choices_selected));
					}
				}else{
					setResult(RESULT_OK);
					finish();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_and_delete_menu, menu);
		return true;
	}
  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_delete_choices){
			Intent intent = new Intent(MultiSelectedActivity.this, DeleteMultipleChoiceActivity.class);
			startActivityForResult(intent, DELETE_CHOICE_CODE);
		} else if(item.getItemId() == R.id.action_add_record){
			Intent intent = new Intent(MultiSelectedActivity.this, MultiSelectActivity.class);
			// The field's display name is passed as the add screen's TITLE extra.
			intent.putExtra("TITLE", recordValue.getField().getDisplayName());
			startActivityForResult(intent, 1);
		}
			// true is returned for every item, including ids that neither branch handles.
			return true;
	}
	
	@Override 
	public void onBackPressed(){
		// Back reports RESULT_OK instead of the default RESULT_CANCELED, so the caller gets the
		// same result as after a completed add or delete.
		setResult(RESULT_OK);
		finish();
	}
}
