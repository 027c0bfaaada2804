/*
 * Holds one application's owner, names, privacy flag, creation time and a running count of offline
 * entries, and lets Android pass it between components as a Parcelable. writeToParcel and CREATOR
 * must keep the same order: three strings, the privacy int, the time as a long, then the count.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ZCApplication implements Parcelable {
	private String appOwner;
	private String appName;
	private String appLinkName;
	private boolean isPrivate;
	private Date createdTime;
	/**
	 * Starts at zero and only grows through increaseEntriesCount. It travels inside a parcel
	 * rather than being counted again.
	 */
	private int entriesCount = 0;

	public ZCApplication(String appOwner, String appName, String appLinkName, boolean isPrivate, Date createdTime) {
		this.appOwner = appOwner;
		this.appName = appName;
		this.appLinkName = appLinkName;
		this.isPrivate = isPrivate;
		this.createdTime = createdTime;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppName() {
		return appName;
	}

	void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	/**
	 * Offline entries made in this application (counted by the records database).
	 */
	public int getEntriesCount() {
		return entriesCount;
	}

	public void increaseEntriesCount() {
		entriesCount++;
	}

	public String toString() {
		return appName;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appOwner);
		dest.writeString(appName);
		dest.writeString(appLinkName);
		dest.writeInt(isPrivate ? 1 : 0);
		// A missing creation time is written as -1 so that a long can still be written.
		// createFromParcel turns -1 back into null.
		dest.writeLong(createdTime == null ? -1 : createdTime.getTime());
		dest.writeInt(entriesCount);
	}

	public static final Parcelable.Creator<ZCApplication> CREATOR = new Parcelable.Creator<ZCApplication>() {
		public ZCApplication createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the three strings and the privacy int are
			// read in the order writeToParcel wrote them. The time is read after construction
			// because it needs the -1 check.
			ZCApplication app = new ZCApplication(source.readString(), source.readString(), source.readString(), source.readInt() == 1, null);
			long time = source.readLong();
			app.createdTime = time == -1 ? null : new Date(time);
			app.entriesCount = source.readInt();
			return app;
		}

		public ZCApplication[] newArray(int size) {
			return new ZCApplication[size];
		}
	};
}
