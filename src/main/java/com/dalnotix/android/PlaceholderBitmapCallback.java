/*
 * Receives the blurred placeholder bitmap from the image loader and posts a SetBitmapRunnable on
 * the image view, which puts the bitmap in the view and fades the bar. A failure leaves both views
 * as they are.
 */
package com.dalnotix.android;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.library.util.ImageLoader;

public class PlaceholderBitmapCallback implements ImageLoader.BitmapListener {

    public final ImageView val$view;
    public final ProgressBar val$bar;

    public PlaceholderBitmapCallback(WebReaderActivity activity, ImageView imageview, ProgressBar progressbar) {
        val$view = imageview;
        val$bar = progressbar;
    }
    @Override
    public void onBitmap(Bitmap bitmap) {
        val$view.post(new SetBitmapRunnable(this, bitmap));
    }

    @Override
    public void onFailure() {

    }
}
