/*
 * An abstract RelativeLayout for a preview panel above or below the contents, collapsed or
 * expanded by changing its layout height. hide sets the height to 0 and show sets it to
 * getFullHeight, taken as dp, each only when the hidden flag says the state changes. Subclasses
 * supply the full height, content height, refresh, title and expanded state, and
 * getBounceDestination reports the edge that faces the contents.
 */
package app.bounce;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.library.util.DisplayUtils;

/**
 * Preview displayed above or below the contents that can be hidden or fully shown.
 */
public abstract class PreviewLayout extends RelativeLayout {
    /**
     * Starts false, so the preview counts as fully shown at first, and show does nothing until
     * hide has been called.
     */
    private boolean hidden;
    private boolean upperPreview;
    /**
     * Only stored and returned here.
     */
    private StateListener delegate;

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        if (!getHidden()) {
            hidden = true;
            // The view must already have layout params; the height is changed in place and set
            // again so that a new layout is requested.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = (int)DisplayUtils.dpToPx(0.0f, getResources().getDisplayMetrics());
            setLayoutParams(params);
        }
    }

    public void show() {
        if (!getFullyShown()) {
            hidden = false;
            ViewGroup.LayoutParams params = getLayoutParams();
            // getFullHeight is treated as dp and converted to pixels, so subclasses return dp.
            params.height = (int)DisplayUtils.dpToPx(getFullHeight(), getResources().getDisplayMetrics());
            setLayoutParams(params);
        }
    }

    /**
     * Returns the bottom of an upper preview and the top of any other preview.
     */
    public int getBounceDestination() {
        // The edge next to the contents, in this view's position within its parent.
        return getIsUpperPreview() ? getBottom() : getTop();
    }

    public StateListener getDelegate() {
        return delegate;
    }

    public boolean getFullyShown() {
        return !hidden;
    }

    public boolean getHidden() {
        return hidden;
    }

    public boolean getIsUpperPreview() {
        return upperPreview;
    }

    public int getPreviewBottom() {
        return getBottom();
    }

    public int getPreviewTop() {
        return getTop();
    }

    public void setDelegate(StateListener delegate) {
        this.delegate = delegate;
    }

    public void setIsUpperPreview(boolean upperPreview) {
        this.upperPreview = upperPreview;
    }

    public abstract void setContentHeight(int height);

    public abstract void refresh();

    public abstract int getFullHeight();

    public abstract void setTitle(CharSequence text);

    public abstract boolean isExpanded();

    /**
     * Not draggable by default; subclasses may override this.
     */
    public boolean isDraggable() {
        return false;
    }

    public interface StateListener {
        void onStateChanged(PreviewLayout previewLayout);
    }
}
