/*
 * Models one section of an application and the components listed under it, in a form an Android
 * Parcel can carry between screens. writeToParcel and CREATOR must move the fields in exactly the
 * same order, since a Parcel has no field names. A null modified time travels as -1 and comes back
 * as null. The component list is created empty; addComponent appends blindly, while
 * addofflinedComponents refuses a second component with the same link name.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZCSection implements Parcelable {
	private String appOwner;
	private String appLinkName;
	private String sectionName;
	private String sectionLinkName;
	private boolean isHidden;
	private long sectionID;
	private Date modifiedTime;
	/**
	 * Created once here; CREATOR relies on this list already existing when it calls readTypedList.
	 */
	private List<ZCComponent> components = new ArrayList<ZCComponent>();

	public ZCSection(String appOwner, String appLinkName, String sectionName, String sectionLinkName, boolean isHidden, long sectionID, Date modifiedTime) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.sectionName = sectionName;
		this.sectionLinkName = sectionLinkName;
		this.isHidden = isHidden;
		this.sectionID = sectionID;
		this.modifiedTime = modifiedTime;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getSectionName() {
		return sectionName;
	}

	public String getSectionLinkName() {
		return sectionLinkName;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public long getSectionID() {
		return sectionID;
	}

	public Date getModifiedTime() {
		return modifiedTime;
	}

	public List<ZCComponent> getComponents() {
		return components;
	}

	void addComponent(ZCComponent component) {
		components.add(component);
	}

	/**
	 * Adds a component kept offline, once.
	 */
	public void addofflinedComponents(ZCComponent component) {
		// A linear scan by link name, so adding n components costs O(n²) comparisons; a duplicate
		// link name leaves the list unchanged.
		for (int i = 0; i < components.size(); i++) {
			if (components.get(i).getComponentLinkName().equals(component.getComponentLinkName())) {
				return;
			}
		}
		components.add(component);
	}

	public String toString() {
		return sectionName;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appOwner);
		dest.writeString(appLinkName);
		dest.writeString(sectionName);
		dest.writeString(sectionLinkName);
		dest.writeInt(isHidden ? 1 : 0);
		dest.writeLong(sectionID);
		// -1 marks a missing time, and createFromParcel turns it back into null.
		dest.writeLong(modifiedTime == null ? -1 : modifiedTime.getTime());
		dest.writeTypedList(components);
	}

	public static final Parcelable.Creator<ZCSection> CREATOR = new Parcelable.Creator<ZCSection>() {
		public ZCSection createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so these reads follow the write order: four
			// strings, the hidden flag as 0 or 1, then the id; the time is passed as null here and
			// read next.
			ZCSection section = new ZCSection(source.readString(), source.readString(), source.readString(), source.readString(), source.readInt() == 1, source.readLong(), null);
			long time = source.readLong();
			section.modifiedTime = time == -1 ? null : new Date(time);
			// Fills the list the new section already holds rather than replacing it.
			source.readTypedList(section.components, ZCComponent.CREATOR);
			return section;
		}

		public ZCSection[] newArray(int size) {
			return new ZCSection[size];
		}
	};
}
