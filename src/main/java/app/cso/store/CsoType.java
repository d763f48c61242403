package app.cso.store;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Type names must be unique, because a duplicate name replaces the earlier entry in the registry.
 */
public enum CsoType {
    ANSWER("answer", CsoScope.BUNDLE_HISTORY),
    BOOKMARK("bookmark", CsoScope.BUNDLE_HISTORY),
    WIDGET("widget", CsoScope.BUNDLE_HISTORY),
    FORM("htmlform", CsoScope.BUNDLE_HISTORY),
    FAVORITE_TITLES("favoriteTitles", CsoScope.GLOBAL);

    public static class Registry {
        public static final Map<String, CsoType> registry = new HashMap<>();
    }

    /**
     * Order follows HashMap iteration, not declaration order.
     */
    public static Collection<CsoType> all() {
        return Registry.registry.values();
    }

    public final CsoScope scope;
    public final String name;

    CsoType(String name, CsoScope scope) {
        this.name = name;
        this.scope = scope;

        // Static fields of the enum itself are not yet initialized while its constants are
        // constructed, so the name-to-type registry lives in a nested holder class.
        Registry.registry.put(this.name, this);
    }

    public CsoScope getScope() {
        return this.scope;
    }

    public String getName() {
        return this.name;
    }
}
