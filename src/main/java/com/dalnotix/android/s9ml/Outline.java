/*
 * Plain data model for an outline document: an Outline holds exhibits, an Exhibit may nest
 * exhibits and sections, and a Section nests sections. Exhibit and Section both implement
 * OutlineItem, so one list can hold both and getType tells them apart. Field names match the
 * attributes and children accepted by Parsers.outlineTag. A static map translates outline exhibit
 * type names into S9ML exhibit type names.
 */
package com.dalnotix.android.s9ml;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Outline {
    /**
     * Values returned by OutlineItem.getType: Exhibit returns EXHIBIT_TYPE and Section returns
     * SECTION_TYPE.
     */
    public static final int EXHIBIT_TYPE = 0;
    public static final int SECTION_TYPE = 1;

    /**
     * Top-level exhibits, matching the repeated exhibit tags that Parsers.outlineTag collects
     * under the name exhibits.
     */
    public Exhibit[] exhibits;

    public String title;

    public String designation;

    public String href;

    public String enumeration;

    public String id;

    /**
     * Keyed by outline type names from the nested ExhibitType and valued by top-level S9ML type
     * names; wrapped unmodifiable so callers cannot change it.
     */
    public static final Map<String, String> OUTLINE_EXHIBIT_TYPE_MAP;

    /** Define exhibit types found in outline and map
     * them to that of s9ml ones.
     */
    static {
        Map<String, String> otse = new HashMap<String, String>();
        // Inside Outline the simple name ExhibitType means the nested class, so the S9ML constants
        // need the full package name.
        otse.put(ExhibitType.HTML, com.dalnotix.android.s9ml.ExhibitType.READING);
        otse.put(ExhibitType.IMAGE_FIGURE, com.dalnotix.android.s9ml.ExhibitType.IMAGE_FIGURE);
        otse.put(ExhibitType.MULTI_FIGURE, com.dalnotix.android.s9ml.ExhibitType.MULTI_FIGURE);
        otse.put(ExhibitType.LAYERED_FIGURE, com.dalnotix.android.s9ml.ExhibitType.LAYERED_FIGURE);
        otse.put(ExhibitType.SLIDER_FIGURE, com.dalnotix.android.s9ml.ExhibitType.SLIDER_FIGURE);
        otse.put(ExhibitType.GUIDED_TOUR, com.dalnotix.android.s9ml.ExhibitType.GUIDED_TOUR);
        otse.put(ExhibitType.MOLECULE, com.dalnotix.android.s9ml.ExhibitType.MOLECULE);
        otse.put(ExhibitType.WEB_FIGURE, com.dalnotix.android.s9ml.ExhibitType.WEB_FIGURE);
        otse.put(ExhibitType.VIDEO_FIGURE, com.dalnotix.android.s9ml.ExhibitType.VIDEO_FIGURE);
        otse.put(ExhibitType.AUDIO_FIGURE, com.dalnotix.android.s9ml.ExhibitType.AUDIO_FIGURE);
        otse.put(ExhibitType.ASSESSMENT, com.dalnotix.android.s9ml.ExhibitType.ASSESSMENT);
        OUTLINE_EXHIBIT_TYPE_MAP = Collections.unmodifiableMap(otse);
    }

    /**
     * Returns null for any name without an entry, including modelfigure, which the nested
     * ExhibitType defines but the map leaves out.
     */
    public static String getS9mlExhibitType(String outlineExhibitType) {
        return OUTLINE_EXHIBIT_TYPE_MAP.get(outlineExhibitType);
    }

    public static class Section implements OutlineItem {
        public Section[] sections;

        public String title;

        public String href;

        public String exhibitId;

        @Override
        public int getType() {
            return SECTION_TYPE;
        }

        @Override
        public String getTitle(Context context) {
            return title;
        }

        @Override
        public String getExhibitId() {
            return exhibitId;
        }

        /**
         * A section is identified by its href, whereas an Exhibit reports its href as the exhibit
         * id and has no section id.
         */
        @Override
        public String getSectionId() {
            return href;
        }
    }

    public static class Exhibit implements OutlineItem {

        public String href;

        public String startpage;

        public String duration;

        public int questions;

        public String type;

        public String title;

        public String caption;

        /**
         * Exhibits can nest both exhibits and sections, matching acceptOne(exhibits) and
         * acceptOne(sections) on exhibit in Parsers.outlineTag.
         */
        public Exhibit[] exhibits;

        public Section[] sections;

        public String thumbnailpath;

        public String designation;

        public String enumeration;

        public String endpage;

        public double spineheight;

        @Override
        public int getType() {
            return EXHIBIT_TYPE;
        }

        @Override
        public String getTitle(Context context) {
            return title;
        }

        @Override
        public String getExhibitId() {
            return href;
        }

        @Override
        public String getSectionId() {
            return null;
        }
    }

    /** Exhibit types used in outlines. */
    public static class ExhibitType {
        public static final String HTML = "html";
        public static final String IMAGE_FIGURE = "imagefigure";
        public static final String MULTI_FIGURE = "multifigure";
        public static final String LAYERED_FIGURE = "layeredfigure";
        public static final String SLIDER_FIGURE = "sliderfigure";
        public static final String GUIDED_TOUR = "guidedtour";
        public static final String MOLECULE = "molecule";
        public static final String WEB_FIGURE = "webfigure";
        /**
         * Not a key of OUTLINE_EXHIBIT_TYPE_MAP, so getS9mlExhibitType returns null for it.
         */
        public static final String MODEL_FIGURE = "modelfigure";
        public static final String VIDEO_FIGURE = "videofigure";
        public static final String AUDIO_FIGURE = "audiofigure";
        public static final String ASSESSMENT = "assessment";
    }
}
