/*
 * Holds a bundle history id and the ids of its bundles.
 */
package com.dalnotix.s9object;

public class BundleHistory
{
    public String s9id;
    public String[] bundleIds;

}
