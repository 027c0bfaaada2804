package com.zoho.creator.customerportal;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects comma-separated mail IDs and shares every component stored under
 * "SELECTEDCOMPONENTSFORSHARING" with them. It returns RESULT_OK only after the success dialog is
 * dismissed, and RESULT_CANCELED on back.
 */
public class GetEmailIdsActivity  extends ActionBarActivity implements ZCTaskInvoker
{
	
	private int progressBarId;
	private int reloadPageId;
	private ProximaNovaEditText edittextValue=null;
	
	private List<ZCComponent> comps = new ArrayList<ZCComponent>();
	List<String> successValues=new ArrayList<String>();
	String mailIds = "";
	
	/**
	 * Stays null until doInBackground assigns it, and onPostExecute iterates it without a null
	 * check.
	 */
	List<String> messages =null ;
	
	String message="";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getemailidslayout);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		
		Toolbar mToolbar = (Toolbar) findViewById(R.id.share_toolbar);
		mToolbar.setTitle("");
		mToolbar.setTitleTextAppearance(GetEmailIdsActivity.this, R.id.actionBarTitleAppListing);

		TextView  titleTextView = (TextView) findViewById(R.id.actionBarTitle);
		titleTextView.setText(getString(R.string.share_to_users));
		setSupportActionBar(mToolbar);
		
		edittextValue=(ProximaNovaEditText)findViewById(R.id.editTextFieldValue);
		
		edittextValue.setSingleLine(false);
		edittextValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edittextValue.setLines(6);
		edittextValue.setHorizontallyScrolling(false);
		edittextValue.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		edittextValue.setLineSpacing(1, 1);
		edittextValue.clearFocus();
		edittextValue.setHint(getString(R.string.enter_the_emailids_using_comma_seperated)); 
		edittextValue.setPadding(edittextValue.getPaddingLeft(),  edittextValue.getPaddingLeft(), edittextValue.getPaddingLeft(), edittextValue.getPaddingLeft());
		edittextValue.setGravity(Gravity.TOP);
		edittextValue.setVerticalScrollBarEnabled(true);

		comps = (List<ZCComponent>) MobileUtil.getUserObject("SELECTEDCOMPONENTSFORSHARING");
			
		showKeyBoard();

		edittextValue.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the Done action starts a share, but returning true consumes every editor
				// action ID.
				if(actionId==EditorInfo.IME_ACTION_DONE)
				{
					if(null != edittextValue.getText() && edittextValue.getText().toString().length() > 0)
					{
						hideKeyboard();
						// The whole text goes as one string to every shareComponents call; it is
						// not split or trimmed here.
						mailIds =  edittextValue.getText().toString();
						ZCAsyncTask asyncTask = new ZCAsyncTask(GetEmailIdsActivity.this);
						asyncTask.execute();
					}
					else
					{
						MobileUtil.showAlertDialog(GetEmailIdsActivity.this, "Please enter the mail IDs", "");
					}
				}
				return true;
			}
		});  


	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.email_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()== R.id.menu_share)
		{
			if(null != edittextValue.getText() && edittextValue.getText().toString().length() > 0)
			{
				hideKeyboard();
				mailIds =  edittextValue.getText().toString();
				ZCAsyncTask asyncTask = new ZCAsyncTask(GetEmailIdsActivity.this);
				asyncTask.execute();
				
				
			}
			else
			{
				MobileUtil.showAlertDialog(GetEmailIdsActivity.this, "Please enter the mail IDs", "");
			}
		}

		// After handling the share item, the call still falls through to the default handling.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPostExecute()
	{	
		// Defaults to the success text. The first response containing "emailid_incorrect" switches
		// to the check-mail text, and later responses are not examined.
		message = getString(R.string.sharing_done_with_selected_users);
		for(int i=0; i<messages.size(); i++)
		{
			if(messages.get(i).contains("emailid_incorrect"))
			{
				message = getString(R.string.please_check_mail_id);
				break;
			}
		}
	
		final AlertDialog dialog = MobileUtil.showAlertDialog(this, message, "");
		dialog.setCancelable(false);	
		final ProximaNovaTextView tView=(ProximaNovaTextView)dialog.findViewById(R.id.dialogwithonebutton);
    tView.setText(getString(R.string.ok));
 dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();					

		// Only the success message finishes the activity. With the check-mail message the activity
		// stays open with the entered text.
		if(!message.equals(getString(R.string.please_check_mail_id)))
		{
			setResult(RESULT_OK);
			finish();
		}

		
	}
});
	
	}
	


	
	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public void doInBackground() throws ZCException {
		// A new list on each run keeps responses from an earlier share out of onPostExecute. It
		// holds one response per component, in comps order.
		messages = new ArrayList<String>();
		if(MobileUtil.getUserObject("SELECTEDCOMPONENTSFORSHARING") != null)
			
		{
			for(int i=0; i<comps.size(); i++)
			{
				messages.add(ZOHOCreator.shareComponents(comps.get(i).getComponentLinkName(), comps.get(i).getAppLinkName(), mailIds));
		    }
			
		}

		
		
	}
	
	private void hideKeyboard()
	{
			// With no focused view there is no window token, so the keyboard is left as is.
			if(getCurrentFocus() != null)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
			}
	}
	
	private void showKeyBoard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's visibility, so this shows it only if it is hidden
		// at this point.
		imm.toggleSoftInput (InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	public void setProgressBarId(int progressBarId)
	{
		this.progressBarId = progressBarId;
	}

	@Override
	public int getProgressBarId()
	{
		return progressBarId;
	}

	@Override
	public void setReloadPageId(int reloadPageId)
	{
		this.reloadPageId = reloadPageId;
	}

	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}

	/**
	 * Croutons are off: the argument is ignored and getShowCrouton always returns false.
	 */
	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		
	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
	}

}
