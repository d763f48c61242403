package app.library.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public class ViewAnimations {

    /**
     * Smoothly fade a view in.
     * <p/>
     * Sets the view's visibility to View.VISIBLE, animating its alpha from 0 to 1
     * when a duration is given.
     *
     * @param view     The view to fade in.
     * @param duration The duration of the animation (in milliseconds).
     */
    public static void fadeIn(final View view, int duration) {
        final ViewPropertyAnimator viewPropertyAnimator = view.animate();
        // With zero duration or no animator the view is shown at once and its alpha is left as it
        // is.
        if (0 == duration || viewPropertyAnimator == null) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setAlpha(0f);
            viewPropertyAnimator.alpha(1f)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Alpha is forced to 0 before the view is shown, so the fade always
                            // starts fully transparent whatever alpha the view had.
                            super.onAnimationStart(animation);
                            view.setAlpha(0f);
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setAlpha(1f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancelled fade-in leaves the view hidden but at alpha 1, so a
                            // later plain setVisibility(View.VISIBLE) shows it opaque.
                            super.onAnimationCancel(animation);
                            view.setVisibility(View.INVISIBLE);
                            view.setAlpha(1f);
                        }
                    });
        }
    }

    public static void fadeOut(final View view, int duration) {
        final ViewPropertyAnimator viewPropertyAnimator = view.animate();
        if (0 == duration || viewPropertyAnimator == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            // setListener replaces any listener an earlier fade left on this view's animator.
            viewPropertyAnimator.alpha(0f)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            view.setAlpha(1.0f);
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hide first, then restore alpha to 1 so the view is opaque the next
                            // time it is made visible.
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.INVISIBLE);
                            view.setAlpha(1f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancelled fade-out leaves the view visible and fully opaque.
                            super.onAnimationCancel(animation);
                            view.setAlpha(1f);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    public static void setEnabledRecursive(View view, boolean isEnabled) {
        // The view itself changes before its children; nested groups are walked depth-first.
        view.setEnabled(isEnabled);
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                setEnabledRecursive(parent.getChildAt(i), isEnabled);
            }
        }
    }

    /**
     * adjusts the bounds of the view so that it is as large as possible, while still
     * preserving its aspect ratio and fitting within a {@code targetWidth x targetHeight} rect
     */
    public static void scaleViewsToFit(int actualWidth, int actualHeight, final int targetWidth, final int targetHeight, final View... views) {
        // Example: 1600x900 into 1000x1000 gives 1000x563 (562.5 rounded by the +0.5f); 900x1600
        // into the same box gives 563x1000.
        float vwRatio = targetWidth / (float) targetHeight;
        float lrRatio = actualWidth / (float) actualHeight;
        final int viewFinalWidth, viewFinalHeight;
        if (vwRatio > lrRatio) {
            // boxed at top or bottom: scale the height to match the view and
            // shrink the width
            viewFinalWidth = (int) ((float) actualWidth * targetHeight / actualHeight + 0.5f);
            viewFinalHeight = targetHeight;
        } else {
            // boxed at left or right: scale the width to match the view and
            // shrink the height
            viewFinalWidth = targetWidth;
            viewFinalHeight = (int) ((float) actualHeight * targetWidth / actualWidth + 0.5f);
        }

        // Apply the new bounds once each view has been laid out.
        for (final View view : views) {
            if (view != null) {
                // Every view gets the same computed size; the runnable throws AssertionError if
                // the view has no LayoutParams when it runs.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        if (lp != null) {
                            lp.width = viewFinalWidth;
                            lp.height = viewFinalHeight;
                            view.requestLayout();
                        } else {
                            throw new AssertionError("LayoutParams should not be null!");
                        }
                    }
                });
            }
        }
    }
}
