/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not served): the methods of a graph request.
 */
package com.facebook;

public enum HttpMethod {
	GET
}
