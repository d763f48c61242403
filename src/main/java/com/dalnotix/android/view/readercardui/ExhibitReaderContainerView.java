/*
 * Each requestLayout also posts a runnable that remeasures the frame at its current width and
 * height and lays it out at its current bounds.
 */
package com.dalnotix.android.view.readercardui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, after each requestLayout, posts an explicit measure and layout pass
 * at its current size.
 */
public class ExhibitReaderContainerView extends FrameLayout {

    public final Runnable relayoutRunnable = new Runnable() {
        @Override
        public void run() {
            // EXACTLY specs at the current size keep the frame's dimensions fixed while its
            // children are measured again.
            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int newHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            measure(newWidthMeasureSpec, newHeightMeasureSpec);
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    public ExhibitReaderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posting happens on every call, so repeated requests queue repeated passes.
        post(relayoutRunnable);
    }
}
