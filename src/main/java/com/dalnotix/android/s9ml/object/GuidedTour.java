/*
 * A guided tour blueprint: an image and a list of steps, each step pairing a Blueprint.Annotation
 * with a frame rectangle.
 */
package com.dalnotix.android.s9ml.object;

public class GuidedTour extends Blueprint {
    public String type;
    public Media.Img img;
    public Steps steps;
    public static class Frame {
        public double width;
        public double height;
        public double x;
        public double y;
    }

    public static class Step {
        public String id;
        public Annotation annotation;
        public Frame frame;
    }

    public static class Steps {
        /**
         * Starts at -1, so Steps built without a start value keep -1 instead of 0.
         */
        public int enumerationStart = -1;
        public String enumerationType;
        public Step[] steps;
    }
}
