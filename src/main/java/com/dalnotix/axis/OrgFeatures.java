/*
 * Holds an organization's enabled feature names and answers checks for whether a given feature is
 * enabled.
 */
package com.dalnotix.axis;

import java.util.Arrays;
import java.util.List;

public class OrgFeatures {
    public String s9id;
    public String[] enabledFeatures;

    public transient List<String> mEnabledFeaturesList;
    public boolean isFeaturedEnabled(String feature)
    {
        // Builds the list view once, on the first call. A null array returns false without
        // caching, so an array assigned later is still picked up.
        if (mEnabledFeaturesList == null) {
            if (enabledFeatures == null) {
                return false;
            }
            mEnabledFeaturesList = Arrays.asList(enabledFeatures);
        }

        return mEnabledFeaturesList.contains(feature);
    }
}
