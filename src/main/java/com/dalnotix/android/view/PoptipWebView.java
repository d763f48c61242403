package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Region;
import android.util.AttributeSet;

import com.dalnotix.android.view.readercardui.ReaderWebView;

/**
 * Custom WebView that can more nicely clip itself.
 * Uses the clipRect api to make it so that the webview will only draw itself
 * up to a certain size.
 * Calling <code>setClipSize</code> will attach a clip to this view and cause it
 * to invalidate
 */
public class PoptipWebView extends ReaderWebView {

    public Point clipSize = new Point();

    public interface WebViewScrollObserver {
        void onScrolled(int x, int y, int oldX, int oldY);
    }

    public WebViewScrollObserver scrollObserver;

    public PoptipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Enable clipping on this view.
     * Each call invalidates the view.
     */
    public void setClipSize(int width, int height) {
        clipSize.set(width, height);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // if either size is 0, this isn't set yet, don't draw
        if (clipSize.x == 0 || clipSize.y == 0) {
            return;
        }

        // The clip origin follows the scroll offset so that the visible window stays fixed over
        // the content as the page scrolls. Canvas coordinates already include the scroll.
        int clipX = getScrollX();
        int clipY = getScrollY();

        // INTERSECT keeps any clip the parent has already set. For example, a scroll of (0, 300)
        // with a clip size of 200x100 draws only (0,300)-(200,400).
        canvas.clipRect(clipX, clipY, clipX + clipSize.x, clipY + clipSize.y, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The observer is optional and is called after the WebView has handled the scroll change.
        if (scrollObserver != null) {
            scrollObserver.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setWebViewScrollObserver(WebViewScrollObserver observer) {
        scrollObserver = observer;
    }
}
