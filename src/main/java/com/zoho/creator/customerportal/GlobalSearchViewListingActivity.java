/*
 * Shows the results of a global search within the current application as a list, and opens a
 * tapped result in ViewActivity. onCreate reads the search term and component names from the
 * launching intent. Only when a current application exists does it start a ZCAsyncTask, with this
 * activity as its invoker. doInBackground fetches the matching views into searchResultViewList
 * using the application's owner and link name. onPostExecute renders that list, or shows the
 * no-records text when it is empty. The other overrides only store and return the progress bar id,
 * reload layout id and crouton flag that the invoker interface asks for.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlobalSearchViewListingActivity extends ZCActionBarActivity implements ZCTaskInvoker {
    private boolean isShowCrouton=false;
    /**
     * Defaults to the empty string, which is the query used when the intent carries no search
     * term.
     */
    private String searchTerm="";
    /**
     * Stays an empty list unless the intent supplies a string array; Arrays.asList then makes it a
     * fixed-size list backed by that array.
     */
    private List<String> selectedComponents=new ArrayList<String>();
    /**
     * Replaced as a whole by doInBackground; onPostExecute and the click listener both index into
     * whatever list it then holds.
     */
    private List<ZCView> searchResultViewList = new ArrayList<ZCView>();
    private Toolbar mToolbar;
    private ZCApplication currentApplication = null;
    private int progressBarId,reloadPageId;
    private ListView searchResultListView;
    public static final String GLOBAL_SEARCH_RESULT_VIEW = "globalSearchResultView";
    public static final String IS_GLOBAL_SEARCH_RESULT = "isGlobalSearchResult";
    private TextView noRecordstextView=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search_view_listing);
        // The progress and network-error layout ids are registered before the task starts, so they
        // can be read back through the getters.
        setProgressBarId(R.id.relativelayout_progressbar);
        setReloadPageId(R.id.networkerrorlayout);
        
        mToolbar = (Toolbar) findViewById(R.id.toolBarGlobalSearchViewListingActivity);
        // The toolbar's own title is blanked, so only the custom actionBarTitle view shows the
        // heading.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        
        ProximaNovaTextView tv = (ProximaNovaTextView)findViewById(R.id.actionBarTitle);
        tv.setText(getResources().getString(R.string.search_results));
        if(getIntent().hasExtra("SearchtermGlobalSearch")) {
            searchTerm=getIntent().getStringExtra("SearchtermGlobalSearch");
        }
        
        String [] selectedComponentTemp = null;
        
        // The component names come from a different extra key than the term above, and both extras
        // are optional.
        if(getIntent().hasExtra("SearchTermGlobalSearch")) {
            selectedComponentTemp = getIntent().getStringArrayExtra("SearchTermGlobalSearch");
        }
        
        if (selectedComponentTemp != null) {
            selectedComponents = Arrays.asList(selectedComponentTemp);
        }
        
        searchResultListView = (ListView)findViewById(R.id.list_view_searchResult);
        noRecordstextView = (TextView)findViewById(R.id.textview_to_display_no_records_available);
        currentApplication = ZOHOCreator.getCurrentApplication();
        // Without a current application no task runs, so the list and the no-records text keep the
        // visibility the layout gives them.
        if(currentApplication!=null) {
            ZCAsyncTask asyncTask = new ZCAsyncTask(this);
            asyncTask.execute();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so returning true leaves the options menu with no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is consumed without any action; every other item goes to the base class.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPostExecute() {
        // An empty result hides the list and shows the no-records text instead.
        if(searchResultViewList.size()>0) {
            searchResultListView.setVisibility(View.VISIBLE);
            noRecordstextView.setVisibility(View.GONE);
            GlobalSearchViewListAdapter adapter = new GlobalSearchViewListAdapter(getContext(), R.layout.list_view_item, searchResultViewList);
            searchResultListView.setAdapter(adapter);
            searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped view becomes both the current component and the current view, and
                    // is also stored through MobileUtil under GLOBAL_SEARCH_RESULT_VIEW; the
                    // intent itself carries only the IS_GLOBAL_SEARCH_RESULT flag.
                    ZOHOCreator.setCurrentComponent(searchResultViewList.get(position));
                    ZOHOCreator.setCurrentView(searchResultViewList.get(position));
                    Intent intent = new Intent(getContext(),ViewActivity.class);
                    intent.putExtra(IS_GLOBAL_SEARCH_RESULT,true);
                    MobileUtil.setUserObject(GLOBAL_SEARCH_RESULT_VIEW, searchResultViewList.get(position));
                    startActivity(intent);
                }
            });  
        } else {
            searchResultListView.setVisibility(View.GONE);
            noRecordstextView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public Context getContext() {
        // The activity itself serves as the context for the adapter and for the intents it starts.
        return this;
    }


    @Override
    public void doInBackground() throws ZCException {
        // This runs through the task that onCreate starts only when currentApplication is
        // non-null, so the owner and link-name calls have an application to read.
        searchResultViewList=ZOHOCreator.getGlobalSearchResult(searchTerm, selectedComponents, currentApplication.getAppOwner(), currentApplication.getAppLinkName());
    }


    @Override
    public void setProgressBarId(int id) {
        this.progressBarId=id;
    }


    @Override
    public int getProgressBarId() {
        return this.progressBarId;
    }


    @Override
    public void setReloadPageId(int id) {
        this.reloadPageId=id;
    }


    @Override
    public int getReloadPageId() {
        return this.reloadPageId;
    }


    @Override
    public void setShowCrouton(boolean set) {
        this.isShowCrouton=set;
    }


    @Override
    public boolean getShowCrouton() {
        return this.isShowCrouton;
    }
}
