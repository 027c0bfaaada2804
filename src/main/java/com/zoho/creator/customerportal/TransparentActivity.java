/*
 * An activity that closes itself as soon as it is created.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;

public class TransparentActivity extends ActionBarActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		// finish runs straight after super.onCreate, with no content view set, so nothing stays on
		// screen.
		finish();
	}
}
