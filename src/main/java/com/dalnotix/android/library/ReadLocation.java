/*
 * Mutable reading position made of exhibit id, fragment id and scroll position strings, printed by
 * toString.
 */
package com.dalnotix.android.library;

public class ReadLocation {

	public String exhibitId;
	public String fragmentId;
	public String scrollPosition;

	@Override
	public String toString() {
		return "ReadLocation(exhibitId=" + exhibitId + ", fragmentId=" + fragmentId + ", scrollPosition=" + scrollPosition + ")";
	}
}
