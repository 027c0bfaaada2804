/*
 * Settings screen for an application, listing options by their display strings. "Push
 * notifications" is always present. "Share" is added only when the launching intent gives group
 * position 0 and marks the launch as coming from the app list. A tap is matched by comparing the
 * row's text with those strings, and it opens the notification-component picker or the share
 * screen. Both are started for a result with the same request code.
 */
package com.zoho.creator.customerportal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AppSettingsActivity extends ActionBarActivity

{
    private static final int REQUEST_NOTIFY_SELECT = 1;
    List<String> appSettingsList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)

    {

        super.onCreate(savedInstanceState);



        setContentView(R.layout.app_settings_layout);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		ProximaNovaTextView titleTextView=(ProximaNovaTextView) findViewById(R.id.actionBarTitle);
        titleTextView.setText(getString(R.string.application_settings));
        setSupportActionBar(toolbar);

        ListView appSettingsListView = (ListView) findViewById(R.id.app_settings_list_view);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        appSettingsList.add(getString(R.string.push_notifications));
        // getExtras() must return a bundle, so this screen has to be started with at least one
        // extra. A missing GROUPPOSITION defaults to 0.
        int groupPosition = getIntent().getExtras().getInt("GROUPPOSITION",0);
        boolean isFromAppList = getIntent().getBooleanExtra("ISFROMAPPLISTACTIVITY",false);
        
        if(groupPosition == 0 && isFromAppList){
       	 	appSettingsList.add(getString(R.string.share));
        }


        AppSettingsAdapter adap = new AppSettingsAdapter(this,appSettingsList);

        appSettingsListView.setAdapter(adap);


        appSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {
            @Override

            public void onItemClick(AdapterView<?> listView, View view, int position, long id)
             {

                // Rows are told apart by their text, ignoring case, rather than by position, since
                // the share row may be absent.
                if(appSettingsList.get(position).equalsIgnoreCase(getResources().getString(R.string.push_notifications)))
                {	
                	Intent intent = new Intent(AppSettingsActivity.this, ComponentSelectForPushNotification.class);

                	startActivityForResult(intent, REQUEST_NOTIFY_SELECT);
                }       
                else if(appSettingsList.get(position).equalsIgnoreCase(getResources().getString(R.string.share))){
                	Intent intent = new Intent(AppSettingsActivity.this, AppShareActivity.class);
                	// Share also uses REQUEST_NOTIFY_SELECT, so a result handler cannot tell the
                	// two screens apart by request code.
                	startActivityForResult(intent, REQUEST_NOTIFY_SELECT);
                }

            }
        });



    }
}
