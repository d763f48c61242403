package app.image.transform;

import android.graphics.Bitmap;

import app.book.navigation.ContentBundle;
import app.library.util.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads the image's thumbnail file from the content bundle,
 * falling back to the wrapped request.
 */
public class FileImageRequest extends DelegatingImageRequest {

    public static final String TAG = "c";
    public ContentBundle fileStore;

    public FileImageRequest(String src, ContentBundle store) {
        // Wraps an ImageIdRequest, so the fallback in loadBitmap yields null.
        super(new ImageIdRequest(src));
        fileStore = store;
    }

//region   transform methods

    /**
     * Decodes the thumbnail file; falls back to the wrapped request
     * when decoding yields no bitmap.
     *
     * @return the decoded bitmap, or null if the request was aborted
     * @throws Exception if reading fails
     */
    @Override
    public Bitmap loadBitmap() throws Exception {
        File thumbFile = new File(fileStore.getThumbnailFile(getImageId()).getPath());
        Bitmap bitmap;

        // A missing file throws FileNotFoundException to the caller; it does not fall back.
        InputStream inputStream = new FileInputStream(thumbFile);
        try {
            // Lengths above Integer.MAX_VALUE wrap when cast to int.
            bitmap = BitmapUtils.decodeStreamWithLimit(inputStream, (int) (long) thumbFile.length());
        } finally {
            inputStream.close();
        }

        // An aborted request returns null even when decoding succeeded.
        return !aborted() ? bitmap == null ? super.loadBitmap() : bitmap : null;
    }

    @Override
    public Bitmap call() throws Exception {
        return loadBitmap();
    }

    @Override
    public String toString() {
        return super.toString() + "<-" + TAG;
    }

//endregion  transform methods
}
