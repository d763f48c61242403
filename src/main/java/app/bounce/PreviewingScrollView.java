package app.bounce;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnotix.android.view.readercardui.PreviewableViewContainer;
import com.dalnotix.android.view.readercardui.S9PageLoadingScrollView;

import app.login.PageLoadingAdapter;
import app.resources.LayoutIds;

/**
 * A scroll view whose pages carry upper and lower PreviewLayouts.
 * Note that the children of this view must be instances of PreviewableViewContainer.
 */
public class PreviewingScrollView<PreviewableView extends View & PreviewingScrollView.Previewable>
        extends S9PageLoadingScrollView
        implements BounceLayout.BoundaryDelegate, PreviewLayout.StateListener {

    /** The interface for an object that is notified of preview changes and animations. */
    public interface PreviewingScrollViewObserver {
        /**
         * Called when the state of a preview changes.
         *
         * @param previewLayout The PreviewLayout whose state changed.
         */
        public void onPreviewChanged(PreviewLayout previewLayout);

        /**
         * Called when the animation to a neighboring container starts.
         *
         * @param previewableViewContainer The container that is scrolled to.
         * @param previewLayout The PreviewLayout that started the animation.
         */
        public void onPreviewAnimationStart(PreviewableViewContainer previewableViewContainer,
                PreviewLayout previewLayout);

        /**
         * Called when the animation to a neighboring container ends.
         *
         * @param previewableViewContainer The container that is scrolled to.
         * @param previewLayout The PreviewLayout that started the animation.
         */
        public void onPreviewAnimationEnd(PreviewableViewContainer previewableViewContainer,
                PreviewLayout previewLayout);
    }

    /**
     * Interface implemented by the views that wrap the main part of the preview.
     */
    public interface Previewable {
        public boolean isCollapsible();
    }

    // The number of milliseconds the scroll to a neighboring container takes
    private static final int ANIMATION_DURATION_MILLIS = 850;
    /**
     * May be null; every caller checks it before use.
     */
    public PreviewingScrollViewObserver observer;
    // The height of the action bar; used as top padding of the contents.
    public int actionBarHeight;
    // The container of the currently selected page
    public PreviewableViewContainer currentPreview;
    /**
     * Set only by the animator listener in animateToPreview.
     */
    public boolean animating;

    public PreviewingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gets the PreviewingScrollViewObserver of the given view.
     */
    public static PreviewingScrollViewObserver getPreviewingScrollViewObserver(
            PreviewingScrollView<?> view) {
        return view.observer;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Set after the superclass finishes inflating. This view answers its own boundary queries.
        setBoundaryDelegate(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a scroll to a neighbor is animating, intercept every touch so child views never
        // receive it and cannot start a competing scroll.
        if (this.animating) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are consumed without reaching the superclass, so the user cannot drag while
        // `animateToPreview` is running.
        if (this.animating) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * @param height the height of the action bar. Used to offset the contents.
     */
    public void setActionBarHeight(int height) {
        actionBarHeight = height;
        // adjust the top padding of the container by the height of the action bar so it doesn't
        // hide under it
        getContentsContainer().setPadding(0, height, 0, 0);
    }

    public void setPreviewingScrollViewObserver(PreviewingScrollViewObserver observer) {
        this.observer = observer;
    }

    /**
     * @return true if a scroll to a neighboring container is being animated; false otherwise
     */
    public boolean isAnimating() {
        return this.animating;
    }

    /**
     * Updates all the previews in the view.
     */
    public final void updatePreviewStates() {
        // display states as "upper preview shown" until the current preview is found;
        // once it is found, display states as "lower preview shown" until the end of the view
        ViewGroup container = getContentsContainer();
        // If currentPreview is null or not a child, every container ends up as
        // UPPER_PREVIEW_SHOWN. The cast requires every child to be a PreviewableViewContainer.
        boolean afterCurrentPreviewViewed = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            PreviewableViewContainer viewContainer = (PreviewableViewContainer) container
                    .getChildAt(i);
            if (viewContainer == currentPreview) {
                viewContainer.setPreviewState(PreviewableViewContainer.PreviewState.PREVIEWS_SHOWN);
                afterCurrentPreviewViewed = true;
            } else if (afterCurrentPreviewViewed) {
                viewContainer.setPreviewState(PreviewableViewContainer.PreviewState.LOWER_PREVIEW_SHOWN);
            } else {
                viewContainer.setPreviewState(PreviewableViewContainer.PreviewState.UPPER_PREVIEW_SHOWN);
            }
        }
    }

    @Override
    public int getPageScrollOffset(int pageIndex) {
        LinearLayout container = getContentsContainer();
        PreviewableViewContainer viewContainer = (PreviewableViewContainer) container
                .getChildAt(pageIndex);

        int upperPreviewBottomOffset = 0;
        if (viewContainer.getUpperPreview() != null) {
            upperPreviewBottomOffset = viewContainer.getUpperPreview().getBottom();
        }

        // Shifts the page offset up by the bottom of the upper preview; without an upper preview
        // the superclass offset is unchanged. pageIndex must be within the child count.
        return super.getPageScrollOffset(pageIndex) - upperPreviewBottomOffset;
    }

    @Override
    public int getPageLength(int pageIndex) {
        LinearLayout container = getContentsContainer();
        PreviewableViewContainer viewContainer = (PreviewableViewContainer) container
                .getChildAt(pageIndex);
        // Only the contents view counts toward the page length; previews are excluded.
        return viewContainer.getContentsView().getHeight();
    }

    /**
     * Treats the velocity as a pixel distance and returns the scroll offset that puts the first
     * enabled outer preview edge in the scrolled range at the view's top or bottom edge, or -1 if
     * there is none. For example, with scrollY 1000, action bar 100, height 800 and velocity -300,
     * the range is 800..1100; an upper-preview top at 900 gives 800.
     */
    @Override
    public int getOverscrollFor(int initialVelocity) {
        boolean isScrollingUp = initialVelocity < 0;

        // The y offset of the top of the visible portion of the scroll view.
        int previewBoundary, topY = getScrollY() + actionBarHeight;
        // The y offset of the bottom of the visible portion of the scroll view.
        int bottomY = getScrollY() + getHeight();

        int endTopY = topY + initialVelocity;
        int endBottomY = bottomY + initialVelocity;

        // After this branch topY holds the larger end of the range and bottomY the smaller,
        // whichever direction is taken.
        if (isScrollingUp) {
            // scrolling up: the range runs from the current top to the top after the scroll
            bottomY = endTopY;
        } else {
            // scrolling down: the range runs from the current bottom to the bottom after the
            // scroll
            topY = endBottomY;
        }

        LinearLayout contentsContainer = getContentsContainer();
        int numChildren = contentsContainer.getChildCount();
        // Scrolling up walks children from the first; scrolling down walks from the last. The
        // first boundary in range wins.
        for (int i = 0; i < numChildren; i++) {
            PreviewableViewContainer child = (PreviewableViewContainer) contentsContainer
                    .getChildAt(isScrollingUp ? i : numChildren - 1 - i);
            previewBoundary = getPreviewBoundary(child, /* useUpperPreview= */ isScrollingUp);
            if (previewBoundary == -1) {
                // that boundary is disabled, so skip it
                continue;
            }

            // this boundary lies within the scrolled range, so it becomes the target
            if (topY >= previewBoundary && bottomY <= previewBoundary) {
                return previewBoundary - (isScrollingUp ? actionBarHeight : getHeight());
            }
        }

        // there is no relevant boundary
        return -1;
    }

    /**
     * Like getOverscrollFor, but targets the inner preview edges: the bottom of an upper preview
     * or the top of a lower one. For example, scrolling down with scrollY 1000, height 800 and
     * velocity 300 gives the range 1800..2100; a lower-preview top at 2000 gives 2000 - 800 =
     * 1200.
     */
    @Override
    public int getSnapBackTarget(int initialVelocity) {
        boolean isScrollingUp = initialVelocity < 0;

        int previewBoundary, topY = getScrollY() + actionBarHeight;
        int bottomY = getScrollY() + getHeight();

        int endTopY = topY + initialVelocity;
        int endBottomY = bottomY + initialVelocity;

        // assign values of the top and bottom of the scrolled range depending on whether we're
        // moving up or down
        int previousBoundaryY;
        if (isScrollingUp) {
            // scrolling up: the range runs from the current top to the top after the scroll
            previousBoundaryY = endTopY;
            bottomY = previousBoundaryY;
        } else {
            // scrolling down: the range runs from the current bottom to the bottom after the
            // scroll
            previousBoundaryY = endBottomY;
            topY = previousBoundaryY;
        }

        LinearLayout contentsContainer = getContentsContainer();
        int numChildren = contentsContainer.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            PreviewableViewContainer child = (PreviewableViewContainer) contentsContainer.getChildAt(
                    isScrollingUp ? i : numChildren - 1 - i);
            // Disabled previews are skipped here, so the -1 returned by the offset helpers never
            // reaches the range test.
            if ((isScrollingUp && !child.getUpperPreviewEnabled())
                    || (!isScrollingUp && !child.getLowerPreviewEnabled())) {
                continue;
            }

            // scrolling up checks the bottom of the upper preview, scrolling down the top of the
            // lower preview
            if (isScrollingUp) {
                previewBoundary = getPreviewBottomOffset(/* topPreview= */ true, child);
            } else {
                previewBoundary = getPreviewTopOffset(/* topPreview= */ false, child);
            }

            // this boundary lies within the scrolled range, so it becomes the target
            if (previewBoundary <= topY && previewBoundary >= bottomY) {
                return previewBoundary - (isScrollingUp ? actionBarHeight : getHeight());
            }
        }

        // there is no relevant boundary
        return -1;

    }

    @Override
    public void notifyPageSelected(View child, int index) {
        super.notifyPageSelected(child, index);
        setCurrentPreviewingViewContainer((PreviewableViewContainer) child);
    }

    @Override
    public void notifyPageAttached(View child, int index) {
        super.notifyPageAttached(child, index);
        // A newly attached page gets a state relative to the current preview.
        updatePreviewStates();
    }

    /**
     * Returns the scroll offset that puts a preview's bounce destination at the view's bottom edge
     * (lower preview) or just below the action bar (upper preview), or -1 if neither edge is
     * strictly inside a preview. isBeyondBoundary depends on that -1.
     */
    @Override
    public int getBoundaryPosition(int yOffset) {
        PreviewLayout previewLayout;

        // the y offsets of the top and bottom of the visible portion at the given scroll offset
        int previewBoundary, viewEdgeOffset, topY = actionBarHeight + yOffset;
        int bottomY = yOffset + getHeight();

        LinearLayout contentsContainer = getContentsContainer();
        int numChildren = contentsContainer.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            PreviewableViewContainer child = (PreviewableViewContainer) contentsContainer.getChildAt(
                    i);

            // The lower preview is tested before the upper one, so if both edges are inside
            // previews the lower one decides.
            if (isInPreviewRange(bottomY, /* checkUpperBoundary= */ false, child,
                    /* ignoreDraggableState= */ false)) {
                // the bottom of the view is inside the lower preview
                previewLayout = child.getLowerPreview();
                previewBoundary = child.getTop() + previewLayout.getBounceDestination();
                viewEdgeOffset = getHeight();
            } else if (isInPreviewRange(topY, /* checkUpperBoundary= */ true, child,
                    /* ignoreDraggableState= */ false)) {
                // the top of the view is inside the upper preview
                previewLayout = child.getUpperPreview();
                previewBoundary = child.getTop() + previewLayout.getBounceDestination();
                viewEdgeOffset = actionBarHeight;
            } else {
                continue;
            }

            return previewBoundary - viewEdgeOffset;
        }

        // no boundary was crossed
        return -1;
    }

    /** Sets the current preview for highlighting in the scroll view. */
    private void setCurrentPreviewingViewContainer(PreviewableViewContainer previewableViewContainer) {
        // States are recomputed only when the selection actually changes.
        if (previewableViewContainer != currentPreview) {
            currentPreview = previewableViewContainer;
            updatePreviewStates();
        }
    }

    /**
     * Matches by identity: an upper preview yields the container above its owner, a lower preview
     * the one below. Returns null for the first or last container, or when no container owns the
     * layout.
     */
    public final PreviewableViewContainer findNeighborContainer(PreviewLayout previewLayout) {
        boolean checkUpperBoundary = previewLayout.getIsUpperPreview();
        ViewGroup container = getContentsContainer();

        for (int i = 0; i < container.getChildCount(); i++) {
            PreviewableViewContainer viewContainer =
                    ((PreviewableViewContainer) container.getChildAt(i));
            PreviewLayout currentPreviewLayout = checkUpperBoundary
                    ? viewContainer.getUpperPreview()
                    : viewContainer.getLowerPreview();

            if (previewLayout != currentPreviewLayout) {
                continue;
            }

            // "neighbor" can refer to the container's upper or lower neighbor,
            // depending on which boundary we're determining
            int neighborIndex = checkUpperBoundary ? i - 1 : i + 1;
            if (neighborIndex < 0 || neighborIndex >= container.getChildCount()) {
                // there is no neighbor
                return null;
            } else {
                return ((PreviewableViewContainer)container.getChildAt(neighborIndex));
            }
        }

        // no container holds the given preview layout
        return null;
    }

    /**
     * Finds the container whose preview boundary lies at the top or bottom edge of the view when
     * scrolled to the given offset.
     *
     * @param yOffset The offset to check for.
     * @param upperView If true, the view will be checked using the subview's upper boundary.
     *                  Otherwise, the view will be checked using the subview's lower boundary.
     * @return The container at the offset or {@code null} if it can't be found.
     */
    public final PreviewableViewContainer findContainerAtOffset(int yOffset, boolean upperView) {
        // Only an exact match counts. upperView compares the top of the upper preview with the top
        // of the visible area below the action bar; otherwise the bottom of the lower preview is
        // compared with the bottom edge.
        LinearLayout container = getContentsContainer();
        int targetPosition = yOffset + (upperView ? actionBarHeight : getHeight());

        for (int i = 0; i < container.getChildCount(); i++) {
            PreviewableViewContainer containerAtIndex = ((PreviewableViewContainer) container.getChildAt(i));
            int previewlessY = getPreviewBoundary(containerAtIndex, upperView);
            if (previewlessY == targetPosition) {
                return containerAtIndex;
            }
        }

        return null;
    }

    /**
     * Convenience wrapper. Either gets the upper preview boundary or lower preview boundary of a
     * container, based on the useUpperPreview parameter
     */
    public final int getPreviewBoundary(PreviewableViewContainer viewContainer,
                                   boolean useUpperPreview) {
        if (useUpperPreview) {
            return getPreviewTopOffset(/* topPreview= */ true, viewContainer);
        }

        return getPreviewBottomOffset(/* topPreview= */ false, viewContainer);
    }

    /**
     * @return the offset of the top of a preview, or -1 if that preview is disabled
     */
    public final int getPreviewTopOffset(boolean topPreview, PreviewableViewContainer viewContainer) {
        if ((topPreview && !viewContainer.getUpperPreviewEnabled())
                || (!topPreview && !viewContainer.getLowerPreviewEnabled())) {
            return -1;
        }

        PreviewLayout previewLayout = (topPreview
                ? viewContainer.getUpperPreview() : viewContainer.getLowerPreview());
        return viewContainer.getTop() + previewLayout.getPreviewTop();
    }

    /**
     * @return the offset of the bottom of a preview, or -1 if that preview is disabled
     */
    public final int getPreviewBottomOffset(boolean topPreview, PreviewableViewContainer viewContainer) {
        if ((topPreview && !viewContainer.getUpperPreviewEnabled())
                || (!topPreview && !viewContainer.getLowerPreviewEnabled())) {
            return -1;
        }

        PreviewLayout previewLayout = (topPreview
                ? viewContainer.getUpperPreview() : viewContainer.getLowerPreview());
        return viewContainer.getTop() + previewLayout.getPreviewBottom();
    }

    /**
     * @return whether or not the given position is within the range of a preview layout
     */
    public final boolean isInPreviewRange(int position,
                                     boolean checkUpperBoundary,
                                     PreviewableViewContainer viewContainer,
                                     boolean ignoreDraggableState) {
        int topOffset = getPreviewTopOffset(checkUpperBoundary, viewContainer);
        int bottomOffset = getPreviewBottomOffset(checkUpperBoundary, viewContainer);

        if (ignoreDraggableState) {
            return (topOffset != -1 && bottomOffset != -1
                    && position >= topOffset && position <= bottomOffset);
        } else {
            return (topOffset != -1 && bottomOffset != -1
                    && position > topOffset && position < bottomOffset);
        }
    }

    @Override
    public boolean isBeyondBoundary(int yOffset) {
        return getBoundaryPosition(yOffset) != -1;
    }

    /**
     * Unlike getBoundaryPosition, this visits every child and uses inclusive ranges, so progress
     * is reported even when an edge sits exactly on a preview edge. For example, a lower preview
     * whose top is at 2000 with bottomY 2150 gets progress 150.
     */
    @Override
    public void onBoundaryScroll(int yOffset) {
        // the y offsets of the top and bottom of the visible portion at the given scroll offset
        int previewBoundary, topY = yOffset + actionBarHeight;
        int bottomY = yOffset + getHeight();

        LinearLayout contentsContainer = getContentsContainer();
        int numChildren = contentsContainer.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            PreviewableViewContainer child =
                    (PreviewableViewContainer) contentsContainer.getChildAt(i);

            if (isInPreviewRange(bottomY, /* checkUpperBoundary= */ false, child,
                    /* ignoreDraggableState= */ true)) {
                // the progress of the lower preview is the distance of the view's bottom past
                // the top of that preview
                previewBoundary = getPreviewTopOffset(/* topPreview= */ false, child);
                int currentBoundarySpread = bottomY - previewBoundary;
                child.setPreviewProgress(currentBoundarySpread, false);
            } else if (isInPreviewRange(topY, /* checkUpperBoundary= */ true, child,
                    /* ignoreDraggableState= */ true)) {
                previewBoundary = getPreviewBottomOffset(/* topPreview= */ true, child);
                // Upper progress is how far the top of the visible area lies above the bottom of
                // the upper preview.
                child.setPreviewProgress(previewBoundary - topY, true);
            }
            // No boundary is being shown for this child
        }
    }

    @Override
    public void onRelease(int yOffset) {
        // If the release offset matches a preview boundary, refresh that preview; the lower
        // preview is checked first.
        PreviewableViewContainer collapsedNeighbor = findContainerAtOffset(yOffset, /* upperView= */ false);
        if (collapsedNeighbor != null) {
            collapsedNeighbor.getLowerPreview().refresh();
            return;
        }

        PreviewableViewContainer expandedUpperNeighbor = findContainerAtOffset(yOffset, /* upperView= */ true);
        if (expandedUpperNeighbor != null) {
            expandedUpperNeighbor.getUpperPreview().refresh();
        }
    }

    /**
     * Gets the distance between the current scroll position and the top of a page.
     *
     * <p>A page is offset by the Y position of its container, and also by the height of any
     * upper preview in that container.
     */
    public int getPageScrollY(int index) {
        ViewGroup container = getContentsContainer();
        // An index equal to the child count passes this check. getChildAt then yields null and the
        // page top is taken as 0.
        if (container.getChildCount() < index) {
            // something will be out of bounds if this is the case
            throw new AssertionError("Page index is out of bounds.");
        }

        PreviewableViewContainer viewContainer = ((PreviewableViewContainer)container.getChildAt(index));

        int topOfPageInWorldCoordinates = 0;
        if (viewContainer != null) {
            topOfPageInWorldCoordinates = viewContainer.getTop();
            // If there's an upper preview, acknowledge its length
            if (viewContainer.getUpperPreview() != null) {
                topOfPageInWorldCoordinates += viewContainer.getUpperPreview().getHeight();
            }
        }
        // For example, scrollY 1200, action bar 100, container top 1000 and upper preview height
        // 150 give 1200 + 100 - 1150 = 150.
        return getScrollY() + actionBarHeight - topOfPageInWorldCoordinates;
    }

    /**
     * A null container or layout is ignored, which covers findNeighborContainer returning null for
     * the first or last page. An upper preview scrolls until the neighbor's bottom meets the
     * view's bottom; a lower preview scrolls until the neighbor's top reaches scroll offset 0 of
     * the view.
     */
    public final void animateToPreview(final PreviewableViewContainer previewableViewContainer,
                                       final PreviewLayout previewLayout) {

        if (previewableViewContainer == null) {
            return;
        }

        if (previewLayout == null) {
            return;
        }

        final int startScrollY = getScrollY();
        int endScrollY = previewLayout.getIsUpperPreview()
                ? previewableViewContainer.getBottom() - getHeight()
                : previewableViewContainer.getTop();

        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), endScrollY);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(ANIMATION_DURATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer newVal = (Integer) animation.getAnimatedValue();
                scrollTo(0, newVal);
                // Grow the preview by the distance scrolled so far
                if (previewLayout.getIsUpperPreview()) {
                    // With startScrollY 1000 and an animated value of 900 on an upper preview,
                    // this sets the content height to the current height plus 100.
                    previewLayout.setContentHeight(previewLayout.getHeight()
                            + (startScrollY - newVal));
                } else {
                    previewLayout.setContentHeight(previewLayout.getHeight()
                            + (newVal - startScrollY));
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                // tell the observer that we started an animation
                if (getPreviewingScrollViewObserver(PreviewingScrollView.this) != null) {
                    getPreviewingScrollViewObserver(PreviewingScrollView.this).onPreviewAnimationStart(
                            previewableViewContainer, previewLayout);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // NO-OP
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // tell the observer that the animation ended
                if (getPreviewingScrollViewObserver(PreviewingScrollView.this) != null) {
                    getPreviewingScrollViewObserver(PreviewingScrollView.this).onPreviewAnimationEnd(
                            previewableViewContainer, previewLayout);
                }
            }

            // Animator.cancel() is followed by onAnimationEnd, so animating is still reset on
            // cancel.
            @Override
            public void onAnimationCancel(Animator animation) {
                // NO-OP
            }
        });

        animator.start();
    }

    @Override
    public void onStateChanged(PreviewLayout previewLayout) {

        // Only draggable previews trigger the scroll. Observers are told about every state change.
        if (previewLayout.isDraggable()) {
            animateToPreview(findNeighborContainer(previewLayout), previewLayout);
        }

        // notify listeners of this change
        if (observer != null) {
            observer.onPreviewChanged(previewLayout);
        }

    }

    @Override
    public int getViewOffset(View view) {
        RelativeLayout previewView = ((PreviewableViewContainer)view).getUpperPreview();
        if (previewView != null) {
            return previewView.getBottom();
        } else {
            return super.getViewOffset(view);
        }
    }

    /**
     * dy is taken relative to the contents below the upper preview. For example, dy 0 with a
     * preview bottom of 120 passes 120 to the superclass.
     */
    @Override
    public boolean tryScrollBy(View view, int dy) {
        // If there's an upper preview, acknowledge its length as a positive offset
        PreviewableViewContainer viewContainer = (PreviewableViewContainer) view;
        if (viewContainer.getUpperPreview() != null) {
            dy += viewContainer.getUpperPreview().getBottom();
        }
        return super.tryScrollBy(view, dy);
    }

    /**
     * Adapter that creates instances of
     * {@link com.dalnotix.android.view.readercardui.PreviewableViewContainer}. The view passed
     * into {@link PreviewLayout} creation methods will be a PreviewableViewContainer.
     */
    public abstract class PreviewAdapter<Item> extends PageLoadingAdapter<Item, PreviewableViewContainer> {
        @Override
        public PreviewableViewContainer createPageView(Item item, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(PreviewingScrollView.this.getContext());
            PreviewableViewContainer container = (PreviewableViewContainer) inflater.inflate(
                    LayoutIds.previewable_view_container, parent, /* attachToRoot= */ false);

            PreviewableView contentsView =
                    createContentView(item, container.getContentsContainer());
            // The second argument is the negation of the contents view's isCollapsible.
            container.setContents(contentsView, !contentsView.isCollapsible());

            // Create each of the preview layouts and attach this scroll view as their delegate
            PreviewLayout upper = createUpperPreview(item, container);
            // Either preview may be absent. The delegate is set so state changes reach
            // onStateChanged.
            if (upper != null) {
                upper.setDelegate(PreviewingScrollView.this);
                container.setUpperPreview(upper);
            }
            PreviewLayout lower = createLowerPreview(item, container);
            if (lower != null) {
                lower.setDelegate(PreviewingScrollView.this);
                container.setLowerPreview(lower);
            }
            return container;
        }

        /**
         * @param item the object that the PreviewableViewContainer represents
         * @param container the view container to add the contents to
         * @return a view that wraps the main part of the preview
         */
        public abstract PreviewableView createContentView(Item item, ViewGroup container);

        /**
         * @param item the object that the PreviewableViewContainer represents
         * @param container the PreviewableViewContainer
         * @return the upper PreviewLayout, or null if there should be no such preview
         */
        public abstract PreviewLayout createUpperPreview(Item item, ViewGroup container);

        /**
         * @param item the object that the PreviewableViewContainer represents
         * @param container the PreviewableViewContainer
         * @return the lower PreviewLayout, or null if there should be no such preview
         */
        public abstract PreviewLayout createLowerPreview(Item item, ViewGroup container);
    }
}
