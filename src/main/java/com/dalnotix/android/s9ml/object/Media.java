/*
 * Media references sharing src and id; Img, Video and Audio add dimensions, a poster or a title on
 * top.
 */
package com.dalnotix.android.s9ml.object;

public class Media {
    public String src;
    public String id;

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class Img extends Media {
        public int width;
        public int height;
    }

    public static class Video extends Media {
        public int width;
        public int height;
        public String poster;
    }

    public static class Audio extends Media {
        public String title;
    }
}
