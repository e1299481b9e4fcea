/*
 * Stand-in for the Tango SDK (a social service and its native library, not served).
 */
package com.tango.sdk;

public class SessionFactory {
	private static final Session sSession = new Session();

	public static Session getSession() {
		return sSession;
	}
}
