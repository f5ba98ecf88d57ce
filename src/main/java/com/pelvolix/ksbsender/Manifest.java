/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.pelvolix.ksbsender;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.pelvolix.ksbsender.permission.JPUSH_MESSAGE";
	}
}
