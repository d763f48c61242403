/*
 * Site record with ids, a name, a slug, allowed HTTP referers, an API key and flags, plus optional
 * branding in BrandInfo.
 */
package com.dalnotix.axis;

public class Site {

    public String s9id;
    public String organizationId;
    public boolean isMigrated;
    public String identityProviderId;
    public String name;
    public String slug;

    public String[] httpReferers;
    public boolean accessAllContent;

    public String apiKey;

    /**
     * Defaults to false, so content is not retained on logout unless this is set.
     */
    public boolean retainContentOnLogout = false;

    
    /**
     * Raw branding strings; Brand's constructor copies every field here except version.
     */
    public static class BrandInfo {
        public String version;
        public String logoUrl;
        public String appName;
        public String backgroundColor;
        public String titleColor;
        public String accentColor;
        public String darkColor;
    }

    public BrandInfo brandInfo;
}
