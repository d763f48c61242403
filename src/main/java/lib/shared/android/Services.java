/*
 * Keeps one Services per process, made on the first getInstance call, so every caller shares the
 * same ContentStore and AssetCache.
 */
package lib.shared.android;

import lib.shared.android.assets.AssetCache;
import lib.shared.android.content.ContentStore;

/** The process-wide content store and asset cache. */
public class Services {
    private static Services instance;

    private final ContentStore contentStore = new ContentStore();
    private final AssetCache assetCache = new AssetCache();

    /**
     * This is synchronized so that two threads calling it for the first time cannot each create
     * their own instance.
     */
    public static synchronized Services getInstance() {
        if (instance == null) {
            instance = new Services();
        }
        return instance;
    }

    public ContentStore getContentStore() {
        return contentStore;
    }

    public AssetCache getAssetCache() {
        return assetCache;
    }
}
