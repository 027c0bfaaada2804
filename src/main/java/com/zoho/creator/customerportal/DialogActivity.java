/*
 * Shows the field values behind one chosen record value as a two-column table of names and values
 * on a screen with its action bar hidden. The record value comes from MobileUtil's "choiceValue"
 * object. In normal mode the values it already carries are drawn straight away, or they are
 * fetched by the choice key when it carries none. The "deselect" text clears the choice and
 * returns RESULT_OK with a DESELECT extra. When ISFROMRECORDSUMMARY is true, that text becomes a
 * disabled title, and the id and module are taken from the link in the display value before the
 * fetch. Fetches run through ZCAsyncTask with this activity as the invoker: doInBackground
 * replaces zcRecValues, and onPostExecute builds the table from it.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

@SuppressLint({ "NewApi", "ValidFragment" })
public class DialogActivity extends ZCActionBarActivity implements ZCTaskInvoker,View.OnClickListener{

	private boolean isFromRecordSummary = false;
	private ZCRecordValue recValue;
	private List<ZCRecordValue> zcRecValues;
	private TableLayout table;
	private ProximaNovaTextView textView;
	private Resources res;
	// The four corner drawables round the outer corners of the first and last rows.
	private Drawable drawable_tlft;
	private Drawable drawable_trgt;
	private Drawable drawable_blft;
	private Drawable drawable_brgt;
	// The id passed to getCRMRecordByID. While it stays null, no fetch is started.
	private String crmId = null;
	private String moduletype = "Leads";
	private ZCAsyncTask displayTask;
	private int progressBarId;
	private int reloadPageId;
	// Shared by every cell. A width of 0 with weight 1 makes the name and value cells of a row
	// split the width equally.
	private ViewGroup.LayoutParams params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_summary);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		
		Display display = getWindowManager().getDefaultDisplay();
			
		Point size = new Point();
		display.getSize(size);
		int x = size.x;
		int y = size.y;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		getResources().getDisplayMetrics();
		
		getSupportActionBar().hide();
		
		res = getResources();
		drawable_tlft = res.getDrawable(R.drawable.rnd_cornr_tlft);
		drawable_trgt = res.getDrawable(R.drawable.rnd_cornr_trgt);
		drawable_blft = res.getDrawable(R.drawable.rnd_cornr_blft);
		drawable_brgt = res.getDrawable(R.drawable.rnd_cornr_brgt);
		
		params = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,1f);
		
		recValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
		table = (TableLayout)findViewById(R.id.tablelayout);
		textView = (ProximaNovaTextView) findViewById(R.id.deselecttextview);
		// The flag is read only when the extra is present, so a missing extra leaves normal mode.
		if (getIntent().hasExtra("ISFROMRECORDSUMMARY")) {
			isFromRecordSummary = getIntent().getExtras().getBoolean("ISFROMRECORDSUMMARY", false);
		}
		// Until a fetch replaces it, the table rows come from the values the choice already
		// carries.
		zcRecValues = recValue.getChoiceValue().getValues(); 
		
		getWindow();
		
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In summary mode the text is also disabled, so a tap does nothing and the choice
				// is kept.
				if (!isFromRecordSummary) {
					
					// Clears the choice on the shared record value, so the caller sees the
					// deselection through both that object and the DESELECT extra.
					recValue.setChoiceValue(null);
					Intent intent = new Intent();
					intent.putExtra("DESELECT", true);
					setResult(RESULT_OK, intent);
					finish();
					// Passing 0 for both animations makes the screen close without a transition.
					overridePendingTransition(0, 0);
				}
			}
		});
		
		
		if (isFromRecordSummary) {
			textView.setEnabled(false);
			// The display value is decoded once to get a string that still holds link markup,
			// which Jsoup parses below. Decoding that string a second time drops the tags and
			// leaves plain text for the title.
			String hrefWithTag = Html.fromHtml(recValue.getDisplayValue()).toString();
			String title = Html.fromHtml(hrefWithTag).toString();
			textView.setText(title);
			Document doc = Jsoup.parse(hrefWithTag);
			Elements links = doc.select("a[href]");
			String href =links.attr("href");
			// Pattern.quote is needed because "?" is a regex metacharacter. For example, a link
			// ending in "?id=42&module=Contacts" splits into a query part, which gives crmId "42"
			// and moduletype "Contacts".
			String[] urlSplit = href.split(Pattern.quote("?"));
			if(urlSplit.length > 1){
				String[] urlParamSplit = urlSplit[1].split("&");
				for(int y1 = 0;y1 < urlParamSplit.length; y1++){
					if(urlParamSplit[y1].startsWith("id=")){
						crmId = urlParamSplit[y1].substring("id=".length());
					}
					if(urlParamSplit[y1].startsWith("module=")){
						moduletype = urlParamSplit[y1].substring("module=".length());
						// The module is pushed onto the field only when the link names one.
						// Otherwise the field's own module type is used for the fetch.
						recValue.getField().setModuleType(moduletype);
					}
				}
				// If the query has no id parameter, nothing is fetched and constructLayout is
				// never called.
				if(crmId != null){
					displayTask =  new ZCAsyncTask(this);
					displayTask.execute();
				}
			}else{
				// A link without a query string falls back to the choice's key as the id.
				crmId = recValue.getChoiceValue().getKey();
				if(crmId != null){
					displayTask =  new ZCAsyncTask(this);
					displayTask.execute();
				}
			}
		}  else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		    // In normal mode the deselect text sits at the right edge, while in summary mode it
		    // keeps its layout position as a title.
		    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    textView.setLayoutParams(params);
		    
		    // A choice that carries no field values is loaded by its key. Otherwise the table is
		    // built from the values already present.
		    if (zcRecValues.size() == 0) {
				crmId = recValue.getChoiceValue().getKey();
				if(crmId != null){
					displayTask =  new ZCAsyncTask(this);
					displayTask.execute();
				}
			}  else {
			    constructLayout();
			}
		} 
		
		
	}
	
	// The first row gets top rounded corners, middle rows none, and the last row bottom corners.
	// With three values, indexes 0, 1 and 2 get top, plain and bottom. With one value, only the
	// first row is added. With none, the range check in insertRowIntoTable adds
	// nothing.
	private void constructLayout(){
		//For first Row
		insertRowIntoTable(params,drawable_tlft,drawable_trgt,0);
		
		//Remaining Rows
		for(int i = 1;i<zcRecValues.size()-1;i++){
			insertRowIntoTable(params,null,null,i);
		}
		
		//Bottom Row
		Drawable fieldNameDrawable = drawable_blft;
		// Below API 11, different bottom-corner drawables are used for the last row.
		if (Build.VERSION.SDK_INT < 11) {
			fieldNameDrawable = res.getDrawable(R.drawable.rnd_cornr_blft_gb);
		}
		
		Drawable fieldValueDrawable = drawable_brgt;
		if (Build.VERSION.SDK_INT < 11) {
			fieldValueDrawable = res.getDrawable(R.drawable.rnd_cornr_brgt_gb);
		}
		
		// With a single value, index 0 is both the first and the last row, so this check stops it
		// from being added twice.
		if (zcRecValues.size() > 1) {
			insertRowIntoTable(params,fieldNameDrawable,fieldValueDrawable,zcRecValues.size()-1);
		}

		// The table is shown only after all rows have been added.
		table.setVisibility(View.VISIBLE);
	}
	/**
	 * Inflating Menu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		getMenuInflater().inflate(R.menu.subform, menu);
		return true;
	}

	
	// Builds one row: a left cell with the field's display name and a right cell with its value,
	// both using the shared equal-width params. With null drawables, the left cell gets the plain
	// reg_lft background and the right cell keeps its flat background colour. The row is tagged
	// with its index and added to the table only when recPos is a valid index.
	private void insertRowIntoTable(ViewGroup.LayoutParams params,Drawable fieldNameDrawable,Drawable fieldValueDrawable,int recPos){
		TableRow tr = new TableRow(this);
		ProximaNovaTextView tvFnam = null;
		tr.setDividerDrawable(getResources().getDrawable(R.drawable.dividerfortable));
		tr.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
		tvFnam = new ProximaNovaTextView(this,null);
		tvFnam.setTextColor(getResources().getColor(R.color.rec_summary_lft_col_txt_color));
		tvFnam.setTextStyle(ProximaNovaTextStyle.NORMAL);
		
		if (fieldNameDrawable != null) {
			tvFnam.setBackgroundDrawable(fieldNameDrawable);
		} else {
			tvFnam.setBackgroundDrawable(getResources().getDrawable(R.drawable.reg_lft));
		}
		
		tvFnam.setPadding(0, 0, 1, 1);
		tvFnam.setTextColor(Color.rgb(86, 86, 86));
		tvFnam.setLayoutParams(params);
		

		
		if (zcRecValues.size() > recPos && recPos >= 0) {
			createView(tr, tvFnam,zcRecValues.get(recPos).getField().getDisplayName(),zcRecValues.get(recPos).getField().getType());
			ProximaNovaTextView tvFval = new ProximaNovaTextView(this,null);
			tvFval.setLayoutParams(params);
			tvFval.setTextStyle(ProximaNovaTextStyle.NORMAL);
			tvFval.setTextColor(getResources().getColor(R.color.rec_summary_rgt_col_txt_color));
			tvFval.setBackgroundColor(getResources().getColor(R.color.rec_summary_rgt_col_bg_color));
					
			String displayValue = zcRecValues.get(recPos).getDisplayValue();
			
			if (zcRecValues.get(recPos).getField().getType().equals(FieldType.MULTI_LINE)) {
				// Multi-line values may wrap instead of being cut to one line.
				tvFval.setSingleLine(false);
			}
			if (zcRecValues.get(recPos).getField().getType().equals(FieldType.EMAIL)) {
				displayValue = "<a href  = \"mailto:" + displayValue + "\">"
						+ displayValue + "</a>";
			}
			
			if (fieldValueDrawable != null) {
				tvFval.setBackgroundDrawable(fieldValueDrawable);
			} 
			
			// emptyCheck turns a null value into "" before it reaches Html.fromHtml.
			createView(tr, tvFval,emptyCheck(displayValue),zcRecValues.get(recPos).getField().getType());

			tr.setTag(recPos);

			// Adding the row into table
			table.addView(tr); 
		}
	}

	
	@SuppressLint("NewApi")
	public void createView(TableRow tr,TextView t,String viewdata,FieldType fType) {	
		t.setFocusable(true);
		// Every cell, including field names, is parsed as HTML, so markup in any value is rendered
		// rather than shown as text.
		t.setText(Html.fromHtml(viewdata));
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 17sp. The padding below is in
		// pixels.
		t.setTextSize(2, 17);
		t.setPadding(35, 35, 35, 35);
		tr.addView(t);
	}
	
	public String emptyCheck(String strChk) {
		return (strChk == null || strChk.isEmpty()) ? "" : strChk;
	}

	@Override
	public void onBackPressed() {
		// Cancels a fetch that is still running before the screen returns RESULT_CANCELED and
		// closes without animation.
		if (displayTask != null) {
			displayTask.cancel(true);
		}
		
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onPostExecute() {
		
		// Builds the table from zcRecValues as doInBackground left it, either fetched values or
		// the values the choice first carried.
		constructLayout();
	}
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	@Override
	public void doInBackground() throws ZCException {
		// The table comes from the first returned choice only. An empty result or a null first
		// entry keeps the current zcRecValues.
		List<ZCChoice> choices = ZOHOCreator.getCRMRecordByID(recValue.getField(), crmId);
		if (choices.size() > 0 && choices.get(0) != null) {
			zcRecValues = choices.get(0).getValues();
		}
	}
	@Override
	public void setProgressBarId(int progressBarId) {
		// These ids name the progress and network-error layouts in this screen, as set in
		// onCreate, and the invoker getters return them.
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
	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		
	}
	@Override
	public boolean getShowCrouton() {
		// Crouton display is always off here, and the setter ignores its argument.
		return false;
	}
	
}
