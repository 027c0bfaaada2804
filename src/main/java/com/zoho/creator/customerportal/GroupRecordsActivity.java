/*
 * Lets the user pick further group-by columns for the current ZCView. onCreate builds the
 * candidates from the view's columns, minus those already grouped on and minus sub-form columns.
 * It binds them to a GroupRecordsAdapter whose rows toggle a tick when tapped. On the confirm menu
 * item, the ticked columns plus the existing group-by columns are written back to the view and
 * RESULT_OK is returned. Cancel returns result code 0.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

@SuppressLint("NewApi")
public class GroupRecordsActivity extends ZCActionBarActivity {

	
	/**
	 * Filled in onCreate and read again in onOptionsItemSelected to decide whether the list has an
	 * adapter to read ticks from.
	 */
	List<ZCColumn> zcColoumns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_records);
		
		if(MobileUtil.getIsStandAloneApp()){
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setElevation(0);
		View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		ProximaNovaTextView textview = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		textview.setText(getResources().getString(R.string.title_activity_group_records));
		getSupportActionBar().setCustomView(v);
		// A title passed in the intent replaces the default heading.
		String title=this.getIntent().getStringExtra("TitleForAddMoreGroup");
		if(title != null){
			textview.setText(title);
		}
		
		
		ZCView zcView=ZOHOCreator.getCurrentView();
		// With no current view the activity finishes at once with result 0 and skips the rest of
		// the setup.
		if(zcView == null){
			this.setResult(0);
			finish();
		}
		else{
			zcColoumns = zcView.getColumns();
			// For each existing group-by column, the column that equals it is removed from the
			// choices. The inner loop stops after one removal per group-by column. Sub-form columns
			// are never offered.
			if(zcView.getGroupByColumns()!=null){
				List<ZCColumn> zcCol=zcView.getGroupByColumns();
				for(int i=0;i<zcCol.size();i++){
					for(int j=0;j<zcColoumns.size();j++){
						if(zcCol.get(i).equals(zcColoumns.get(j))){
							zcColoumns.remove(j);
							break;
						}
					}
				}
			}
			// Walks backwards, so removing the entry at j does not shift entries that have not
			// been checked yet.
			for(int j=zcColoumns.size()-1;j>=0;j--){
				if(zcColoumns.get(j).getType().equals(FieldType.SUB_FORM)){
					zcColoumns.remove(j);
				}
			}
			
			final GroupRecordsAdapter adapter = new GroupRecordsAdapter(this,zcColoumns);
			final GroupRecordsAdapter grpAdapter=adapter;
			final ListView listViewGrp = (ListView) findViewById(R.id.list_grprec);
			// With no candidates the adapter is never set, so the list and the empty layout keep
			// the visibility the layout gives them.
			if(zcColoumns.size()>0){
			    findViewById(R.id.list_grprec).setVisibility(View.VISIBLE);
			    findViewById(R.id.listFieldsGrpempty).setVisibility(View.GONE);
			    listViewGrp.setAdapter(grpAdapter);
			}
			listViewGrp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        // A tap only flips that row's tick; nothing is written to the view until the
			        // confirm item is chosen.
			        grpAdapter.toggleChecked(position);

			    }
			});
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.group_records, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.menu_cancel:
			this.setResult(0);
			finish();
			return true;
		case R.id.menu_option:
			ZCView zcView = ZOHOCreator.getCurrentView();
			final ListView listViewGrp = (ListView) findViewById(R.id.list_grprec);
		    // The adapter is set only when zcColoumns is non-empty, so the cast below runs only
		    // when an adapter exists.
		    if (zcColoumns.size() > 0) {
                List<ZCColumn> groupArray = ((GroupRecordsAdapter) listViewGrp.getAdapter()).getCheckedItems();
				if(zcView.getGroupByColumns()!=null){
					// Existing group-by columns are appended after the newly ticked ones; for
					// example, ticked C with existing A and B gives C, A, B. An empty combined
					// list is stored as null.
					groupArray.addAll(zcView.getGroupByColumns());
				}
				if(groupArray.isEmpty()){
					zcView.setGroupByColumns(null);
				}else{
					zcView.setGroupByColumns(groupArray);
				}
                setResult(RESULT_OK);
                finish();
			} else {
				this.setResult(0);
				finish();
			}
			return true;
		}
		
		
		return super.onOptionsItemSelected(item);
	}
}
