/*
 * Builds the shared S9ML Tag definitions for frames, transforms, cameras and titles, and keeps
 * attribute name constants grouped into arrays for building attribute sets. The static Tag fields
 * are filled by the factory methods when the class initializes. Those methods read the nested Attr
 * arrays, which the language initializes on first access. The grouped arrays reading and heading
 * are each made by passing a base list, plus the page pair as an extra array, to Util.concatAll.
 */
package com.dalnotix.android.s9ml.vocabulary.s9ml;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.Util;

public class CoreTypes {
	
	public final static String s9namespace = "http://www.standardnine.com/s9ml";

	public static final Tag frame = frameTag();
	
	public static final Tag transform = transformTag();
	
	public static final Tag camera = cameraTag();

	/**
	 * Titles.TextTag sets the tag to take its XML content as text.
	 */
	public static final Tag title = new Titles.TextTag("title");
	
	public static Tag frameTag() {
		return (new Tag("frame"))
		.acceptAttrs(Attr.location)
		.acceptAttrs(Attr.dimension2d);	
	}
	
	public static Tag transformTag() {
		// Transform takes only these four names and none of the shared Attr groups.
		String[] attrs = new String [] {"scale", "roll", "pitch", "yaw"};
		return (new Tag("transform")).acceptAttrs(attrs);
	}
	
	public static Tag cameraTag() {
		Tag up = new Tag("up");
		up.acceptAttrs(Attr.location);
		Tag destination = new Tag("destination");
		destination.acceptAttrs(Attr.location);
		Tag direction = new Tag("direction");
		direction.acceptAttrs(Attr.location);
		// The camera takes x, y and z itself and chains up, destination and direction as single
		// children. Each of these is a fresh Tag with its own x, y and z attributes.
		return (new Tag("camera")).acceptAttrs(Attr.location).acceptOne(up).acceptOne(destination).acceptOne(direction);
	}
	
	public static final class Attr {

		public static final String alias = "alias";
		/**
		 * The constant is named datauuid, but the attribute name it gives is the plain id.
		 */
		public static final String datauuid = "id";
		public static final String designation = "designation";
		public static final String enumeration = "enumeration";
		public static final String pattern = "pattern";
		public static final String path = "path";
		public static final String spineheight = "spineheight";
		public static final String previewimg = "previewimg";
		public static final String sandbox = "sandbox";
		
		public static final String thumbnailpath = "thumbnailpath";
		
		// these are used to group attributes and assemble them easily into sets
		public static final String[] root = {datauuid, alias, designation, enumeration, pattern};
		public static final String[] main = { pattern };
		public static final String[] page = { "sourcepage", "startpage" };
		/**
		 * Six base names are passed to Util.concatAll, with the page pair supplied as the extra
		 * array.
		 */
		public static final String[] reading = Util.concatAll(new String[] { datauuid, pattern, "tags", "subtitle", 
				"auto-begin", "auto-end" }, new String[] [] { page });
		public static final String[] heading = Util.concatAll(new String[] { datauuid, pattern}, new String[] [] { page });
		
		// other standard attributes
		public static final String[] dimension2d = new String [] { "width", "height" };
		public static final String[] location = new String [] { "x", "y", "z" };
	}

}
