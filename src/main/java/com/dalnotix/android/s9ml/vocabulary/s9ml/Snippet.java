/*
 * Defines the tags that make up a snippet. The content tag gathers a text-only label, a title and
 * named lists of text blocks, images, audio clips, videos, link groups and equations. The order of
 * the static fields matters: img and linkgroup are declared before snippet because the ContentTag
 * constructor reads Snippet.img and Snippet.linkgroup, and these would still be null if snippet
 * were built first.
 */
package com.dalnotix.android.s9ml.vocabulary.s9ml;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.html.Common;
import com.dalnotix.android.s9ml.vocabulary.mathml2.MmlMath;

/**
 * Elements defined by S9ML for use in SnippetDescriptors
 *
 */
public class Snippet {
	
	public final static Tag img = imgTag();
	public final static Tag linkgroup = linkgroupTag();
	public final static Tag snippet = new Snippet.ContentTag("snippet");
	
	public static class Attr {
		/**
		 * The scrollable constants below give this attribute's name and its true value.
		 */
		public static final String[] render = {"height","width","scrollable"};
		public static final String SCROLLABLE_SCROLLABLE = "scrollable";
		public static final String SCROLLABLE_TRUE = "true";
	}
	
	public static Tag imgTag() {
		Tag tag = new Tag("img");
		tag.acceptAttr("id");
		tag.acceptAttrs(Attr.render);
		tag.acceptAttr("alt");
		tag.acceptAttr("src");
		return tag;
	}
	
	public static Tag linkgroupTag() {
		Tag tag = new Tag("linkgroup");
		tag.acceptAttr("title");
		Tag linkTag = new Tag("link");
		linkTag.acceptAttr("title");
		linkTag.acceptAttrs(Common.Attrs.hyperlink);
		// The links are registered under the group name links, and each link takes a title plus
		// the href from Common.Attrs.hyperlink.
		tag.acceptOneOrMore("links", linkTag);
		return tag;
	}
	
	public static class TitleTag extends Tag {
		public TitleTag(String name) {
			super(name);
			acceptXmlAsText();
		}
	}
	
	public static class ContentTag extends Tag {
		public ContentTag(String name) {
			super(name);
			
			// The label accepts only plain text, unlike the title, which takes XML as text.
			Tag labelTag = new Tag("label").acceptOnlyText();
			acceptOne(labelTag);
			
			acceptOne(new TitleTag("title"));

			acceptOneOrMore("textblocks", new Formatting.FormattedTextTag("text"));
			
			acceptOneOrMore("images", Snippet.img);
			acceptOneOrMore("audioclips", Media.audio);
			acceptOneOrMore("videos", Media.video);
			acceptOneOrMore("linkgroups", Snippet.linkgroup);
			acceptOneOrMore("equations", MmlMath.qname);
		}
	}
	
}
