/*
 * Pairs a custom filter's numeric id with its name. Only package code creates one.
 */
package com.zoho.creator.jframework;

public class ZCCustomFilter {
	private long id;
	private String name;

	ZCCustomFilter(long id, String name) {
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
