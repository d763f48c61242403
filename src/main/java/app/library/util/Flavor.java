package app.library.util;

import java.util.HashMap;
import java.util.Map;

public class Flavor {

    /**
     * Flavor names and their integer ids.
     */
    public static final Map<String, Integer> flavorIds = new HashMap<String, Integer>() {{
        put("axis", 0);
        put("internal", 1);
        put("public", 2);
    }};

    /**
     * Gets the integer ID associated with the public flavor of the app.
     *
     * @return Integer ID of public flavor
     */
    public static int getPublicFlavorId() {
        // The map is public and mutable, so the id is read on every call; a missing "public" entry
        // throws instead of unboxing null.
        Integer id = flavorIds.get("public");
        if (id == null) {
            throw new IllegalStateException("Missing flavor entry in name/id map: public");
        }
        return id;
    }

    /**
     * Whether the id returned by {@link #getPublicFlavorId()} is 0.
     *
     * @return True if the id is 0, false otherwise
     */
    public static boolean isPublicFlavor() {
        // Follows any runtime change to flavorIds, since it goes through getPublicFlavorId.
        return getPublicFlavorId() == 0;
    }

    /**
     * Always false.
     */
    public static boolean isLegacyFlavor(){
        return false;
    }
}
