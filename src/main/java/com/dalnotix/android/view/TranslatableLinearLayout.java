/*
 * Converts the layout's position to and from fractions of its own width and height, so x and y can
 * be set in view sizes instead of pixels.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Extending LinearLayout in order to set xFraction from 0.0 to 1.0
 */
public class TranslatableLinearLayout extends LinearLayout {

    public TranslatableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getXFraction() {
        final int width = getWidth();
        // A zero width, as before layout, returns 0 rather than dividing by zero; x 150 over width
        // 300 gives 0.5.
        return (width == 0) ? 0 : getX() / width;
    }

    public float getYFraction() {
        final int height = getHeight();
        return (height  == 0) ? 0 : getY() / height;
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        // Until the view has a width, any fraction places it at 0.
        setX((width > 0) ? (xFraction * width) : 0);
    }

    public void setYFraction(float yFraction) {
        final int height = getHeight();
        setY((height > 0) ? (yFraction * height) : 0);
    }
}
