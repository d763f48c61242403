/*
 * Scrolls its contents along one axis: vertically, unless the android:orientation attribute is
 * "0", which makes it horizontal. The axis is chosen in the constructor and every axis-dependent
 * call picks Y/height or X/width from it. onInterceptTouchEvent takes single-pointer moves past
 * the touch slop in an enabled direction, and onTouchEvent then shifts the scroll by the finger
 * delta, clamped to the contents container or replaced by a BoundaryDelegate overscroll. On
 * release a FlingRunner continues the motion, and snapBackIfNeeded may start a SnapBackRunner
 * toward the delegate's boundary position. Both runners post themselves each frame, and when they
 * stop they call finishScrollIfIdle, which reports scrollingEnded to the ScrollObserver.
 */
package app.bounce;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import app.resources.ResourceIds;

public class BounceLayout extends FrameLayout {
    private BoundaryDelegate boundaryDelegate;

    /**
     * Obtained once and reused: moves are added during a drag, and the tracker is cleared after
     * each release that flings and after each cancel.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();

    /**
     * Its length along the scroll axis, minus this view's length, is the largest scroll that drag
     * and fling allow.
     */
    private LinearLayout contentsContainer;

    private SnapBackRunner snapBackAnimator;
    private FlingRunner currentFling;

    /**
     * Set on ACTION_DOWN; ACTION_MOVE compares against it to test the touch slop.
     */
    private float downTouchPosition;
    private float lastTouchPosition;

    /**
     * Twice the platform's scaled touch slop, set in onFinishInflate.
     */
    private int touchSlop;

    private boolean dragging;
    /**
     * Stays false until onFinishInflate runs; while false, onInterceptTouchEvent never claims a
     * gesture.
     */
    private boolean enabled;
    /**
     * The sign is flipped from the tracker's velocity, so a positive value means the scroll offset
     * grows.
     */
    private int scrollVelocity;

    private Interpolator snapBackInterpolator;
    private int snapBackDuration = 200;
    /**
     * Recomputed from the delegate on each scroll change and before each snap-back check; always
     * false without a delegate.
     */
    private boolean atBoundary;
    /**
     * True while the delegate is supplying overscroll positions during a drag; a release then
     * calls onRelease instead of starting a fling.
     */
    private boolean inBoundaryScroll;

    private boolean negativeScrollAxisEnabled;
    private boolean positiveScrollAxisEnabled;

    private ScrollObserver scrollObserver;

    /**
     * The factor applied to drag steps while at the boundary. It is 0 until
     * updateOverscrollMultiplier first runs, and never below 1.2 after that.
     */
    private float overscrollMultiplier;

    private int maximumBounceRegionLength;

    private boolean vertical;

    /**
     * The fractional pixels not yet applied, carried into the next move so that slow drags still
     * add up; reset on up and cancel.
     */
    private float scrollRemainder;

    public BounceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the raw attribute, so attrs must not be null; any value other than "0", or no
        // value at all, gives vertical scrolling.
        String orientation = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation");
        vertical = (orientation == null) || (!orientation.equals("0"));
    }

    private void updateBoundaryState() {
        if (boundaryDelegate != null) {
            atBoundary = boundaryDelegate.isBeyondBoundary(getScrollingAxisScroll());
        } else {
            atBoundary = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The cancel comes after dispatch, so any event except ACTION_UP, such as a new
        // ACTION_DOWN, halts a running fling.
        boolean result = super.dispatchTouchEvent(event);
        if (event.getAction() != MotionEvent.ACTION_UP) {
            cancelFling();
        }
        return result;
    }

    /**
     * Drops runners whose scrollers are done, then notifies the observer if there is no drag,
     * fling or snap-back; each idle call sends another scrollingEnded.
     */
    protected void finishScrollIfIdle() {
        // Clear animation reference if done
        if (currentFling != null && currentFling.isFinished()) {
            currentFling = null;
        }
        if (snapBackAnimator != null && snapBackAnimator.isFinished()) {
            snapBackAnimator = null;
        }

        if (!isAnimating()) {
            if (scrollObserver != null) {
                scrollObserver.scrollingEnded(this);
            }
        }
    }

    public LinearLayout getContentsContainer() {
        return contentsContainer;
    }

    protected FlingRunner getCurrentFling() {
        return currentFling;
    }

    public float getScrollVelocity() {
        return scrollVelocity;
    }

    protected int getScrollableDimensionSize() {
        // The view's own length along the scroll axis, subtracted from the container's length to
        // give the scroll limit.
        return (getVertical() ? getHeight() : getWidth()) - 0;
    }

    protected int getScrollingAxisScroll() {
        return vertical ? getScrollY() : getScrollX();
    }

    public boolean getVertical() {
        return vertical;
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        boolean ambiguousWidthParams = false;
        boolean ambiguousHeightParams = false;

        // A wrap_content (-2) size along the scroll axis is measured UNSPECIFIED, so the child may
        // grow longer than this layout; the other axis is measured normally with padding.
        if (!vertical && lp.width == -2) {
            ambiguousWidthParams = true;
        }

        if (vertical && lp.height == -2) {
            ambiguousHeightParams = true;
        }

        int childWidthMeasureSpec;
        if (ambiguousWidthParams) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(), lp.width);
        }

        int childHeightMeasureSpec;
        if (ambiguousHeightParams) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Same axis rule as measureChild, except that the non-ambiguous specs subtract only the
        // margins and the space already used, not this view's padding.
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        boolean ambiguousWidthParams = false;
        boolean ambiguousHeightParams = false;

        if (!vertical && lp.width == -2) {
            ambiguousWidthParams = true;
        }

        if (vertical && lp.height == -2) {
            ambiguousHeightParams = true;
        }

        int childWidthMeasureSpec;
        if (ambiguousWidthParams) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                    0 + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        }

        int childHeightMeasureSpec;
        if (ambiguousHeightParams) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                    0 + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    private void updateOverscrollMultiplier() {
        // Example (vertical): height 1000 gives maxDimension 500; a region of 900 gives 900/500 =
        // 1.8, while a region of 400 gives 0.8, raised to the 1.2 floor. The guard checks the
        // height even for horizontal scrolling.
        if (getHeight() != 0 && maximumBounceRegionLength != 0) {
            float maxDimension = (vertical ? getHeight() : getWidth()) * 0.5f;
            overscrollMultiplier = Math.max(1.2f,
                    maximumBounceRegionLength / maxDimension);
        } else {
            overscrollMultiplier = 1.2f;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Recomputes the multiplier only when this view's extent along the scroll axis changes.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if ((vertical && (top != oldTop || bottom != oldBottom))
                        || (!vertical && (left != oldLeft || right != oldRight))) {
                    updateOverscrollMultiplier();
                }
            }
        });

        enabled = true;
        positiveScrollAxisEnabled = true;
        negativeScrollAxisEnabled = true;

        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        // Doubling the slop makes this layout wait for a longer move before it takes over from
        // children.
        touchSlop = viewConfiguration.getScaledTouchSlop() * 2;

        // The layout must contain a LinearLayout with this id; drags and flings read its size to
        // limit the scroll.
        contentsContainer = (LinearLayout) findViewById(ResourceIds.base_container);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }

        float touchPosition = vertical ? event.getY() : event.getX();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouchPosition = touchPosition;
                // Both are reset here so that the first move's offset and delta count from the
                // finger-down point.
                lastTouchPosition = touchPosition;

                // A touch that lands during a fling, snap-back or drag is taken at once, so
                // children never see it.
                if (isAnimating() || isSnapBackActive()) {
                    return true;
                }
                if (isDragging()) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float offset = touchPosition - downTouchPosition;
                float delta = touchPosition - lastTouchPosition;

                // Updated here as well, so the first delta in onTouchEvent counts only from the
                // move that was intercepted.
                lastTouchPosition = touchPosition;

                // Touch is a single pointer along our scrolling axis, we should check
                // the positiveScrollAxisEnabled and negativeScrollAxisEnabled conditionals
                if (event.getPointerCount() == 1 && Math.abs(offset) > touchSlop) {

                    // Scrolling up
                    if (delta > 0 && negativeScrollAxisEnabled) {
                        return true;
                    }

                    // Scrolling down
                    if (delta < 0 && positiveScrollAxisEnabled) {
                        return true;
                    }

                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollObserver != null) {
            scrollObserver.onScrollPositionChanged(this, l, t, oldl, oldt);
        }

        // The boundary state must be refreshed before the check below, because the scroll has just
        // moved.
        updateBoundaryState();

        if (atBoundary || inBoundaryScroll) {
            if (boundaryDelegate != null) {
                // While the scroll is past the boundary or driven by the delegate, each change is
                // forwarded as the offset along the scroll axis.
                boundaryDelegate.onBoundaryScroll(vertical ? t : l);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchPosition = vertical ? event.getY() : event.getX();

        // getAction() is not masked, and ACTION_DOWN has no case, so a gesture's first step is
        // recorded by onInterceptTouchEvent; the method always returns true and so consumes every
        // event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                dragging = true;
                // A new drag step takes over from any snap-back that is running.
                cancelSnapBack();
                // Carry the fractional part of the movement over to the next event
                float deltaDamped = touchPosition - lastTouchPosition + scrollRemainder;

                lastTouchPosition = touchPosition;

                int deltaDampedInt = (int)deltaDamped;
                // Example: last 100, now 97.4, remainder 0 gives -2.6, so -2 is applied and about
                // -0.6 is kept; a next move to 95.0 gives -2.4 - 0.6 = -3.
                scrollRemainder = deltaDamped - deltaDampedInt;

                if (atBoundary) {
                    // The compound assignment casts back to int, so the scaled step is truncated:
                    // -3 times 1.2 gives -3.
                    deltaDampedInt *= overscrollMultiplier;
                }

                int currentScroll = getScrollingAxisScroll();
                // Dragging the finger toward lower coordinates increases the scroll. The result is
                // kept between 0 and the container's length minus this view's length.
                int finalScroll = Math.max(currentScroll - deltaDampedInt, 0);
                finalScroll = Math.min(finalScroll, (vertical ? getContentsContainer().getHeight() : getContentsContainer().getWidth()) - getScrollableDimensionSize());

                // Bounds Checking
                if (boundaryDelegate != null) {
                    // Check overscroll is allowed
                    int scrollDelta = finalScroll - currentScroll;
                    // A result of 0 or more is an absolute position chosen by the delegate and
                    // replaces the clamped target; a negative result means normal scrolling.
                    int overscroll = boundaryDelegate.getOverscrollFor(scrollDelta);
                    if (overscroll >= 0) {
                        inBoundaryScroll = true;
                        scrollToAxis(overscroll);
                    } else if (currentScroll != finalScroll) {
                        inBoundaryScroll = false;
                        scrollToAxis(finalScroll);
                    }
                } else if (currentScroll != finalScroll) {
                    inBoundaryScroll = false;
                    scrollToAxis(finalScroll);
                }

                velocityTracker.addMovement(event);
                break;
            }

            case MotionEvent.ACTION_UP:
                dragging = false;
                scrollRemainder = 0.0f;

                if (inBoundaryScroll && boundaryDelegate != null) {
                    boundaryDelegate.onRelease(getScrollingAxisScroll());
                    inBoundaryScroll = false;
                } else {
                    // Units of 1000 give pixels per second. The velocity is negated so that an
                    // upward swipe, with a negative Y velocity, flings toward larger scroll
                    // offsets.
                    velocityTracker.computeCurrentVelocity(1000);
                    scrollVelocity = -(int)(vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
                    startFling(scrollVelocity);
                    velocityTracker.clear();
                }

                // dragging was already cleared above, which lets the snap-back check start;
                // finishScrollIfIdle then reports the end if no fling or snap-back is running.
                snapBackIfNeeded();
                finishScrollIfIdle();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel resets the drag state like a release, but it neither flings nor calls
                // onRelease.
                dragging = false;
                scrollRemainder = 0.0f;
                inBoundaryScroll = false;
                velocityTracker.clear();
                snapBackIfNeeded();
                finishScrollIfIdle();
                break;
        }

        return true;
    }

    protected void cancelFling() {
        if (currentFling != null) {
            // stop also runs finishScrollIfIdle, so cancelling can notify the observer.
            currentFling.stop();
            currentFling = null;
        }
    }

    protected void cancelSnapBack() {
        if (snapBackAnimator != null) {
            snapBackAnimator.stop();
            snapBackAnimator = null;
        }
    }

    public boolean isSnapBackActive() {
        return snapBackAnimator != null && !snapBackAnimator.isFinished();
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setBoundaryDelegate(BoundaryDelegate boundaryDelegate) {
        this.boundaryDelegate = boundaryDelegate;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        super.setEnabled(enabled);
    }

    public void setMaximumBounceRegionLength(int maximumBounceRegionLength) {
        // The multiplier is only recomputed when the length actually changes.
        if (maximumBounceRegionLength != this.maximumBounceRegionLength) {
            this.maximumBounceRegionLength = maximumBounceRegionLength;
            updateOverscrollMultiplier();
        }
    }

    public void setNegativeScrollAxisEnabled(boolean negativeScrollAxisEnabled) {
        this.negativeScrollAxisEnabled = negativeScrollAxisEnabled;
    }

    public void setPositiveScrollAxisEnabled(boolean positiveScrollAxisEnabled) {
        this.positiveScrollAxisEnabled = positiveScrollAxisEnabled;
    }

    public void setScrollObserver(ScrollObserver scrollObserver) {
        this.scrollObserver = scrollObserver;
    }

    public void setSnapBackDuration(int snapBackDuration) {
        this.snapBackDuration = snapBackDuration;
    }

    public void setSnapBackInterpolator(Interpolator snapBackInterpolator) {
        this.snapBackInterpolator = snapBackInterpolator;
    }

    /**
     * As used here: getOverscrollFor and getSnapBackTarget return a scroll position, or -1 for
     * none; getBoundaryPosition gives the position to settle at from a given scroll;
     * isBeyondBoundary decides both snap-back and the fling stop.
     */
    public interface BoundaryDelegate {
        boolean isBeyondBoundary(int scrollPosition);

        int getBoundaryPosition(int scrollPosition);

        void onBoundaryScroll(int scrollPosition);

        int getOverscrollFor(int delta);

        void onRelease(int scrollPosition);

        int getSnapBackTarget(int scrollDelta);
    }

    public interface ScrollObserver {
        void onScrollPositionChanged(View view, int l, int t, int oldl, int oldt);

        void scrollingEnded(View view);
    }

    public boolean isAtBoundary() {
        return atBoundary;
    }

    public boolean isAnimating() {
        // An active drag counts as animating, which keeps scrollingEnded from firing mid-gesture.
        if (dragging) {
            return true;
        }
        return (currentFling != null && !currentFling.isFinished()) ||
                (snapBackAnimator != null && !snapBackAnimator.isFinished());
    }


    private void startSnapBack(int position) {
        // Repeated requests for the same target leave a running snap-back alone instead of
        // restarting its timing.
        if (snapBackAnimator != null && snapBackAnimator.getTargetPosition() == position) {
            if (!snapBackAnimator.isFinished()) {
                return;
            }
        }

        // Any fling is stopped first, so the snap-back alone drives the scroll.
        cancelFling();
        cancelSnapBack();
        snapBackAnimator = new SnapBackRunner();
        snapBackAnimator.start(position);
    }

    protected void startFling(int velocity) {
        cancelFling();
        currentFling = new FlingRunner();
        currentFling.start(velocity);
    }

    public void scrollByAxis(int scroll) {
        if (vertical) {
            scrollBy(0, scroll);
        } else {
            scrollBy(scroll, 0);
        }
    }

    public void scrollToAxis(int scroll) {
        if (vertical) {
            scrollTo(0, scroll);
        } else {
            scrollTo(scroll, 0);
        }
    }

    public void snapBackIfNeeded() {
        updateBoundaryState();
        // Runs only after the finger is lifted. No animation starts when the scroll already sits
        // at the delegate's boundary position.
        if (atBoundary && boundaryDelegate != null && !dragging) {
            int snapBackPosition = boundaryDelegate.getBoundaryPosition(getScrollingAxisScroll());
            if (snapBackPosition != getScrollingAxisScroll()) {
                startSnapBack(snapBackPosition);
            }
        }
    }

    /**
     * Animates the scroll to a target over snapBackDuration milliseconds, using
     * snapBackInterpolator when one is set. It reposts itself to the view each frame until its
     * Scroller finishes.
     */
    private class SnapBackRunner implements Runnable {

        private final Scroller scroller;

        public SnapBackRunner() {
            scroller = (snapBackInterpolator == null) ? new Scroller(getContext()) :
                                                        new Scroller(getContext(), snapBackInterpolator);
        }

        public void stop() {
            scroller.forceFinished(true);
            finishScrollIfIdle();
        }

        public int getTargetPosition() {
            return vertical ? scroller.getFinalY() : scroller.getFinalX();
        }

        public boolean isFinished() {
            return scroller.isFinished();
        }

        public void start(int targetPosition) {
            if (this.scroller == null) {
                return;
            }

            // Example: scroll at 120, target 0; the distance is -120, covered over 200 ms by
            // default.
            int distance = targetPosition - getScrollingAxisScroll();

            if (vertical) {
                scroller.startScroll(0, getScrollingAxisScroll(), 0, distance, snapBackDuration);
            } else {
                scroller.startScroll(getScrollingAxisScroll(), 0, distance, 0, snapBackDuration);
            }

            post(this);
        }

        @Override
        public void run() {

            // A finished or force-stopped scroller ends the loop here without scrolling again.
            if (scroller.isFinished()) {
                stop();
                return;
            }

            scroller.computeScrollOffset();

            int position = vertical ? scroller.getCurrY() : scroller.getCurrX();
            scrollToAxis(position);

            post(this);
        }
    }

    /**
     * Drives a fling with a Scroller that runs from the current scroll with no upper bound. Each
     * frame applies only the change in the scroller's position, checked against the delegate and
     * clamped to the contents.
     */
    protected class FlingRunner implements Runnable {

        private final Scroller scroller;
        /**
         * The scroller position already turned into a scroll step; the difference from it gives
         * each frame's delta.
         */
        private int lastScrollPosition;
        private boolean reverseDirection;

        public FlingRunner() {
            Context context = getContext();
            if (context != null) {
                scroller = new Scroller(context);
            } else {
                scroller = null;
            }
        }

        public void stop() {
            scroller.forceFinished(true);
            finishScrollIfIdle();
        }

        public void start(int velocityY) {
            if (this.scroller == null) {
                return;
            }

            // Recorded so getCurrentVelocity can restore the sign, because Scroller reports speed
            // without direction.
            if (velocityY < 0) {
                reverseDirection = true;
            }

            lastScrollPosition = getScrollingAxisScroll();

            if (vertical) {
                // The lower bound of 0 keeps a negative fling from running past offset 0, and the
                // upper bound leaves the real limit to the clamp in run.
                scroller.fling(0, lastScrollPosition, 0, velocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            } else {
                scroller.fling(lastScrollPosition, 0, velocityY, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            }

            post(this);
        }

        // Current scroller velocity, negated for a fling that started in the negative direction
        public float getCurrentVelocity() {
            return (scroller.isFinished() ? 0.0f : scroller.getCurrVelocity()) * (reverseDirection ? -1 : 1);
        }

        public boolean isFinished() {
            return scroller.isFinished();
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                stop();
                return;
            }

            boolean more = scroller.computeScrollOffset();
            int position = vertical ? scroller.getCurrY() : scroller.getCurrX();
            // The movement since the last applied frame, not since the fling began.
            int delta = position - lastScrollPosition;

            if (boundaryDelegate != null && delta != 0) {
                // Once the fling would pass the boundary, the scroll jumps to the delegate's
                // boundary position and the fling ends.
                if (boundaryDelegate.isBeyondBoundary(position)) {
                    int boundary = boundaryDelegate.getBoundaryPosition(position);
                    scrollToAxis(boundary);
                    stop();
                    return;
                } else {
                    // Check for snap back
                    int snapBack = boundaryDelegate.getSnapBackTarget(delta);
                    if (snapBack != -1) {
                        scrollToAxis(snapBack);
                        stop();
                        return;
                    }
                }

                int overscroll = boundaryDelegate.getOverscrollFor(delta);
                if (overscroll != -1) {
                    scrollToAxis(overscroll);
                    stop();
                    return;
                }
            }

            if (delta != 0) {
                int finalDelta = delta;
                // Example: scroll 900, container 2000, view 1000 gives a maximum step of 100, so a
                // step of 150 becomes 100. lastScrollPosition still takes the scroller's position,
                // so later steps follow the scroller.
                finalDelta = Math.max(finalDelta, -getScrollingAxisScroll());
                finalDelta = Math.min(finalDelta, (vertical ? getContentsContainer().getHeight() : getContentsContainer().getWidth()) - getScrollableDimensionSize() - getScrollingAxisScroll());
                scrollByAxis(finalDelta);
                lastScrollPosition = position;
            }

            // computeScrollOffset returns true on the frame where the scroller reaches its end, so
            // one more run follows, which sees it finished and calls stop.
            if (more) {
                post(this);
            }
        }
    }


}
