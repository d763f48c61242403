package app.bounce;

import android.content.Context;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that knows how to size itself to its contents' height.
 */
public class AutoHeightWebView extends WebView {
    /** Callbacks for when the view's layout is ready. */
    public interface LayoutListener {
        public void onLayoutReady();
    }
    /** Callbacks for when the view's height was determined. */
    public interface HeightDeterminedListener {
        public void onHeightDetermined(int height);
    }

    /** Delegate to notify when the layout is finished with its initial layout. */
    public LayoutListener delegate;
    /** Listener to notify when its desired height is determined. */
    public HeightDeterminedListener heightListener;
    /** The maximum height of the view. -1 if it should not be capped. */
    public int maximumHeight;
    /** The minimum height of the view. -1 if it should not be capped. */
    public int minimumHeight;
    /** Whether or not we've been laid out. */
    public boolean hasLaidOut;

    /** Task to check repeatedly whether the content height is known after loading. */
    public class HeightPollTask implements Runnable {
        /** The total amount of time waited. */
        public int waitedMs;

        /**
         * Polls every 100 ms: runs happen at 0, 100, … 2000 ms waited, 21 in all, then it stops
         * silently if the height is still 0. Each page load posts a fresh task with its own
         * counter.
         */
        @Override
        public void run() {
            if (getContentHeight() > 0) {
                refreshHeight(AutoHeightWebView.this);

            } else if (waitedMs < 2000) {
                waitedMs = waitedMs + 100;
                postDelayed(this, 100);
            }
        }
    }

    /** WebViewClient that refreshes the height once a page finished loading. */
    public class PreviewWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The contentHeight may still be 0 here, so poll for about two seconds and update
            // once its height is known.
            post(new HeightPollTask());
        }
    }

    public AutoHeightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // do custom view initialization on inflate finish
        setup();
    }

    /**
     * Callback for when a picture has been updated in the WebView. Override this method for any
     * necessary custom behavior.
     */
    public void onPictureUpdated() {}

    /** Resets the height limits and sets up the webview client and picture listener. */
    public void setup() {
        // Before this runs, both limits hold Java's default 0, which getDesiredHeight treats as
        // real limits.
        maximumHeight = -1;
        minimumHeight = -1;
        setWebViewClient(createWebViewClient());
        setPictureListener(new PictureListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                refreshHeight(AutoHeightWebView.this);
                onPictureUpdated();
            }
        });
    }

    /**
     * @return the client to be set on this WebView. Create a subclass if you wish to customize this
     */
    public WebViewClient createWebViewClient() {
        return new PreviewWebViewClient();
    }

    /**
     * Updates the height of the given webview to its content.
     */
    public static void refreshHeight(AutoHeightWebView webView) {
        webView.updateHeightToContent();
    }

    /**
     * @return the desired height of the view, based on the maximum height, minimum height, and
     * content height.
     */
    public int getDesiredHeight() {
        // The minimum is applied before the maximum, so if they conflict the maximum wins. For
        // example, content 300, minimum 500 and maximum 400 give 400. A limit of -1 is ignored.
        int desiredHeight = getScaledContentHeight();
        if (minimumHeight != -1) {
            desiredHeight = Math.max(desiredHeight, minimumHeight);
        }
        if (maximumHeight != -1) {
            desiredHeight = Math.min(desiredHeight, maximumHeight);
        }
        return desiredHeight;
    }

    /**
     * @return the content height of the view in device pixels, given the current scale.
     */
    public int getScaledContentHeight() {
        // Scales the content height and truncates toward zero. For example, 1000 at scale 1.5
        // gives 1500.
        return (int) (getContentHeight() * getScale());
    }

    /**
     * Requests a layout if the height differs from {@link #getDesiredHeight()}; otherwise
     * notifies the height listener of the current height.
     */
    public final void updateHeightToContent() {
        // The listener fires only on a call made while the height already matches. A mismatch
        // requests layout and defers the report to a later call.
        if (getHeight() != getDesiredHeight()) {
            requestLayout();
        } else if (heightListener != null) {
            heightListener.onHeightDetermined(getHeight());
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        // keep the view's height in line with its content whenever the scroll range is computed
        updateHeightToContent();
        return super.computeVerticalScrollRange();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        // The parent's height spec is ignored; the height comes only from the content and limits.
        setMeasuredDimension(width, getDesiredHeight());
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // once content has been laid out for the first time, "fake" a scroll change and notify
        // the delegate
        if (getContentHeight() > 0 && !hasLaidOut) {
            hasLaidOut = true;
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());

            if (delegate != null) {
                delegate.onLayoutReady();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // "fake" a scroll change when a touch starts
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Sets the maximum height of the view. If set to -1, the height is not capped. If the value
     * is different from before, the height is updated immediately.
     */
    public void setS9MaximumHeight(int maximumHeight) {
        // Unchanged values are skipped to avoid needless layout requests.
        if (maximumHeight != this.maximumHeight) {
            this.maximumHeight = maximumHeight;
            updateHeightToContent();
        }
    }

    /**
     * Sets the minimum height of the view. If the contents' height is smaller, then minimumHeight
     * wins and height will become minimumHeight. If set to -1, the height has no lower bound. If
     * the value is different from before, the height is updated immediately.
     */
    public void setS9MinimumHeight(int minimumHeight) {
        if (minimumHeight != this.minimumHeight) {
            this.minimumHeight = minimumHeight;
            updateHeightToContent();
        }
    }

    /**
     * Sets the delegate. This object will be notified when the layout is
     * finished with its initial layout.
     */
    public void setDelegate(LayoutListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Sets the listener that this view should alert when it has successfully determined its height.
     */
    public void setOnHeightDeterminedListener(HeightDeterminedListener heightListener) {
        this.heightListener = heightListener;
    }
}
