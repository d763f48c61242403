/*
 * Checks that Flavor.isPublicFlavor follows the "public" entry of the static Flavor.flavorIds map.
 */
package app.library.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class FlavorTest {

    @After
    public void restore() {
        // Puts back 2 so that the 0 set by the test does not reach later tests that read the same
        // static map.
        Flavor.flavorIds.put("public", 2);
    }

    @Test
    public void publicFlavorFollowsTheMap() {
        assertFalse(Flavor.isPublicFlavor());
        Flavor.flavorIds.put("public", 0);
        assertTrue(Flavor.isPublicFlavor());
    }
}
