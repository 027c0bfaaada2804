package com.zoho.creator.customerportal;

import com.zoho.creator.jframework.ZCComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of an expandable list: its name, and either text rows (the side drawer) or the
 * components of a section (SectionsAsExpandableCollapsibleList).
 */
public class ExpandableListGroup {

	private String name;
	private List<String> items = new ArrayList<String>();
	private List<ZCComponent> componentItems = new ArrayList<ZCComponent>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public List<ZCComponent> getComponentItems() {
		return componentItems;
	}

	public void setComponentItems(List<ZCComponent> componentItems) {
		this.componentItems = componentItems;
	}
}
