package lib.shared.android.assets;

import java.util.HashMap;
import java.util.Map;

/** Assets held in memory per bundle history id; evict drops a title's assets. */
public class AssetCache {
    private final Map<String, Object> assets = new HashMap<>();

    public synchronized void evict(String bundleHistoryId) {
        assets.remove(bundleHistoryId);
    }
}
