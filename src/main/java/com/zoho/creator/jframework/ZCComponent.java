/*
 * Holds the identity of one application component (owner, application, type, names, sequence
 * number) and the state tracked for it. That state is a component ID, an offline entry count,
 * notification and stateless flags, a link query string, and where its downloaded copy lives. The
 * object crosses Android component boundaries as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same thirteen values in the same order, otherwise later fields are
 * read from the wrong bytes.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A component of an application: a form, report (view, calendar, summary, grid, spreadsheet),
 * page (html) or pivot (pivotchart, pivottable).
 */
public class ZCComponent implements Parcelable {
	private String appOwner;
	private String appLinkName;
	private String type;
	private String componentName;
	private String componentLinkName;
	private int sequenceNumber;
	/**
	 * Stays zero until package code calls setComponentID.
	 */
	private long componentID = 0;
	private int offlineEntriesCount = 0;
	private boolean notificationEnabled = false;
	private boolean stateLessForm = false;
	private String queryString = null;
	/**
	 * Null until it is set. While it is null, getOfflineStoredTableName derives a name instead.
	 */
	private String offlineStoredTableName = null;
	private boolean storedInOffline = false;

	public ZCComponent(String appOwner, String appLinkName, String type, String componentName, String componentLinkName, int sequenceNumber) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.type = type;
		this.componentName = componentName;
		this.componentLinkName = componentLinkName;
		this.sequenceNumber = sequenceNumber;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getType() {
		return type;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getComponentLinkName() {
		return componentLinkName;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public long getComponentID() {
		return componentID;
	}

	void setComponentID(long componentID) {
		this.componentID = componentID;
	}

	public int getOfflineEntriesCount() {
		return offlineEntriesCount;
	}

	public void increaseOfflineEntriesCount() {
		offlineEntriesCount++;
	}

	/**
	 * The name of the table a downloaded report is kept in.
	 */
	public String getOfflineStoredTableName() {
		if (offlineStoredTableName == null) {
			// The derived name is built on every call and never saved into the field. Example: app
			// link name "crm", owner "owner1" and component "leads" give "zc_crm_owner1_leads",
			// which is then passed to removeSpace.
			return ZOHOCreator.removeSpace("zc_" + appLinkName + "_" + appOwner + "_" + componentLinkName);
		}
		return offlineStoredTableName;
	}

	public void setOfflineStoredTableName(String offlineStoredTableName) {
		this.offlineStoredTableName = offlineStoredTableName;
	}

	/**
	 * True when the component is read from its downloaded table instead of the back end.
	 */
	public boolean isStoredInOffline() {
		return storedInOffline;
	}

	public void setStoredInOffline(boolean storedInOffline) {
		this.storedInOffline = storedInOffline;
	}

	public boolean isNotificationEnabled() {
		return notificationEnabled;
	}

	void setNotificationEnabled(boolean notificationEnabled) {
		this.notificationEnabled = notificationEnabled;
	}

	public boolean isStateLessForm() {
		return stateLessForm;
	}

	void setStateLessForm(boolean stateLessForm) {
		this.stateLessForm = stateLessForm;
	}

	public String getQueryString() {
		return queryString;
	}

	/**
	 * Field values passed in a link ("Field1=a&Field2=b"); a form opened for this component
	 * starts with them.
	 */
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public String toString() {
		return componentName;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appOwner);
		dest.writeString(appLinkName);
		dest.writeString(type);
		dest.writeString(componentName);
		dest.writeString(componentLinkName);
		dest.writeInt(sequenceNumber);
		dest.writeLong(componentID);
		dest.writeInt(offlineEntriesCount);
		// Booleans are written as the ints 1 or 0, and the reader treats only 1 as true.
		dest.writeInt(notificationEnabled ? 1 : 0);
		dest.writeInt(stateLessForm ? 1 : 0);
		dest.writeString(queryString);
		// The stored table name is written exactly as set, possibly null, so a rebuilt component
		// still derives its name when none was set.
		dest.writeString(offlineStoredTableName);
		dest.writeInt(storedInOffline ? 1 : 0);
	}

	ZCComponent(Parcel source) {
		// this(...) evaluates its arguments left to right, so the five strings and the sequence
		// number are read in the order they were written.
		this(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readInt());
		componentID = source.readLong();
		offlineEntriesCount = source.readInt();
		notificationEnabled = source.readInt() == 1;
		stateLessForm = source.readInt() == 1;
		queryString = source.readString();
		offlineStoredTableName = source.readString();
		storedInOffline = source.readInt() == 1;
	}

	public static final Parcelable.Creator<ZCComponent> CREATOR = new Parcelable.Creator<ZCComponent>() {
		public ZCComponent createFromParcel(Parcel source) {
			return new ZCComponent(source);
		}

		public ZCComponent[] newArray(int size) {
			return new ZCComponent[size];
		}
	};
}
