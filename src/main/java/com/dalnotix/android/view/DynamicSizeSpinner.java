package com.dalnotix.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Modified Spinner widget that exposes whether the Spinner is currently being measured.
 */
@SuppressLint("AppCompatCustomView")
public class DynamicSizeSpinner extends Spinner {

    /**
     * True only while onMeasure runs. Code called during the measurement pass, such as adapter
     * views, can read it through isMeasuring.
     */
    public boolean measuring;

    public DynamicSizeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Exposes whether a measurement request is currently being processed.
     * @return {@code true} if measuring, {@code false} if not.
     */
    public boolean isMeasuring() { return measuring; }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before the super call, so everything measured inside it sees true.
        measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuring = false;
    }
}
