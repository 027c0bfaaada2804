/*
 * Holds one set of group header values and the records appended to it through addToGroupRecords,
 * kept in the order they were added.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of a grouped report that share the same group-by values.
 */
public class ZCGroup {
	private List<String> groupHeaderValues = new ArrayList<String>();
	private List<ZCRecord> groupRecords = new ArrayList<ZCRecord>();

	/**
	 * The given list is kept as passed, not copied.
	 */
	ZCGroup(List<String> groupHeaderValues) {
		this.groupHeaderValues = groupHeaderValues;
	}

	public List<String> getGroupHeaderValues() {
		return groupHeaderValues;
	}

	public List<ZCRecord> getGroupRecords() {
		return groupRecords;
	}

	void addToGroupRecords(ZCRecord record) {
		groupRecords.add(record);
	}
}
