package app.client.core.util;

import android.os.Environment;

import java.io.File;

/**
 * External storage checks.
 */
public final class StorageUtils {

    private StorageUtils() {}

    /**
     * True when the directory is on mounted storage and can be read.
     */
    public static boolean isReadable(File dir) {
        if (dir == null) {
            return false;
        }
        String state = Environment.getExternalStorageState(dir);
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) && dir.canRead();
    }
}
