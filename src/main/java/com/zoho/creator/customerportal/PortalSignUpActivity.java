/*
 * Collects a name and an email from a sign-up form and sends them to ZOHOCreator.getSignUpPortal
 * through a ZCAsyncTask. The activity acts as the task's own ZCTaskInvoker. The submit handler
 * copies the field text into the name and email fields and then starts the task, and
 * doInBackground reads those copies. onCreate sets the progress-bar and network-error layout ids,
 * and they are exposed through the invoker getters.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;

public class PortalSignUpActivity extends ActionBarActivity implements ZCTaskInvoker {

	EditText nameEditText = null, emailEditText = null;
	ZCAsyncTask asyncTask = null;
	String name = "", email = "";
	int progressBarId = 0, reloadPageId = 0;
	boolean isShowCrouton = false;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portalsignuplayout);
		getSupportActionBar().hide();
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		nameEditText = (EditText) findViewById(R.id.nameedittext);
		emailEditText = (EditText) findViewById(R.id.emailedittext);
		Button submitBtn = (Button) findViewById(R.id.submit);
		Button cancelBtn = (Button) findViewById(R.id.cancel);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submits only when both fields hold at least one character. Text made only of
				// spaces still passes. When a field is empty, nothing happens and no message is
				// shown.
				if (nameEditText.getText() != null && emailEditText.getText() != null && nameEditText.getText().toString().length() > 0 && emailEditText.getText().toString().length() > 0) {
					name = nameEditText.getText().toString();
					email = emailEditText.getText().toString();
					// A new task is created for each submit, and this field holds only the most
					// recent one.
					asyncTask = new ZCAsyncTask(PortalSignUpActivity.this);
					asyncTask.execute();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (asyncTask != null) {
					// Only the most recent task is cancelled, and the screen stays open.
					asyncTask.cancel(true);
				}
			}
		});
	}

	@Override
	public void onPostExecute() {
		
	}

	@Override
	public Context getContext() {
		return PortalSignUpActivity.this;
	}

	@Override
	public void doInBackground() throws ZCException {
		// Uses the values copied at submit time, so edits made after pressing submit do not change
		// a request that has already started. Any ZCException is thrown out to the caller.
		ZOHOCreator.getSignUpPortal(name, email);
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
	
}
