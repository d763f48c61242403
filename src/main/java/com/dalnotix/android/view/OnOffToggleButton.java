/*
 * Draws an on/off switch by sliding and fading an "on" bitmap over an "off" bitmap in an offscreen
 * buffer, clipped by a mask bitmap, and reports its checked state to accessibility services. The
 * bitmaps come from a LayerDrawable set as the image, or from default resources when there is
 * none. setState jumps straight to the final look. setCheckedAnimated chains two animators:
 * turning on fades the on layer in at position 0.44 and then slides it to 1, and turning off
 * slides it back to 0.44 and then fades it out. Both animators write the shared alpha and position
 * fields and call invalidate, and onDraw reads those fields.
 */
package com.dalnotix.android.view;

import com.dalnotix.android.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;


public class OnOffToggleButton extends ImageView {
    /**
     * Its alpha decides where the finished switch shows at all; when the drawable has no third
     * layer, onBitmap is used.
     */
    public Bitmap maskBitmap;
    public Bitmap onBitmap;
    public Bitmap offBitmap;
    /**
     * The content area inside the padding, in view coordinates; bounds and buffer are built lazily
     * in onDraw and cleared in onSizeChanged.
     */
    public Rect bounds;
    public Bitmap buffer;

    /**
     * Opacity of the on layer, from 0 to 255.
     */
    public int alpha;
    /**
     * Fraction of the on bitmap's width slid into view: 0 hides the layer, 0.44 is where fading
     * happens, and 1 means fully in place.
     */
    public float position;
    /**
     * The target state; both setters assign it before any animation runs, so accessibility sees
     * the new state at once.
     */
    public boolean checked;

    public ValueAnimator alphaAnimator;
    public ValueAnimator positionAnimator;

    public OnOffToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing when the state is unchanged. The animators are created on the first call and
     * reused, and each call resets their values and durations.
     */
    public void setCheckedAnimated(boolean pChecked) {
        if (pChecked == checked) {
            return;
        }

        checked = pChecked;

        if (positionAnimator == null) {
            // The full slide covers the 0.56-wide span from 0.44 to 1 in 150 ms; partial slides
            // below are timed in proportion to that.
            positionAnimator = ValueAnimator.ofFloat(0.44f, 1.0f);
            positionAnimator.setDuration(150);
            positionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            positionAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // A slide that ends at 1 was turning on and stops here; one that ends at 0.44
                    // was turning off and hands over to the fade-out.
                    if (position < 1) {
                        alphaAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
        }

        if (alphaAnimator == null) {
            alphaAnimator = ValueAnimator.ofInt(0, 255);
            alphaAnimator.setDuration(30);
            alphaAnimator.setInterpolator(new AccelerateInterpolator());
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alpha = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // A completed fade-in goes on to the slide; a fade that ends below 255 was
                    // fading out, and setting position to 0 makes onDraw skip the on layer.
                    if (alpha >= 255) {
                        positionAnimator.start();
                    } else {
                        position = 0;
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
        }

        if (checked) {
            // Already partly slid, so the slide resumes from here; for example, position 0.72
            // gives round(0.28 * 150 / 0.56) = 75 ms.
            if (position > 0.44f) {
                positionAnimator.setFloatValues(position, 1.0f);
                positionAnimator.setDuration(Math.round((1.0f - position) * 150.0f / 0.56f));
                positionAnimator.start();
            } else {
                // Snaps to the fade point and fades in only the remaining opacity; for example,
                // alpha 102 gives round(153 * 30 / 255) = 18 ms. The slide values are then reset
                // to the full span for when the fade ends.
                position = 0.44f;
                int startingAlpha = Math.max(0, alpha);
                alphaAnimator.setIntValues(startingAlpha, 255);
                alphaAnimator.setDuration(Math.round((255.0f - startingAlpha) * 30.0f / 255.0f));
                positionAnimator.setFloatValues(0.44f, 1.0f);
                positionAnimator.setDuration(150);
                alphaAnimator.start();
            }
        } else {
            alphaAnimator.setIntValues(Math.min(255, alpha), 0);
            // Not fully opaque, so only a fade-out is needed; for example, alpha 170 gives
            // round(170 * 30 / 255) = 20 ms.
            if (alpha < 255) {
                alphaAnimator.setIntValues(alpha, 0);
                alphaAnimator.setDuration(Math.round(alpha * 30 / 255.0f));
                alphaAnimator.start();
            } else {
                // Fully opaque, so the layer slides back to 0.44 first; for example, position 1
                // gives 150 ms. The full 30 ms fade from 255 is set up here for the slide's end
                // listener to start.
                float startingPosition = Math.min(1.0f, position);
                positionAnimator.setFloatValues(startingPosition, 0.44f);
                positionAnimator.setDuration(Math.round((startingPosition - 0.44f) * 150.0f / 0.56f));
                alphaAnimator.setIntValues(255, 0);
                alphaAnimator.setDuration(30);
                positionAnimator.start();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bounds == null) {
            int width = getWidth();
            int height = getHeight();
            bounds = new Rect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height
                    - getPaddingBottom());

            // ARGB_8888 keeps an alpha channel, so the mask can make parts of the buffer
            // transparent.
            buffer = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        }

        // Each frame clears the buffer and redraws the off bitmap stretched over all of it.
        buffer.eraseColor(0x0);
        Canvas bufferCanvas = new Canvas(buffer);
        Rect bufferBounds = new Rect(0, 0, buffer.getWidth(), buffer.getHeight());

        bufferCanvas.drawBitmap(offBitmap,
                new Rect(0, 0, offBitmap.getWidth(), offBitmap.getHeight()), bufferBounds, null);

        // The on layer is drawn only when position is above 0.
        if (position > 0 && position <= 100) {
            // For example, with an on bitmap 100 px wide and position 0.44, the offset is 56, so
            // the layer is drawn 56 px to the left of the buffer.
            int offset = Math.round(onBitmap.getWidth() * (1 - position));
            Rect onBounds = new Rect(bufferBounds);
            onBounds.offset(-offset, 0);

            Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            onPaint.setAlpha(alpha);
            bufferCanvas.drawBitmap(onBitmap,
                    new Rect(0, 0, onBitmap.getWidth(), onBitmap.getHeight()), onBounds, onPaint);

            onPaint.setAlpha(255);
            // DST_IN keeps what is already in the buffer, both layers, only where the mask has
            // alpha, and scales it by that alpha.
            onPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            bufferCanvas.drawBitmap(maskBitmap,
                    new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), bufferBounds, onPaint);
        }

        // The background is stretched over the whole view first, then the buffer is copied into
        // the padded bounds on top of it.
        Drawable backgroundDrawable = getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }

        canvas.drawBitmap(buffer, bufferBounds, bounds, null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Expects layer 0 to be the off bitmap, layer 1 the on bitmap and an optional layer 2 the
        // mask; a drawable of any other type fails a cast, which is turned into an AssertionError.
        if (getDrawable() != null) {
            try {
                LayerDrawable ld = (LayerDrawable) getDrawable();
                offBitmap = ((BitmapDrawable) ld.getDrawable(0)).getBitmap();
                onBitmap = ((BitmapDrawable) ld.getDrawable(1)).getBitmap();

                if (ld.getNumberOfLayers() > 2) {
                    maskBitmap = ((BitmapDrawable) ld.getDrawable(2)).getBitmap();
                } else {
                    maskBitmap = onBitmap;
                }
            } catch (Exception e) {
                throw new AssertionError("Invalid drawable for OnOffToggleButton");
            }
        } else {
            onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_settings_on);
            offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_settings_off);
            maskBitmap = onBitmap;

            // onDraw never calls super, so ImageView itself does not draw this image.
            setImageBitmap(maskBitmap);
        }

        // checked starts false, so this call passes the guard and shows the switch fully on, with
        // alpha 255 and position 1.
        setState(true);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        event.setChecked(checked);
        event.setClassName(OnOffToggleButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        info.setCheckable(true);
        info.setChecked(checked);
        info.setClassName(OnOffToggleButton.class.getName());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Makes the next onDraw rebuild the bounds and the buffer at the new size.
        bounds = null;
        buffer = null;
    }

    /**
     * Sets the final alpha and position directly without animation and redraws; it returns early
     * when the state is unchanged.
     */
    public void setState(boolean pChecked) {
        if (pChecked == checked) {
            return;
        }

        checked = pChecked;

        if (checked) {
            alpha = 255;
            position = 1;
        } else {
            alpha = 0;
            position = 0;
        }

        invalidate();
    }
}
