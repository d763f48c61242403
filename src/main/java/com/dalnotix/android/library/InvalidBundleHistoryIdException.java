/*
 * Library exception for a bundle history id; only the message is kept.
 */
package com.dalnotix.android.library;

public class InvalidBundleHistoryIdException extends LibraryException {

	public InvalidBundleHistoryIdException(String bundleHistoryId, String message) {
		super(message);
	}

}
