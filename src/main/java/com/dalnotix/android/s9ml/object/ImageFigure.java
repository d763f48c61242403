/*
 * An image figure's data; getAnnotations unwraps the annotation set, giving null when the set is
 * absent.
 */
package com.dalnotix.android.s9ml.object;

public class ImageFigure extends Blueprint {
    public String type;
    public Media.Img img;
    public Annotations annotations;

    public Annotation[] getAnnotations() {
        return annotations != null ? annotations.annotations : null;
    }
}
