/*
 * Holds one report filter: the link name that identifies it, its shown name, and a mutable list of
 * values that callers fill and mark selected.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

public class ZCFilter {
	private String filterLinkName;
	private String filterName;
	private List<ZCFilterValue> values = new ArrayList<ZCFilterValue>();

	ZCFilter(String filterLinkName, String filterName) {
		this.filterLinkName = filterLinkName;
		this.filterName = filterName;
	}

	public String getFilterLinkName() {
		return filterLinkName;
	}

	public String getName() {
		return filterName;
	}

	/**
	 * Returns the live list, so adding to it changes this filter.
	 */
	public List<ZCFilterValue> getValues() {
		return values;
	}
}
