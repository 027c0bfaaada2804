/*
 * Lists the choices of the record value that is shared through MobileUtil under "choiceValue", and
 * lets the user tick the ones to remove. Each tap toggles a row in the adapter, then refreshes the
 * options menu so that Delete is enabled only while at least one row is checked. Delete writes the
 * unchecked choices back into that same shared record value and returns RESULT_OK. The caller sees
 * the change through the shared object rather than through intent extras. If no record value is
 * stored, the screen returns RESULT_CANCELED and closes at once.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCRecordValue;

import java.util.ArrayList;
import java.util.List;

public class DeleteMultipleChoiceActivity extends ZCActionBarActivity {
	private ZCRecordValue recordValue = null;
	private ListView listview = null;

	private DeleteMultiChoiceArrayAdapter multiSelectAdapter = null;
	/**
	 * Read by onPrepareOptionsMenu. It starts false, so Delete is disabled until a row is checked.
	 */
	private boolean menuItemEnabledState = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_multi_select_choices);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSupportActionBar().setElevation(0);
		
		View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting,null);
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		titleTextView.setText(getResources().getString(R.string.delete_choices));

	    getSupportActionBar().setCustomView(v);
	    
		listview = (ListView) findViewById(R.id.list_view_deletemultiselectedchoices);

		listview.setDrawSelectorOnTop(false);

		listview.setSelector(getResources().getDrawable(
				R.drawable.listview_selector));

		recordValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");

		// Finishing here leaves the list without an adapter, so the menu handlers below are never
		// reached with a null adapter.
		if (recordValue == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			List<ZCChoice> selectedchoices = recordValue.getChoiceValues();
			multiSelectAdapter = new DeleteMultiChoiceArrayAdapter(this, selectedchoices);
			// The checkbox states shown and the result returned come from the adapter's own flag
			// map, not from the ListView's checked-item state.
			listview.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			listview.setAdapter(multiSelectAdapter);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					multiSelectAdapter.toggleChecked(position);

					// Checking one row gives a count of 1 and enables Delete, and unchecking it
					// again gives 0 and disables it. supportInvalidateOptionsMenu is what makes
					// onPrepareOptionsMenu apply the new flag.
					if (multiSelectAdapter.getCheckedItems().size() == 0) {
						menuItemEnabledState = false;
						supportInvalidateOptionsMenu();
					}else{
						menuItemEnabledState = true;
						supportInvalidateOptionsMenu();
					}
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.deletemultiplechoice, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:
			List<ZCChoice> selectedchoicesfordeletion = new ArrayList<ZCChoice>();
			
			// Keeps only the rows left unchecked. With choices A, B and C and only B checked, the
			// record value ends up holding A and C.
			selectedchoicesfordeletion = multiSelectAdapter.getUnCheckedItems();
			
			// Changes the shared record value in place, and that object is how the caller reads
			// the new choices.
			recordValue.setChoiceValues(selectedchoicesfordeletion);
		
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		// Cancel finishes without setting a result, then carries on into default, which returns
		// the superclass result.
		case R.id.cancel:
			finish();
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem someMenuItem;
		someMenuItem = menu.findItem(R.id.delete);
		// Runs after each menu refresh and applies the flag set by the item click listener.
		someMenuItem.setEnabled(menuItemEnabledState);
		return true;
	}
}
