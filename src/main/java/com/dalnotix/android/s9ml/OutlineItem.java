/*
 * Common view of outline sections and exhibits, so one list can hold both and getType tells them
 * apart.
 */
package com.dalnotix.android.s9ml;

import android.content.Context;

public interface OutlineItem {
    public int getType();
    public String getTitle(Context context);
    public String getExhibitId();
    public String getSectionId();
}
