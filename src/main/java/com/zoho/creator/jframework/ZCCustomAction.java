/*
 * Pairs a custom action's numeric id with its name. Only package code creates one.
 */
package com.zoho.creator.jframework;

public class ZCCustomAction {
	private long id;
	private String name;

	ZCCustomAction(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
