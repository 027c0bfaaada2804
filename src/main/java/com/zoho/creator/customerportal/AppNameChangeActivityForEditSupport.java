/*
 * Screen that opens the app from values the user types. With the URL box ticked, the entered URL
 * is written to editSupportURL.txt in the app's files directory and the app list opens. Otherwise
 * the typed owner and link name become the current application and its section list opens. Ticking
 * the box shows only the URL field, and unticking it shows only the link-name and owner fields.
 */
package com.zoho.creator.customerportal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class AppNameChangeActivityForEditSupport extends ZCActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_name_change_activity_for_edit_support);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		

		
		TextView textViewEnterURL = (TextView)findViewById(R.id.textViewEnterURL);
		final EditText editTxtURL = (EditText) findViewById(R.id.editTextEnterURL);

		final CheckBox chkURL = (CheckBox) findViewById(R.id.checkBoxURL);
		
		
		final EditText editTxtAppLnk = (EditText) findViewById(R.id.editTextLnkNameEditSupport);

		final EditText editTxtAppOwner = (EditText) findViewById(R.id.editTextAppOwnerNameEditSupport);
		
		final LinearLayout layAppLnk = (LinearLayout) findViewById(R.id.AppLnkLayEditSupportLay);
		final LinearLayout layAppOmner = (LinearLayout) findViewById(R.id.AppOwnerLayEditSupportLay);
		final LinearLayout layURLEntry = (LinearLayout) findViewById(R.id.EnterURlLay);
		
		findViewById(R.id.buttonProceed).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chkURL.isChecked()){
					
					// The file is deleted and recreated, so it only ever holds the latest URL,
					// written as a single UTF-8 line.
					File f = new File(AppNameChangeActivityForEditSupport.this.getFilesDir().getPath()
							.toString()+"/editSupportURL.txt");
					if (f.exists()) {
						f.delete();
					}
					try {
						f.createNewFile();
						PrintWriter writer = new PrintWriter(AppNameChangeActivityForEditSupport.this.getFilesDir().getPath()
								.toString()+"/editSupportURL.txt", "UTF-8");
						writer.println(editTxtURL.getText().toString());
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent(AppNameChangeActivityForEditSupport.this, AppListActivity.class);
					startActivity(intent);
				}else{
					String appLnkName = editTxtAppLnk.getText().toString();
					String appOwner = editTxtAppOwner.getText().toString();				
					// Sets the current application from owner and link name, passing null for the
					// middle argument. The fields are not checked for emptiness first.
					ZOHOCreator.setCurrentApplication(appOwner, null, appLnkName);	
					Intent intent = new Intent(AppNameChangeActivityForEditSupport.this, SectionListActivity.class);
					startActivity(intent);
				}
			
			}
		});
		chkURL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Resets to the link/owner layout first and then swaps to the URL field only when
				// ticked, so each toggle leaves exactly one input group visible.
				layAppLnk.setVisibility(View.VISIBLE);
				layAppOmner.setVisibility(View.VISIBLE);
				layURLEntry.setVisibility(View.GONE);
				if(isChecked){
					layURLEntry.setVisibility(View.VISIBLE);
					layAppLnk.setVisibility(View.GONE);
					layAppOmner.setVisibility(View.GONE);
					
				}
			}
		});
	}

}
