package app.image.transform;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import app.library.util.BitmapUtils;

/**
 * Task that resizes the bitmap supplied by the wrapped request to the desired width and height.
 * Passing -1 for one of the two dimensions derives it from the other so the aspect ratio is kept.
 */

public class ResizeTask extends DelegatingImageRequest {
    public static final String LABEL = "i";

    public int width;
    public int height;
    public DisplayMetrics metrics;

    /**
     * @param request wrapped request that supplies the source image
     * @param desiredWidth desired width for the image, or -1 to keep the aspect ratio
     * @param desiredHeight desired height for the image, or -1 to keep the aspect ratio
     * @param metrics display metrics passed on to the resize
     */
    public ResizeTask(final ImageRequest request, final int desiredWidth, final int desiredHeight, final DisplayMetrics metrics) {
        super(request);
        this.width = desiredWidth;
        this.height = desiredHeight;
        this.metrics = metrics;
        // -1 means "keep aspect ratio"; at least one dimension must be given
        if (width == -1 && height == -1) {
            throw new RuntimeException("Invalid arguments given for resizing image. " +
                                    "Given width=KEEP_ASPECT_RATIO and height=KEEP_ASPECT_RATIO.");
        }
    }

    @Override
    public Bitmap loadBitmap() throws Exception {
        // Abort is checked before and after the wrapped load, so a slow load is not followed by
        // scaling. Callers get null both when aborted and when there is no source.
        if (aborted()) {
            return null;
        }
        Bitmap source = super.loadBitmap();
        if (aborted()) {
            return null;
        }
        if (source == null || aborted()) {
            return null;
        }

        int scaledWidth;
        int scaledHeight;

        if (height == -1) {
            scaledWidth = width;
            // Height follows the source ratio, and the cast truncates. For example, width 200 on a
            // 400x300 source gives 0.5 * 300 = 150.
            scaledHeight = (int) (((float) scaledWidth / source.getWidth()) * source.getHeight());
        } else if (width == -1) {
            scaledHeight = height;
            scaledWidth = (int) ((float) scaledHeight / source.getHeight() * source.getWidth());
        } else {
            // When both dimensions are given, they are used as is, even if the source ratio
            // differs.
            scaledHeight = height;
            scaledWidth = width;
        }

        Bitmap destination = BitmapUtils.centerCrop(source, scaledWidth, scaledHeight, metrics);
        destination = BitmapUtils.recompressPng(destination);
        return destination;
    }

    @Override
    public Bitmap call() throws Exception {
        return loadBitmap();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString())
                .append('<');
        // For width 200 and height -1, this appends "<-i_200x-1".
        builder.append('-').append(LABEL).append('_').append(width).append('x').append(height);
        return builder.toString();
    }
}
