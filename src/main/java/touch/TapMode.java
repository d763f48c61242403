/*
 * Each constant puts its label into a shared map, and fromLabel looks labels up by exact match,
 * returning DEFAULT (AUTO) for null or unknown labels.
 */
package touch;

import java.util.HashMap;
import java.util.Map;

/**
 * Tap modes, stored and looked up by their label.
 */
public enum TapMode {
    AUTO("auto"),
    TAP("tap");

    /**
     * The map lives in a nested class because an enum constructor may not read the enum's own
     * non-constant static fields.
     */
    public static class Registry {
        public static final Map<String, TapMode> registry = new HashMap<>();
        public static Map getRegistry() {
            return registry; }
    }

    public final String label;
    public static TapMode DEFAULT = AUTO;

    TapMode(final String label) {
        this.label = label;
        Registry.getRegistry().put(label, this);
    }

    public static TapMode fromLabel(final String label) {
        if (label == null) return DEFAULT;
        TapMode mode = (TapMode) Registry.getRegistry().get(label);
        if (mode == null) return DEFAULT;
        return mode;
    }

    public String getLabel() { return label; }
}
