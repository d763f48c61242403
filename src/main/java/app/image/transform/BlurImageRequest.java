/*
 * Produces a blurred copy of the wrapped request's bitmap at the original size. loadBitmap gets
 * the bitmap from the delegate and shrinks it so its longer side is 256 pixels. It then runs the
 * two-pass stack blur in blur(), center-crops the result back to the saved width and height, and
 * hands it to BitmapUtils.recompressPng. Each intermediate bitmap is recycled as soon as the next
 * one replaces it. The context supplies the display metrics both crops need.
 */
package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import app.library.util.BitmapUtils;

/**
 * A transformer of images.
 * First scales down the larger dimension of the bitmap to at most 256 pixels.
 * Then blurs the scaled bitmap, or the original bitmap when no scaling was needed.
 * Finally, scales the blurred bitmap back to the original bounds of the bitmap.
 */
public class BlurImageRequest extends DelegatingImageRequest {

    //region   fields
    public int radius;
    public Context context;
    //endregion  fields


    public BlurImageRequest(ImageRequest src, int radius, Context ctx) {
        super(src);
        this.radius = radius;
        context = ctx;
    }

    @Override
    public void abort() {
        super.abort();
    }

    @Override
    public boolean aborted() {
        return super.aborted();
    }

//region   transform methods

    @Override
    public Bitmap loadBitmap() throws Exception {
        // A null from the wrapped request, such as the id-only source of a chain, is passed
        // straight through without blurring.
        Bitmap bitmap = super.loadBitmap();
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // blurWidth stays 0 when no scaling is needed and marks that case below; square images
        // take the first branch.
        int blurWidth = 0;
        int blurHeight = 256;

        //region scale
        // Calc width and height to scale normal bitmap down
        if (width >= height && width > 256) {
            blurWidth = 256;
            // Keeps the aspect ratio: 1024x768 gives 256/1024*768 = 192, so it is blurred at
            // 256x192; a 300x300 square takes this branch and becomes 256x256; 200x100 matches
            // neither branch and is blurred at full size.
            blurHeight = (int) (((float) blurWidth / (float) width) * (float) height);
        } else if (height > width && height > 256) {
            blurHeight = 256;
            blurWidth = (int) (((float) blurHeight / (float) height) * (float) width);
        }

        // Scale
        if (blurWidth != 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Bitmap scaledBitmap = BitmapUtils.centerCrop(bitmap, blurWidth, blurHeight, metrics);
            // The original is recycled right after the crop, so it must not be used past this
            // point; width and height were read earlier for the scale-up.
            bitmap.recycle();
            bitmap = scaledBitmap;
        }
        //endregion  scale
        bitmap = blur(bitmap, radius);

        //region scaleup
        if (blurWidth != 0) {
            // Scale back up
            Bitmap scale = bitmap;
            // Scales back to the width and height saved before downscaling, so the caller gets a
            // bitmap the size of the source.
            Bitmap scaledUpBitmap = BitmapUtils.centerCrop(scale, width, height, context.getResources().getDisplayMetrics());

            // Recycle blurred bitmap
            scale.recycle();
            bitmap = scaledUpBitmap;
        }
        //endregion  scaleup

        return BitmapUtils.recompressPng(bitmap);
    }

    /**
     * Stack blur of the bitmap with the given radius.
     *
     * @param src bitmap to blur; recycled when a mutable copy had to be created
     * @param r   blur radius
     * @return the blurred bitmap
     */
    public final Bitmap blur(Bitmap src, int r) {
        // The int radius is compared with 1.0F, so 0 or a negative radius returns the same
        // instance untouched.
        if (r < 1.0F) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap bitmap;
        // Pixels are always read from src; an immutable src gets a new ARGB_8888 bitmap to write
        // into, while a mutable one is overwritten in place.
        if (!src.isMutable()) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = src;
        }
        int[] pix = new int[w * h];
        src.getPixels(pix, 0, w, 0, 0, w, h);

        final int wm = w - 1;
        final int hm = h - 1;
        final int wh = w * h;
        final int div = r + r + 1;
        final byte[] r2 = new byte[wh];
        final byte[] g2 = new byte[wh];
        final byte[] b2 = new byte[wh];

        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;

        final int vmin[] = new int[Math.max(w, h)];

        // divsum is the sum of the triangular weights: for r = 2, div = 5 and divsum = 9, matching
        // weights 1+2+3+2+1.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;

        // Table turning a weighted channel sum into its average; the largest sum is 255 * divsum,
        // which stays below the table size 256 * divsum.
        final byte[] dv = new byte[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (byte) (i / divsum);
        }

        // Circular stack holding the div pixels of the current window, one RGB triple per slot.
        final char rgb[][] = new char[div][3];
        int rin, roit, gin, goit, bin, boit;

        yw = yi = 0;

        final int r1 = r + 1;

        for (y = 0; y < h; y++) {
            rsum = gsum = bsum = rin = roit = gin = goit = bin = boit = 0;
            // Primes each row's window around x = 0; offsets left of the edge are clamped to
            // column 0 and those past the right edge to the last column.
            for (i = -r; i <= r; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];

                final char[] rgbi = rgb[i + r];
                rgbi[0] = (char) ((p & 0xff0000) >> 16);
                rgbi[1] = (char) ((p & 0xff00) >> 8);
                rgbi[2] = (char) (p & 0xff);

                // Weight falls off linearly from r + 1 at the centre to 1 at the window's ends.
                final int rbs = r1 - Math.abs(i);
                rsum += rgbi[0] * rbs;
                gsum += rgbi[1] * rbs;
                bsum += rgbi[2] * rbs;
                // Pixels right of centre start in the incoming sums, the centre and left ones in
                // the outgoing sums; each step then subtracts one outgoing total and adds one
                // incoming total instead of reweighting all div pixels.
                if (i > 0) {
                    rin += rgbi[0];
                    gin += rgbi[1];
                    bin += rgbi[2];
                } else {
                    roit += rgbi[0];
                    goit += rgbi[1];
                    boit += rgbi[2];
                }
            }
            int stackpointer = r;

            for (x = 0; x < w; x++) {
                // Horizontal results are stored as bytes; values 128 to 255 become negative, so
                // the vertical pass reads them back with & 0xff.
                r2[yi] = dv[rsum];
                g2[yi] = dv[gsum];
                b2[yi] = dv[bsum];

                rsum -= roit;
                gsum -= goit;
                bsum -= boit;

                // The slot at stackpointer - r holds the pixel leaving the window; it is removed
                // from the outgoing sums and reused for the pixel entering on the right.
                final char[] pixel = rgb[(stackpointer - r + div) % div];

                roit -= pixel[0];
                goit -= pixel[1];
                boit -= pixel[2];

                if (y == 0) {
                    // Entering column indices are computed during the first row only and reused
                    // for every later row, clamped to the last column.
                    vmin[x] = Math.min(x + r + 1, wm);
                }
                p = pix[yw + vmin[x]];

                pixel[0] = (char) ((p & 0xff0000) >> 16);
                pixel[1] = (char) ((p & 0xff00) >> 8);
                pixel[2] = (char) (p & 0xff);

                rin += pixel[0];
                gin += pixel[1];
                bin += pixel[2];

                rsum += rin;
                gsum += gin;
                bsum += bin;

                stackpointer = (stackpointer + 1) % div;
                final char[] pixel2 = rgb[stackpointer % div];

                roit += pixel2[0];
                goit += pixel2[1];
                boit += pixel2[2];

                rin -= pixel2[0];
                gin -= pixel2[1];
                bin -= pixel2[2];

                ++yi;
            }
            yw += w;
        }
        // Second pass applies the same stack logic down each column, reading the horizontal
        // results.
        for (x = 0; x < w; x++) {
            rin = gin = bin = rsum = gsum = bsum = roit = goit = boit = 0;
            yp = -r * w;
            for (i = -r; i <= r; i++) {
                yi = Math.max(0, yp) + x;

                final char[] rgbi = rgb[i + r];

                rgbi[0] = (char) (r2[yi] & 0xff);
                rgbi[1] = (char) (g2[yi] & 0xff);
                rgbi[2] = (char) (b2[yi] & 0xff);

                final int rbs = r1 - Math.abs(i);

                rsum += rgbi[0] * rbs;
                gsum += rgbi[1] * rbs;
                bsum += rgbi[2] * rbs;

                if (i > 0) {
                    rin += rgbi[0];
                    gin += rgbi[1];
                    bin += rgbi[2];
                } else {
                    roit += rgbi[0];
                    goit += rgbi[1];
                    boit += rgbi[2];
                }

                // Stops advancing at the last row, so a radius larger than the image height keeps
                // reading the bottom row.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            int stackpointer = r;
            for (y = 0; y < h; y++) {
                // Alpha is always set to 0xff, so any transparency in the source is dropped.
                pix[yi] = 0xff000000 | (dv[rsum] & 0xff) << 16 | (dv[gsum] & 0xff) << 8 | dv[bsum] & 0xff;

                rsum -= roit;
                gsum -= goit;
                bsum -= boit;

                final char[] pixel = rgb[(stackpointer - r + div) % div];

                roit -= pixel[0];
                goit -= pixel[1];
                boit -= pixel[2];

                if (x == 0) {
                    // vmin, sized for the larger dimension, is reused here to hold row offsets
                    // (row index times w) clamped to the last row.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                pixel[0] = (char) (r2[p] & 0xff);
                pixel[1] = (char) (g2[p] & 0xff);
                pixel[2] = (char) (b2[p] & 0xff);

                rin += pixel[0];
                gin += pixel[1];
                bin += pixel[2];

                rsum += rin;
                gsum += gin;
                bsum += bin;

                stackpointer = (stackpointer + 1) % div;

                final char[] pixel2 = rgb[stackpointer];

                roit += pixel2[0];
                goit += pixel2[1];
                boit += pixel2[2];

                rin -= pixel2[0];
                gin -= pixel2[1];
                bin -= pixel2[2];

                yi += w;
            }
        }

        // When a separate output bitmap was created, the immutable source is recycled here.
        if (src != bitmap) {
            src.recycle();
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

        return bitmap;
    }

    /**
     * DelegatingImageRequest.loadBitmap calls source.call(), so a request wrapping this one
     * receives the blurred bitmap through this method.
     */
    @Override
    public Bitmap call() throws Exception {
        return loadBitmap();
    }

//endregion  transform methods
}
