/*
 * Defines the MathML math element as one shared Tag that takes its XML content as text.
 */
package com.dalnotix.android.s9ml.vocabulary.mathml2;

import com.dalnotix.android.s9ml.Tag;

public class MmlMath {

	public static Tag qname = new Tag("math").acceptXmlAsText();

}
