/*
 * Maps schema data type names to Java types: xsd gives the three base types and the named types
 * below are aliases of them. Enums list the enumeration styles and rotation modes.
 */
package com.dalnotix.android.s9ml.object;

import java.lang.reflect.Type;

public class Datatype {
    public static class xsd {
        public static final Type integer = int.class;
        public static final Type decimal = double.class;
        public static final Type string = String.class;
    }

    /**
     * Each constant copies the one declared just above it, so the whole chain from nonempty to
     * alias resolves to String.class. Static fields initialize in textual order, so moving one
     * above its source would not compile.
     */
    public static final Type nonempty = xsd.string;
    public static final Type s9id = nonempty;
    public static final Type path = s9id;
    public static final Type html_path = path;
    public static final Type href_path = html_path;
    public static final Type paths = href_path;
    public static final Type reference = paths;
    public static final Type stream = reference;
    public static final Type url = stream;
    public static final Type web_url = url;
    public static final Type tel = web_url;
    public static final Type geo = tel;
    public static final Type local_fragment = geo;
    public static final Type keywords = local_fragment;
    public static final Type duration = keywords;
    public static final Type xpath = duration;
    public static final Type short_name = xpath;
    public static final Type tag = short_name;
    public static final Type hex_color = tag;
    public static final Type color = hex_color;
    public static final Type nstag = color;
    public static final Type dimmension = nstag;
    public static final Type alias = dimmension;

    public enum EnumerationType {
        nothing, letter, letter_uppercase, letter_lowercase, number, roman, roman_uppercase, roman_lowercase
    }

    public enum RorationMode {
        free, fixed, axis, plane
    }
}
