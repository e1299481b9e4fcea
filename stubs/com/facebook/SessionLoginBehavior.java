/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not served): how a login is made.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
