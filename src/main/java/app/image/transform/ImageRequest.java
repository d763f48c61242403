package app.image.transform;

import android.graphics.Bitmap;

import lib.common.util.AbortableCallable;

/**
 * An image transformation Request.
 * <p>
 * Provides {@link #getImageId()}; {@link #call()} returns the resulting {@link Bitmap}.
 */
public interface ImageRequest extends AbortableCallable<Bitmap> {

    /**
     * Gets the image's identifier.
     *
     * @return image identifier
     */
    String getImageId();
}
