/*
 * Holds the custom permission name string as a compile-time constant.
 */
package com.zoho.creator.customerportal;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.zoho.creator.customerportal.permission.C2D_MESSAGE";
	}

}
