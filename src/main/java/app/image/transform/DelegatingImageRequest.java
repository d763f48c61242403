package app.image.transform;

import android.graphics.Bitmap;

/**
 * An image request that wraps another one and delegates to it.
 */
public abstract class DelegatingImageRequest implements ImageRequest {

    public ImageRequest source;

    public DelegatingImageRequest(final ImageRequest src) {
        // Not null-checked; a null source fails on first use.
        source = src;
    }

    @Override // ImageRequest
    public String getImageId() {
        return source.getImageId();
    }

    @Override // ImageRequest
    public void abort() {
        source.abort();
    }

    @Override
    public boolean aborted() {
        return source.aborted();
    }

//region   transform methods

    public Bitmap loadBitmap() throws Exception {
        // Subclasses reach this through super.loadBitmap(): it runs the wrapped request, making it
        // their fallback.
        return source.call();
    }


    @Override // Object
    public String toString() {
        return source.toString();
    }

//endregion  transform methods
}
