/*
 * Represents one selectable choice, with a list of record values attached, and can be passed
 * through an Android parcel. Two choices are equal when their keys are equal, and the hash code
 * follows the key, so sets and maps tell choices apart by key alone.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice of a choice or lookup field: the key sent to the back end and the value shown.
 */
public class ZCChoice implements Parcelable {
	private String key;
	private String value;
	private List<ZCRecordValue> values = new ArrayList<ZCRecordValue>();

	public ZCChoice(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public List<ZCRecordValue> getValues() {
		return values;
	}

	void setValues(List<ZCRecordValue> values) {
		this.values = values;
	}

	public String toString() {
		return value;
	}

	public boolean equals(Object obj) {
		return obj instanceof ZCChoice && ((ZCChoice) obj).key != null && ((ZCChoice) obj).key.equals(key);
	}

	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only the key and value are written, so a choice rebuilt by CREATOR starts with an empty
	 * values list.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<ZCChoice> CREATOR = new Parcelable.Creator<ZCChoice>() {
		public ZCChoice createFromParcel(Parcel source) {
			return new ZCChoice(source.readString(), source.readString());
		}

		public ZCChoice[] newArray(int size) {
			return new ZCChoice[size];
		}
	};
}
