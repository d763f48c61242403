/*
 * A video figure's data: its own Video class with double width and height, unlike Media.Video's
 * ints, plus an image.
 */
package com.dalnotix.android.s9ml.object;

public class VideoFigure extends Blueprint {
    public static class Video {
        public String id;
        public String src;
        public double width;
        public double height;
        public String poster;
    }

    public Video video;
    public Media.Img img;
}
