/*
 * Checked SDK error with only a message, handed to OnLoadListener.OnError.
 */
package com.alsarel.sdk;

public class Exception extends java.lang.Exception {
	public Exception(String message) {
		super(message);
	}
}
