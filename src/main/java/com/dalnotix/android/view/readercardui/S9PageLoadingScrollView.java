/*
 * Hosts page views from a PageLoadingAdapter in a bounce-scrolling container and keeps the
 * adapter's current page aligned with the page the user is viewing. setPageAdapter adds one child
 * per adapter page. onScrollChanged spots a page that has just become fully visible and queues a
 * task, which the next dispatchDraw posts; that task calls balancePagesAround to step the adapter
 * and move child views between the container's ends. onLayout pauses any fling around the layout
 * pass, reapplies a pending ScrollAnchor and restarts the fling, while finishScrollIfIdle shifts
 * pages when the adapter reports it sits at an end.
 */
package com.dalnotix.android.view.readercardui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.login.PageLoadingAdapter;
import app.bounce.AnchoringBounceLayout;
import app.bounce.BounceLayout;

public class S9PageLoadingScrollView extends AnchoringBounceLayout implements AnchoringBounceLayout.AnchorDelegate {
    /**
     * Optional; every notify method does nothing while this is null.
     */
    public PageLoadingObserver observer;
    /**
     * While null, the page movers, scroll handling and anchor restore all return early.
     */
    public PageLoadingAdapter adapter;
    /**
     * Position to restore after layout; onScrollChanged drops it once the user drags, and onLayout
     * drops a pixel-offset anchor after applying it.
     */
    public ScrollAnchor pendingAnchor;
    /**
     * Set only while onLayout has cancelled a moving fling that it will restart, so isAnimating
     * keeps reporting motion and finishScrollIfIdle does not shift pages in between.
     */
    public boolean flinging;
    /**
     * True only during super.onLayout, so scroll callbacks caused by layout do not start page
     * balancing.
     */
    public boolean layingOut;

    /**
     * Written by onScrollChanged, then posted and cleared by the next dispatchDraw, so a later
     * detection before that draw replaces an earlier one.
     */
    public Runnable pendingScrollTask;

    public S9PageLoadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public interface PageLoadingObserver {
        void onPageSelected(View pageView, int pageIndex);
        void onPageAttached(View pageView, int pageIndex); // Called after a page view has been added to the container
        void onPageDetached(View pageView, int pageIndex);
    }

    /**
     * Where to scroll after the next layout: the current page, or the one before it, plus an
     * offset chosen by mode.
     */
    public static class ScrollAnchor {
        // Whether the anchor refers to the page before the adapter's current page.
        public boolean fromPreviousPage;

        public ScrollMode mode;
        /**
         * Fraction of the page length, e.g. 0.25 on a 2000-pixel page gives a 500-pixel offset.
         */
        public float percent;
        /**
         * Offset in pixels from the page's start edge along the scrolling axis.
         */
        public int pixelOffset;
    }

    public enum ScrollMode { SCROLL_PIXEL_OFFSET, SCROLL_PERCENT }

    public void setPageLoadingScrollViewObserver(PageLoadingObserver observer) {
        this.observer = observer;
    }

    @Override
    public int getViewOffset(View current) {
        return 0;
    }

    /**
     * Relies on child order matching adapter indices, which setPageAdapter and the page movers
     * maintain.
     */
    @Override
    public View getAnchorView() {
        if (adapter == null) {
            return null;
        }
        int index = adapter.getCurrentIndex();
        return getContentsContainer().getChildAt(index);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Registers this view as its own anchor delegate, so the base class can query
        // getAnchorView and getViewOffset.
        setAnchoringScrollViewDelegate(this);
    }

    public static void balancePages(S9PageLoadingScrollView scrollView, int currentIndex) {
        scrollView.balancePagesAround(currentIndex);
    }

    public static PageLoadingAdapter adapterOf(S9PageLoadingScrollView scrollView) {
        return scrollView.adapter;
    }

    public int getEndEdge(View view){
        return getVertical() ? view.getBottom() : view.getRight();
    }

    /**
     * Appends the adapter's last page view and reports it attached at the last index; does nothing
     * without pages.
     */
    public void attachLastPage() {
        if (adapter == null || adapter.getCount() == 0) return;

        int currentEndPageIndex = adapter.getCount() - 1;
        View pageView = adapter.getPageView(currentEndPageIndex);
        getContentsContainer().addView(pageView);
        this.notifyPageAttached(pageView, currentEndPageIndex);
    }

    public void attachFirstPage() {
        if (adapter == null || adapter.getCount() == 0) return;

        View pageView = adapter.getPageView(0);
        getContentsContainer().addView(pageView, 0);
        this.notifyPageAttached(pageView, 0);
    }

    /**
     * Distance scrolled past the page's start edge, e.g. scroll 1500 with the page starting at
     * 1000 gives 500; negative when the page lies beyond the current scroll.
     */
    public int getPageScrollOffset(int pageIdx) {
        if (getContentsContainer().getChildCount() < pageIdx) {
            throw new AssertionError("Page index is out of bounds.");
        }

        View page = getContentsContainer().getChildAt(pageIdx);
        return getScrollingAxisScroll() - getStartEdge(page);
    }

    public int getViewLength(View view) {
        return getVertical() ? view.getHeight() : view.getWidth();
    }

    // The length of the page at the given index along the scrolling axis.
    public int getPageLength(int pageIdx) {
        if (getContentsContainer().getChildCount() < pageIdx) {
            throw new AssertionError("Page index is out of bounds.");
        }

        View page = getContentsContainer().getChildAt(pageIdx);
        return getViewLength(page);
    }

    public int getStartEdge(View view) {
        return getVertical() ? view.getTop() : view.getLeft();
    }

    /**
     * Drops the leading child and appends the adapter's last page, keeping the child count
     * unchanged; called after the adapter pages down or shifts at its end. The removed view gets
     * no detach notification.
     */
    public void moveFirstPageToEnd() {
        if (adapter == null) return;
        if (adapter.getCount() == 0) {
            return;
        }
        getContentsContainer().removeViewAt(0);
        attachLastPage();
    }

    /**
     * Mirror of moveFirstPageToEnd: drops the trailing child and inserts the adapter's first page
     * at index 0, reporting it attached.
     */
    public void moveLastPageToFront() {
        if (adapter == null) return;
        if (adapter.getCount() == 0) {
            return;
        }
        getContentsContainer().removeViewAt(getContentsContainer().getChildCount()-1);
        View pageView = adapter.getPageView(0);
        getContentsContainer().addView(pageView, 0);
        this.notifyPageAttached(pageView, 0);
    }

    // Shift the adapter's pages until its current index matches the viewed index,
    //  moving page views from one end of the container to the other as required
    public final void balancePagesAround(int viewing) {
        if (adapter == null) return;
        boolean animating = isAnimating();
        // E.g. current 1 and viewing 2 give diff -1, so one pageDown; if the adapter reports a
        // shift, the first child moves to the end so child indices keep matching adapter indices.
        int diff = adapter.getCurrentIndex() - viewing;

        for (; diff < 0; ++diff) {
            // Passes whether scrolling is idle, sampled once before both loops.
            final boolean shouldMovePage = adapter.pageDown(!animating);
            if (shouldMovePage) {
                moveFirstPageToEnd();
            }
        }

        for (; diff > 0; --diff) {
            final boolean shouldMovePage = adapter.pageUp(!animating);
            if (shouldMovePage) {
                moveLastPageToFront();
            }
        }
    }

    public void notifyPageSelected(View pageView, int pageIndex) {
        if (observer != null) {
            observer.onPageSelected(pageView, pageIndex);
        }
    }

    public void notifyPageAttached(View pageView, int pageIndex) {
        if (observer != null) {
            observer.onPageAttached(pageView, pageIndex);
        }
    }

    public void notifyPageDetached(View pageView, int pageIndex) {
        if (observer != null) {
            observer.onPageDetached(pageView, pageIndex);
        }
    }

    // Returns whether the scroll move was performed.
    public boolean tryScrollBy(View view, int viewOffset) {
        // E.g. a page spanning 1000 to 2000 with offset 500 scrolls to 1500; offset 1200 gives
        // 2200, at or past the end edge, so nothing moves and false is returned.
        int scrollDestination = getStartEdge(view) + viewOffset;
        if (scrollDestination < 0) return false;
        if (scrollDestination >= getEndEdge(view)) return false;

        scrollToAxis(scrollDestination);
        return true;
    }

    public <Item, PageView extends View> void setPageAdapter(PageLoadingAdapter<Item, PageView> pageAdapter, ScrollAnchor anchor){
        // Remove any cached pages from prior
        getContentsContainer().removeAllViews();

        adapter = pageAdapter;

        if (adapter == null || adapter.getCount() == 0) {
            return;
        }

        // The current index must be valid before children are built, since the child at that index
        // is used below.
        if (adapter.getCurrentIndex() >= adapter.getCount()) {
            throw new AssertionError("The PageLoadingScrollViewAdapter's current page is out of its bounds.");
        }

        // Set before any getPageView call.
        adapter.setRootView(getContentsContainer());

        for (int i = 0; i < adapter.getCount(); i ++) {
            View pageView = adapter.getPageView(i);
            getContentsContainer().addView(pageView);
            notifyPageAttached(pageView, i);
        }

        // Applied in the next onLayout, once the new children have sizes.
        pendingAnchor = anchor;

        int currentIndex = adapter.getCurrentIndex();
        View currentPageView = getContentsContainer().getChildAt(currentIndex);
        notifyPageDetached(currentPageView, currentIndex);
        notifyPageSelected(currentPageView, currentIndex);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Posting from draw runs the page movement after this frame, not inside the scroll
        // callback that detected it.
        if(pendingScrollTask != null) {
            this.post(pendingScrollTask);
        }
        pendingScrollTask = null;
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        final int oldPos = getVertical() ? oldt : oldl;
        final int pos = getVertical() ? t : l;

        // Skip page juggling during layout and when no adapter is set.
        if (layingOut || adapter == null){
            return;
        }

        // A drag supersedes any anchor still waiting to be restored.
        if (pendingAnchor != null && isDragging()) {
            pendingAnchor = null;
        }

        for (int i = 0; i < getContentsContainer().getChildCount(); ++i) {
            final View page = getContentsContainer().getChildAt(i);

            // The first page is treated as starting at 0 whatever its top or left edge.
            final int pageStart = i == 0 ? 0 : getStartEdge(page);
            final int pageEnd = getEndEdge(page);

            // E.g. viewport 800 and a page from 1000 to 2000: old position 900 fails (900 < 1000)
            // while new position 1100 passes (1000 <= 1100 and 2000 >= 1900), so the page has just
            // become fully visible.
            final boolean pageWasFullyVisible =
                    pageStart <= oldPos && pageEnd >= oldPos + getScrollableDimensionSize();
            final boolean pageIsFullyVisible =
                    pageStart <= pos && pageEnd >= pos + getScrollableDimensionSize();

            // Only a change into full visibility counts; pages that stayed fully visible or are
            // not fully shown are skipped.
            if (pageWasFullyVisible || !pageIsFullyVisible) {
                continue;
            }

            notifyPageDetached(page, i);
            final int pageIndex = i;

            pendingScrollTask = new Runnable() {
                @Override
                public void run() {
                    // Moves pages so the adapter's current index equals this child index, then
                    // reports selection with the adapter's resulting index.
                    balancePages(S9PageLoadingScrollView.this, pageIndex);
                    notifyPageSelected(page, adapterOf(S9PageLoadingScrollView.this).getCurrentIndex());
                }
            };
        }
    }

    @Override
    public void finishScrollIfIdle() {
        super.finishScrollIfIdle();

        // Page shifting waits until scrolling and flinging have stopped and layout is over.
        if (adapter == null || layingOut || isAnimating()) {
            return;
        }

        // Each shift reported by the adapter is mirrored by moving one child view, so children
        // stay aligned with adapter pages.
        if (adapter.shiftIfAtEnd()) {
            moveFirstPageToEnd();
        }

        if (adapter.shiftIfAtStart()) {
            moveLastPageToFront();
        }

    }

    @Override
    public boolean isAnimating() {
        // Also true while onLayout holds a fling paused.
        return super.isAnimating() || flinging;
    }

    public boolean getLayingOut() {
        return this.layingOut;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layingOut = true;
        // Cancel flinging during the layout pass.
        float velocity = 0;
        // Captures the velocity so the fling cancelled here can be restarted at the same speed
        // after layout.
        BounceLayout.FlingRunner currentFling = getCurrentFling();
        if(currentFling != null){
            velocity = currentFling.getCurrentVelocity();
            if(velocity != 0){
                flinging = true;
                cancelFling();
            }
        }
        cancelSnapBack();
        super.onLayout(changed, l, t, r, b);
        layingOut = false;

        // If there is a pending anchor location request, restore the anchor point here.
        if (pendingAnchor != null && adapter != null){
            // An anchor on the previous page picks the child one before the current index.
            int pageIndex = adapter.getCurrentIndex() - (pendingAnchor.fromPreviousPage ? 1 : 0);
            View pageView = getContentsContainer().getChildAt(pageIndex);
            int scrollOffset;
            switch (pendingAnchor.mode) {
                case SCROLL_PERCENT:
                    scrollOffset = (int)(pendingAnchor.percent * getPageLength(pageIndex));
                    break;
                case SCROLL_PIXEL_OFFSET:
                    scrollOffset = pendingAnchor.pixelOffset;
                    break;
                default:
                    scrollOffset = 0;
                    break;
            }

            if (tryScrollBy(pageView, scrollOffset) && (pendingAnchor != null) &&
                    (pendingAnchor.mode == ScrollMode.SCROLL_PIXEL_OFFSET) ) {
                // Once a pixel-offset anchor has been applied, discard it.  Percent anchors
                //  stay until the user starts dragging.
                pendingAnchor = null;
            }
        }
        // Restarts the fling with the saved velocity, truncated to int, and clears flinging.
        if(velocity != 0){
            startFling((int)velocity);
            flinging = false;
        }

        // Re-checks snap-back, cancelled before layout, against the new layout and scroll
        // position.
        snapBackIfNeeded();
    }

    public PageLoadingAdapter getAdapter(){
        return adapter;
    }


    /**
     * The scroll along the paging axis, for the page adapters' boundary callbacks.
     */
    @Override
    public int getScrollingAxisScroll() {
        return super.getScrollingAxisScroll();
    }
}
