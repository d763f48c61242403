/*
 * Defines shared image, audio and video Tags, each built once into a static field by its factory
 * method. Image and video add the width and height pair from CoreTypes.Attr.dimension2d, and audio
 * adds title instead.
 */
package com.dalnotix.android.s9ml.vocabulary.s9ml;

import com.dalnotix.android.s9ml.Tag;

public class Media {
	
	public final static Tag img = imgTag();
	public final static Tag audio = audioTag();
	public final static Tag video = videoTag();
	
	public static Tag imgTag() {
		Tag tag = new Tag("img");
		tag.acceptAttrs("id","src");
		tag.acceptAttrs(CoreTypes.Attr.dimension2d);
		return tag;
	}
	
	public static Tag audioTag() {
		Tag tag = new Tag("audio");
		tag.acceptAttrs("id","src","title");
		return tag;
	}
	
	public static Tag videoTag() {
		Tag tag = new Tag("video");
		tag.acceptAttrs("id","src","poster");
		tag.acceptAttrs(CoreTypes.Attr.dimension2d);
		return tag;
	}

}
