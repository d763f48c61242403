/*
 * Provides a Tag subclass that sets each new tag to take its XML content as text.
 */
package com.dalnotix.android.s9ml.vocabulary.s9ml;

import com.dalnotix.android.s9ml.Tag;

public class Formatting {

	public static class FormattedTextTag extends Tag {
		public FormattedTextTag(String name) {
			super(name);
			acceptXmlAsText();
		}
	}
	
}
