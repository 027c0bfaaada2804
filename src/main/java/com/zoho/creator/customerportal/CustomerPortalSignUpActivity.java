/*
 * Collects a name and email for a portal sign-up, checks them locally, and sends them on through a
 * task. The activity implements ZCTaskInvoker and passes itself to ZCAsyncTask. doInBackground
 * calls ZOHOCreator.getSignUpPortal with the stored name and email and keeps the returned map.
 * onPostExecute reads that map to show the success panel, an email error or a dialog. The progress
 * and reload ids set in onCreate reach the task through the getters.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerPortalSignUpActivity extends ActionBarActivity implements ZCTaskInvoker {
	private int progressBarId;
	private int reloadPageId;
	
	/**
	 * Filled from the fields on each Sign Up tap and read by doInBackground and by the success
	 * text.
	 */
	String name = "", email ="";
	boolean isShowCrouton = false;
	/**
	 * Replaced by the server reply in doInBackground; it stays empty until then, so onPostExecute
	 * shows nothing if no "status" key comes back.
	 */
	HashMap<String, String> responseHashMap = new HashMap<String, String>();
	TextView erroremailTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_portal_sign_up);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		getSupportActionBar().show();
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.splash_actionbar_layout);
		TextView tView = (TextView) findViewById(R.id.mytext);
		tView.setText(ZOHOCreator.getPortalAppDisplayName());
		
		Button signupbutton = (Button) findViewById(R.id.buttonSignUp);
		Button cancelButton = (Button) findViewById(R.id.buttonCancel);
		final EditText nameEditText = (EditText) findViewById(R.id.signUpUserName);
		final EditText emailEditText = (EditText) findViewById(R.id.signUpUserEmailAddress);
		final TextView errornameTextView = (TextView) findViewById(R.id.errorinname);
		erroremailTextView = (TextView) findViewById(R.id.errorinemail);
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	

		signupbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View focusedView = getCurrentFocus();
				if(focusedView != null){
					focusedView.clearFocus();
					InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}
				name = nameEditText.getText().toString();
				email = emailEditText.getText().toString();

				// Both fields must be non-empty before the format check runs; getText().toString()
				// does not return null, so the null tests only add safety around empty text.
				if (name != null && name.length() > 0 && email != null && email.length() > 0) {
					errornameTextView.setVisibility(View.GONE);
					erroremailTextView.setVisibility(View.GONE);
					// A filled but malformed email stops here with an error, and no request is
					// sent.
					if (isEmailValid(email)) {
						MobileUtil.setLoaderType(999);
						ZCAsyncTask asyncTask = new ZCAsyncTask(CustomerPortalSignUpActivity.this);
						asyncTask.execute();
					} else {
						erroremailTextView.setVisibility(View.VISIBLE); 
						erroremailTextView.setText("Please enter the valid email address.");
					}
				} else {
					// The email error is set and shown only if the email is empty, and hidden
					// otherwise.
					if ((name != null && name.length() == 0) || name == null) {
						errornameTextView.setVisibility(View.VISIBLE);
					}
					if ((email != null && email.length() == 0) || email == null) {
						erroremailTextView.setText("Email cannot be empty");
						erroremailTextView.setVisibility(View.VISIBLE);
					} else {
						erroremailTextView.setVisibility(View.GONE);
					}
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPostExecute() {
		// A reply without "status" is ignored, and an "error" reply with a null message shows
		// nothing either.
		if(responseHashMap.containsKey("status")) {
			String val = responseHashMap.get("status");
			String message = responseHashMap.get("message");
			if(val.equals("success")) {
				findViewById(R.id.signuplayout).setVisibility(View.GONE);
				findViewById(R.id.signupsuccesslayout).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.successtext2)).setText("We have sent you an email at "+email+" with further instructions on how to login.");
			} else if (val.equals("error") && message != null && message.equals("Email Already Exists")){
				// Reached only when the server message equals "Email Already Exists" exactly, case
				// included; any other error message goes to the alert dialog below.
				erroremailTextView.setVisibility(View.VISIBLE); 
				erroremailTextView.setText("This email already registered");
			} else if (val.equals("error") && message != null) {
				MobileUtil.showAlertDialog(CustomerPortalSignUpActivity.this, message , "");
			}
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void doInBackground() throws ZCException {
		// Uses the name and email captured on the last Sign Up tap; a ZCException from the call is
		// thrown on to the task.
		responseHashMap = ZOHOCreator.getSignUpPortal(name, email);
	}

	@Override
	public void setProgressBarId(int progressBarId) {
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
		this.isShowCrouton = isShowCrouton;
	}

	@Override
	public boolean getShowCrouton() {
		return isShowCrouton;
	}
	public static boolean isEmailValid(String email) {  
		boolean isValid = false;  
		try {
			String expression = "^[\\w\\.\\+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";  
			CharSequence inputStr = email;  
			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);  
			Matcher matcher = pattern.matcher(inputStr);  
			if(matcher.matches()) {  
				isValid = true;  
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;  
	}  
}
