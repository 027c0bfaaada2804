/*
 * Shows the current view's group-by columns in a drag-sortable list, with a header holding "add
 * more" and "remove" buttons, and writes the edited list back to the view when Done is chosen.
 * Both buttons open other screens for a result. onActivityResult then rebuilds the adapter from
 * the view's group-by columns and updates which buttons are dimmed and enabled. The adapter wraps
 * the view's own column list, so drag-reordering and sort flips change that list directly. After a
 * field-adding result, back navigation is ignored.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

@SuppressLint("NewApi")
public class GroupRecordsSelectedActivity extends ZCActionBarActivity {


	/**
	 * Request code for the add-fields screen. onActivityResult handles every code other than
	 * REQUEST_CODE_REMOVE_GROUP the same way, by reloading the list from the view.
	 */
	private static final int REQUEST_CODE = 99;
	private static final int REQUEST_CODE_REMOVE_GROUP = 100;
	/**
	 * Kept from onCreateOptionsMenu so that onActivityResult can blank and disable the cancel
	 * item.
	 */
	private Menu menu;
	private GroupRecordsSelectedAdapter grpSelAdapter = null;
	private DragSortListView listViewGrpSelected;
	private TextView addMoreTextView;
	private TextView removeTextView;
	private AlphaAnimation alphaUp;
	private AlphaAnimation alphaDown;
	/**
	 * Set once a non-remove result returns. After that onBackPressed does nothing, so both back
	 * and home stay on this screen and Done is the only way out.
	 */
	private boolean backActivate = false;
	private RelativeLayout btnAddMroe;
	private RelativeLayout btnRemove;
	private  List<ZCColumn> zcGroupedColoumns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_records_selected);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		getSupportActionBar().setElevation(0);

		View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		titleTextView.setText(getResources().getString(R.string.grouped));

		getSupportActionBar().setCustomView(v);

		
		// The start and end alpha are equal, so with fill-after this holds a view at 40% opacity
		// as a dimmed look rather than fading it. alphaDown likewise holds a view at full opacity.
		alphaUp = new AlphaAnimation(0.4f, 0.4f);
		alphaUp.setFillAfter(true);

		alphaDown = new AlphaAnimation(1.0f, 1.0f);
		alphaDown.setFillAfter(true);

		listViewGrpSelected = (DragSortListView) findViewById(R.id.list_grprecsel);
		View twoButtonLayoutGroupSelected = getLayoutInflater().inflate(R.layout.two_button_layout_group_selected, null);

		addMoreTextView = (TextView) twoButtonLayoutGroupSelected.findViewById(R.id.txtAddMore);
		removeTextView = (TextView) twoButtonLayoutGroupSelected.findViewById(R.id.txtRemove);

		// The buttons sit in a list header, so they scroll with the rows.
		listViewGrpSelected.addHeaderView(twoButtonLayoutGroupSelected);
		listViewGrpSelected.setDropListener(onDrop);
		ZCView zcView = ZOHOCreator.getCurrentView();
		// With no current view the screen cancels and finishes, and the else branch keeps the rest
		// of setup from running.
		if(zcView == null) {
			setResult(RESULT_CANCELED);
			finish();
		}else{

			zcGroupedColoumns = zcView.getGroupByColumns();
			// ArrayAdapter edits the list it is given, so drags and removals act on the view's
			// group-by list itself.
			grpSelAdapter = new GroupRecordsSelectedAdapter(this,zcGroupedColoumns);
			listViewGrpSelected.setAdapter(grpSelAdapter);

			btnAddMroe = (RelativeLayout) twoButtonLayoutGroupSelected.findViewById(R.id.btnAddMore);
			btnRemove = (RelativeLayout) twoButtonLayoutGroupSelected.findViewById(R.id.btnRemove);

			List<ZCColumn> zcColoumns = ZOHOCreator.getCurrentView().getColumns();

			// "Add more" is dimmed and disabled when every column is already grouped, for example
			// 5 columns with 5 grouped.
			if(zcColoumns.size()==zcGroupedColoumns.size()){
				addMoreTextView.startAnimation(alphaUp);
				btnAddMroe.setEnabled(false);
			}
			
			btnAddMroe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(GroupRecordsSelectedActivity.this, GroupRecordsActivity.class);
					intent.putExtra("TitleForAddMoreGroup","Add More Fields");
					startActivityForResult(intent, REQUEST_CODE);	
				}
			});

			btnRemove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// The columns chosen on this screen are read back in onActivityResult from
					// MobileUtil under "REMOVE_SELECTED_COLUMNS".
					Intent intent = new Intent(getApplicationContext(),RecordsActivity.class);
					intent.putExtra("TitleForRemoveSelectedGroup", "Remove Fields");
					intent.putExtra("menuItemName", "Remove");
					intent.putExtra("REMOVE_GROUP_SELECTED",true);
					startActivityForResult(intent, REQUEST_CODE_REMOVE_GROUP);

				}
			});
			
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves one row: for example [A,B,C] with from 0 and to 2 becomes [B,C,A].
			ZCColumn item = grpSelAdapter.getItem(from);

			grpSelAdapter.remove(item);
			grpSelAdapter.insert(item, to);
		}
	};
	

	public void setCurrentActivity(Activity currentActivity) {
	}

	public void setNextActivityClass(Class nextActivityClass) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.group_records_selected, menu);
		this.menu = menu;

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK leave the list and the buttons unchanged.
		if (resultCode == RESULT_OK) {
			
			// Both flags start as enabled. Each branch may clear one of them, and the shared code
			// at the end applies both.
			boolean btnRemoveEnable = true;
			boolean btnAddMoreEnable=true;
			if (requestCode == REQUEST_CODE_REMOVE_GROUP) {
				// The cancel item is blanked and disabled once a removal is applied.
				menu.findItem(R.id.menu_cancel_grp).setTitle("");
				menu.findItem(R.id.menu_cancel_grp).setEnabled(false);
				List<ZCColumn> columnsToRemove = (List<ZCColumn>) MobileUtil.getUserObject("REMOVE_SELECTED_COLUMNS");
				if(columnsToRemove != null){
					zcGroupedColoumns = ZOHOCreator.getCurrentView().getGroupByColumns();
					int columnsToRemoveSize = columnsToRemove.size();
					int zcGroupedColoumnsSize = zcGroupedColoumns.size();
					// The i-- makes the element that shifted into slot i get checked too. The
					// break stops comparing against a column that is already gone.
					for(int i = 0 ; i<zcGroupedColoumns.size(); i++){
						for(int j = 0 ; j<columnsToRemove.size(); j++){
							if(zcGroupedColoumns.get(i).equals(columnsToRemove.get(j))){
								zcGroupedColoumns.remove(i);
								i--;
								break;
							}
						}
					}

					grpSelAdapter = new GroupRecordsSelectedAdapter(this, zcGroupedColoumns);
					listViewGrpSelected.setAdapter(grpSelAdapter);
					// Both sizes were taken before the loop, so equal sizes mean every grouped
					// column was removed. For example, 3 grouped and 3 chosen disables Remove.
					// "Add more" stays enabled in this branch.
					if(columnsToRemoveSize==zcGroupedColoumnsSize){
						removeTextView.startAnimation(alphaUp);
						btnRemoveEnable=false;
					}else{
						btnRemoveEnable=true;
						removeTextView.startAnimation(alphaDown);
					}
				}
			}else{
				backActivate = true;

				menu.findItem(R.id.menu_cancel_grp).setTitle("");
				menu.findItem(R.id.menu_cancel_grp).setEnabled(false);
				
				zcGroupedColoumns = ZOHOCreator.getCurrentView().getGroupByColumns();
				List<ZCColumn> zcColoumns = ZOHOCreator.getCurrentView().getColumns();

				grpSelAdapter = new GroupRecordsSelectedAdapter(this, zcGroupedColoumns);
				listViewGrpSelected.setAdapter(grpSelAdapter);

				if(zcColoumns.size()==zcGroupedColoumns.size()){
					addMoreTextView.startAnimation(alphaUp);
					btnAddMoreEnable=false;
				}else{
					addMoreTextView.startAnimation(alphaDown);
					btnAddMoreEnable=true;
				}
			}
			
			// Enabled buttons get the full-opacity animation again, replacing any earlier dim.
			if(btnAddMoreEnable){
				addMoreTextView.startAnimation(alphaDown);
			}
			if(btnRemoveEnable){
				removeTextView.startAnimation(alphaDown);
			}
			btnAddMroe.setEnabled(btnAddMoreEnable);
			btnRemove.setEnabled(btnRemoveEnable);
		}
	}

	/**
	 * The popup is built from del_grp_cols but not shown; the caller must call show().
	 */
	public PopupMenu createPopUp(View v) {

		PopupMenu popup = new PopupMenu(this, v);
		popup.inflate(R.menu.del_grp_cols);

		return popup;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_cancel_grp:
			onBackPressed();
			break;

		case R.id.menu_done_grp:
			
			// Stores the adapter's list, in its current order and with its sort flags, as the
			// view's group-by columns. An empty list is stored as null. The screen then returns
			// RESULT_OK.
			ZCView zcView = ZOHOCreator.getCurrentView();
			zcView.setGroupByColumns(null);
			List<ZCColumn> selectedCols = grpSelAdapter.getCheckedItems();
			
			if(selectedCols.isEmpty()){
				zcView.setGroupByColumns(null);
			}else{
				zcView.setGroupByColumns(selectedCols);
			}
			
			setResult(RESULT_OK);
			finish();
			break;

		default:
			return super .onOptionsItemSelected(item);
		}

		return true;
	}
	
	@Override
	public void onBackPressed() {
		if(backActivate){
			
		}else{
			// Super finishes the screen first, then the adapter's deleted columns are appended
			// back to the adapter.
			super.onBackPressed();
			List<ZCColumn> deletedCols = grpSelAdapter.getDeletedCols();
			grpSelAdapter.addDeletedCols(deletedCols);
		}
	}
}
