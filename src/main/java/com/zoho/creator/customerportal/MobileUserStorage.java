/*
 * Stores and reads the auth token and three data-center strings as entries of one private
 * SharedPreferences file, for use through the UserStorage interface. Each method opens the file
 * again through the context, so a value written by one call can be read by the next.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.content.SharedPreferences;

import com.zoho.creator.jframework.UserStorage;

/**
 * 
 * Persists the user details in the "Login" shared preferences.
 *
 */
public class MobileUserStorage implements UserStorage {
	private Context context = null;
	
	public MobileUserStorage(Context context) {
		this.context = context;
	}
	
	public String loadAuthToken(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		// Returns null when no token has been saved.
		return sharedPreferences.getString("zohoAuthToken", null);
	};
	
	public void saveAuthToken(String authToken){
		SharedPreferences sharedPreference = context.getSharedPreferences("Login", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("zohoAuthToken", authToken);
		// commit writes the change synchronously before it returns.
		editor.commit();
	};
	
	public void removeAuthToken(){
		SharedPreferences prefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Clears the whole file, so the data-center values saved by saveDataCenter are removed
		// along with the token.
		edit.clear();
		edit.commit();
	};
	
	public void saveDataCenter(String dclPfx, String dclBd, String isPfx){
		SharedPreferences sharedPreference = context.getSharedPreferences("Login", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("dclpfx", dclPfx);
		editor.putString("dclbd", dclBd);
		editor.putString("ispfx", isPfx);
		editor.commit();		
	};
	
	/**
	 * Like the other loaders, returns null when saveDataCenter has never been called.
	 */
	public String loadDclPfx(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		return sharedPreferences.getString("dclpfx", null);
	};
	
	public String loadDclBd(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		return sharedPreferences.getString("dclbd", null);
	};
	
	public String isPfx(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		return sharedPreferences.getString("ispfx", null);
	};


}
