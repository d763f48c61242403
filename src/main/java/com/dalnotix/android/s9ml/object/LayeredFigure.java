/*
 * A layered figure's data: a type string and an array of layers, each with its own image and
 * annotation set.
 */
package com.dalnotix.android.s9ml.object;

public class LayeredFigure extends Blueprint {
    public static class Layer {
        public String id;
        public Media.Img img;
        public Annotations annotations;
    }

    public String type;
    public Layer[] layers;
}
