package lib.shared.android.util;

import java.io.File;

/** Bundle folders on disk. */
public class BundleFiles {
    /** True when the folder of the bundle history id exists under the bundles dir. */
    public static boolean exists(File bundlesDir, String bundleHistoryId) {
        return bundlesDir != null && new File(bundlesDir, bundleHistoryId).exists();
    }
}
