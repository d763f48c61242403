/*
 * Base data class for blueprints, holding the attributes they share, with nested classes for 3D
 * locations, bubble placement and annotations. Subclasses such as ImageFigure and GuidedTour
 * inherit both the fields and these nested types.
 */
package com.dalnotix.android.s9ml.object;

public class Blueprint {
    public String id;
    public String alias;
    public String pattern;
    public String designation;
    public String enumeration;
    public String title;
    public String caption;
    public String cite;
    public int sourcepage;
    public int startpage;
    public int spineheight;
    public String previewimg;

    public static class Location {
        public double x, y, z;
    }

    public static class Bubble {
        /**
         * Tail direction strings; orientation below is a plain String, so nothing here limits it
         * to these four.
         */
        public final static String TAILUP = "tailup";
        public final static String TAILDOWN = "taildown";
        public final static String TAILLEFT = "tailleft";
        public final static String TAILRIGHT = "tailright";

        public String orientation;
        public String label;
        public Location location;
        public Location[] destinations;
    }

    public static class Annotation {
        public static class Destination {
            public double x;
            public double y;
        }
        /**
         * This two-coordinate Location shadows Blueprint.Location inside Annotation, so the
         * location field below has no z, while Camera names Blueprint.Location explicitly to get
         * x, y and z.
         */
        public static class Location {
            public double x;
            public double y;
        }
        /** The transform child (CoreTypes.transformTag): scale and rotation only. */
        public static class Transform {
            public double scale, roll, pitch, yaw;
        }
        /** The camera child (CoreTypes.cameraTag): its own x, y, z plus up, destination and direction. */
        public static class Camera extends Blueprint.Location {
            public Blueprint.Location up, destination, direction;
        }

        public String id;
        public String text;
        public String snippet;
        public String orientation;
        public String label;
        public Location location;
        public Destination[] destinations;
        public GuidedTour.Frame frame;
        public Transform transform;
        public Camera camera;

        /**
         * Prefers text over snippet and wraps it in a text element: for text "Hi" the result is
         * "<text>Hi</text>". With no text it returns snippet unchanged, which may be null.
         */
        public String getText() {
            if (text != null) {
                return "<text>".concat(text).concat("</text>");
            }
            return snippet;
        }
    }

    public static class Annotations {
        public String type;
        public Annotation[] annotations;

        // Returns -1 when the annotation is not in this set.
        public int getIndexForAnnotation(Annotation annotation) {
            int i = 0;
            // Compares by reference, not equals, so an equal but distinct annotation is not found,
            // and with duplicates the first index wins. For [a, b, c] and b the loop stops at 1;
            // for an absent d it reaches 3 and yields -1. annotations must be non-null.
            while (i < annotations.length && annotations[i] != annotation) {
                i++;
            }

            return i < annotations.length ? i : -1;
        }
    }
}
