/*
 * Holds an app's display branding: its name, its logo URL and four colors as strings. The int
 * color fields start at zero, and no shown code fills them. Brands sort by app name, and one can
 * be built from a site's BrandInfo.
 */
package com.dalnotix.axis;

public class Brand implements Comparable<Brand>
{
    public static final String TAG = Brand.class.getSimpleName();
    
    public String id;
    public String slug;

    public String appName;
    public String logoUrl;

    // Colors
    public String titleColor;
    public String backgroundColor;
    public String accentColor;
    public String darkColor;
    // int versions of above
    public int titleColorInt = 0;
    public int backgroundColorInt = 0;
    public int accentColorInt = 0;
    public int darkColorInt;

    public Brand() {}

    @Override
    public String toString() {
        // Lists the id, name, logo and string colors, and ends with a trailing ", ". Slug and the
        // int colors are left out.
        return "id=" + id
                + ", appName=" + appName
                + ", logoUrl=" + logoUrl
                + ", titleColor=" + titleColor
                + ", backgroundColor=" + backgroundColor
                + ", accentColor=" + accentColor
                + ", darkColor=" + darkColor
                + ", "
                ;
    }

    @Override
    public int compareTo(Brand another) {
        // Example: a brand named "B" compared with a null other returns 1, and two unnamed brands
        // return 0. Otherwise the case-sensitive String.compareTo decides.
        if (this.appName != null) {
            // Brands without an app name sort first
            if (another == null || another.appName == null)
                return 1;
            return this.appName.compareTo(another.appName);
        }
        else if (another != null && another.appName != null)
            return -1;
        return 0;
    }


    /**
     * Copies the six display strings only. id and slug stay null, and the int colors stay zero.
     */
    public Brand(Site.BrandInfo other) {
        this.logoUrl = other.logoUrl;
        this.appName = other.appName;
        this.titleColor = other.titleColor;
        this.backgroundColor = other.backgroundColor;
        this.accentColor = other.accentColor;
        this.darkColor = other.darkColor;
    }

}
