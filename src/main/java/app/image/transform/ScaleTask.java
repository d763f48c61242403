package app.image.transform;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import app.library.util.BitmapUtils;

/**
 * Applies {@link BitmapUtils#roundCorners} to the bitmap supplied by the wrapped request.
 */

public class ScaleTask extends DelegatingImageRequest {
    public static final String LABEL = "j";

    public int scale;
    public DisplayMetrics metrics;

    /**
     * @param request wrapped request that supplies the source image
     * @param scale value passed on to the transformation
     * @param metrics display metrics passed on to the transformation
     */
    public ScaleTask(final ImageRequest request, final int scale, final DisplayMetrics metrics) {
        super(request);
        this.scale = scale;
        this.metrics = metrics;
    }

    @Override
    public Bitmap loadBitmap() throws Exception {
        if (aborted()) {
            return null;
        }

        // A missing source and an abort both give null.
        Bitmap source = super.loadBitmap();
        if (source == null || aborted()) {
            return null;
        }

        // The scale value goes to roundCorners, not to a resize. The bitmap size is left to that
        // call.
        Bitmap dest = BitmapUtils.roundCorners(source, scale, metrics);
        dest = BitmapUtils.recompressPng(dest);
        return dest;
    }

    @Override
    public Bitmap call() throws Exception {
        return loadBitmap();
    }

    @Override
    public String toString() {
        // Only the label is appended, so the scale value is not part of this string.
        return super.toString() + '<' + '-' + LABEL;
    }
}
