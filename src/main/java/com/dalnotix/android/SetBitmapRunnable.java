/*
 * Runs from the image view's message queue: it shows the loaded bitmap, then fades the progress
 * bar from opaque to transparent over 300 ms, and FadeOutListener sets the bar to GONE at the end.
 */
package com.dalnotix.android;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;

public class SetBitmapRunnable implements Runnable {

    public final PlaceholderBitmapCallback this$0;
    public final Bitmap val$bitmap;

    public SetBitmapRunnable(final PlaceholderBitmapCallback callback, Bitmap bitmap1) {
        this$0 = callback;
        val$bitmap = bitmap1;
    }
    @Override
    public void run() {
        // Show the placeholder image and fade out the progress bar
        this$0.val$view.setImageBitmap(val$bitmap);
        final AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(300L);
        // Fill-after keeps the bar transparent in the gap between the animation's end and the GONE
        // call.
        alpha.setFillAfter(true);
        alpha.setAnimationListener(new FadeOutListener(this));
        this$0.val$bar.startAnimation(alpha);
    }
}
