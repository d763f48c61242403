package app.image.transform;

import android.graphics.Bitmap;

import app.library.util.BitmapUtils;
import app.library.util.FileLockCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An image request that reads the asset from a {@link FileLockCache} before falling back
 * to the wrapped request.
 */
public class CachedAssetImageRequest extends DelegatingImageRequest {

    public static final String TAG = "g";
    public FileLockCache      cache;

    public CachedAssetImageRequest(final ImageRequest src, final FileLockCache assetsCache) {
        super(src);
        cache = assetsCache;
    }

    /**
     * Reads the asset from the cache, falling back to the wrapped request and
     * writing its result to the cache.
     *
     * @return the bitmap, or null if the request was aborted
     * @throws Exception if reading fails
     */
    @Override
    public Bitmap loadBitmap() throws Exception {
        File tmp;

        // read cached entry
        FileLockCache.Entry entry = cache.getEntry(getImageId());
        if (super.aborted()) {
            return null;
        }

        // retrieve asset from cache
        File file = cache.acquireReadLock(entry);
        FileInputStream inputStream = null;
        try {
            // A missing file, a null decode or a FileNotFoundException all fall through to the
            // wrapped request below.
            if (file.exists()) {
                // check for cancel before IO
                if (super.aborted()) {
                    return null;
                }

                inputStream = new FileInputStream(file);
                // Lengths above Integer.MAX_VALUE wrap when cast to int.
                Bitmap bitmap = BitmapUtils.decodeStreamWithLimit(inputStream, (int) (long) file.length());
                inputStream.close();

                if (super.aborted()) {
                    return null;
                }
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (FileNotFoundException e) {
            // this should not occur thanks to exists check
            String msgTag = " [" + getImageId() + "] not located in user assets.";
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            // Runs on every exit from the read block, including the abort and success returns.
            cache.releaseReadLock(entry);
        }

        // else fall back to the wrapped request
        tmp = cache.acquireWriteLock(entry);
        try {
            if (super.aborted()) {
                return null;
            }

            // Reached only after finishRead; this write half is bracketed by getTempFile and
            // finishWrite.
            Bitmap bitmap = super.loadBitmap();

            if (bitmap != null) {
                try {
                    // The bitmap goes to the temp file only; a failed compress deletes it.
                    tmp.createNewFile();
                    OutputStream outputStream = new FileOutputStream(tmp);
                    final boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();

                    if (!success) {
                        tmp.delete();
                    }

                    if (!success) {
                        String msgTag = " [" + getImageId() + "] failed to rename temp file.";
                        tmp.delete();
                    }
                } catch (IOException e) {
                    // Write errors delete the temp file but do not fail the request; the bitmap is
                    // still returned.
                    String msgTag = " [" + getImageId() + "] failed to write asset to file.";
                    tmp.delete();
                }
            }
            return bitmap;
        } finally {
            // Runs even on abort or when the wrapped request throws.
            cache.releaseWriteLock(entry);
        }
    }

    @Override
    public Bitmap call() throws Exception {
        return loadBitmap();
    }

    @Override // Object
    public String toString() {
        return super.toString() + "<-" + TAG;
    }
}
