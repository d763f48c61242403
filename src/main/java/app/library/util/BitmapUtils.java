package app.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * The default initial read buffer is 32768 bytes.
     */
    public static int bufferSize = 32768;
    /**
     * One shared options object is used by decodeStreamWithLimit and recompressPng.
     */
    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
        decodeOptions.inPurgeable = true;
    }


    /**
     * Returns the largest power of two that keeps both halved sides above the request. For
     * 4000x3000 into 500x500, the halves are 2000x1500: 1 becomes 2, then 4, and stops because
     * 2000/4 = 500 is not above 500. A size already within bounds returns 1.
     */
    public static int calculateInSampleSize(

            int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes an {@link InputStream} into a bitmap
     * @param stream the input stream
     * @return A {@link Bitmap} if parseable, null otherwise.
     * @throws IOException if the stream cannot be read
     */
    public static Bitmap decodeStream(InputStream stream) throws IOException {
        return decodeStreamWithLimit(stream, -1);
    }

    /**
     * Decodes an {@link InputStream} into a bitmap.  A positive
     * {@code limit} sizes the initial read buffer; the buffer grows as needed.
     * @param stream the {@link InputStream} representing the image
     * @param limit The expected byte count, or a non-positive value for the default buffer size
     * @return A {@link Bitmap} if parseable, null otherwise.
     * @throws IOException if the stream cannot be read
     */
    public static Bitmap decodeStreamWithLimit(InputStream stream, int limit) throws IOException {
        // One byte beyond limit means a stream of exactly limit bytes fits and the final read
        // returns -1 without a resize.
        byte[] buffer = new byte[limit>0?limit+1:bufferSize];
        int pos = 0;
        int amt;
        do {
            amt = stream.read(buffer, pos, buffer.length - pos);
            if (amt == -1) {
                break;
            } else {
                pos += amt;
                // The buffer grows only when it is completely full. A read with zero space left
                // would return 0 and loop forever, so the buffer must never stay full. For
                // example, a full buffer of 32768 grows to 65536.
                if (pos >= buffer.length) {
                    int newsize = pos * 2;
                    byte[] b = new byte[newsize];
                    System.arraycopy(buffer,0,b,0,pos);
                    buffer = b;
                }
            }
        } while(true);
        // Only the first pos bytes are decoded.
        return BitmapFactory.decodeByteArray(buffer, 0, pos, decodeOptions);
    }

    public static Bitmap recompressPng(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // If compress fails, the input is returned unchanged. On success a new bitmap is returned
        // and the input is left as it is.
        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)) {
            byte[] buffer = bos.toByteArray();
            return BitmapFactory.decodeByteArray(buffer, 0, bos.size(), decodeOptions);
        } else {
            return bitmap;
        }
    }

    /**
     * Takes an existing bitmap and returns a new one with rounded
     * edges.  Requires a {@link DisplayMetrics} instance to calculate
     * the effective rounding on the screen.  The corners radius is
     * based on display density.
     *
     * @param biti The input bitmap, expected to be scaled
     * @param radiusDp The corner radius in dp
     * @param metrics The {@link DisplayMetrics} for the current screen density
     * @return The resulting {@link Bitmap} with rounded corners
     */
    public static Bitmap roundCorners(Bitmap biti, int radiusDp, DisplayMetrics metrics) {
        Bitmap output = Bitmap.createBitmap(biti.getWidth(), biti
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, biti.getWidth(), biti.getHeight());
        final RectF rectF = new RectF(rect);
        // dp is converted to pixels for this screen; for example, 4 dp at density 2.0 gives 8 px.
        float cornerPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, metrics);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The rounded rect is the mask. Under SRC_IN only its alpha matters, so the bitmap is kept
        // only inside the rounded shape and the corners stay transparent.
        canvas.drawRoundRect(rectF, cornerPx, cornerPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(biti, rect, rect, paint);

        return output;
    }

    /**
     * Only outWidth and outHeight are filled, and no bitmap is returned. The stream is consumed,
     * so decodeSampled needs a fresh stream.
     */
    public static BitmapFactory.Options decodeBounds(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        return options;
    }

    public static Bitmap decodeSampled(InputStream inputStream, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeStream(inputStream, null, options);
    }

    /**
     * Scales the source to cover the target and crops the centered excess. For 1000x500 into
     * 200x200, xScale 5 and yScale 2.5 take the second branch: scale 0.4, newWidth 500, offsetX
     * 250, so a 500x500 crop becomes 200x200.
     */
    public static Bitmap centerCrop(Bitmap src, int targetWidth, int targetHeight, DisplayMetrics metrics) {

        int sourceWidth = src.getWidth();
        int sourceHeight = src.getHeight();

        double xScale = sourceWidth / (double) targetWidth;
        double yScale = sourceHeight / (double) targetHeight;
        double scale, offsetX, offsetY;
        if (xScale <= yScale) {
            scale = 1 / xScale;
            int newHeight = (int)(targetHeight * xScale);
            offsetX = 0;
            // Integer division, so an odd excess drops its last pixel from the offset.
            offsetY = (sourceHeight - newHeight) / 2;
            sourceHeight = newHeight;
        } else {
            scale = 1 / yScale;
            int newWidth = (int)(targetWidth * yScale);
            offsetX = (sourceWidth - newWidth) / 2;
            offsetY = 0;
            sourceWidth = newWidth;
        }

        Matrix matrix = new Matrix();
        matrix.setScale((float) scale, (float) scale);
        Bitmap newBitmap = Bitmap.createBitmap(src, (int)offsetX, (int)offsetY, sourceWidth, sourceHeight, matrix, true);
        // The bitmap is tagged with this screen's density so it draws at its pixel size here.
        newBitmap.setDensity(metrics.densityDpi);
        return newBitmap;

    }

    public static class BitmapCache extends LruCache<String, Bitmap> {

        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public int sizeOf(String key, Bitmap value) {
            // Sizes entries in bytes, so the BitmapCache constructor's maxSize is a byte count.
            return value.getByteCount();
        }

    }
}
