/*
 * Holds HTML attribute name constants; hyperlink groups just the href name so that tags accepting
 * links can reuse it.
 */
package com.dalnotix.android.s9ml.vocabulary.html;

public class Common {

	public static class Attrs {

		public static final String	href = "href";
		public static final String	rel = "rel";

		public static final String[] hyperlink = new String[] {href};

	}

}
