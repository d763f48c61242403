package lib.shared.android.content;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-title caches by scope: Library.initialize registers its bundleCache (manifest summaries keyed
 * by bundleHistoryId) for BUNDLE_HISTORY; invalidate drops an id from the cache of its scope.
 */
public class ContentStore {
    private final Map<ContentScope, Map<String, ?>> entries = new HashMap<>();

    public synchronized void register(ContentScope scope, Map<String, ?> cache) {
        entries.put(scope, cache);
    }

    public synchronized void invalidate(String id, ContentScope scope) {
        Map<String, ?> scoped = entries.get(scope);
        if (scoped != null) {
            scoped.remove(id);
        }
    }
}
