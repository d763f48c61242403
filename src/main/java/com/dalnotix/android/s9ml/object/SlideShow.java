/*
 * A slide show blueprint whose figures hold steps, each step carrying either an image figure or a
 * layered figure.
 */
package com.dalnotix.android.s9ml.object;

public class SlideShow extends Blueprint {
    public String type;
    public String enumerationtype;
    public Figures figures;

    public static class Step {
        public ImageFigure imagefigure;
        public LayeredFigure layeredfigure;

        /**
         * The image figure wins when both are set.
         */
        public Blueprint getBlueprint() {
            return imagefigure != null ? imagefigure : layeredfigure;
        }

        /**
         * Returns the image figure's image, else the first layer's image, else null; a layered
         * figure must then have at least one layer, or layers[0] throws.
         */
        public Media.Img getImg() {
            Media.Img img;

            if (imagefigure != null) {
                img = imagefigure.img;
            } else if (layeredfigure != null) {
                img = layeredfigure.layers[0].img;
            } else {
                img = null;
            }

            return img;
        }
    }

    public static class Figures {
        public boolean fixed;
        public Step[] steps;
    }

}
