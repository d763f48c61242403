/*
 * String constants naming the S9ML exhibit types. Outline.OUTLINE_EXHIBIT_TYPE_MAP maps outline
 * type names onto them, and Parsers passes several of them to Blueprint.BaseTag as root tag names.
 */
package com.dalnotix.android.s9ml;

public interface ExhibitType {
    /**
     * The outline type html maps to this value; every other mapped outline name is the same string
     * as its S9ML value.
     */
    public static final String READING = "reading";
    public static final String PLOT_FIGURE = "plotfigure";
    public static final String IMAGE_FIGURE = "imagefigure";
    public static final String SLIDER_FIGURE = "sliderfigure";
    public static final String HOTSPOT_FIGURE = "hotspotfigure";
    public static final String GUIDED_TOUR = "guidedtour";
    public static final String MOLECULE = "molecule";
    public static final String LAYERED_FIGURE = "layeredfigure";
    public static final String MULTI_FIGURE = "multifigure";
    public static final String WEB_FIGURE = "webfigure";
    public static final String VIDEO_FIGURE = "videofigure";
    public static final String AUDIO_FIGURE = "audiofigure";
    public static final String ASSESSMENT = "assessment";
}
