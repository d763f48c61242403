package com.dalnotix.android.view.readercardui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.library.util.DebugLog;
import app.library.util.DisplayUtils;

import com.dalnotix.android.R;
import com.dalnotix.android.s9ml.PoptipHtmlEmitter;
import com.dalnotix.android.view.PoptipWebView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;

/**
 * A layout that contains and displays an S9 definition with an adjoining arrow, as well as managing its opening animation.
 */
public class PoptipView extends FrameLayout implements PoptipWebView.WebViewScrollObserver {
    public static final String TAG = PoptipView.class.getSimpleName();

    public enum TailOrientation {
        TAIL_LEFT, // poptip to the right of link
        TAIL_RIGHT, // poptip to the left of link
        TAIL_UP, // poptip below link
        TAIL_DOWN, // poptip above link
        ORIENT_TO_FIT;
    }

    // fields of root view
    public View container;
    public ImageView arrow;
    public PoptipWebView webView;
    public View bottomGradient;

    // Layout variables
    public Rect linkRect;
    public TailOrientation tailOrientation;
    public int maxHeight = -1;
    public boolean scrollsOffScreen;
    public int containerPadding; // the distance from the inner contents of the container to the inside of the user set padding
    public int edgeMargin; // the minimum margin between the container and the edges of this view
    public int topPadding;
    public int bottomPadding;
    public int horizontalPadding;

    public ValueAnimator sizeAnimator;
    public boolean expanded; // set once the web view width is known; the container rect then includes the padding
    public boolean animationFinished; // set when the open animation completes; enables clamping of the arrow position during layout

    public PoptipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        containerPadding = (int) DisplayUtils.dpToPx(24, getResources().getDisplayMetrics());

        webView = (PoptipWebView) findViewById(R.id.reader_web_view);
        webView.addJavascriptInterface(this, "poptipBridge");
        webView.setWebViewScrollObserver(this);
        container = findViewById(R.id.poptip_container);
        arrow = (ImageView) findViewById(R.id.poptip_arrow);
        edgeMargin = (int) DisplayUtils.dpToPx(5, getResources().getDisplayMetrics());

        // get padding as a fraction of the arrow width/height
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poptip_arrow);
        int arrowHeight = bitmap.getHeight();
        int arrowWidth = bitmap.getWidth();

        bottomPadding = (int) Math.ceil(0.39f * arrowHeight);
        topPadding = (int) (0.22f * arrowHeight);
        horizontalPadding = (int) (0.39f * arrowWidth);

        // set the max possible width for the webview
        final ViewGroup.LayoutParams webViewLayoutParams = webView.getLayoutParams();
        final float maxWidth = DisplayUtils.dpToPx(300, getResources().getDisplayMetrics());
        webViewLayoutParams.width = (int) maxWidth - (horizontalPadding * 2);
        webView.setLayoutParams(webViewLayoutParams);

        webView.setVisibility(View.INVISIBLE);
        webView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {

                // Runs only when the height changes, and never while the animator runs. Without
                // that check, the relayouts the animation causes would re-request the width and
                // restart the animation.
                if ((sizeAnimator == null || !sizeAnimator.isRunning()) && (bottom - top) != (oldBottom - oldTop)) {
                    // Reads the rendered width of the wrapper div that showPoptip adds. The answer
                    // comes back through setWebViewWidth.
                    webView.evaluateJavascript("poptipBridge.setWebViewWidth(document.getElementById('poptipContent').offsetWidth);", null);
                }
            }
        });

        tailOrientation = TailOrientation.ORIENT_TO_FIT;
        arrow.setVisibility(INVISIBLE);
        container.setVisibility(INVISIBLE);
        bottomGradient = findViewById(R.id.poptip_bottom_gradient);

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (linkRect == null) {
            return;
        }

        // Nothing is placed until linkRect is set. These spaces are 80% of the room above
        // and below the link. For height 1000 and a link spanning 300..340: up 240, down 528.
        final int upPadding = (int) (linkRect.top * 0.8f);
        final int downPadding = (int) ((getHeight() - linkRect.bottom) * 0.8f);

        // grab dimensions that are the same for any orientation
        final int linkWidth = linkRect.right - linkRect.left;

        // Determine the orientation based on the available space if we're set to orient to fit. Pick whichever has more space
        TailOrientation actualOrientation = tailOrientation == TailOrientation.ORIENT_TO_FIT ? (upPadding > downPadding ? TailOrientation.TAIL_DOWN : TailOrientation.TAIL_UP) : tailOrientation;

        int containerLeft = 0;
        int containerTop = 0;
        int containerHeight = container.getHeight();
        int containerWidth = container.getWidth();
        int arrowLeft = 0;
        int arrowTop = 0;
        int arrowWidth = arrow.getWidth();
        int arrowHeight = arrow.getHeight();
        int arrowRotation = 0;
        int containerMaxHeight = 0;

        switch (actualOrientation) {
            case TAIL_UP:
            case TAIL_DOWN:
                // Determine vertical offset
                containerTop = actualOrientation == TailOrientation.TAIL_UP ?
                        (linkRect.bottom) : ((linkRect.top) - containerHeight);

                // Determine horizontal offset
                containerLeft = ((linkWidth - containerWidth) / 2) + linkRect.left;

                // If the poptip doesn't scroll off screen and the link wouldn't touch either edge, shift the container so it doesn't either
                if (!scrollsOffScreen && linkRect.left >= edgeMargin
                        && linkRect.left <= (getWidth() - edgeMargin)) {
                    containerLeft = Math.max(edgeMargin, containerLeft);
                    // Applied after the left clamp, so when the container is wider than the view
                    // minus the margins, the right margin wins.
                    containerLeft = Math.min(containerLeft, getWidth() - containerWidth - edgeMargin);
                }

                // Determine arrow offsets
                arrowLeft = linkRect.centerX() - arrowWidth / 2;

                // determine where to place the arrow
                // TAIL_DOWN places the arrow at the bottom of the poptip, pointing at the link below it
                arrowTop = actualOrientation == TailOrientation.TAIL_DOWN ?
                        (containerTop + container.getHeight()) - bottomPadding :
                        (containerTop + topPadding) - arrowHeight;

                // The artwork points down at 0 degrees.
                arrowRotation = actualOrientation == TailOrientation.TAIL_DOWN ? 0 : 180;

                // determine the container max height
                containerMaxHeight = maxHeight == -1 ?
                        (actualOrientation == TailOrientation.TAIL_UP ?
                                downPadding :
                                upPadding) :
                        maxHeight;

                // Keep the arrow within the container's content area
                if (animationFinished) {
                    // Once the animation has finished, the arrow is kept between the content
                    // edges. If the container is too narrow, the later max pins it to the left
                    // edge.
                    int contentRight = containerLeft + containerWidth - horizontalPadding - edgeMargin;
                    arrowLeft = Math.min(arrowLeft, contentRight - arrowWidth);
                    int contentLeft = containerLeft + horizontalPadding + edgeMargin;
                    arrowLeft = Math.max(contentLeft, arrowLeft);
                }
                break;
            case TAIL_LEFT:
            case TAIL_RIGHT:
                // Determine arrow offsets
                // determine where to place the arrow
                arrowLeft = actualOrientation == TailOrientation.TAIL_LEFT ?
                        (linkRect.right) : ((linkRect.left) - arrowHeight);
                arrowTop = linkRect.centerY() - arrowWidth / 2;
                arrowRotation = actualOrientation == TailOrientation.TAIL_LEFT ? 90 : 270;

                // determine the container max height, for direction
                containerMaxHeight = maxHeight == -1 ? (int) (getHeight() * .8f) : maxHeight;

                // center the container vertically on the link rect
                containerTop = linkRect.top + (linkRect.height() - containerHeight) / 2;

                // determine the starting left of the container
                if (actualOrientation == TailOrientation.TAIL_LEFT) {
                    // The container overlaps the arrow by horizontalPadding.
                    containerLeft = arrowLeft + arrowWidth - horizontalPadding;
                } else {
                    containerLeft = arrowLeft - containerWidth + horizontalPadding;
                }
        }

        // Ensure that we haven't adjusted the arrow offscreen
        if (animationFinished) {
            // Applying max last means the top edge wins when the view is shorter than the arrow.
            arrowTop = Math.min(arrowTop, getHeight() - arrowHeight);
            arrowTop = Math.max(0, arrowTop);
        }

        // The available maximum height is the amount of space between the top/bottom and the chosen orientation for the arrow, minus the padding.
        int arrowAndPaddingHeight = topPadding + bottomPadding + containerPadding * 2;
        // Example: a 500 px limit with paddings 22, 39 and 2*48 leaves 343 px for the content.
        webView.setS9MaximumHeight(containerMaxHeight - arrowAndPaddingHeight);
        container.layout(containerLeft, containerTop, containerLeft + container.getWidth(), containerTop + container.getHeight());

        // Account for the padding to know where to place the webview inside of the mask
        final int webViewLeft = containerLeft + horizontalPadding;
        final int webViewTop = containerTop + topPadding + containerPadding;
        webView.layout(webViewLeft, webViewTop, webViewLeft + webView.getWidth(), webViewTop + webView.getHeight());

        // determine where to place the arrow
        arrow.layout(arrowLeft, arrowTop, arrowLeft + arrowWidth, arrowTop + arrowHeight);
        arrow.setRotation(arrowRotation);

        // Bottom artwork scrolling gradient
        int gradientTop = webView.getBottom() - bottomGradient.getHeight();
        int gradientLeft = container.getLeft() + horizontalPadding;
        int gradientRight = container.getRight() - horizontalPadding;
        int gradientBottom = gradientTop + bottomGradient.getHeight();
        bottomGradient.layout(gradientLeft, gradientTop, gradientRight, gradientBottom);
    }

    /**
     * Set the rect that this poptip should be tailing
     *
     * @param rect rect of the link
     */
    public void setLinkRect(Rect rect) {
        linkRect = rect;
        // Only the link rect and the max height trigger a relayout. The orientation and scroll-off
        // flags take effect on the next layout.
        requestLayout();
    }


    /**
     * Set the tail orientation. Set to ORIENT_TO_FIT to have the orientation chosen automatically based on the amount of available empty space.
     *
     * @param orientation orientation of tail
     */
    public void setPoptipTailOrientation(TailOrientation orientation) {
        tailOrientation = orientation;
    }

    /**
     * Set the max height of the S9 content. If set to -1, the available height above or below
     * the link, depending on the chosen orientation for the arrow, is used.
     *
     * @param pixels max height in pixels, or -1
     */
    public void setS9MaxHeight(int pixels) {
        maxHeight = pixels;
        requestLayout();
    }

    public void setScrollsOffScreen(boolean scrollable) {
        this.scrollsOffScreen = scrollable;
    }


    @JavascriptInterface
    public void setWebViewWidth(final int width) {
        this.post(new Runnable() {
            @Override
            public void run() {
                final int widthDP = (int) DisplayUtils.dpToPx(width, getResources().getDisplayMetrics());
                final ViewGroup.LayoutParams webViewLayoutParams = webView.getLayoutParams();
                webViewLayoutParams.width = widthDP;
                webView.setLayoutParams(webViewLayoutParams);

                animateOpenFor(widthDP);
                // Set after the animation starts. From then on getContainerRect reports the padded
                // rect.
                expanded = true;
            }
        });
    }

    public final void animateOpen(final int width) {
        // Cancelling first keeps two animators from writing the container's layout params at once.
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
        }

        arrow.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);

        // Clip the webview to zero, and then animate its clipping to full width as the Poptip animates to full size
        webView.setClipSize(0, 0);

        // Set the initial animation values
        final int webViewHorizontalPadding = horizontalPadding * 2;
        final int startWidth = container.getWidth();
        final int startHeight = container.getHeight();
        final int endWidth = width + webViewHorizontalPadding;
        final int endHeight = webView.getHeight() + topPadding + bottomPadding + containerPadding * 2;

        final int widthDelta = endWidth - startWidth;
        final int heightDelta = endHeight - startHeight;

        sizeAnimator = ValueAnimator.ofFloat(0, 1);
        sizeAnimator.setDuration(400);
        sizeAnimator.setInterpolator(new DecelerateInterpolator());
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (Float) valueAnimator.getAnimatedValue();

                // Set the layout
                int currentWidth = (int) (startWidth + widthDelta * progress);
                int currentHeight = (int) (startHeight + heightDelta * progress);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
                params.height = currentHeight;
                params.width = currentWidth;
                container.setLayoutParams(params);

                // Update the clip of the webView
                webView.setClipSize(Math.max(currentWidth - getHorizontalPadding() * 2, 0),
                        Math.max(currentHeight - getTopPadding() - getBottomPadding() - getContainerPadding() * 2, 0));

                // relayout our other variables
                requestLayout();

                // On the final pass, mark the animation finished and show the bottom gradient
                if (progress == 1) {
                    animationFinished = true;
                    bottomGradient.setVisibility(VISIBLE);
                    // update the bottom gradient
                    onScrolled(0, webView.getScrollY(), 0, 0);
                }
            }
        });

        sizeAnimator.start();
    }


    public void showPoptip(final Rect origin, String badgeContentWithS9Markup, File fontDir) {
        String poptipHtml = PoptipHtmlEmitter.convertPartialPoptipToHtml(badgeContentWithS9Markup);
        // A null result means the markup failed to parse, and nothing is shown.
        if (poptipHtml == null) {
            DebugLog.logError(TAG, "Failed to parse the S9ML content");
            return;
        }

        try {
            if (poptipHtml.isEmpty()) {
                // Empty output is replaced by the placeholder string.
                poptipHtml = getResources().getString(R.string.poptip_empty);
            }
            // The inline-block wrapper makes offsetWidth track the content width. Its id must
            // match the script above.
            StringBuilder stringBuilder = new StringBuilder(poptipHtml)
                    .insert(0, "<div id=\"poptipContent\" style=\"display:inline-block;\">")
                    .append("</div>");

            webView.loadHtml(stringBuilder.toString(), "poptip.css", fontDir);
            setLinkRect(origin);

            // This listener runs once: it shows the container after the first layout following the
            // load, then removes itself.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int l, int t, int r, int b, int oldL,
                                           int oldT, int oldR, int oldB) {
                    container.setVisibility(View.VISIBLE);
                    removeOnLayoutChangeListener(this);
                }
            });
        } catch (IOException e) {
            // On failure the link rect is left unset and an alert with the exception text is shown
            // instead.
            DebugLog.logErrorWithException(TAG, "Error loading poptip.css", e);
            String alertTitle = "Error: " + e.toString();
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
            builder.setMessage(alertTitle);
            builder.setPositiveButton(R.string.auth_error_dissmiss, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private int getContainerPadding() {
        return containerPadding;
    }

    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        // Shows the gradient while content remains below the visible part. With height 400,
        // content 500 and scale 1: t=50 shows it (450<500), t=100 hides it. A zero-height view
        // hides it.
        boolean showGradient = (t + webView.getHeight() < webView.getContentHeight() * webView.getScale() && webView.getHeight() > 0);
        bottomGradient.setAlpha(showGradient ? 1f : 0f);
    }

    public Rect getContainerRect() {
        // Before the width is known, this is an empty rect at the web view's top-left corner.
        return expanded ? new Rect(webView.getLeft() - horizontalPadding,
                webView.getTop() - topPadding,
                webView.getRight() + horizontalPadding,
                webView.getBottom() + bottomPadding) :
                new Rect(webView.getLeft(), webView.getTop(), webView.getLeft(), webView.getTop());
    }

    public Rect getMaxContainerRect() {
        // Unlike getContainerRect, this also adds containerPadding above and below.
        return new Rect(webView.getLeft() - horizontalPadding,
                webView.getTop() - topPadding - getContainerPadding(),
                webView.getRight() + horizontalPadding,
                webView.getBottom() + bottomPadding + getContainerPadding());
    }

    private int getHorizontalPadding() {
        return horizontalPadding;
    }

    private int getTopPadding() {
        return topPadding;
    }

    private int getBottomPadding() {
        return bottomPadding;
    }

    private void animateOpenFor(int currentWidth) {
        animateOpen(currentWidth);
    }

    public ReaderWebView getReaderWebView() {
        return webView;
    }

}
