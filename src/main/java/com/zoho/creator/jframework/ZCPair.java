/*
 * Generic holder of two values of any types, fixed at construction and read through getOne and
 * getTwo.
 */
package com.zoho.creator.jframework;

public class ZCPair<T1, T2> {
	private T1 one;
	private T2 two;

	public ZCPair(T1 one, T2 two) {
		this.one = one;
		this.two = two;
	}

	public T1 getOne() {
		return one;
	}

	public T2 getTwo() {
		return two;
	}
}
