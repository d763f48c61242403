/*
 * Shows a bitmap in a child ImageView and lets the user pan, pinch-zoom and double-tap-zoom it,
 * with a white backdrop view laid out behind the image. Every placement goes through
 * applyTransform, which turns a scale and center into a rect with rectForScale, maps the bitmap
 * onto it and then stores it as currentRect and currentScale. animateToRect drives applyTransform
 * once per frame, and settleScale, snapToBounds and clampToBounds bring the image back within the
 * scale limits and screen bounds when a gesture ends. setImageBitmap or onSizeChanged runs
 * computeDefaults, then displayBitmap and applyTransform, so the image rests at its default rect.
 * onFinishInflate must run before the rest, since it creates the detectors, insets and backdrop
 * and finds the ImageView; onTouchEvent feeds touches to those detectors and to its own pan logic.
 */
package com.dalnotix.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnotix.android.R;

/**
 * A view for displaying a possibly-large image in fullscreen mode.
 */
public class FullscreenImageView extends FrameLayout {
    
    /**
     * The scale the image rests at; applyTransform compares against it to choose between the
     * downscaled and the original bitmap, and the tap and pan handlers treat equality with it as
     * not zoomed.
     */
    public float defaultScale;
    /**
     * The image's on-screen rect in this view's coordinates; applyTransform replaces it with a new
     * object rather than editing it, and animateToRect relies on that when it keeps the old one as
     * its start.
     */
    public RectF currentRect = new RectF();
    public RectF unscaledRect;
    public RectF doubleTapRect;

    public GestureDetector flingDetector;
    public GestureDetector tapDetector;
    public GestureDetector doubleTapDetector;
    public ScaleGestureDetector scaleDetector;

    public FullscreenDelegate delegate;

    public float currentScale = 1.0f;
    public int imageWidth;
    public int imageHeight;

    public RectF defaultRect;
    /**
     * Last finger position of the current single-finger pan, or -1 right after a pan start.
     */
    public float touchStartX;
    public float touchStartY;
    /**
     * Raw pan totals, summed before rubber-band damping and reset at each pan start.
     */
    public float dragDistanceX;
    public float dragDistanceY;
    /**
     * The center the pan drives: it starts at currentRect's center and accumulates the damped
     * deltas.
     */
    public float startPivotX;
    public float startPivotY;
    /**
     * Set by a double tap and cleared on ACTION_UP or ACTION_POINTER_DOWN; while it is set,
     * single-finger moves don't pan and release doesn't settle the scale.
     */
    public boolean doubleTapped;

    public Bitmap scaledBitmap;
    public Bitmap originalBitmap;
    /**
     * needsScaledBitmap is true only when displayBitmap made a downscaled copy; usingScaledBitmap
     * tells whether scaledBitmap or originalBitmap is in the ImageView.
     */
    public boolean needsScaledBitmap;
    public boolean usingScaledBitmap;

    /**
     * -1 means no earlier focus in this gesture, so scaleToFocus adds no focal-drift correction.
     */
    public int lastFocusX = -1;
    public int lastFocusY = -1;
    /**
     * Latest window insets, copied in fitSystemWindows; clampToBounds keeps a large image's edges
     * within them.
     */
    public Rect insets;
    public ImageView imageView;
    public ValueAnimator animator;
    /**
     * End rect of the latest animateToRect call, set even when that call then finds nothing to
     * animate.
     */
    public RectF targetRect;
    public View backdropView;

    public FullscreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static entry point the pinch listener uses; it forwards to scaleToFocus.
     */
    public static void zoomAt(FullscreenImageView view, float scale, int x, int y) {
        view.scaleToFocus(scale, x, y);
    }

    /**
     * Animates scale and center from the current state to those of end, calling applyTransform on
     * each frame; any running animation is cancelled first so only one drives the view. The end
     * scale comes from end's width alone, e.g. imageWidth 500 and an end width of 1000 give 2, so
     * end's height is not consulted.
     */
    public void animateToRect(RectF end, long duration, boolean accelerated) {
        if (end == null) {
            return;
        }
        
        if (animator != null) {
            animator.cancel();
        }
        
        targetRect = end;

        final float endScale = end.width() / imageWidth;
        // start keeps the rect object from before the animation; because applyTransform assigns a
        // new rect to currentRect, start's center stays fixed across frames.
        final RectF start = currentRect;
        final float dx = end.centerX() - start.centerX();
        final float dy = end.centerY() - start.centerY();
        
        final float startScale = currentScale;
        final float ds = endScale - startScale;
        
        // don't bother if nothing changed
        if (endScale == startScale && dx == 0 && dy == 0) {
            return;
        }
        
        animator = ValueAnimator.ofFloat(0f, 1f);
        if (accelerated) {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            animator.setInterpolator(new DecelerateInterpolator());
        }
        
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // st runs from 0 to 1, shaped by the interpolator; scale and center move linearly
                // in st, e.g. st 0.5 with start scale 1 and end scale 3 gives 2.
                float st = (Float) animation.getAnimatedValue();
                
                final float newScale = startScale + ds * st;
                final float newX = start.centerX() + dx * st;
                final float newY = start.centerY() + dy * st;

                applyTransform(newScale, newX, newY);
            }
        });
        
        animator.start();
    }

    /**
     * Shows bitmap, swapping in a copy resized to defaultRect's size when it exceeds defaultRect
     * in either dimension, e.g. a 4000x3000 bitmap with a 1080x810 defaultRect becomes 1080x810.
     * computeDefaults must have run first. The flags set here let applyTransform switch to
     * originalBitmap once zoomed past defaultScale and back at or below it.
     */
    public void displayBitmap(Bitmap bitmap) {
        
        // Reset first so a bitmap that fits leaves no copy or swap state from an earlier image.
        needsScaledBitmap = false;
        usingScaledBitmap = false;
        scaledBitmap = null;
        if (bitmap.getWidth() > defaultRect.width() || bitmap.getHeight() > defaultRect.height()) {
            // scale the bitmap down to a size that's legit on the device
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) defaultRect.width(), (int) defaultRect.height(), false);
            
            usingScaledBitmap = true;
            needsScaledBitmap = true;
            
            scaledBitmap = bitmap;
        }
        
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Derives defaultRect, defaultScale, doubleTapRect and unscaledRect from the view and image
     * sizes, all centered in the view. minScale is the aspect-fit scale and maxScale the
     * aspect-fill one: a 1080x1920 view with a 2000x1000 image gives 0.54 and 1.92, and since the
     * fill size 3840x1920 is not smaller in both dimensions, the default stays 0.54. It must run
     * again whenever the view or image size changes.
     */
    public final void computeDefaults() {
        
        float minScale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        float maxScale = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        int scaledWidth = (int) (imageWidth * maxScale);
        int scaledHeight = (int) (imageHeight * maxScale);
        
        float defaultScale = minScale;
        
        if (scaledWidth < getWidth() && scaledHeight < getHeight()) {
            defaultScale = maxScale;
        }

        defaultRect = rectForScale(defaultScale, getWidth() / 2f, getHeight() / 2f);
        this.defaultScale = defaultScale;

        // double tap zooms to twice the image's natural size
        doubleTapRect = rectForScale(2f, defaultRect.centerX(), defaultRect.centerY());

        // The image at scale 1, centered. If that is narrower and shorter than the view, it
        // becomes the default, so a small image rests at its natural size.
        unscaledRect = new RectF(getWidth() / 2f - imageWidth / 2f, getHeight() / 2f - imageHeight / 2f,
                getWidth() / 2f + imageWidth / 2f, getHeight() / 2f + imageHeight / 2f);

        // if it still fits in the container, we're aspect fit -- use that
        if (unscaledRect.width() < getWidth() && unscaledRect.height() < getHeight()) {
            // E.g. a 400x300 image in a 1080x1920 view ends with defaultScale 1 and a centered
            // 400x300 defaultRect.
            defaultRect = unscaledRect;
            this.defaultScale = 1;
        }
    }

    /**
     * Returns the new image center that keeps screen point (x, y) over the same image spot while
     * scaling from currentScale to newScale: the center moves against the focus by the size change
     * times the focus's offset from the center as a fraction of the rect. Example: a 1000-wide
     * rect centered at 500, imageWidth 1000, scale 1 to 1.1, x 750 gives dw 100, fraction 0.25,
     * pivotX 475, and the new 1100-wide rect spans -75 to 1025, putting the old 75% point back at
     * 750.
     */
    public final PointF computePivot(float newScale, final float x, final float y) {
        
        float scaleDiff = newScale - currentScale;
        // dw and dh are truncated to whole pixels before the fraction is applied.
        int dw = (int) (imageWidth * scaleDiff);
        int dh = (int) (imageHeight * scaleDiff);
        
        float obscuredWidth = x - currentRect.centerX();
        float obscuredHeight = y - currentRect.centerY();

        float numBiggerX = obscuredWidth / currentRect.width();
        float numBiggerY = obscuredHeight / currentRect.height();
        
        float dW = dw * numBiggerX;
        float dH = dh * numBiggerY;
        
        float pivotX = currentRect.centerX() - dW;
        float pivotY = currentRect.centerY() - dH;
        
        return new PointF(pivotX, pivotY);
    }

    public float getMaxScale() {
        return 10f;
    }

    /**
     * Builds the rect of the image at newScale centered on (newX, newY), e.g. imageWidth 400,
     * scale 2 and center x 540 give left 140 and right 940.
     */
    public RectF rectForScale(float newScale, final float newX, final float newY) {
        
        float newHeight = imageHeight * newScale;
        float newWidth = imageWidth * newScale;
        
        float left = newX - newWidth / 2;
        float top = newY - newHeight / 2;
        
        return new RectF(left, top, left + newWidth, top + newHeight);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        // Stored as a copy for clampToBounds, which reads it on later gestures.
        this.insets = new Rect(insets);
        return super.fitSystemWindows(insets);
    }

    /**
     * Moves the image only if clampToBounds changes its rect, either with a 200 ms animation or at
     * once; the immediate path keeps currentScale and takes only the clamped center.
     */
    public void snapToBounds(boolean animated) {
        
        RectF newRect = clampToBounds(currentRect);
        
        if (!newRect.equals(currentRect)) {
            if (animated) {
                animateToRect(newRect, 200, true);
            } else {
                applyTransform(currentScale, newRect.centerX(), newRect.centerY());
            }
        }
    }

    /**
     * Returns the bitmap the ImageView shows, which may be scaledBitmap rather than
     * originalBitmap; the cast expects content set as a bitmap.
     */
    public Bitmap getBitmap() {
        if (imageView.getDrawable() == null) {
            return null;
        } else {
            return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }
    }

    public RectF getCurrentRect() {
        return currentRect;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public RectF getDefaultRect() {
        return defaultRect;
    }

    public float getDefaultScale() {
        return defaultScale;
    }

    /**
     * Returns a copy of original that is moved, not resized, so that on each axis an image smaller
     * than the view is centered and a larger one leaves no gap inside the insets. For a 1080-wide
     * view, a 2000-wide image and zero insets, left is held in [-920, 0], so a left of 100 becomes
     * 0. insets must be non-null, which onFinishInflate ensures.
     */
    public final RectF clampToBounds(RectF original) {
        
        RectF newRect = new RectF(original);
        
        // if the image is smaller than the screen, center it;
        // otherwise keep it within the bounds, taking the window insets into account
        
        int newWidth = (int) newRect.width();
        // Sizes are truncated to ints, and right and bottom are rebuilt from them at the end, so
        // the result can be a fraction of a pixel smaller than original.
        int newHeight = (int) newRect.height();
        
        if (newWidth < getWidth()) {
            newRect.left = (getWidth() - newWidth) / 2f;
        } else {
            int max = insets.left;
            int min = getWidth() - newWidth - insets.right;
            
            newRect.left = Math.min(newRect.left, max);
            newRect.left = Math.max(newRect.left, min);
        }
        
        if (newHeight < getHeight()) {
            newRect.top = (getHeight() / 2f) - (newHeight / 2f);
        } else {
            int max = insets.top;
            int min = getHeight() - newHeight - insets.bottom;
            
            newRect.top = Math.min(newRect.top, max);
            newRect.top = Math.max(newRect.top, min);
        }
        
        newRect.right = newRect.left + newWidth;
        newRect.bottom = newRect.top + newHeight;
        return newRect;
    }

    /**
     * Scales to newScale around the pinch focus (x, y) via computePivot, then shifts the center by
     * how far the focus moved since the previous call, so moving two fingers pans while zooming;
     * e.g. a focus moving from 500 to 520 adds 20 to pivotX. onTouchEvent resets lastFocusX/Y to
     * -1 at gesture boundaries, so the first call of a gesture adds no shift.
     */
    public final void scaleToFocus(float newScale, int x, int y) {
        
        PointF pivot = computePivot(newScale, x, y);

        // The pivot is truncated to whole pixels before it is applied.
        int pivotX = (int) pivot.x;
        int pivotY = (int) pivot.y;

        if (lastFocusX != -1 && lastFocusY != -1) {
            // correct for focal point movement
            pivotX += x - lastFocusX;
            pivotY += y - lastFocusY;
        }

        applyTransform(newScale, pivotX, pivotY);

        lastFocusX = x;
        lastFocusY = y;
    }

    /**
     * Places the image: it picks the bitmap for the scale, builds the target rect, maps the
     * bitmap's pixel bounds onto it with an image matrix, and requests layout so onLayout can move
     * the backdrop. Delegate callbacks run before currentRect and currentScale are updated, so
     * during them the getters still return the old values, and onScaleChanged gets the old scale
     * from currentScale.
     */
    public void applyTransform(float newScale, float newX, float newY) {
        
        // The swap happens before the equality check and before getBitmap, so the matrix is built
        // from the bitmap just set; FILL maps either bitmap onto the same rect, so on-screen size
        // doesn't change with the swap.
        if (needsScaledBitmap) {
            if (usingScaledBitmap && newScale > defaultScale) {
                // use the original
                usingScaledBitmap = false;
                imageView.setImageBitmap(originalBitmap);
            } else if (!usingScaledBitmap && newScale <= defaultScale) {
                // use the scaled version
                usingScaledBitmap = true;
                imageView.setImageBitmap(scaledBitmap);
            }
        }
        
        RectF oldRect = currentRect;
        
        RectF r = rectForScale(newScale, newX, newY);

        // no need for extra layout passes if nothing changes
        if (r.equals(oldRect)) {
            return;
        }

        Bitmap img = getBitmap();
        if (img != null) {
            Matrix m = new Matrix();
            m.setRectToRect(new RectF(0, 0, img.getWidth(), img.getHeight()), r, Matrix.ScaleToFit.FILL);
            imageView.setImageMatrix(m);
        }
        // Layout runs later, after currentRect has been set to r, so onLayout places the backdrop
        // under the new rect.
        backdropView.requestLayout();

        if (delegate != null && newScale != currentScale) {
            delegate.onScaleChanged(this, currentScale, newScale);
        }

        if (delegate != null && (currentRect.centerX() != newX || currentRect.centerY() != newY)) {
            delegate.onPanned(this);
        }
        
        currentRect = r;
        currentScale = newScale;
    }

    /**
     * Called when a gesture ends: at or below defaultScale it animates back to defaultRect, above
     * 10 it animates to scale 10 around the view's center, clamped to bounds, and otherwise it
     * only snaps the current rect into bounds. The animated flag affects only that last case; the
     * other two always animate for 200 ms.
     */
    public void settleScale(boolean animated) {
        if (currentScale <= defaultScale) {
            animateToRect(defaultRect, 200, true);
        } else if (currentScale > 10f) {
            PointF pivot = computePivot(10f, getWidth() / 2, getHeight() / 2);
            RectF newRect = clampToBounds(rectForScale(10f, pivot.x, pivot.y));
            animateToRect(newRect, 200, true);
        } else {
            snapToBounds(animated);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Starts empty so clampToBounds works before fitSystemWindows has supplied insets.
        insets = new Rect();

        scaleDetector = new ScaleGestureDetector(getContext(), 
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale event multiplies the current scale by the detector's factor, so
                // successive factors compound; no limit is applied here, and settleScale pulls the
                // scale back on release.
                FullscreenImageView.zoomAt(FullscreenImageView.this, currentScale
                        * detector.getScaleFactor(), (int) detector.getFocusX(), (int) detector.getFocusY());
                return true;
            }
        });

        flingDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings go only to the delegate; without one they are not consumed.
                return delegate != null && delegate.onFling2(e1, e2, velocityX, velocityY);
            }
        });

        // one detector reports single taps to the delegate, the other handles double-tap zooming
        tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
        // The double-tap callbacks return false, so this detector only acts on confirmed single
        // taps.
        tapDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return delegate != null && delegate.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            
        });

        doubleTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
        doubleTapDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                
                // A confirmed single tap that reaches this detector returns a zoomed image to its
                // default rect.
                if (currentScale != defaultScale) {
                    animateToRect(defaultRect, 300, true);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // While this is set, onTouchEvent neither pans nor calls settleScale until the
                // next ACTION_UP or ACTION_POINTER_DOWN clears it.
                doubleTapped = true;

                // Toggles: any non-default scale returns to defaultRect, and the default scale
                // zooms to doubleTapRect.
                if (currentScale != defaultScale) {
                    animateToRect(defaultRect, 300, true);
                } else {
                    animateToRect(doubleTapRect, 300, true);
                }
                
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            
        });
        
        // grab the imageview, add the backdrop view (make sure it's below the imageview)
        imageView = ((ImageView) findViewById(R.id.imagefigure_image));
        
        backdropView = new View(getContext());
        backdropView.setBackgroundColor(getResources().getColor(android.R.color.white));

        // Inserting at the ImageView's index pushes the ImageView one place up, so the backdrop
        // draws beneath it; the inflated layout must contain an ImageView with id
        // imagefigure_image.
        addView(backdropView, indexOfChild(imageView));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The backdrop is placed at currentRect shifted by the ImageView's offset and shrunk by 1
        // px on each side, so it stays inside the image's edges.
        super.onLayout(changed, left, top, right, bottom);
        
        RectF rect = new RectF(currentRect);
        rect.offset(imageView.getLeft(), imageView.getTop());
        rect.inset(1, 1);
        backdropView.layout((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero height means no usable size yet; otherwise defaults are recomputed and any image
        // is shown again at its default scale, discarding the current zoom.
        if (h != 0) {
            computeDefaults();

            if (originalBitmap != null) {
                displayBitmap(originalBitmap);
                applyTransform(defaultScale, defaultRect.centerX(), defaultRect.centerY());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The fling and single-tap detectors see every event first, even when the view is
        // disabled, and handling stops if either consumes it. After that, pan state resets at a
        // pan start, single-finger moves pan the image, and ACTION_UP settles the scale unless a
        // double tap happened.
        super.onTouchEvent(event);
        
        if (flingDetector.onTouchEvent(event) || tapDetector.onTouchEvent(event)) {
            return true;
        }
        
        if (!isEnabled()) {
            return false;
        }
        
        // Lifting one of two fingers counts as a pan start, resetting the touch start to -1 and
        // the pivot to the current center for the remaining finger.
        boolean isPanStart = (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                || (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2);
        boolean isPanMove = event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1;
        boolean isPanEnd = event.getActionMasked() == MotionEvent.ACTION_UP;
        
        if (isPanStart) {
            touchStartX = -1;
            touchStartY = -1;
            startPivotX = currentRect.centerX();
            startPivotY = currentRect.centerY();
            
            dragDistanceX = 0;
            dragDistanceY = 0;
        }
        
        boolean touchInBounds = currentRect.contains(touchStartX, touchStartY);
        
        // A single-finger move is dropped, unseen by the scale and double-tap detectors, when
        // touchStartX/Y (still -1 right after a pan start) lie outside currentRect, after a double
        // tap, or at exactly the default scale; a dropped move that lands on the image records its
        // position, so the next move can pass this check.
        boolean shouldBail = isPanMove && (!touchInBounds || doubleTapped || currentScale == defaultScale);
        
        if (shouldBail) {
            if (currentRect.contains(event.getX(), event.getY())) {
                touchStartX = event.getX();
                touchStartY = event.getY();
            }
            
            return false;
        }
        
        scaleDetector.onTouchEvent(event);
        doubleTapDetector.onTouchEvent(event);
        
        if (isPanMove) {
            if (animator != null) {
                animator.cancel();
            }
            
            // A start still at -1 yields no delta for this move.
            float dx = (touchStartX == -1 ? 0 : event.getX() - touchStartX);
            float dy = (touchStartY == -1 ? 0 : event.getY() - touchStartY);
            touchStartX = event.getX();
            touchStartY = event.getY();
            
            if (dx == 0 && dy == 0) {
                return true;
            }
            
            dragDistanceX += dx;
            dragDistanceY += dy;
            
            final float rubberBand = 0.4f;
            
            int w = getWidth();
            int h = getHeight();
            
            // Rubber band: while an image edge sits inside the view on an axis, movement on that
            // axis is damped to 40%, e.g. a 10 px drag moves the image 4 px; settleScale snaps it
            // back on release.
            if (currentRect.left > 0 || currentRect.right < w) {
                dx *= rubberBand;
            }
            
            if (currentRect.top > 0 || currentRect.bottom < h) {
                dy *= rubberBand;
            }
            
            startPivotX += dx;
            startPivotY += dy;
            
            applyTransform(currentScale, startPivotX, startPivotY);
        }
        
        boolean isGestureStart = isPanStart || isPanEnd;
        
        // Focus tracking for scaleToFocus restarts at each pan start and at ACTION_UP.
        if (isGestureStart) {
            lastFocusX = lastFocusY = -1;
        }
        
        if (isPanEnd && !doubleTapped) {
            settleScale(true);
        }
        
        if (isPanEnd || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            doubleTapped = false;
        }

        return true;
    }

    public void setDelegate(FullscreenDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Records the bitmap and its size and recomputes defaults; before the view has a width it
     * shows nothing, leaving onSizeChanged to display the image once a size arrives.
     */
    public void setImageBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
        this.imageHeight = originalBitmap.getHeight();
        this.imageWidth = originalBitmap.getWidth();

        computeDefaults();

        if (getWidth() > 0) {
            displayBitmap(this.originalBitmap);
            applyTransform(defaultScale, defaultRect.centerX(), defaultRect.centerY());
        }
    }
    
    /**
     * A {@link FullscreenDelegate} is a class that responds to events from the {@link FullscreenImageView}.
     */
    public interface FullscreenDelegate {

        /**
         * {@link FullscreenImageView} has panned its image.
         * @param fullscreenImageView the source {@link FullscreenImageView}.
         */
        public void onPanned(FullscreenImageView fullscreenImageView);
        
        /**
         * {@link FullscreenImageView} has scaled its image.
         * @param fullscreenImageView the source {@link FullscreenImageView}.
         * @param oldScale the old scale.
         * @param newScale the new scale.
         */
        public void onScaleChanged(FullscreenImageView fullscreenImageView, float oldScale, float newScale);

        /**
         * Gets invoked for a single tap.
         * @param event the {@link MotionEvent}.
         * @return whether of not the {@link FullscreenDelegate} consumed the event.
         */
        public boolean onSingleTap(MotionEvent event);

        /**
         * Gets invoked for a fling to the current image.
         * @param e1 the first {@link MotionEvent}.
         * @param e2 the second {@link MotionEvent}.
         * @param velocityX the velocity in the x.
         * @param velocityY the velocity in the y.
         * @return whether or not the {@link FullscreenDelegate} consumed the event.
         */
        public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

}
