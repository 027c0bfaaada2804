/*
 * A contract for saving, loading and removing an auth token, plus three values given to
 * saveDataCenter that are each read back separately.
 */
package com.zoho.creator.jframework;

public interface UserStorage{
	public void 	saveAuthToken 		(String authToken);
	public String 	loadAuthToken 		();
	public void 	removeAuthToken		();
	
	public void 	saveDataCenter 		(String dclPfx, String dclBd, String isPfx);
	public String 	loadDclPfx			();
	public String 	isPfx 				();
	public String 	loadDclBd 			();
}
