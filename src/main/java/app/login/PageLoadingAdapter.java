/*
 * Keeps a sliding window of items, each paired with a page view from createPageView, and tracks
 * which one is current. setItems and setRootView must come first; views are built lazily on the
 * first getPageView, pageDown or pageUp. Paging to either edge can shift the window: one item is
 * dropped at one end and a new one added at the other. currentIndex is adjusted so it keeps
 * pointing at the same item.
 */
package app.login;

import android.view.View;
import android.view.ViewGroup;

import com.dalnotix.android.view.readercardui.PreviewableViewContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic object to load pages: keeps a window of items with their page views and
 * shifts that window as the current page moves to either end.
 */
public abstract class PageLoadingAdapter<Item, PageView extends View> {

    public List<Item> items;
    public ViewGroup rootView;
    public List<PageView> pageViews;
    /**
     * Position of the current page within items, not within the whole sequence of pages.
     */
    public int currentIndex;
    public boolean loaded;

    abstract public PageView createPageView(Item item, ViewGroup parent);

    /**
     * Subclasses return null when no further item exists; stubOnly reports whether the edge page
     * is showing its stub.
     */
    abstract public Item getNextItem(Item item, boolean stubOnly);

    abstract public Item getPreviousItem(Item item, boolean stubOnly);

    /**
     * Grows the window by one at the end without dropping anything, so currentIndex needs no
     * change.
     */
    public void appendPage() {
        // Add a new page if possible
        Item lastItem = items.get(items.size() - 1);
        Item nextPage = getNextItem(lastItem, false);

        if (null != nextPage) {
            items.add(nextPage);
            pageViews.add(createPageView(nextPage, rootView));
        }
    }

    public void prependPage() {
        // Prepend a page if possible
        Item firstItem = items.get(0);
        Item previousPage = getPreviousItem(firstItem, false);

        // Inserting at 0 pushes every item one place right, hence the index increment below.
        if (null != previousPage) {
            items.add(0, previousPage);
            pageViews.add(0, createPageView(previousPage, rootView));

            // The window shifted, so our index has also shifted
            currentIndex++;
        }
    }

    /**
     * Keeps the window size: e.g. with 5 items and currentIndex 4, the first item is dropped, the
     * next one appended, and currentIndex becomes 3, still the same item. Returns false and
     * changes nothing when getNextItem gives null.
     */
    public final boolean shiftWindowForward() {
        // Shift window --> add on end
        Item lastItem = items.get(getCount() - 1);
        PageView lastPageView = pageViews.get(getCount() - 1);

        // Only PreviewableViewContainer pages can report a showing stub; any other page type
        // passes false.
        boolean isStub = (lastPageView instanceof PreviewableViewContainer)
                && ((PreviewableViewContainer) lastPageView).isStubShowing();
        Item nextPage = getNextItem(lastItem, isStub);
        if (null != nextPage) {
            items.remove(0);
            items.add(nextPage);
            pageViews.remove(0);
            pageViews.add(createPageView(nextPage, rootView));

            currentIndex--;
            if (currentIndex < 0)
                throw new AssertionError("Current page is out of bounds: "
                        + currentIndex + "," + items.size());

            return true;
        }

        return false;
    }

    public final boolean shiftWindowBackward() {
        // Shift the window --> add one on to the beginning
        Item firstItem = items.get(0);
        PageView firstPageView = pageViews.get(0);

        boolean isStub = (firstPageView instanceof PreviewableViewContainer)
                && ((PreviewableViewContainer) firstPageView).isStubShowing();
        Item previousPage = getPreviousItem(firstItem, isStub);
        if (null != previousPage) {
            items.remove(getCount() - 1);
            items.add(0, previousPage);
            pageViews.remove(getCount() - 1);
            pageViews.add(0, createPageView(previousPage, rootView));

            currentIndex++;
            return true;
        }
        return false;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    /**
     * The first access builds every page view, so setRootView must have been called before it.
     */
    public PageView getPageView(int index) {
        if (!loaded)
            loadPages();
        return pageViews.get(index);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Throws AssertionError without a root view or when already loaded, so views are never built
     * twice into pageViews.
     */
    public final void loadPages() {

        if (null == rootView)
            throw new AssertionError("S9PageLoadingScrollViewAdapter loaded without root ViewGroup");
        if (loaded)
            throw new AssertionError("Attempted to load an already loaded S9PageLoadingScrollViewAdapter");

        // Create views from current items
        PageView view;
        for (Item model : items) {
            view = createPageView(model, rootView);
            pageViews.add(view);
        }
        loaded = true;
    }


    /**
     * @return true if the window of items changed, false otherwise
     */
    public boolean shiftIfAtEnd() {
        return getCurrentIndex() == getCount() - 1 ? shiftWindowForward() : false;
    }

    /**
     * @return true if the window of items changed, false otherwise
     */
    public boolean shiftIfAtStart() {
        return getCurrentIndex() == 0 ? shiftWindowBackward() : false;
    }

    /**
     * @return true if the window of items changed, false otherwise
     */
    public boolean pageDown(boolean atEnd) {
        if (!loaded)
            loadPages();

        // Paging past the last item in the window is a caller error and throws AssertionError.
        if (currentIndex == getCount() - 1)
            throw new AssertionError("Attempted to page down to non-existant page.");
        currentIndex++;
        // Shifts only when the new page is the last one and the caller reports being at the end;
        // e.g. in a window of 5, index 3 moves to 4, the shift runs, and index returns to 3.
        if (currentIndex == getCount() - 1 && atEnd)
            return shiftWindowForward();
        return false;
    }

    /**
     * @return true if the window of items changed, false otherwise
     */
    public boolean pageUp(boolean atStart) {
        if (!loaded)
            loadPages();

        if (currentIndex == 0)
            throw new AssertionError("Attempted to page up to non-existant page.");
        currentIndex--;
        // Mirror case: reaching index 0 with atStart shifts backward, leaving the current page at
        // index 1.
        if (currentIndex == 0 && atStart)
            return shiftWindowBackward();
        return false;
    }

    /**
     * Drops the root and all views but keeps items and currentIndex, so after setRootView the next
     * access rebuilds views for the same window.
     */
    public void release() {
        rootView = null;
        pageViews.clear();

        loaded = false;
    }

    /**
     * Any out-of-range index throws, so an empty list always fails. The list passed in is kept
     * rather than copied, so later shifts modify it, and existing page views are discarded.
     */
    public void setItems(List<Item> items, int initIndex) {
        if (initIndex >= items.size() || initIndex < 0)
            throw new AssertionError("The initial item is out of bounds: " + initIndex + "," + items.size());
        this.items = items;
        this.currentIndex = initIndex;
        pageViews = new ArrayList<PageView>();
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }
}
