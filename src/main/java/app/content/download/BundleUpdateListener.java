/*
 * Callback contract that receives the bundle history id of an updated bundle.
 */
package app.content.download;

public interface BundleUpdateListener {
    void onBundleUpdated(String bundleHistoryId);
}
