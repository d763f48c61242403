/*
 * Sets the placeholder progress bar to GONE once its fade-out animation ends, reaching the bar
 * through the SetBitmapRunnable and its PlaceholderBitmapCallback; start and repeat events are
 * ignored.
 */
package com.dalnotix.android;

import android.view.View;
import android.view.animation.Animation;

public class FadeOutListener implements Animation.AnimationListener {

    public final SetBitmapRunnable this$1;
    
    public FadeOutListener( SetBitmapRunnable setbitmaprunnable) {
        this$1 = setbitmaprunnable;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this$1.this$0.val$bar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
