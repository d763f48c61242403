/*
 * Tag vocabulary for a video figure: a root tag, built fresh by each tag() call, that accepts
 * image, video, caption and cite beside the BaseTag attributes and title.
 */
package com.dalnotix.android.s9ml.vocabulary.blueprints;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Media;

public class VideoFigure {
    public static Tag tag() {
        return new VideoFigureTag();
    }

    public static class VideoFigureTag extends Blueprint.BaseTag {
        public VideoFigureTag() {
            super("videofigure");

            acceptOne(Media.img);
            acceptOne(Media.video);
            acceptOne(Blueprint.caption);
            acceptOne(Blueprint.cite);

        }
    }
}
