package app.bounce;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * BounceLayout that watches an anchor view inside it and adjusts its own scroll after a layout
 * pass so that the anchor stays in place when its edges move.
 */
public class AnchoringBounceLayout extends BounceLayout {
    private AnchorDelegate anchoringScrollViewDelegate;

    /**
     * Supplies the view whose position is preserved across layout; getAnchorView may return null,
     * which skips the correction, and getViewOffset is added to the anchor's leading edge.
     */
    public interface AnchorDelegate {
        View getAnchorView();

        int getViewOffset(View view);
    }

    public AnchoringBounceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Record the anchor's edges and offset before layout so the scroll
        // can be corrected once the layout pass has moved it
        View anchorView = null;
        // These -1 values are read only when an anchor view was found, so they never reach the
        // comparison below.
        int viewTop = -1;
        int viewBottom = -1;
        int viewOffset = -1;
        int scrollY = getScrollingAxisScroll();

        if (anchoringScrollViewDelegate != null) {
            anchorView = anchoringScrollViewDelegate.getAnchorView();
            if (anchorView != null) {
                viewTop = getVertical() ? anchorView.getTop() : anchorView.getLeft();
                viewBottom = getVertical() ? anchorView.getBottom() : anchorView.getRight();
                viewOffset = viewTop + anchoringScrollViewDelegate.getViewOffset(anchorView);
            }
        }

        super.onLayout(changed, left, top, right, bottom);

        if (anchorView != null) {
            int viewTopAfter = getVertical() ? anchorView.getTop() : anchorView.getLeft();
            int viewBottomAfter = getVertical() ? anchorView.getBottom() : anchorView.getRight();

            if (viewTopAfter != viewTop || viewBottomAfter != viewBottom) {
                // Only update the offset if the anchor's edges have moved
                int delta = viewOffset - scrollY;
                // Keeps the anchor at the same distance from the scroll position; e.g. top 100,
                // offset 10, scroll 50 gives delta 60, and a new top of 140 scrolls to 90.
                scrollToAxis(viewTopAfter + anchoringScrollViewDelegate.getViewOffset(anchorView) - delta);
            }
        }

    }

    public void setAnchoringScrollViewDelegate(AnchorDelegate anchoringScrollViewDelegate) {
        this.anchoringScrollViewDelegate = anchoringScrollViewDelegate;
    }
}
