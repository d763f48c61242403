/*
 * Gives a button the round_button background and dims it to pressedAlpha while a finger is down,
 * restoring normalAlpha on release or cancel; setDrawableBackground recolors that rounded
 * background.
 */
package com.dalnotix.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dalnotix.android.R;

@SuppressLint("AppCompatCustomView")
public class RoundedCornerButton extends Button {
    /**
     * Static, so a change applies to every instance on its next touch.
     */
    public static float pressedAlpha = 0.8f;
    public static float normalAlpha = 1.0f;

    public static float getPressedAlpha() {
        return pressedAlpha; 
    }
    
    public static float getNormalAlpha() {
        return normalAlpha; 
    }

    public RoundedCornerButton(Context context, AttributeSet atts) {
        super(context, atts);
        setupTouchFeedback();
    }

    public final void setupTouchFeedback() {
        setBackgroundResource(R.drawable.round_button);

        // Alpha changes only on DOWN, UP and CANCEL. Returning false leaves the event to the
        // button's normal touch and click handling.
        OnTouchListener changeAlphaOnTouch = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: v.setAlpha(getPressedAlpha());break;
                    case MotionEvent.ACTION_UP: v.setAlpha(getNormalAlpha());break;
                    case MotionEvent.ACTION_CANCEL: v.setAlpha(getNormalAlpha());break;
                }
                return false;
            }
        };
        this.setOnTouchListener(changeAlphaOnTouch);
    }
    
    public void setDrawableBackground(int color) {
        // mutate gives this button its own drawable state, so changing the color does not recolor
        // other views that loaded the same resource; the cast needs the background to still be a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) this.getBackground().mutate();
        drawable.setColor(color);
    }
}
