/*
 * Lists the entries of a subform field read from the shared user-object store under
 * "BASESUBFORMFIELD", and lets the user open, add or delete entries through other screens.
 * onCreate copies each entry into a list that backs the adapter. Tapping a row opens the detail
 * screen for that position, the add item appends an entry and opens a form for it, and the delete
 * item opens the records screen in removal mode. Each returning screen triggers onActivityResult,
 * which rereads the field from the store and rebuilds the adapter so edits made elsewhere show. A
 * successful add closes this screen with RESULT_OK, as back does.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SUBFormRecordListingActivity extends ZCActionBarActivity
{
	private ZCField subFormField;
	List<ZCRecord> zcRecords;
	private SubFormRecordListingArrayAdapter subFormListingArrayAdapter=null;
	public static boolean subFormRecordListingStateModified=false;
	/**
	 * Request code for row taps. Its value, 1, differs from the add form's 4 and the delete
	 * screen's 0, so in onActivityResult a row tap only refreshes the list.
	 */
	private int subFormRecordListingActivityState=1;
	private ListView recordsListView=null;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_form_record_listing_layout);
		recordsListView=(ListView)findViewById(R.id.list_view_subformrecordlist);
		subFormField = (ZCField)MobileUtil.getUserObject("BASESUBFORMFIELD");
		// Without a stored field the screen ends as cancelled, and the action bar and list are
		// never set up.
		if(subFormField==null)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);		
			getSupportActionBar().setElevation(0);
			View v=getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
			ProximaNovaTextView textView=(ProximaNovaTextView)v.findViewById(R.id.actionBarTitleReportListing);
			textView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
			textView.setText(subFormField.getDisplayName());
			getSupportActionBar().setCustomView(v);
			zcRecords = new ArrayList<ZCRecord>();
			// Entries are copied by index from 0 to size-1 into a list the adapter owns; a subform
			// with no entries gives an empty list.
			for(int i=0;i<subFormField.getSubFormEntriesSize();i++)
			{
				zcRecords.add(subFormField.getSubFormEntry(i));
			}
			subFormListingArrayAdapter = new SubFormRecordListingArrayAdapter(this,zcRecords,subFormField);
			recordsListView.setAdapter(subFormListingArrayAdapter);
			recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adpview, View view,int pos, long id)
				{
					Intent intent=new Intent(SUBFormRecordListingActivity.this, RecordsDetailActivity.class);
					// The static flag is set before launch so the detail screen sees it as soon as
					// it starts; POSITION tells it which entry to show.
					RecordsDetailActivity.subform_edit = true;
					intent.putExtra("FROM", "FORM");
					intent.putExtra("SubFormedit", true);
					intent.putExtra("POSITION", pos);
					intent.putExtra("isSubformDeleteEntryHidden", subFormField.isSubformDeleteEntryHidden());
					// Whatever the detail screen returns, onActivityResult rebuilds the list from
					// the stored field.
					startActivityForResult(intent, subFormRecordListingActivityState);
				}
			});
			
		}
	}

	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.add_and_delete_menu, menu);
	        MenuItem addEntryButton = menu.findItem(R.id.action_add_record);
	        // Each item's visibility follows the field's flags, so a field that hides adding or
	        // deleting shows no button for it.
	        addEntryButton.setVisible(!subFormField.isSubformAddEntryHidden());
	        MenuItem deleteEntryButton = menu.findItem(R.id.action_delete_choices);
	        deleteEntryButton.setVisible(!subFormField.isSubformDeleteEntryHidden());
	    return true;
	}
	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
		  switch(item.getItemId()) {
		  		case android.R.id.home:
		  		{
		  			onBackPressed();
		  			break;
		  		}

		        // Opens the records screen with REMOVE_SUBFORM_RECORD set; request code 0 falls to
		        // the default case in onActivityResult, which only refreshes the list.
		        case R.id.action_delete_choices: 
		        {
		        		Intent intent = new Intent(getApplicationContext(), RecordsActivity.class);
		        		intent.putExtra("menuItemName", "Delete");
		        		intent.putExtra("REMOVE_SUBFORM_RECORD", true);
		        		startActivityForResult(intent, 0);
		                break;
		            }
		        case R.id.action_add_record:
		        {
		        	// The check is for equality: with a maximum of 5 rows, 5 entries show the
		        	// alert and 4 entries let a fifth be added.
		        	if(subFormField.getMaximumRows() ==  subFormField.getSubFormEntriesSize())	
		        	{
		        		MobileUtil.showAlertDialog(this, getResources().getString(R.string.you_have_reached_maximum_number_of_rows_you_can_not_add_further), "");
		        	}
		        	else
		        	{
		        		// The new entry is appended, so its index is size-1; with 3 entries before
		        		// the add it gets index 3. That index is stored on the field and the
		        		// entry's subform becomes current so the form screen edits this entry.
		        		ZCRecord newSubFormEntry = subFormField.addAndGetNewSubFormEntry();
				  		int subFormEntryPosition = subFormField.getSubFormEntriesSize()-1;
				  		subFormField.setSubFormEntryPosition(subFormEntryPosition);
				  		ZOHOCreator.setCurrentSubForm(subFormField.getSubForm(newSubFormEntry));
					  	
						Intent intnt = new Intent(this, FormActivity.class);
						intnt.putExtra("recordposition", subFormEntryPosition);
						intnt.putExtra("RECORDLINKID", -1L);
						startActivityForResult(intnt, 4);
		        	}
				  	
		        	break;
		        }
		        
		        default:
		        break;
		  }
	  // Even handled items go on to the superclass, and its answer is what this method returns.
	  return super.onOptionsItemSelected(item);
	}
	
	  @Override
	  	public void onBackPressed() {
		  Intent intent = new Intent();
		  setResult(RESULT_OK, intent);
		  finish();
	  }
	  
	  @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			// The field is read again from the store rather than from subFormField, and the
			// adapter is rebuilt from a fresh list of its entries.
			ZCField zcFiel = (ZCField)MobileUtil.getUserObject("BASESUBFORMFIELD");
			List<ZCRecord> zcRec = new ArrayList<ZCRecord>();
			for(int i=0;i<zcFiel.getSubFormEntriesSize();i++)
			{
				zcRec.add(zcFiel.getSubFormEntry(i));
			}
			if(zcRec.size() == 0)
				{
				}
			subFormListingArrayAdapter = new SubFormRecordListingArrayAdapter(this, zcRec, zcFiel);
			recordsListView.setAdapter(subFormListingArrayAdapter);
			switch (requestCode) {
			case(4):
				// Only an OK from the add form (request code 4) closes this screen with OK; any
				// other result leaves the refreshed list open.
				if(resultCode == RESULT_OK)
				{
					Intent intent = new Intent();
			  		setResult(RESULT_OK, intent);
			  		finish();
				}
				break;

			default:
				break;
			}			
		}
}
