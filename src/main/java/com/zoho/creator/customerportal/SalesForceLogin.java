/*
 * Shows an OAuth authorization page in a WebView and captures the redirect that carries the
 * authorization code. The WebViewClient intercepts navigation to the callback URL and passes it to
 * onSuccess. onSuccess decodes the code, writes it to the private file "salesforcelogin" and to
 * MobileUtil, opens the multi-select or single-select lookup with result forwarding, and finishes.
 * A page start for a creator URL that contains "error" shows the text after the first '=' in a
 * toast and reloads the sign-in page. Of the ZCTaskInvoker methods, only onPostExecute acts: it
 * opens the lookup with the key from the launching intent. onActivityResult passes the child's OK
 * or cancel on as this screen's result.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SalesForceLogin extends ZCActionBarActivity implements ZCTaskInvoker 
{

	private static final int SALESFORCE_EXTERNALFIELD = 0;
	private String accessToken;
	private WebView wvLoginPage;
	private String signInUrl;
	private boolean isShowCrouton;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_force_login);
		getSupportActionBar().hide();
		wvLoginPage = (WebView)findViewById(R.id.login_view_salesForce);
		wvLoginPage.getSettings().setJavaScriptEnabled(true);
		wvLoginPage.requestFocus(8);
		wvLoginPage.setWebChromeClient(new SignInWebChromeClient());
		// The authorize request asks for a code (response_type=code); its redirect_uri is the
		// prefix that shouldOverrideUrlLoading checks for.
		signInUrl = "https://login.salesforce.com/services/oauth2/authorize?response_type=code&client_id=YOUR_SALESFORCE_CLIENT_ID&redirect_uri=https://oauth-callback.example:8443/oauth.do";
		wvLoginPage.loadUrl(signInUrl);
		wvLoginPage.requestFocus(View.FOCUS_DOWN);
		wvLoginPage.setWebViewClient(new SignInWebViewClient());
		wvLoginPage.requestFocus(View.FOCUS_DOWN);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	
	private class SignInWebViewClient extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {

	            // Returning true keeps the WebView from loading the callback URL itself; every
	            // other URL loads as usual.
	            boolean result = false;
	            // The redirect back to our callback carries the authorization code
	            if (url.startsWith("https://oauth-callback.example:8443/oauth.do")) {
	                onSuccess(url);
	                result = true;
	            }
	            return result;
	        }
	        
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon)
	        {
	        	// Only URLs under the creator URL followed by '/' are checked for an error.
	        	if(url.contains(ZOHOCreator.getCreatorURL()+"/"))
	        	{
	        		if(url.contains("error"))
	        		{
	        			// The toast shows the piece after the first '='; for "...?error=denied"
	        			// the pieces are "...?error" and "denied", so it shows "denied".
	        			String[] urlArray = url.split("=");
	        			Toast toast = Toast.makeText(SalesForceLogin.this, "", Toast.LENGTH_SHORT);
	        			toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setText(urlArray[1]);
						toast.show();
						wvLoginPage.loadUrl(signInUrl);
	        		}
	        	}
	        	
	        }
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	// After any page finishes loading, the spinner is hidden and the login layout is
	        	// shown.
	        	findViewById(R.id.progressBarForSalesForceWebViewLoad).setVisibility(View.GONE);
	        	findViewById(R.id.layoutForSalesForceWebViewLogin).setVisibility(View.VISIBLE);
	        }

	    }
	final class SignInWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

    }
	
    private void onSuccess(String url)
    {
    	  try {
    		// Everything after the first '=' is URL-decoded: "...oauth.do?code=ab%3D" gives "ab=".
    		// A redirect without a code (such as an error) gives an empty value.
    		accessToken = Uri.parse(url).getQueryParameter("code") != null ? URLDecoder.decode(url.substring(url.indexOf("=") + 1),"UTF-8") : "";
    	    if (!accessToken.equals("")) {
    	    	PrintStream writer = null;
    	    	try 
    	        {
            	 // The file sits in the app's private files directory and is replaced at each
            	 // sign-in. If it can't be opened, the exception is swallowed and MobileUtil is
            	 // not updated either, because the setter comes after the write.
            	 writer = new PrintStream(new FileOutputStream(getFilesDir() + "/salesforcelogin"));
                 writer.print(accessToken);
                 MobileUtil.setSalesForceAuthtoken(accessToken);
        		}
        		catch (FileNotFoundException e) {           		    
        		}
        		finally {
        		    // The finally block closes the stream whether or not the write got through.
        		    if (null != writer)
        			writer.close();
        		}
              
              // The "ACTIVITY" extra decides where the flow continues; any value other than
              // "multi" goes to the single-select lookup. The picker answers this screen's caller.
              if(getIntent().getStringExtra("ACTIVITY").equals("multi"))
              {
            	  Intent intent = new Intent(SalesForceLogin.this, MultiSelectActivity.class);
            	  intent.putExtra("ISSALESFORCE", true);
            	  intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            	  startActivity(intent);
              }
              else
              {
            	  Intent intent = new Intent(SalesForceLogin.this, LookUpSpinnerActivity.class);
            	  intent.putExtra("ISSALESFORCE", true);
            	  intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            	  startActivity(intent);
              }
              // Finishing here takes the sign-in page off the back stack, so the picker answers
              // the caller directly.
              finish();
    	    }
    	  } catch (UnsupportedEncodingException e) {
    	    e.printStackTrace();
    	  }
    }

	

	@Override
	public void onPostExecute() 
	{
		// The key from the launching intent is passed on to the lookup; its result comes back
		// through onActivityResult with request code 0.
		String key = getIntent().getStringExtra("selectedChoiceKey");
		Intent intent = new Intent(getContext(), LookUpSpinnerActivity.class);
		intent.putExtra("selectedChoiceKey", key);
		startActivityForResult(intent, 0);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void doInBackground() throws ZCException 
	{
		
	}

	@Override
	public void setProgressBarId(int progressBarId) 
	{
		
	}

	@Override
	public int getProgressBarId() {
		
		// Progress bar and reload ids are not stored; both getters return 0 whatever was set.
		return 0;
	}

	@Override
	public void setReloadPageId(int reloadPageId) {
		
		
	}

	@Override
	public int getReloadPageId() {
		
		return 0;
	}

	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		
		// The crouton flag is only stored and handed back by getShowCrouton.
		this.isShowCrouton = isShowCrouton;
	}

	@Override
	public boolean getShowCrouton() {
		
		return isShowCrouton;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK stays OK and any other code becomes RESULT_CANCELED; the screen then finishes,
		// so one child result ends it.
		if(resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}

}
