/*
 * Checked base exception for library errors, with an optional underlying cause.
 */
package com.dalnotix.android.library;

public class LibraryException extends Exception {

	public LibraryException(String message) {
		super(message);
	}

	public LibraryException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
