package lib.shared.android.content;

import java.util.HashMap;
import java.util.Map;

/** Content kept in memory per scope and id; invalidate drops what is held for an id. */
public class ContentStore {
    private final Map<ContentScope, Map<String, Object>> entries = new HashMap<>();

    public synchronized void invalidate(String id, ContentScope scope) {
        Map<String, Object> scoped = entries.get(scope);
        if (scoped != null) {
            scoped.remove(id);
        }
    }
}
