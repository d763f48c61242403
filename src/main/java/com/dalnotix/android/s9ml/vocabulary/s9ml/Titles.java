package com.dalnotix.android.s9ml.vocabulary.s9ml;

import com.dalnotix.android.s9ml.Tag;

/**
 * Some common types of Tags
 */
public class Titles {

	/**
	 * General text tag that keeps its inner XML as text; CoreTypes.title is built from it.
	 */
	public static class TextTag extends Tag {
		public TextTag(String name) {
			super(name);
			acceptXmlAsText();
		}
	}
	
}
