package app.login;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple in-memory registry for storing string key-value pairs at runtime.
 */
public class KeyValueRegistry {

    /**
     * One map for the whole process; putting an existing key replaces its value.
     */
    public static final Map<String, String> entries = new HashMap<String, String>();

    public static void put(String key, String value) {
        entries.put(key, value);
    }
}
