/*
 * Runs the sign-in screen: a WebView loads the login page, and each time a page starts, the
 * cookies for that page are scanned for an auth token and related values. When a portal ID is set,
 * the cookies for the accounts root are scanned instead. Once a token is found, onSuccess starts
 * one ZCAsyncTask with this activity as its invoker. doInBackground logs in through ZOHOCreator
 * with the cookie values, and onPostExecute wipes the WebView cookies and opens the next screen in
 * a cleared task. Intent extras choose between a customer portal layout and the standard one, and
 * side paths cover the too-many-tokens error, a network error view, a locale-gated host toggle and
 * a hidden server settings dialog.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own ZCTaskInvoker, so the login task's callbacks read the cookie-derived
 * fields that were set on the UI thread.
 */
public class ZohoCreatorLogin extends ZCActionBarActivity implements ZCTaskInvoker
{
	private WebView wvLoginPage;
	/**
	 * getCookie sets this from the IAMAUTHTOKEN cookie, or from clientnativeauthtoken when a
	 * portal ID is set. It is never cleared, so once it is non-empty every later page start goes
	 * to onSuccess.
	 */
	private String authtoken;
	/**
	 * Read from the zidp cookie. onPostExecute matches it against fixed values to decide whether
	 * to wipe cookies a second time.
	 */
	private String zidp = "";
	private String userId = "";
	/**
	 * Counts taps on extraView. It goes back to 0 on the tenth tap, so every tenth tap opens the
	 * settings dialog.
	 */
	private int count =0;
	private LinearLayout exceedAuthInfoLayout = null;
	private TextView descriptionTextview = null;
	private RelativeLayout topLayout = null;
	private ZOHOUser zohoUser = null;
	/**
	 * dclPfx, dclbd and isPfx come from cookies and go unchanged to ZOHOCreator.login. If their
	 * cookies are absent, this one stays null and the other two stay empty.
	 */
	private String dclPfx = null;
	private boolean isShowCrouton;
	private boolean isInvalidTicketLogin = false;
	private String signInUrl;
	/**
	 * Set once the login task starts, so it runs at most once even though later page starts still
	 * see a token.
	 */
	private boolean opened = false;
	private String dclbd = "";
	String isPfx = "";
	private boolean isCustomerPortal=false;
	TextView signUpTextView = null;
	TextView loginTextView = null;
	/**
	 * Used only in portal mode: when true, the sign-up link is shown after each page finishes
	 * loading.
	 */
	boolean selfSignup = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoho_creator_login);
		
		// The action bar starts hidden, and only portal mode shows it again with a custom title
		// view.
		getSupportActionBar().hide();
	
		// Resets the app-running, unsynced-layout and from-receiver flags to false on every entry
		// to the login screen.
		ZOHOCreator.setAppRunning(false);

		ZOHOCreator.setUnSyncedLayout(false);
		
		MobileUtil.setFromReceiver(false);
		
		// Each extra falls back to false when absent, so a plain launch gives the standard,
		// non-portal login.
		if(getIntent().hasExtra("IS_INVALID_TICKET_LOGOUT")){
			isInvalidTicketLogin = getIntent().getBooleanExtra("IS_INVALID_TICKET_LOGOUT", false);
		}
		if(getIntent().hasExtra("IS_CUSTOMER_PORTAL")){
			isCustomerPortal = getIntent().getBooleanExtra("IS_CUSTOMER_PORTAL", false);
		}
		if(getIntent().hasExtra("SELFSIGNUP")){
			selfSignup = getIntent().getBooleanExtra("SELFSIGNUP", false);
		}
		
		signUpTextView = (TextView) findViewById(R.id.portal_sign_up);
		loginTextView = (TextView) findViewById(R.id.login_text);
		// Portal mode uses a separate WebView inside the portal layout. Every later step works
		// through wvLoginPage, whichever view was picked.
		if(isCustomerPortal){
			
			getSupportActionBar().show();
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.splash_actionbar_layout);
			
			TextView textView = (TextView) findViewById(R.id.mytext); 
			textView.setText(ZOHOCreator.getPortalAppDisplayName());
			
	        signUpTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ZohoCreatorLogin.this ,CustomerPortalSignUpActivity.class);
					startActivity(intent);
				}
			});
			
			
			wvLoginPage = (WebView) findViewById(R.id.login_view_portal);
			findViewById(R.id.webviewparentlayout).setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			// Gives the sign-up text link styling. The actual navigation comes from the click
			// listener above, not from the link target.
			signUpTextView.setText(Html.fromHtml("<a href = \"google\">Sign Up</a>"));
			wvLoginPage.setVerticalScrollBarEnabled(false);
			wvLoginPage.setHorizontalScrollBarEnabled(false);
		}else{
			wvLoginPage = (WebView) findViewById(R.id.login_view);
		}
		wvLoginPage.setVisibility(View.VISIBLE);
		
		/* Handles the remote failure of exceeding the maximum auth token count */
		
		exceedAuthInfoLayout = (LinearLayout)findViewById(R.id.maxauthexceedinfolayout);
		descriptionTextview = (TextView)findViewById(R.id.descriptionstobedone);
		Button proceedButton = (Button)findViewById(R.id.centerbutton);
		TextView doneButton = (TextView)findViewById(R.id.donetextview);
		topLayout = (RelativeLayout)findViewById(R.id.maxauthexceedtoplayout);
		ImageView imageView = (ImageView)findViewById(R.id.topmessageimageview);
		
		String text = "1.  to <b>Zoho Accounts</b><br><br>2.Search for <b>\"Creator\"</b> under Service Name<br>"
				+ "<br>3.Remove unused sessions/authtokens<br><br>4.Tap <b>Done</b> ";
		descriptionTextview.setText(Html.fromHtml(text));
		// Opens the accounts token settings page so the user can remove old tokens. It first stops
		// the current load, shows a placeholder and drops session and expired cookies, so the page
		// starts without the failed login's session.
		proceedButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wvLoginPage.stopLoading();
				String html = "<html><body><p style=font-size: 50%/>Loading... Please wait</p></body></html>";
	  			wvLoginPage.loadDataWithBaseURL("", html, "text/html", "utf-8","");
				CookieManager cookieManager = null;
				CookieSyncManager cookieSyncManager = null;
				cookieManager = CookieManager.getInstance();
				cookieSyncManager = CookieSyncManager.createInstance(ZohoCreatorLogin.this);
				cookieManager.removeSessionCookie();
				cookieManager.removeExpiredCookie();
				wvLoginPage.getSettings().setUseWideViewPort(true);
				wvLoginPage.loadUrl("https://accounts.zoho.com/iam/ui/settings/api-tokens.jsp?&hide_signup="+true+"&service="+true);
				wvLoginPage.setVisibility(View.VISIBLE);
				// Hiding the info layout gives the screen back to the WebView that now shows the
				// settings page.
				exceedAuthInfoLayout.setVisibility(View.GONE);
			}
		});

		// Done goes back to sign-in after the tokens are cleaned up. It clears session cookies the
		// same way, then loads the login page with the API scopes and hides the instructions
		// banner.
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String html = "<html><body><p style=font-size: 50%/>Loading... Please wait</p></body></html>";
				wvLoginPage.loadUrl("");
	  			wvLoginPage.loadDataWithBaseURL("", html, "text/html", "utf-8","");
				CookieManager cookieManager = null;
				CookieSyncManager cookieSyncManager = null;
				cookieManager = CookieManager.getInstance();
				cookieSyncManager = CookieSyncManager.createInstance(ZohoCreatorLogin.this);
				cookieManager.removeSessionCookie();
				cookieManager.removeExpiredCookie();
				wvLoginPage.getSettings().setUseWideViewPort(true);
				wvLoginPage.loadUrl("https://accounts.zoho.com/login?scope=creatorapi&hide_signup="+true+"&hide_remember="+true+"&scopes=ZohoCreator/creatorapi,ZohoContacts/photoapi"+"&appname=ZohoCreator Android/1.2.6&serviceurl=https://creator.zoho.com");
				wvLoginPage.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.GONE);
			}
		});

		// Shows an overlay with shorter removal steps. The overlay's own button hides it again.
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final FrameLayout frameLayout = (FrameLayout)findViewById(R.id.authremovalframelayout);
				frameLayout.setVisibility(View.VISIBLE);
				TextView textView = (TextView)findViewById(R.id.descriptionsonframelayout);
				String text = "1.Search for <b>\"Creator\"</b> under Service Name<br><br>2.Remove unused sessions/authtokens<br><br>3.Tap <b>Done</b> ";
				textView.setText(Html.fromHtml(text));
				Button authremovalButton = (Button)findViewById(R.id.authremovalbutton);
				authremovalButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						frameLayout.setVisibility(View.GONE);
					}
				});
			}
		});
		
		/*End here*/
		
		View extraView = findViewById(R.id.extraView);
		
		extraView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				count++;
				// The dialog opens only on the tenth tap. Earlier taps only raise the counter.
				if(count==10){
					count=0;
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(ZohoCreatorLogin.this);
				LayoutInflater inflater = (LayoutInflater) ZohoCreatorLogin.this.getSystemService( 
			      Context.LAYOUT_INFLATER_SERVICE );
				 		final View view = inflater.inflate( R.layout.layout_alert_startup, null );
				 		
				 		dialog.setView( view );
				 		Spinner spinnerStartUp = (Spinner) view.findViewById(R.id.spinnerStartUp);
				 		List<String> list = new ArrayList<String>();
				 		list.add("creator.zoho.com");
				 		list.add("creator.localzoho.com");
				 		
				 		final EditText editTextCreatorURL = (EditText) view.findViewById(R.id.editTextCreatorURL);
				 		final EditText editTextAccountsURL = (EditText) view.findViewById(R.id.editTextAccountsURL);
				 		final EditText editTextPrefix = (EditText) view.findViewById(R.id.editTextPrefix);
				 		final EditText editTextService = (EditText) view.findViewById(R.id.editTextServiceName);
				 		final EditText editTextAppLnkName = (EditText) view.findViewById(R.id.editTextAppLnkName);
				 		final EditText editTextAppOwner = (EditText) view.findViewById(R.id.editTextAppOwner);
				 		final EditText editTextAppDisp = (EditText) view.findViewById(R.id.editTextAppDispName);
				 		final CheckBox chkStndAlone = (CheckBox) view.findViewById(R.id.checkBoxStandAlone);
				 		final EditText editTextPortal = (EditText) view.findViewById(R.id.editTextportal);
				 		
				 		// Every change first hides all four app-specific rows and disables the
				 		// fields, then shows and enables them again only when checked, so
				 		// unchecking always restores the hidden state.
				 		chkStndAlone.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
								
								view.findViewById(R.id.appDispLay).setVisibility(View.GONE);
								view.findViewById(R.id.appLnkLay).setVisibility(View.GONE);
								view.findViewById(R.id.appOwnerLay).setVisibility(View.GONE);
								view.findViewById(R.id.portallayout).setVisibility(View.GONE);
								
								editTextAppDisp.setEnabled(false);
								editTextAppOwner.setEnabled(false);
								editTextAppLnkName.setEnabled(false);

								if(isChecked)
								{
									
									view.findViewById(R.id.appDispLay).setVisibility(View.VISIBLE);
									view.findViewById(R.id.appLnkLay).setVisibility(View.VISIBLE);
									view.findViewById(R.id.appOwnerLay).setVisibility(View.VISIBLE);
									view.findViewById(R.id.portallayout).setVisibility(View.VISIBLE);
									
									editTextAppDisp.setEnabled(true);
									editTextAppOwner.setEnabled(true);
									editTextAppLnkName.setEnabled(true);
									editTextPortal.setEnabled(true);
									
								}
							}
						});
				 		
				 		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				 			      ZohoCreatorLogin.this, android.R.layout.simple_spinner_item, list);
				 			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 			spinnerStartUp.setAdapter(dataAdapter);
				 			spinnerStartUp.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
									
									// Position 0 fills in the first host and its accounts host.
									// Any other position takes the second entry and the other
									// accounts host.
									if(position == 0){
										editTextCreatorURL.setText(dataAdapter.getItem(position));
										editTextAccountsURL.setText("accounts.zoho.com");
									}
									else{
										editTextCreatorURL.setText(dataAdapter.getItem(position));
										editTextAccountsURL.setText("accounts.localzoho.com");
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parentView) {
									
								}
							});
				 			
				 			  // Submit writes the hosts, service name and prefix into ZOHOCreator
				 			  // and saves them with MobileUtil.saveURLRequirements, then restarts
				 			  // from SplashScreen in a cleared task so the new settings apply from
				 			  // the start.
				 			  dialog.setPositiveButton(getResources().getString(R.string.Submit), new DialogInterface.OnClickListener() {
				    		    	@Override
				    		        public void onClick(DialogInterface dialog, int id) {

				    		    		ZOHOCreator.setCreatorURL(editTextCreatorURL.getText().toString());
				    					ZOHOCreator.setAccountsURL(editTextAccountsURL.getText().toString());
				    					ZOHOCreator.setServiceName(editTextService.getText().toString());
				    					ZOHOCreator.setPrefix(editTextPrefix.getText().toString());
				    					
				    					// These four stay null unless stand-alone is checked, and
				    					// are passed to saveURLRequirements as null in that case.
				    					String appLinkName = null;
				    					String appOwnerName = null;
				    					String appDispName = null;
				    					String portal = null;
				    					
				    					if(chkStndAlone.isChecked()){
				    						appLinkName = editTextAppLnkName.getText().toString();
				    						appOwnerName = editTextAppOwner.getText().toString();
				    						appDispName = editTextAppDisp.getText().toString();
				    						portal = editTextPortal.getText().toString();
				    						MobileUtil.setIsStandAloneApp(true);
				    						// The app values are trimmed before they are set as
				    						// the current application. The untrimmed values are
				    						// what get saved.
				    						ZOHOCreator.setCurrentApplication(appOwnerName.trim(), appDispName.trim(), appLinkName.trim());
				    					}
				    		    		
				    					MobileUtil.saveURLRequirements(ZohoCreatorLogin.this, ZOHOCreator.getPrefix(), ZOHOCreator.getCreatorURL(), ZOHOCreator.getAccountsURL(), ZOHOCreator.getServiceName(), appLinkName, appOwnerName, appDispName,
				    							portal);
				    					Intent intent = new Intent(ZohoCreatorLogin.this, SplashScreen.class);
				    					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				    					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    					startActivity(intent);
				    		    		finish();		    		    		
				                        dialog.dismiss();
				    		        }
				    		    });		    
				    		    dialog.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				    		    	@Override
				    		        public void onClick(DialogInterface dialog, int id) {
				                        dialog.dismiss();
				    		        }
				    		    });
				    		    dialog.show();
				}
			}
		});
		
		wvLoginPage.getSettings().setJavaScriptEnabled(true);
	    wvLoginPage.requestFocus(8);
		wvLoginPage.setWebChromeClient(new SignInWebChromeClient());
		Locale defaultLocale = Resources.getSystem().getConfiguration().locale;
		RelativeLayout settingslay = (RelativeLayout) findViewById(R.id.login_settings_layout);
		// The host settings icon appears only when the system locale string starts with "zh".
		// Other locales hide the settings layout entirely.
		if(!defaultLocale.toString().startsWith("zh")){
			settingslay.setVisibility(View.GONE);
		}
		else{
			
			 final ImageView img = (ImageView) findViewById(R.id.settings_icon);
			 img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopupMenu popupMenu = new PopupMenu(ZohoCreatorLogin.this, img);			  
					popupMenu.getMenuInflater().inflate(R.menu.login_settings_popup, popupMenu.getMenu());			 
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem arg0) {
							// The chosen option is kept in the ISBAIHUI preference so later
							// launches apply the same hosts in onCreate.
							SharedPreferences sharedPreference=getSharedPreferences("BAIHUI", 0);
							
							if(arg0.getItemId() == R.id.baihui){
								Editor editor = sharedPreference.edit();
								editor.putBoolean("ISBAIHUI", true);
								editor.commit();
								// The contains check keeps the suffix from being added twice. The
								// creator and accounts URLs are changed together so they stay
								// paired.
								if(!ZOHOCreator.getCreatorURL().contains(".cn")){
									ZOHOCreator.setCreatorURL(ZOHOCreator.getCreatorURL()+".cn");
									ZOHOCreator.setAccountsURL(ZOHOCreator.getAccountsURL()+".cn");
								}
							}
							else{
								Editor editor = sharedPreference.edit();
								editor.putBoolean("ISBAIHUI", false);
								editor.commit();
								
								if(ZOHOCreator.getCreatorURL().contains(".cn")){
									// Removes the last three characters, that is the ".cn" suffix
									// found by the check, from both URLs. For example, a host
									// ending "x.cn" becomes "x".
									ZOHOCreator.setCreatorURL(ZOHOCreator.getCreatorURL().substring(0, ZOHOCreator.getCreatorURL().length()-3));
									ZOHOCreator.setAccountsURL(ZOHOCreator.getAccountsURL().substring(0, ZOHOCreator.getAccountsURL().length()-3));
								}
							}
							
							// After the hosts change, the WebView is set up again and the sign-in
							// URL is read anew, so the login page reloads against the new hosts.
							WebSettings webSettings = wvLoginPage.getSettings();
				    		webSettings.setJavaScriptEnabled(true);
				    	    wvLoginPage.requestFocus(8);
							wvLoginPage.setWebChromeClient(new SignInWebChromeClient());
							signInUrl = ZOHOCreator.getLoginURL();
							wvLoginPage.setWebViewClient(new SignInWebViewClient());
							if(ZOHOCreator.getPortalID() != 0){
								signInUrl = ZOHOCreator.getPortalLoginURL();
							}else{
								signInUrl = ZOHOCreator.getLoginURL();
							}
							wvLoginPage.loadUrl("");
							wvLoginPage.loadUrl(signInUrl);
							return false;
						}
					});			 
					popupMenu.show();
				}
			});
			settingslay.setVisibility(View.VISIBLE);
			// The stored choice is applied to the URLs before signInUrl is read below, so the
			// first login page uses the matching hosts.
			SharedPreferences sharedPreference=getSharedPreferences("BAIHUI", 0);
			boolean isBaihui = sharedPreference.getBoolean("ISBAIHUI", false);
			if(isBaihui){
				if(!ZOHOCreator.getCreatorURL().contains(".cn")){
					ZOHOCreator.setCreatorURL(ZOHOCreator.getCreatorURL()+".cn");
					ZOHOCreator.setAccountsURL(ZOHOCreator.getAccountsURL()+".cn");
				}
			}
			else{
				if(ZOHOCreator.getCreatorURL().contains(".cn")){
					ZOHOCreator.setCreatorURL(ZOHOCreator.getCreatorURL().substring(0, ZOHOCreator.getCreatorURL().length()-3));
					ZOHOCreator.setAccountsURL(ZOHOCreator.getAccountsURL().substring(0, ZOHOCreator.getAccountsURL().length()-3));
				}
			}
		}
		
		signInUrl = ZOHOCreator.getLoginURL();
		wvLoginPage.setWebViewClient(new SignInWebViewClient());
		// When a portal ID is set, the portal login URL replaces the default one read just above.
		if(ZOHOCreator.getPortalID() != 0){
			signInUrl = ZOHOCreator.getPortalLoginURL();
		}else{
			signInUrl = ZOHOCreator.getLoginURL();
		}
		wvLoginPage.loadUrl(signInUrl);
		wvLoginPage.requestFocus(View.FOCUS_DOWN);
		// Both position keys go back to 0 at login, so the next screen starts without a stored
		// selection.
		MobileUtil.setUserObject("GROUPPOSITION", 0);
   		MobileUtil.setUserObject("CHILDPOSITION", 0);
   		
   		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.zoho_creator_login_menu, menu);
		return true;
	}

	/**
	 * Watches each navigation: page starts are checked for a token or an error, and page finishes
	 * control the progress and error views.
	 */
	private class SignInWebViewClient extends WebViewClient 
	    {	
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            try {
	            	
	            	// In portal mode, cookies are not read while the accounts signin page itself
	            	// is starting. In standard mode they are read on every page start.
	            	if(!(url.contains(ZOHOCreator.getAccountsURL() + "/accounts/signin")) && isCustomerPortal){
	            		getCookie(url);
	            	}else if(!isCustomerPortal){
	            		getCookie(url);	
	            	}
	            	
	            	// A token from this or an earlier page stops the WebView so it does not go on
	            	// loading, then hands over to onSuccess.
	            	if(authtoken != null && authtoken.length() > 0)
					{
						wvLoginPage.stopLoading();
						onSuccess(url);
					}
		            else
		            {
		            	// Error URLs are split on '=' and the second part is used as the error
		            	// code. Without a known code, the generic error message is shown.
		            	if(url.contains("error")) // in case of error
		            	{
		            		String[] urlArray;
		                	String toDispInToast = "";
		                	urlArray = url.split("=");
		                	toDispInToast = getString(R.string.error_authenticating);
		                	
		                	// Only an exact match on the text after the first '=' picks a special
		                	// case. For example, "...error=USER_NOT_CONFIRMED" gives that code,
		                	// while a code followed by another parameter does not match.
		                	if(urlArray.length > 1 && urlArray[1].equals("EXCEEDED_MAXIMUM_ALLOWED_AUTHTOKENS")){
		                		wvLoginPage.stopLoading();
		                		// On too many tokens, the WebView is hidden and the layout
		                		// offering the proceed button is shown in its place.
		                		view.setVisibility(View.GONE);
		                		exceedAuthInfoLayout.setVisibility(View.VISIBLE); // show the options in fix remote failure of max auth tokens
		                		
		                	}else if(urlArray.length > 1 && urlArray[1].equals("USER_NOT_CONFIRMED")){
		                		toDispInToast = getString(R.string.user_not_confirmed);
				            	Toast warning = Toast.makeText(ZohoCreatorLogin.this, "", Toast.LENGTH_LONG);
				            	warning.setText(toDispInToast);
				            	warning.show();
		                	}else{
		                		Toast warning = Toast.makeText(ZohoCreatorLogin.this, "", Toast.LENGTH_LONG);
		                		warning.setText(toDispInToast);
		                		warning.show();
		                	}
		            		
		            	}
		            }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        
	        @Override
	        public void onPageFinished(WebView view, String url) {
	             /**
	             * Fix remote failure of Auth Token count, start here
	             */
	        	if(url.contains("https://accounts.zoho.com/iam/ui/settings/api-tokens.jsp")){
	        		
	        		CookieManager cookieManager = null;
	    			cookieManager = CookieManager.getInstance();
	    			if(cookieManager.getCookie(url).contains("IAMAGENTTICKET")){
	    				topLayout.setVisibility(View.VISIBLE);
	    			}
	        	}
	        	
	        	/**
	             * Fix remote failure of Auth Token count, end here
	             */
	        	findViewById(R.id.imageViewReloadForNetworklogin).setOnClickListener(new OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				findViewById(R.id.progressBarForWebViewLoad).setVisibility(View.VISIBLE);
	    				findViewById(R.id.networkerrorlayoutlogin).setVisibility(View.GONE);
	    				wvLoginPage.loadUrl(signInUrl);
	    			}
	    		});
	        	if(isCustomerPortal){
	        		loginTextView.setVisibility(View.VISIBLE);
	            	wvLoginPage.setVisibility(View.VISIBLE);
	            	if(selfSignup){
	            		signUpTextView.setVisibility(View.VISIBLE);
	    	            signUpTextView.setText(Html.fromHtml("<a href = \"google\">Sign Up</a>"));
	            	}
            		// In portal mode the progress bar stays for another 400 ms after the page
            		// finishes before it is hidden.
            		Handler handler = new Handler();
            		int msec = 400;
        			handler.postDelayed(new Runnable() {
        				
        				@Override
        				public void run() {
        					hideprogressbar();
        				}
        			}, msec);
				}else{
					hideprogressbar();
				}
	        }
	        
	    }
	 	
	 	final class SignInWebChromeClient extends WebChromeClient {
	 		@Override
	 		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	 			return super.onJsAlert(view, url, message, result);
	 		}
	 	}
	 	
	 	/**
	 	 * Copies the wanted values out of the cookie string. Each "name=value" part is split on
	 	 * '=' and element 1 is kept, so "IAMAUTHTOKEN=abc" gives "abc". Values from earlier calls
	 	 * remain when a later call finds nothing.
	 	 */
	 	@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		private void getCookie(String url){
	 		CookieManager cookieManager = null;
			cookieManager = CookieManager.getInstance();
			// From Lollipop on, third-party cookies must be allowed for this WebView explicitly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				  cookieManager.setAcceptThirdPartyCookies(wvLoginPage, true);
				}
			// With a portal ID set, the page URL is ignored, and cookies are read from the
			// accounts root chosen by the configured accounts host. A host that matches none of
			// the listed ones falls to the last root.
			if(ZOHOCreator.getPortalID() != 0){
	            		if(ZOHOCreator.getAccountsURL().endsWith(".cn")){
	            			url = "https://" + ZOHOCreator.getAccountsURL() + "/";
	            		}else if(ZOHOCreator.getAccountsURL().contains("accounts.zoho.com")){
	            			url = "https://accounts.zoho.com/";
	            		}else if(ZOHOCreator.getAccountsURL().contains("accounts.localzoho.com")){
	            			url = "https://accounts.localzoho.com/";
	            		}
	            		else if(ZOHOCreator.getAccountsURL().contains("accounts.zoho.eu")){
	            			url = "https://accounts.zoho.eu/";
	            		}else{
	            			url = "https://accounts.localzoho.eu/";
	            		}
	            	}
			String cookieStr = cookieManager.getCookie(url);
			String[] cookieArray;
			if(cookieStr != null && !TextUtils.isEmpty(cookieStr)){
				cookieArray = cookieStr.split(";");
				for(String cookie : cookieArray){
					// Matching uses contains, so the order of tests matters. IAMAGENTTICKET_un
					// must come before IAMAGENTTICKET, or the plain ticket test would also catch
					// it and userId would never be set.
					if(cookie.contains("IAMAUTHTOKEN")){
	        			String[] ticketArray = cookie.split("=");
	        			authtoken= ticketArray[1];
	        		}
	        		else if(cookie.contains("zidp")){
	        			String[] ticketArray = cookie.split("=");
	        			zidp= ticketArray[1];
	        		}
	        		else if(cookie.contains("IAMAGENTTICKET_un")){
	        			String[] ticketArray = cookie.split("=");
	        			userId= ticketArray[1];
	        		} 
	        		else if(cookie.contains("IAMAGENTTICKET")){
	        			String[] ticketArray = cookie.split("=");
	        			String iamAuthAgentToken= ticketArray[1];
	        		}else if(cookie.contains("clientnativeauthtoken")){
	        			String[] ticketArray = cookie.split("=");
	        			// clientnativeauthtoken counts as the token only in portal mode. In
	        			// standard mode only IAMAUTHTOKEN sets it.
	        			if(ZOHOCreator.getPortalID() != 0){
	        				authtoken= ticketArray[1];
	        			}
	        		}else if(cookie.contains("dcl_pfx=")){
	        			String[] ticketArray = cookie.split("=");
	        			dclPfx= ticketArray[1];
	        		}else if(cookie.contains("dcl_bd=")){
	        			String[] ticketArray = cookie.split("=");
	        			dclbd= ticketArray[1];
	        		}else if(cookie.contains("is_pfx=")){
	        			String[] ticketArray = cookie.split("=");
	        			isPfx= ticketArray[1];
	        		}
				}
			}
	 	}
		 	
    	 /**
    	  * Exposes signUp to page scripts through the JavascriptInterface annotation. It opens the
    	  * same sign-up screen as the sign-up link.
    	  */
    	 public class JavaScriptInterface {
    	        Context mContext;

    	        /** Instantiate the interface and set the context */
    	        JavaScriptInterface(Context c) {
    	            mContext = c;
    	        }
    	        
    	        @JavascriptInterface
    	        public void signUp() throws ZCException {
    	        	Intent intent = new Intent(ZohoCreatorLogin.this ,CustomerPortalSignUpActivity.class);
					startActivity(intent);
    	        }

    	    }
		/**
		 * The task is given this activity, and setShowCrouton(true) is recorded before execute.
		 * With an empty token, the sign-in page is loaded again.
		 */
		private void onSuccess(String url){
			
			 if (TextUtils.isEmpty(authtoken)) {
		            wvLoginPage.loadUrl(signInUrl);
		        }
		        else {
		        	if(!opened){
		        		ZCAsyncTask navListTask = new ZCAsyncTask(ZohoCreatorLogin.this);
		        		this.setShowCrouton(true);
		        		navListTask.execute();
		        		opened = true;
		        	}
		        }
		}
 
		/**
		 * Runs once login work is done. All WebView cookies are removed so the sign-in session
		 * does not stay in the WebView, and when zidp is F, Y, G or contains P they are removed a
		 * second time.
		 */
		@Override
		public void onPostExecute() {
			CookieSyncManager.createInstance(ZohoCreatorLogin.this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeExpiredCookie();
			if(zidp.equals("F") || zidp.equals("Y") || zidp.equals("G") || zidp.contains("P")){
				cookieManager.removeAllCookie();
			}
			
			// Portal ID 0 takes the standard app path. Any other portal ID goes straight to
			// SectionListActivity.
			if(ZOHOCreator.getPortalID() == 0){
			        ZOHOCreator.setAppRunning(true);
			        MobileUtil.setIsFromSplash(false);
			        MobileUtil.setIsFromLogin(true);
			        // After an invalid-ticket logout, local components, stored files and the
			        // records database helper are reset only if both emails are non-empty and
			        // differ. A normal login always deletes the accessed components.
			        if(isInvalidTicketLogin){
						try {
							ZOHOUser zohouser = ZOHOCreator.getZohoUser(MobileUtil.isNetworkAvailable(getContext()));
							if(zohouser != null){
								List<String> emails = zohouser.getEmailAddresses();
								String previousLoginUser = getSharedPreferences("LoginPreferences", MODE_PRIVATE).getString("PREVIOUS_LOGIN_USER_NAME", "");
								String currentLoginUserEmail = emails.get(0); 
								if(previousLoginUser.length() != 0 && (currentLoginUserEmail != null && currentLoginUserEmail.length() != 0) && !previousLoginUser.equals(currentLoginUserEmail)){
									MobileUtil.deleteAccessedComponents(getContext());
									MobileUtil.deleteStoredFiles(getContext());
									ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(ZohoCreatorLogin.this));
								}
							}
						} catch (ZCException e) {
							e.printStackTrace();
						}
					}else{
						MobileUtil.deleteAccessedComponents(this);
					}
			        
			        // When the caller asked for a token from the section list, the app owner, link
			        // name and display name come from its extras and the layout is set to "1".
			        if(getIntent().getBooleanExtra("GETAUTHTOKENFROMSECTIONLIST", false)){
			        	ZOHOCreator.setAppOwner(getIntent().getStringExtra("APPOWNERFROMSECTIONLIST"));
						ZOHOCreator.setAppLinkName(getIntent().getStringExtra("APPLINKFROMSECTIONLIST"));
						ZOHOCreator.setAppDisplayName(getIntent().getStringExtra("APPLINKFROMSECTIONLIST"));
						ZOHOCreator.setLayout("1");
			        }
				
					Class nextActivityClass = MobileUtil.getNextActivityForStandAlone(getContext());
					// Any of these three extras turns off stand-alone mode before the next screen
					// starts.
					if(getIntent().getBooleanExtra("GETAUTHTOKENFROMSECTIONLIST", false) ||
							getIntent().getBooleanExtra("ISHTTPS", false) || 
							getIntent().getBooleanExtra("ISZOHOCREATOR", false)){
						MobileUtil.setIsStandAloneApp(false);
					}
					// The first section with at least one component becomes current, and its type
					// picks the activity. Other types keep the stand-alone default returned by
					// getNextActivityForStandAlone.
					if(MobileUtil.getSlidingDrawerForSections()){
						List<ZCSection> zcSections  = ZOHOCreator.getCurrentSectionList();
						ZCComponent comp = null;
						for(int i=0;i<zcSections.size();i++){
							if(zcSections.get(i).getComponents().size()>0){
								comp = (ZCComponent) zcSections.get(i).getComponents().get(0);
								ZOHOCreator.setCurrentComponent((ZCComponent) zcSections.get(i).getComponents().get(0));
								break;
							}
						}
						
						if(comp == null){
							// No section has a component: keep the stand-alone default.
						}
						else if(comp.getType().equals("calendar")){
							nextActivityClass = CalenderActivity.class;
						}
						else if(comp.getType().equals("view")){
							nextActivityClass = ViewActivity.class;
						}
						else if(comp.getType().equals("html")){
							nextActivityClass = HTMLViewActivity.class;
						}else if(comp.getType().equals("form")){
							nextActivityClass = FormActivity.class;
						}
					}
			        Intent intent = new Intent(ZohoCreatorLogin.this, nextActivityClass);
			        Bundle bundle = new Bundle();
			        bundle.putParcelable("ZOHOUSER", this.zohoUser);
			        // The caller's flags and optional fragment name are passed on, so the next
			        // screen sees the same launch context.
			        if(getIntent().getStringExtra("REMFRAGMENT")!=null){
			        	intent.putExtra("REMFRAGMENT", getIntent().getStringExtra("REMFRAGMENT"));
			        }
			        intent.putExtra("ISHTTPS", getIntent().getBooleanExtra("ISHTTPS", false));
			        intent.putExtra("ISZOHOCREATOR", getIntent().getBooleanExtra("ISZOHOCREATOR", false));
			        intent.putExtra("GETAUTHTOKENFROMSECTIONLIST", getIntent().getBooleanExtra("GETAUTHTOKENFROMSECTIONLIST", false));
			        // Together these flags start the next screen in a fresh task and drop this
			        // one, so Back cannot return to the login screen.
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.putExtras(bundle);
			        startActivity(intent);
			        finish();
			}else{
				Intent intent = new Intent(ZohoCreatorLogin.this, SectionListActivity.class);
				Bundle bundle = new Bundle();
		        bundle.putParcelable("ZOHOUSER", this.zohoUser);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.putExtras(bundle);
			    startActivity(intent);
			    finish();
			}
		}
		
		@Override
		public Context getContext() {
			return this;
		}

		/**
		 * Logs in with the token and the three cookie values. In portal mode, the AUTHGEN and
		 * EU-domain flags are saved, the user is fetched and notifications are registered. With
		 * portal ID 0, initial tasks run and a new records database helper is set.
		 */
		@Override
		public void doInBackground() throws ZCException {
			ZOHOCreator.login(authtoken,true,dclPfx,dclbd , isPfx);
			if(isCustomerPortal){
				SharedPreferences customerportalPref=getSharedPreferences("CUSTOMERPORTAL",MODE_PRIVATE);
				Editor editor = customerportalPref.edit();
				editor.putBoolean("AUTHGEN", true);
			// ISEUDOMAIN is true only when the accounts host contains the EU accounts host.
			if(ZOHOCreator.getAccountsURL().contains("accounts.zoho.eu")){
					editor.putBoolean("ISEUDOMAIN", true);
			}else{
					editor.putBoolean("ISEUDOMAIN", false);
				}
				editor.commit();
				
				ZOHOCreator.getZohoUser(MobileUtil.isNetworkAvailable(this));
				ZCreatorDelegate delegate = ZCreatorDelegate.delegate;
				delegate.registerNotification();
			}
			if(ZOHOCreator.getPortalID() == 0){
			
				// The initial task runs only when the user has no "production" property.
				// doInitialWork runs in every case.
				if(ZOHOCreator.getUserProperty("production") == null)
					MobileUtil.setInitialTask(this,null);
				MobileUtil.doInitialWork(this);
				ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
			if(MobileUtil.getSlidingDrawerForSections()){
				}
			}
		}

		@Override
		public void setProgressBarId(int progressBarId) {
			
		}
	
		/**
		 * Returns 0 and ignores the setter, so this invoker reports no progress bar or reload view
		 * ids.
		 */
		@Override
		public int getProgressBarId() {
			return 0;
		}
	
		@Override
		public void setReloadPageId(int reloadPageId) {}
		
		@Override
		public int getReloadPageId() {
			return 0;
		}

		/**
		 * onSuccess sets this to true before the login task starts.
		 */
		@Override
		public void setShowCrouton(boolean isShowCrouton) {
			this.isShowCrouton = isShowCrouton;
		}

		@Override
		public boolean getShowCrouton() {
			return isShowCrouton;
		}

		/**
		 * True only when an active network exists and reports itself connected. A missing network
		 * counts as unavailable.
		 */
		private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager = (ConnectivityManager)this.getContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			return activeNetworkInfo != null
					&& activeNetworkInfo.isConnected();
		}
		
		/**
		 * Back closes the login screen instead of returning to an earlier one.
		 */
		@Override
		public void onBackPressed() {
			this.finish();
		}
		void setZOHOUser(ZOHOUser zohoUser){
			this.zohoUser = zohoUser;
		}
		ZOHOUser getZOHOUser(){
			return this.zohoUser;
		}
		public boolean isCustomerPortal(){
			return isCustomerPortal;
		}
		 
		 /**
		  * Always hides the progress bar, then shows either the WebView layout or the network
		  * error layout, depending on whether a connection exists at that moment.
		  */
		 void hideprogressbar(){
			 
			 findViewById(R.id.progressBarForWebViewLoad).setVisibility(View.GONE);
				 if(isNetworkAvailable() ){
					findViewById(R.id.layoutForWebViewLogin).setVisibility(View.VISIBLE);
					findViewById(R.id.networkerrorlayoutlogin).setVisibility(View.GONE);
				}else{
					findViewById(R.id.layoutForWebViewLogin).setVisibility(View.GONE);
					findViewById(R.id.networkerrorlayoutlogin).setVisibility(View.VISIBLE);
				}
		 }

}
