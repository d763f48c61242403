package app.library.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class StorageDirs {
    public static final String TAG = StorageDirs.class.getSimpleName();

    /**
     * Returns the first removable external cache directory; otherwise the "cache" directory under the
     * external storage root found in vold.fstab, or null if there is none.
     */
    public static File getCacheDirectory(Context context) {
        File externalCacheDir = null;

        // getExternalCacheDirs can hold null entries for unavailable volumes; only a removable
        // volume is chosen, and non-removable ones are skipped.
        for (File tryExternalCacheDir : context.getExternalCacheDirs()) {
            if (tryExternalCacheDir != null && Environment.isExternalStorageRemovable(tryExternalCacheDir)) {
                externalCacheDir = tryExternalCacheDir;
                break;
            }
        }
        if (externalCacheDir == null) {

            File externalStorageRoot = findExternalStorageRoot(context);
            if (externalStorageRoot == null) {
                return null;
            }
            // For example, a root of /mnt/sdcard/Android/data/<package> gives
            // /mnt/sdcard/Android/data/<package>/cache; the directory is neither created nor
            // checked here.
            externalCacheDir = new File(externalStorageRoot, "cache");
        }

        return externalCacheDir;
    }

    /**
     * Returns the first removable external files directory; otherwise the "files" directory under the
     * external storage root found in vold.fstab, or null if there is none.
     *
     * @param context
     *            - context in which to query for storage directories
     */
    public static File getFilesDirectory(Context context) {
        File filesDirs = null;
        // Same selection rule as getCacheDirectory, with "files" as the fallback subdirectory.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                filesDirs = dir;
                break;
            }
        }

        if (filesDirs == null) {
            File externalStorageRoot = findExternalStorageRoot(context);
            if (externalStorageRoot != null) {
                filesDirs = new File(externalStorageRoot, "files");
            }
        }
        return filesDirs;
    }

    /** App-specific directory (/Android/data/app.package.name) on the external card listed in vold.fstab, or null */
    public static File findExternalStorageRoot(Context context) {
        final String VOLD_FILE_PATH = "/system/etc/vold.fstab";
        File toRet = null;

        Reader voldFile = null;
        try {
            // A missing vold.fstab is logged and yields null, as does a file with no usable
            // dev_mount line.
            voldFile = new FileReader(new File(VOLD_FILE_PATH));
            String extMountPoint = parseExternalMountPoint(voldFile);
            if (extMountPoint != null) {
                toRet = new File(extMountPoint + "/Android/data/" + context.getPackageName());
            }

        } catch (FileNotFoundException e) {
            Log.w(TAG, null, e);

        } finally {
            if (voldFile != null) {
                try {
                    voldFile.close();
                } catch (IOException e) {
                    Log.w(TAG, null, e);
                }
            }
        }
        return toRet;
    }

    /** Mount point of the external card described by the "dev_mount" lines of a vold.fstab file, or null */
    public static String parseExternalMountPoint(Reader reader) {
        final String SPACE_MULTI = "\\s";
        final String SHARED_PREFIX = "dev_mount";
        String defaultMountPoint = null;
        String line;

        try {
            BufferedReader file = new BufferedReader(reader);

            boolean currIsRegularCard;
            String lastLabel = null;
            while ((line = file.readLine()) != null) {
                if (line.startsWith(SHARED_PREFIX)) {
                    // Parse vold.fstab line
                    String[] lineElements = line.split(SPACE_MULTI);
                    if (lineElements.length > 3) {
                        // Only the label is lowercased; the mount point checks below are
                        // case-sensitive.
                        String label = lineElements[1].toLowerCase();
                        boolean isSdCard = label.contains("sd")
                                || label.contains("card");
                        boolean isExtCard = label.contains("ext");

                        if (isSdCard || isExtCard) {

                            String[] mountPointElements = lineElements[2]
                                    .split(":");

                            // The first sd/card line wins outright. Later lines replace it only
                            // when label and mount point together show both a card and "ext". For
                            // example, "dev_mount sdcard /mnt/sdcard ..." followed by "dev_mount
                            // ext_sd /mnt/ext_sd:auto ..." yields "/mnt/ext_sd".
                            if (isSdCard && null == lastLabel) {
                                defaultMountPoint = mountPointElements[0];
                                lastLabel = label;
                            } else {
                                // Take this mount point only if the label and mount point together
                                // name both a card and an external storage
                                currIsRegularCard = isSdCard
                                        || mountPointElements[0]
                                        .contains("sd")
                                        || mountPointElements[0]
                                        .contains("card");
                                boolean currIsExtCard = isExtCard
                                        || mountPointElements[0]
                                        .contains("ext");

                                if (currIsExtCard && currIsRegularCard) {
                                    defaultMountPoint = mountPointElements[0];
                                    lastLabel = label;
                                }
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {
            // A read error discards any mount point already found.
            Log.w(TAG, null, e);
            return null;
        }
        return defaultMountPoint;
    }

    /**
     * Brute-force attempt to determine whether any of the files in directory |dir| are readable, by trying to read each of them.
     */
    public static synchronized boolean hasReadableContent(File dir) {

        if (dir == null) {
            return false;
        }

        String[] entries = dir.list();
        if (dir.exists() && entries != null) {
            // Returns on the first entry that opens and reads, even an empty one; directories and
            // files that cannot be opened throw and are skipped.
            for (String f : entries) {
                File toTest = new File(dir, f);
                try {
                    if (toTest.canRead()) {
                        FileInputStream fin = new FileInputStream(toTest);
                        try {
                            fin.read();
                        } finally {
                            fin.close();
                        }
                        return true;
                    }
                } catch (IOException e) {
                    // File is not readable
                    continue;
                }
            }
        }
        return false;
    }

    /** Brute-force attempt to determine whether dir is a writable directory, by trying to create a file in |dir| */
    public static synchronized boolean isWritableDirectory(File dir) {

        if (dir == null) {
            return false;
        }

        // The probe file is left in place and is truncated to one zero byte on each call.
        File testFile = new File(dir, ".dalnotix_write_test");

        // A missing directory is created as a side effect.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }

        if (testFile.exists()) {
            // An existing test file must still be writable.
            if (!testFile.canWrite()) {
                return false;
            }
        }

        try {
            FileOutputStream fout = new FileOutputStream(testFile);

            try {
                // Write one byte to test for actual write errors.
                fout.write(0);
            } finally {
                fout.close();
            }
            return true;
        } catch (IOException e) {
            // Failed to write one byte.
        }
        return false;
    }
}
