/*
 * Holds tag vocabulary shared by blueprints: image type, slider parts, the bubble-based annotation
 * tag and its annotations list, caption, cite, and BaseTag, which the blueprint root tags shown
 * here extend to get the common attributes and a title. annotation must be built before
 * annotations, which reads that static field, so their declaration order matters.
 */
package com.dalnotix.android.s9ml.vocabulary.blueprints;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.Util;
import com.dalnotix.android.s9ml.vocabulary.s9ml.CoreTypes;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Formatting;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Titles;

public class Blueprint {
    public static final class Attr {}

    public static final class Image {
        public static final String TYPE_ILLUSTRATION = "illustration";
        public static final String TYPE_PHOTO = "photo";

        /**
         * Accepts any text; nothing ties it to the two constants above.
         */
        public static final Tag type = new Tag("type").acceptOnlyText();

    }

    public static class Slider {
        public static final Tag label = new Titles.TextTag("label");
        public static final Tag start = new EdgeTag("start");
        public static final Tag end = new EdgeTag("end");

        /**
         * Inside Slider this Attr shadows Blueprint.Attr, so EdgeTag's Attr.value resolves here.
         */
        public static class Attr {
            public static final String value = "value";
            public static final String discrete = "discrete";
        }

        public static class EdgeTag extends Titles.TextTag {
            /**
             * Start and end are text tags that also carry a value attribute.
             */
            public EdgeTag(String name) {
                super(name);
                acceptAttr(Attr.value);
            }
        }

    }

    public static final class Annotation {
        public static final class Attr {
            public static final String type = "type";
        }

        public static class BubbleTag extends Tag {
            /**
             * Bubble placement children: text-only orientation and label, a location taking the
             * CoreTypes location attributes, and a destinations list of destination tags with the
             * same attributes. Each BubbleTag builds its own child tags rather than sharing them.
             */
            public BubbleTag(String name) {
                super(name);

                final Tag orientation = new Tag("orientation");
                orientation.acceptOnlyText();
                acceptOne(orientation);

                final Tag label = new Tag("label");
                label.acceptOnlyText();
                acceptOne(label);

                final Tag location = new Tag("location");
                location.acceptAttrs(CoreTypes.Attr.location);
                acceptOne(location);

                final Tag destinations = new Tag("destinations").passThrough();

                final Tag dest = new Tag("destination");
                dest.acceptAttrs(CoreTypes.Attr.location);
                destinations.acceptOneOrMore("destinations", dest);

                acceptOne(destinations);
            }
        }
    }

    /**
     * Must precede annotations, since annotationsTag reads this field and would otherwise read it
     * while still null.
     */
    public static final Tag annotation = annotationTag();
    public static final Tag annotations = annotationsTag();
    public static final Tag caption = new Formatting.FormattedTextTag("caption");
    public static final Tag cite = new Formatting.FormattedTextTag("cite");

    public static Tag annotationTag() {
        // Adds to the bubble children an id, snippet and text, a frame, a transform and a camera,
        // the fields of the data-model Blueprint.Annotation.
        final Annotation.BubbleTag annotation = new Annotation.BubbleTag("annotation");
        annotation.acceptAttr("id");
        annotation.acceptOne(new Formatting.FormattedTextTag("snippet"));
        annotation.acceptOne(new Formatting.FormattedTextTag("text"));
        annotation.acceptOne(CoreTypes.frame);
        annotation.acceptOne(CoreTypes.transform);
        annotation.acceptOne(CoreTypes.camera);

        return annotation;
    }

    public static Tag annotationsTag() {
        // Unlike the list wrappers elsewhere, this tag is not passThrough and carries a type
        // attribute, matching the data-model Annotations with its type field and annotations
        // array.
        final Tag annotations = new Tag("annotations");
        annotations.acceptOneOrMore("annotations", annotation);
        annotations.acceptAttr("type");

        return annotations;
    }

    public static class BaseTag extends Tag {
        /**
         * Root and page attributes from CoreTypes, followed by spineheight and previewimg; the
         * array is built once and shared by every BaseTag.
         */
        public static final String[] attrs = Util.concatAll(CoreTypes.Attr.root, CoreTypes.Attr.page, new String[] {
            "spineheight", "previewimg"
        });

        public BaseTag(final String name) {
            this(name, true);
        }

        /**
         * Title is always accepted; root() runs only when addRoots is true, and the one-argument
         * constructor passes true. LayeredFigure is the caller shown here that can pass false.
         */
        public BaseTag(final String name, final boolean addRoots) {
            super(name);
            acceptAttrs(attrs);

            acceptOne(CoreTypes.title);
            if (addRoots) {
                root();
            }
        }

    }
}
