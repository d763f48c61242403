/*
 * Serves a bitmap from a DiskLruCache and fills the cache on a miss. loadBitmap looks up the entry
 * under getDiskKey() and decodes it on a hit. On a miss it asks the wrapped request for the bitmap
 * and stores it as a PNG in value 0 of a new edit. Keys are built once from prefix, image id and,
 * when both sides are positive, the size, then hashed; both forms are kept in rawKey and diskKey.
 * An abort seen between steps returns null.
 */
package app.image.transform;

import android.graphics.Bitmap;
import android.util.Log;

import app.library.util.BitmapUtils;
import app.library.util.DebugLog;

import common.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCacheImageRequest extends DelegatingImageRequest {

    //region   fields
    public static final String TAG = "d";
    public final com.jakewharton.disklrucache.DiskLruCache diskCache;
    public final int width;
    public final int height;
    public final String prefix;

    public String rawKey;
    public String diskKey;
    //endregion  fields

//region   construct/destruct methods

    public DiskCacheImageRequest(final ImageRequest src, final String key, com.jakewharton.disklrucache.DiskLruCache c) {
        super(src);
        // Zero size means getRawKey adds no size suffix to the key.
        width = height = 0;
        prefix = key;
        diskCache = c;
    }

    public DiskCacheImageRequest(final ImageRequest src, final String key, final int width, final int height, com.jakewharton.disklrucache.DiskLruCache cache) {
        super(src);
        this.width = width;
        this.height = height;
        prefix = key;
        diskCache = cache;
    }
//endregion  construct/destruct methods

//region   transform methods

    /**
     * Reads the bitmap from the disk cache, falling back to the wrapped request
     * and storing its result in the disk cache.
     */
    @Override
    public Bitmap loadBitmap() throws Exception {
        if (aborted()) return null;
        try {
            com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = diskCache.get(getDiskKey());
            try {
                if (aborted()) return null;
                if (snapshot != null) {

                    InputStream inputStream = snapshot.getInputStream(0);
                    if (aborted()) return null;

                    Bitmap bitmap = BitmapUtils.decodeStream(inputStream);

                    inputStream.close();
                    if (aborted()) return null;

                    return bitmap;
                }
            } finally {
                // Closed in finally, so the early returns on abort still release the snapshot.
                if (snapshot != null) snapshot.close();
            }
        } catch (IOException ignore) {
            // A read failure is logged and treated as a miss, falling through to the wrapped
            // request.
            DebugLog.logError(TAG, "Error reading from DiskCache! Returning super()");
        }

        final Bitmap bitmap = super.loadBitmap();
        if (bitmap == null) return null;

        //region try editing and writing
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(getDiskKey());
            // DiskLruCache gives no editor while another edit of the same key is open; the bitmap
            // is then returned without being cached.
            if (editor == null) {
                Log.w(TAG, "Could not retrieve editor to insert Bitmap into disk cache!");
                return bitmap;
            }

            OutputStream outputStream = editor.newOutputStream(0);
            boolean compressed;
            try {
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } finally {
                outputStream.close();
            }
            // Committed only when the PNG was fully written; otherwise the edit is aborted so no
            // partial entry becomes readable.
            if (compressed) {
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            String msgTag = " [" + getImageId() + "] failure writing DiskLruCache entry.";
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException | IllegalStateException ignore) {
                    // The entry was already completed or could not be released.
                }
            }
        }
        //endregion  try editing and writing

        return bitmap;
    }

    public final String getDiskKey() {
        if (diskKey == null) {
            // Hashed once on first call and kept, so later lookups and writes use the same key.
            diskKey = CryptoUtil.hash(getRawKey());
        }
        return diskKey;
    }

    @Override
    public Bitmap call() throws Exception {
        return loadBitmap();
    }

    public final String getRawKey() {
        if (rawKey == null) {
            final StringBuilder keyBuilder = new StringBuilder();
            // For prefix "thumb", id "42" and size 100x80 the key is thumb_42_100x80; with no
            // prefix and zero size it is just 42.
            if (prefix != null && !prefix.isEmpty()) {
                keyBuilder.append(prefix).append('_');
            }
            keyBuilder.append(getImageId());
            if (width > 0 && height > 0) {
                keyBuilder.append('_').append(width).append('x').append(height);
            }
            rawKey = keyBuilder.toString();
        }
        return rawKey;
    }

    @Override
    public String toString() {
        return new StringBuilder(super.toString()).append("<-").append(TAG).append(":key[")
                .append(getRawKey()).append("]").toString();
    }

//endregion  transform methods
}
