/*
 * Holds one user's login name, display name, email list and auth token, and converts them to and
 * from an Android Parcel so a user can be passed between components; a static UserStorage is
 * shared by all instances and is set and read through the static accessors.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user. The app's UserStorage keeps the auth token between runs.
 */
public class ZOHOUser implements Parcelable {
	/**
	 * Static and shared by every instance; it stays null until setUserStorage runs, so package
	 * callers of getUserStorage must handle null.
	 */
	private static UserStorage userStorage = null;

	private String loginName;
	private String displayName;
	private List<String> emailAddresses = new ArrayList<String>();
	private String authToken;

	ZOHOUser(String loginName, String displayName, List<String> emailAddresses, String authToken) {
		this.loginName = loginName;
		this.displayName = displayName;
		// The list is kept by reference, not copied, so later changes made by the caller show
		// through getEmailAddresses.
		this.emailAddresses = emailAddresses;
		this.authToken = authToken;
	}

	public static void setUserStorage(UserStorage storage) {
		userStorage = storage;
	}

	static UserStorage getUserStorage() {
		return userStorage;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<String> getEmailAddresses() {
		return emailAddresses;
	}

	public String getAuthToken() {
		return authToken;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the reads in createFromParcel: login name, display name,
		// email list, then token.
		dest.writeString(loginName);
		dest.writeString(displayName);
		dest.writeStringList(emailAddresses);
		dest.writeString(authToken);
	}

	public static final Parcelable.Creator<ZOHOUser> CREATOR = new Parcelable.Creator<ZOHOUser>() {
		public ZOHOUser createFromParcel(Parcel source) {
			String loginName = source.readString();
			String displayName = source.readString();
			List<String> emails = new ArrayList<String>();
			source.readStringList(emails);
			// The token is read last, after the list, to match writeToParcel; reading it earlier
			// would shift every field.
			return new ZOHOUser(loginName, displayName, emails, source.readString());
		}

		public ZOHOUser[] newArray(int size) {
			return new ZOHOUser[size];
		}
	};
}
