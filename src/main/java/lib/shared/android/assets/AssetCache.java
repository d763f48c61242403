package lib.shared.android.assets;

/**
 * Holds nothing: the app keeps no per-title assets in memory under a bundleHistoryId. Exhibit files
 * and images are read from the title's folder each time; the only cached title images, chapter
 * thumbnails, live in ImageLoader's caches under the chapter id and size (on disk hashed with the
 * title's s9id), which a bundleHistoryId does not name. So evict, called when a title's download
 * state is restored, has nothing to drop.
 */
public class AssetCache {
    public void evict(String bundleHistoryId) {
    }
}
