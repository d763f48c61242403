/*
 * Shows one bitmap as a zoomable, pannable figure, with a white backing view behind it, a drawn
 * marker bubble for each annotation and at most one open poptip. setContent and onSizeChanged call
 * computeLayout to derive three target rects (fit, inset, zoomed) with their scales. Touch
 * handling, pinch scaling, animation frames, snapping and clamping all end in applyZoom, which
 * alone rewrites currentRect and currentScale, then re-places the markers. A finger lifted on a
 * marker only records it; the host must then call consumeTapAction to open the poptip. While a
 * poptip is anchored, its layout changes move or zoom the image so the poptip fits the listener's
 * bounding rect.
 */
package com.dalnotix.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnotix.android.R;
import com.dalnotix.android.s9ml.object.Blueprint;
import com.dalnotix.android.view.readercardui.PoptipView;
import com.dalnotix.android.view.readercardui.ReaderWebView;

import app.library.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageFigureView extends FrameLayout {

    private ImageView imageView;
    private View scrimView;
    /**
     * The image's displayed rect in this view's coordinates. applyZoom assigns a new object
     * instead of mutating this one, so a reference taken from getCurrentRect stops following later
     * zooms.
     */
    public RectF currentRect = new RectF();
    /**
     * targetRect is the destination of the latest animateTo; a pan clears it, and
     * computePoptipOffset reads it only while the animator runs.
     */
    private RectF defaultRect, zoomedRect, targetRect;
    private RectF insetRect;
    private ValueAnimator animator;
    /**
     * Set by setWidth; measureChild gives MATCH_PARENT children at least this width.
     */
    private int fixedWidth;
    /**
     * Scales are displayed pixels per bitmap pixel. computeLayout sets fit, inset and zoomed;
     * applyZoom sets currentScale.
     */
    private float currentScale = 1.0f, fitScale, insetScale, zoomedScale;
    /**
     * Previous single-pointer position; -1 means no sample yet, so the next move produces a zero
     * shift.
     */
    private float lastTouchX, lastTouchY;
    /**
     * Set by a double tap so the following moves and the end-of-gesture snap are skipped; cleared
     * on ACTION_UP or ACTION_POINTER_DOWN.
     */
    private boolean doubleTapPending;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private Bitmap fullScaleBitmap;
    private Bitmap reducedBitmap;
    /**
     * usingReducedBitmap tells which bitmap the ImageView holds; hasReducedBitmap tells whether a
     * reduced copy exists to swap to.
     */
    private boolean usingReducedBitmap;
    private boolean hasReducedBitmap;
    private boolean aspectFillIfClose = true;
    private Blueprint.Annotation[] annotations;
    /**
     * Index-aligned with annotations: marker i belongs to annotations[i], which repositionMarkers
     * and showPoptip depend on.
     */
    private ArrayList<ImageView> annotationMarkers = new ArrayList<ImageView>();
    /**
     * The marker hidden while its poptip is shown; removePoptip makes it visible again.
     */
    private ImageView expandedMarker;
    private PoptipView poptip;
    private Blueprint.Annotation expandedAnnotation;
    private ReaderWebView.ReaderWebViewDelegate webViewDelegate;
    private File poptipBaseDir;
    private ImageFigureListener listener;

    /* The pixel-unit width of the full size bitmap. */
    private int imageWidth;
    /* The pixel-unit height of the full size bitmap. */
    private int imageHeight;
    /**
     * The image center that pans move. It is reset to currentRect's center at each gesture start
     * and then moved by damped shifts.
     */
    private float focusAnchorX, focusAnchorY;
    /**
     * Undamped sum of pan shifts since the gesture start, reported to onPanned.
     */
    private float totalPanX, totalPanY;
    // start with impossible value to reinitialize scale gesture
    private int lastFocusX = -1, lastFocusY = -1;
    // track which annotation is pending activation (touch-up on a marker)
    private int pendingAnnotationIndex = -1;
    /**
     * Insets that clampPan keeps the image within. It is created in onFinishInflate and replaced
     * by fitSystemWindows, so the padding setters need inflation to have run.
     */
    private Rect viewBoundPadding;
    // vertical midpoint of available area (viewport)
    private int centerY;
    /**
     * Picks how a poptip's layout change is accommodated: PAN slides the image, SCALE shrinks it.
     */
    private GestureMode gestureMode = GestureMode.PAN;
    /**
     * When true, any pan, zoom or clamp closes the poptip; when false, it only un-anchors it.
     */
    private boolean closePoptipOnPan = true;

    /**
     * Host callbacks. A null listener is allowed, and then the poptip bounding rect falls back to
     * this view's full bounds.
     */
    public static interface ImageFigureListener {
        public void onTouchBegan(ImageFigureView view);
        public void onTouchEnded(ImageFigureView view);

        /**
         * Returns the rect (in view coordinates) in which this view should
         * try to lay out its children.
         * @return Rect containing the view's valid children layout space.
         */
        public Rect getBoundingRect();
        public void onAnnotationExpanded(Blueprint.Annotation a);
        public void onZoomStarted(ImageFigureView imageFigureView);
        public void onZoomSettled(ImageFigureView imageFigureView);
        public void onPanned(ImageFigureView imageFigureView, float x, float y);
    }

    /**
     * Each level names a rect/scale pair from computeLayout: defaultRect/fitScale,
     * insetRect/insetScale, zoomedRect/zoomedScale.
     */
    public enum ZoomLevel {
        ASPECT_FIT,
        ASPECT_FIT_INSET,
        MAXIMUM_SIZE
    }

    public enum GestureMode {
        PAN,
        SCALE
    }

    public ImageFigureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        // Keeps a copy of the system insets as the clamp padding, replacing any values from the
        // padding setters.
        viewBoundPadding = new Rect(insets);
        return super.fitSystemWindows(insets);
    }

    private void onPaddingChanged() {
    }

    public void setAspectFillIfClose(boolean aspectFillIfClose) {
        this.aspectFillIfClose = aspectFillIfClose;
    }

    public void setClosePoptipOnPan(boolean closePoptipOnPan) {
        this.closePoptipOnPan = closePoptipOnPan;
    }
    @Override
    protected void onFinishInflate() {
        // Requires a child with id imagefigure_image. It also sets up the pinch and double-tap
        // detectors that onTouchEvent feeds.
        super.onFinishInflate();

        viewBoundPadding = new Rect();

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onZoomStarted(ImageFigureView.this);
                }

                // The factor is relative to the previous scale event, so multiplying by
                // currentScale gives the new absolute scale.
                float scale = currentScale * detector.getScaleFactor();

                applyScaleAt(scale, (int)detector.getFocusX(), (int)detector.getFocusY());

                return true;
            }
        });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps are not handled here; the host reports taps through
                // consumeTapAction.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleTapPending = true;

                removePoptip();

                // Double tap toggles: from any scale other than the fit scale it goes back to fit,
                // and from fit it goes to the zoomed level.
                if (currentScale != fitScale) {
                    zoomToLevel(ZoomLevel.ASPECT_FIT, true);
                } else {
                    zoomToLevel(ZoomLevel.MAXIMUM_SIZE, true);
                }

                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        imageView = (ImageView) findViewById(R.id.imagefigure_image);

        scrimView = new View(getContext());
        scrimView.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Inserting at the ImageView's index pushes the ImageView up one slot, so the white
        // backing view draws beneath the image.
        addView(scrimView, indexOfChild(imageView));
    }

    public Bitmap getFullScaleBitmap() {
        return fullScaleBitmap;
    }

    public void setDisplayBitmap(Bitmap bitmap) {
        // use a scaled-down bitmap when the source is much larger than the fit rect
        if (bitmap.getWidth() > defaultRect.width() * 1.5f ||  bitmap.getHeight() > defaultRect.height() * 1.5f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)defaultRect.width(), (int)defaultRect.height(), false);
            hasReducedBitmap = true;
            usingReducedBitmap = true;
            reducedBitmap = bitmap;
        }

        imageView.setImageBitmap(bitmap);
    }

    /**
     * Adds one marker per annotation, in annotation order. Markers from earlier calls are replaced.
     * The reduced bitmap and zoom are only set up once the view has a width; otherwise
     * onSizeChanged does it.
     */
    public void setContent(Bitmap bitmap, Blueprint.Annotation[] annotations, boolean isPartOfMultiple) {
        this.fullScaleBitmap = bitmap;

        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();

        // annotation setting
        this.annotations = annotations;

        // drop markers from earlier calls so markers pair with these annotations
        for (ImageView oldMarker : annotationMarkers) {
            removeView(oldMarker);
        }
        annotationMarkers.clear();

        // now, add annotations to the view after the image view (so they draw above it)
        int initialMarkerIndexInSubviews = indexOfChild(imageView);
        // A null annotations array adds no markers.
        for (int i = 0; annotations != null && i < annotations.length; i++) {

            ImageView markerView = new ImageView(getContext());

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(getResources().getColor(R.color.content_color));
            textPaint.setTextSize(DisplayUtils.dpToPx(16.0F, metrics));
            textPaint.setTypeface((Typeface.create("sans-serif", Typeface.BOLD)));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);

            String labelText;
            // Figures in a set get 1-based numbers; a lone figure gets the "i" label.
            if (isPartOfMultiple) {
                labelText = Integer.toString(i + 1);
            } else {
                labelText = "i";
            }

            Rect textBounds = new Rect();
            textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);

            // marker bubble is drawn from a 9-patch
            NinePatchDrawable d = (NinePatchDrawable) getResources().getDrawable(R.drawable.annotation_marker_bg);

            // The bubble is the text width plus 10dp, but never narrower than the 9-patch's
            // intrinsic width.
            int bitmapWidth = Math.max(textBounds.width() + (int)DisplayUtils.dpToPx(10.0f, metrics), d.getIntrinsicWidth());

            int tailLength = (int)DisplayUtils.dpToPx(10.0f, metrics);
            int tailWidth = (int)DisplayUtils.dpToPx(18.0f, metrics);

            Point top = new Point();
            Point left = new Point();
            Point right = new Point();

            // The tail base reaches 3dp into the bubble so that no seam shows between them.
            int intoView = (int)DisplayUtils.dpToPx(3.0f, metrics);

            // extra room taken by the tail beside or below the bubble
            int extraWidth = tailLength;
            int extraHeight;
            // offset for tail orientation
            int offsetX, offsetY;

            // Comparing the literals first makes a null orientation fall into the tail-down branch
            // instead of throwing.
            String orientation = annotations[i].orientation;
            if ("tailleft".equals(orientation)) {
                // Tail left: the tip is at x=0, the base is at x=tailLength, and the bubble is
                // shifted right by tailLength minus the 3dp overlap.
                top.set(0, d.getIntrinsicHeight() / 2);
                left.set(tailLength, d.getIntrinsicHeight() / 2 - tailWidth / 2);
                right.set(tailLength, d.getIntrinsicHeight() / 2 + tailWidth / 2);
                offsetX = tailLength - intoView;
                offsetY = 0;
                extraHeight = 0;
            } else if ("tailright".equals(orientation)) {
                // Tail right: the bubble stays at x=0 and the tip sits tailLength beyond its right
                // edge.
                top.set(bitmapWidth + tailLength, d.getIntrinsicHeight() / 2);
                left.set(bitmapWidth - intoView, d.getIntrinsicHeight() / 2 - tailWidth / 2);
                right.set(bitmapWidth - intoView, d.getIntrinsicHeight() / 2 + tailWidth / 2);
                offsetX = 0;
                offsetY = 0;
                extraHeight = 0;
            } else if ("tailup".equals(orientation)) {
                // Tail up: the tip is at the top center, and the bubble is pushed down by
                // tailLength.
                top.set(bitmapWidth / 2, 0);
                left.set(bitmapWidth / 2 - tailWidth / 2, intoView + tailLength);
                right.set(bitmapWidth / 2 + tailWidth / 2, intoView + tailLength);
                offsetX = 0;
                offsetY = tailLength;
                extraHeight = tailLength;
                extraWidth = 0;
            } else {
                // Tail down: the tip is tailLength below the bubble's bottom center.
                top.set(bitmapWidth / 2, d.getIntrinsicHeight() + tailLength);
                left.set(bitmapWidth / 2 - tailWidth / 2, d.getIntrinsicHeight() - intoView);
                right.set(bitmapWidth / 2 + tailWidth / 2, d.getIntrinsicHeight() - intoView);
                offsetX = 0;
                offsetY = 0;
                extraHeight = tailLength;
                extraWidth = 0;
            }

            Bitmap resultBitmap = Bitmap.createBitmap(extraWidth + bitmapWidth, d.getMinimumHeight() + extraHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(resultBitmap);
            Path triPath = new Path();

            triPath.moveTo(top.x, top.y);
            triPath.lineTo(left.x, left.y);
            triPath.lineTo(right.x, right.y);
            triPath.lineTo(top.x, top.y);
            // The triangle is filled with the text paint before the bubble is drawn, so the bubble
            // covers the tail's base.
            canvas.drawPath(triPath, textPaint);

            d.setBounds(offsetX, offsetY, bitmapWidth + offsetX, d.getIntrinsicHeight() + offsetY);
            d.draw(canvas);

            int textOffsetX = bitmapWidth / 2 + offsetX;
            // Baseline for vertical centering, where ascent is negative. For example, a 40px
            // bubble with ascent -15 and descent 4 gives 20 + 5.5, truncated to 25.
            int textOffsetY = (int) (d.getIntrinsicHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2.0f) + offsetY;
            // nudge the text down by 1dp
            textOffsetY += (int)DisplayUtils.dpToPx(1.0f, metrics);
            canvas.drawText(labelText, textOffsetX, textOffsetY, textPaint);
            markerView.setImageBitmap(resultBitmap);

            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            markerView.setLayoutParams(layout);
            // The tag holds the annotation index.
            markerView.setTag(i);
            addView(markerView, initialMarkerIndexInSubviews+1);
            annotationMarkers.add(markerView);
        }

        // With a zero view width the derived rects are degenerate, so bitmap reduction and the
        // first fit wait for onSizeChanged.
        computeLayout();

        if (getWidth() > 0) {
            setDisplayBitmap(fullScaleBitmap);
            applyZoom(fitScale, defaultRect.centerX(), defaultRect.centerY());
        }
    }

    public void setWidth(int value) {
        // Requires layout params to be set already; rewriting the width triggers a new measure
        // pass.
        if (fixedWidth != value) {
            fixedWidth = value;

            // force size recalculation
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = value;
            setLayoutParams(layoutParams);
        }
    }

    private void computeLayout() {
        // Divides by the bitmap size, so setContent must have run first.
        float heightScale = getHeight() / (float)imageHeight;
        float widthScale = getWidth() / (float)imageWidth;

        // "fit scale" is the scale for the image to fit within the height/width bounds
        float minScale;
        // "fill scale" is the scale for the image to fill within the height/width bounds
        float maxScale;

        minScale = Math.min(widthScale, heightScale);
        maxScale = Math.max(widthScale, heightScale);

        // check if the image we have is "close" to the maxScale size, within 15%
        boolean scaleToFill = false;
        int maxWidth = (int)(imageWidth * maxScale);
        int maxHeight = (int)(imageHeight * maxScale);
        // Fill is chosen when the filled image overflows each side by less than about 1/0.85. For
        // a 1000x900 image in a 1000x800 view, the fill scale 1.0 gives 850<1000 and 765<800, so
        // it fills. For a 2000x1000 image, 1600*0.85=1360 is not below 1000, so it fits at 0.5.
        if (aspectFillIfClose && maxWidth * 0.85f < getWidth() && maxHeight*0.85f < getHeight()) {
            scaleToFill = true;
        }

        if (scaleToFill) {
            fitScale = maxScale;
            minScale = maxScale;
        } else {
            fitScale = minScale;
        }

        // vertical center of the view
        centerY = (int) (getHeight() * 0.50f);

        // establish the "fit" rect (the aspectFit is centered and contained within this view space)
        defaultRect = rectForScale(minScale, getWidth()/2, centerY);

        // establish the "inset" rect, a slightly smaller copy of the "fit" rect
        insetRect = new RectF(defaultRect);
        // inset the "fit" bounds by 40dp along the longer side, proportionally along the other
        if (defaultRect.width() > defaultRect.height()) {
            float horizontalInset = DisplayUtils.dpToPx(40.0f, getResources().getDisplayMetrics());
            float verticalInset = (defaultRect.height() / defaultRect.width()) * horizontalInset;
            insetRect.inset(horizontalInset, verticalInset);
        } else {
            float verticalInset = DisplayUtils.dpToPx(40.0f, getResources().getDisplayMetrics());
            float horizontalInset = (defaultRect.width() / defaultRect.height()) * verticalInset;
            insetRect.inset(horizontalInset, verticalInset);
        }
        insetScale = insetRect.width()/imageWidth;

        // establish the "zoomed" rect, centered in the view
        int detailScaleWidth = minScale < 1.0f ? imageWidth : (int)(defaultRect.width()*1.25f);
        int detailScaleHeight = minScale < 1.0f ? imageHeight : (int)(defaultRect.height()*1.25f);

        int detailX = (getWidth()-detailScaleWidth) / 2;
        int detailY = (int)((getHeight()-detailScaleHeight) * 0.5);
        zoomedRect = new RectF(detailX, detailY, detailX+detailScaleWidth, detailY+detailScaleHeight);
        zoomedScale = detailScaleWidth / (float)imageWidth;
    }

    /**
     * Computes the rect of the image at the given scale, centered
     * on the given point.
     */
    private RectF rectForScale(float scale, float centerX, float centerY) {

        float h = scale * imageHeight;
        float w = scale * imageWidth;

        return new RectF(
                centerX - w / 2.0f,
                centerY - h / 2.0f,
                centerX - w / 2.0f + w,
                centerY - h / 2.0f + h
        );
    }

    public Bitmap getBitmap() {
        // Returns whichever bitmap is displayed, reduced or full scale, so callers size the image
        // matrix from the displayed bitmap.
        if (imageView.getDrawable() == null) {
            return null;
        } else {
            return ((BitmapDrawable)(imageView.getDrawable())).getBitmap();
        }
    }

    /**
     * True once showPoptip completes; the poptip layout listener moves the image only while this
     * holds. resetPoptipState clears it when poptips stay open on pan.
     */
    private boolean poptipAnchored = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Disabled views consume nothing, so touches reach the parent.
        if (!isEnabled()) {
            return false;
        }

        // a gesture starts on the first touch down or when going from two pointers to one
        boolean gestureStart = ev.getActionMasked() == MotionEvent.ACTION_DOWN || (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP && ev.getPointerCount() == 2);

        // track pan gesture (scroll event)
        final boolean isPanning = ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1;
        final boolean isGestureEnding = ev.getActionMasked() == MotionEvent.ACTION_UP;

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each new touch clears the dismissal report and any marker hit from the previous
            // touch.
            poptipDismissed = false;
            pendingAnnotationIndex = -1;
        }

        if (gestureStart) {
            lastTouchX = -1;
            lastTouchY = -1;

            // track anchor based on gesture start, so we can reference whichever point you touched
            // as the incremental pan progresses from there
            focusAnchorX = currentRect.centerX();
            focusAnchorY = currentRect.centerY();

            totalPanX = 0;
            totalPanY = 0;
        }

        // Right after a gesture start the sample is (-1,-1), normally outside the image, so the
        // first move only records its point and panning begins on the next move.
        boolean touchInsideRect = currentRect.contains(lastTouchX, lastTouchY);

        // ignore pans that didn't start on the image or that follow a double tap
        if (isPanning && (!touchInsideRect || doubleTapPending)) {
            if (currentRect.contains(ev.getX(), ev.getY())) {
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
            }
            return true;
        }

        // a multi-touch with no pointer on the image snaps the zoom and is consumed
        boolean touchOnImage = false;
        for (int i = 0; ev.getPointerCount() > 1 && i < ev.getPointerCount(); i++) {
            int x = (int)ev.getX(i);
            int y = (int)ev.getY(i);
            if (currentRect.contains(x, y)) {
                touchOnImage = true;
                break;
            }
        }
        // A multi-touch with no pointer on the image is treated as the end of a pinch and snaps,
        // unless an animation is already settling it.
        if (ev.getPointerCount() > 1 && !touchOnImage) {
            if (!(animator != null && animator.isRunning())) {
                snapZoom(true);
            }
            return true;
        }

        // zoom event (scale level)
        scaleDetector.onTouchEvent(ev);

        gestureDetector.onTouchEvent(ev);

        // a single-pointer move pans the image
        if (isPanning) {
            // stop any running animation
            if (animator != null) {
                // Clearing targetRect stops computePoptipOffset from using the destination of a
                // cancelled animation.
                targetRect = null;
                animator.cancel();
            }

            float x = ev.getX();
            float y = ev.getY();

            // The -1 sentinel from a gesture start yields a zero shift, and no pan is applied.
            float xShift = lastTouchX == -1 ? 0 : x - lastTouchX;
            float yShift = lastTouchY == -1 ? 0 : y - lastTouchY;

            // update last touch
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();

            if (xShift != 0 || yShift != 0) {

                totalPanX += xShift;
                totalPanY += yShift;

                if (listener != null) {
                    listener.onPanned(this, totalPanX, totalPanY);
                }

                int minX = 0, maxX = getWidth(), minY = 0, maxY = getHeight();
                // A poptip sticking out past the image widens the allowed range. For example, if
                // it extends 30px left of the image, the image may sit 30px right of the edge
                // before damping starts.
                if (poptip != null) {
                    Rect poptipContainerRect = poptip.getContainerRect();
                    minX += (int)Math.max(0, currentRect.left - poptipContainerRect.left);
                    maxX = (int)(maxX - Math.max(0, poptipContainerRect.right - currentRect.right));

                    minY += (int)Math.max(0, currentRect.top - poptipContainerRect.top);
                    maxY = (int)(maxY - Math.max(0, poptipContainerRect.bottom - currentRect.bottom));
                }

                // if we're overpanning, damp the pan
                xShift = currentRect.left > minX || currentRect.right < maxX ? xShift*0.4f : xShift;
                yShift = currentRect.top > minY || currentRect.bottom < maxY ? yShift * 0.4f : yShift;

                focusAnchorX += xShift;
                focusAnchorY += yShift;

                // Runs before applyZoom so that a closed poptip's link rect is not updated.
                resetPoptipState();

                applyZoom(currentScale, focusAnchorX, focusAnchorY);
            }

        }

        // reset tracking focus point when pointers count changes
        if (gestureStart || isGestureEnding) {
            // Clearing the focus sample makes the next applyScaleAt skip its focus-drift
            // correction, so a new pinch does not jump.
            lastFocusX = -1;
            lastFocusY = -1;
        }

        // Lifting a finger settles the image unless the touch was a double tap or it ended inside
        // the poptip.
        if (isGestureEnding && !doubleTapPending && !isPointInPoptip((int)ev.getX(), (int)ev.getY())) {
            snapZoom(true);
        }
        if (isGestureEnding || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            doubleTapPending = false;
        }

        if (isGestureEnding) {
            if (listener != null) {
                // On each final lift the listener gets onTouchBegan and then onTouchEnded.
                listener.onTouchBegan(this);
                listener.onTouchEnded(this);
            }

            // Any lift over a marker records it, including one that ends a pan; consumeTapAction
            // later opens it.
            int markerIndex = markerIndexAt((int)ev.getX(), (int)ev.getY());
            if (markerIndex >= 0) {
                pendingAnnotationIndex = markerIndex;
            }
        }

        return true;
    }

    /* Return index of marker which is hit at this coordinate. If no hits, return -1 */
    public int markerIndexAt(int x, int y) {
        // Hit-tests the marker frames in annotation order, so where markers overlap the lowest
        // index wins.
        for (int i = 0; i< annotationMarkers.size(); i++) {
            ImageView markerView = annotationMarkers.get(i);

            Rect frame = new Rect(markerView.getLeft(), markerView.getTop(), markerView.getRight(), markerView.getBottom());
            if (frame.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isPointInPoptip(int x, int y) {
        if (poptip != null) {
            return poptip.getContainerRect().contains(x, y);
        } else {
            return false;
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // A zero height skips layout. Otherwise the fit is recomputed and the image returns to the
        // fit rect, discarding any zoom or pan.
        if (height != 0) {
            computeLayout();

            if (fullScaleBitmap != null) {
                // image may need to be replaced to match the new size
                setDisplayBitmap(fullScaleBitmap);

                applyZoom(fitScale, defaultRect.centerX(), defaultRect.centerY());
            }
        }

        if (poptip != null) {
            // Caps the open poptip at 70% of the new height, the same cap showPoptip applies.
            poptip.setS9MaxHeight((int)(height * 0.7f));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // lay the white backing view out under the current image rect
        RectF scrimFrame = new RectF(currentRect);
        // currentRect is in the ImageView's coordinates; adding its offset gives this view's
        // coordinates.
        scrimFrame.offset(imageView.getLeft(), imageView.getTop());
        // inset by 1 so it stays within the image's edges
        scrimFrame.inset(1,1);

        scrimView.layout((int)scrimFrame.left, (int)scrimFrame.top, (int)scrimFrame.right, (int)scrimFrame.bottom);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {

        ViewGroup.LayoutParams lp = child.getLayoutParams();

        // Children are measured against their own width instead of the parent's width spec.
        // MATCH_PARENT becomes the view width or fixedWidth, whichever is larger.
        int measuredWidth = lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? Math.max(getWidth(), fixedWidth) : lp.width;

        // With an UNSPECIFIED zero parent spec, a fixed width is exact and WRAP_CONTENT stays
        // unspecified, so markers take their bitmap's width.
        int childWidthMeasureSpec = FrameLayout.getChildMeasureSpec(0,
                0 + 0,
                measuredWidth);

        int childHeightMeasureSpec = FrameLayout.getChildMeasureSpec(parentHeightMeasureSpec,
                0 + 0,
                lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // Same width rule as measureChild, with margins and used width subtracted by
        // getChildMeasureSpec.
        int measuredWidth = lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? Math.max(getWidth(), fixedWidth) : lp.width;

        int childWidthMeasureSpec =
                FrameLayout.getChildMeasureSpec(0,
                        0 + lp.leftMargin + lp.rightMargin +
                                widthUsed,
                        measuredWidth);

        int childHeightMeasureSpec =
                FrameLayout.getChildMeasureSpec(parentHeightMeasureSpec,
                        0 + lp.topMargin + lp.bottomMargin +
                                heightUsed, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }


    public void zoomToLevel(ZoomLevel level, boolean animated) {
        RectF zoomRect = null;
        float zoomScale = 0;
        switch (level) {
            case ASPECT_FIT:
                zoomRect = defaultRect;
                zoomScale = fitScale;
                break;
            case ASPECT_FIT_INSET:
                zoomRect = insetRect;
                zoomScale = insetScale;
                break;
            case MAXIMUM_SIZE:
                zoomRect = zoomedRect;
                zoomScale = zoomedScale;
                break;
        }

        // Closes or un-anchors the poptip before the move, as pans and clamps do.
        resetPoptipState();

        if (animated) {
            // With animation, onZoomSettled below fires when the 150ms animation starts, not when
            // it finishes.
            animateTo(zoomRect, 150, true);
        } else {
            applyZoom(zoomScale, zoomRect.centerX(), zoomRect.centerY());
        }

        if (listener != null) {
            listener.onZoomSettled(this);
        }
    }


    public void snapZoom(boolean animated) {
        // For example, with fitScale 0.5 and insetScale 0.38 the midpoint is 0.44: a scale of 0.4
        // snaps to inset, 0.47 snaps to fit, and 0.6 keeps its zoom and is only clamped.
        if (currentScale < (fitScale + insetScale) / 2.0f) {
            zoomToLevel(ZoomLevel.ASPECT_FIT_INSET, animated);
        } else if (currentScale <= fitScale) {
            zoomToLevel(ZoomLevel.ASPECT_FIT, animated);
        } else {
            clampPan(animated);
        }
    }

    private void repositionMarkers() {
        for (int i=0; i<annotationMarkers.size(); i++) {
            ImageView annotationMarker = annotationMarkers.get(i);
            // Relies on markers and annotations sharing indices.
            Blueprint.Annotation annotation = annotations[i];
            PointF annotationPoint = annotationPoint(annotation, currentScale, currentRect.left, currentRect.top);
            PointF tailOffset = tailOffset(annotation);

            PointF annotationOrigin = new PointF(annotationPoint.x, annotationPoint.y);
            // Shifts by a fraction of the marker bitmap so its tail tip lands on the point. For a
            // tail-down 60x50 marker the origin is (x-30, y-50).
            annotationOrigin.x += tailOffset.x * ((BitmapDrawable)annotationMarker.getDrawable()).getBitmap().getWidth();
            annotationOrigin.y += tailOffset.y * ((BitmapDrawable)annotationMarker.getDrawable()).getBitmap().getHeight();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)annotationMarker.getLayoutParams();
            // Markers are placed by top-left margins, so each call relayouts them.
            layoutParams.setMargins((int)annotationOrigin.x, (int)annotationOrigin.y, 0, 0);
            annotationMarker.setLayoutParams(layoutParams);

            if (annotation == expandedAnnotation) {
                // Keeps the open poptip's tail pointing at its annotation as the image moves.
                poptip.setLinkRect(new Rect((int)annotationPoint.x, (int)annotationPoint.y, (int)annotationPoint.x, (int)annotationPoint.y));
            }
        }
    }

    private PointF annotationPoint(Blueprint.Annotation annotation, float scale, float xOffset, float yOffset) {
        // The location is in bitmap pixels; scaling and adding the image rect's origin gives view
        // coordinates.
        return new PointF((float) annotation.location.x*scale + xOffset, (float) annotation.location.y*scale + yOffset);
    }

    private PointF tailOffset(Blueprint.Annotation annotation) {
        PointF offset = new PointF();

        // Returns fractions of an element's size that place its tail tip at the origin point; a
        // null orientation gives no shift.
        if (annotation.orientation != null) {
            if (annotation.orientation.equals("tailleft")) {
                offset.y = -0.5f;
            } else if (annotation.orientation.equals("tailright")) {
                offset.y = -0.5f;
                offset.x = -1.0f;
            } else  if (annotation.orientation.equals("tailup")) {
                offset.x = -0.5f;
            } else  {
                offset.x = -0.5f;
                offset.y = -1.0f;
            }
        }

        return offset;
    }

    public void zoomToRect(RectF zoomRect) {
        if (zoomRect == null) {
            return;
        }

        if (animator != null) {
            animator.cancel();
        }

        // Treats zoomRect as a bitmap-pixel region and picks the largest scale that fits it in the
        // view. For example, in a 1000x800 view the region (200,100,700,500) gives scale 2, and
        // the target rect starts at (-400,-200), so the region's corner lands at the view origin.
        float zoomScale = Math.min(getWidth()/zoomRect.width(), getHeight()/zoomRect.height());
        float intrinsicMaxWidth = imageWidth*zoomScale;
        float intrinsicMaxHeight = imageHeight*zoomScale;

        RectF scaledRect = new RectF(-zoomRect.left*zoomScale,
                -zoomRect.top*zoomScale,
                -zoomRect.left*zoomScale+intrinsicMaxWidth,
                -zoomRect.top*zoomScale+intrinsicMaxHeight);

        // Starts a 500ms animated zoom to that rect, even when a poptip is open.
        animateTo(scaledRect, 500, true);
    }

    private void applyZoom(float scale, float centerX, float centerY) {

        // swap between the reduced and the full-scale bitmap around the fit scale
        if (hasReducedBitmap) {
            if (usingReducedBitmap && scale > fitScale) {
                // when moving beyond "snapped to bounds", swap in the higher res image
                usingReducedBitmap = false;
                imageView.setImageBitmap(fullScaleBitmap);
            } else if (!usingReducedBitmap && scale <= fitScale) {
                usingReducedBitmap = true;
                imageView.setImageBitmap(reducedBitmap);
            }
        }



        RectF rect = rectForScale(scale, centerX, centerY);

        // Nothing to do if our frame hasn't changed.
        if (!rect.equals(currentRect)) {
            // Set the image to automatically scale to internal bitmap fit (using FILL, rather than FIT)
            Bitmap bmp = getBitmap();
            if (bmp != null) {
                Matrix matrix = new Matrix();
                RectF imgRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                // Maps the whole displayed bitmap onto the rect. Reduced and full bitmaps both
                // work because imgRect comes from whichever is shown.
                matrix.setRectToRect(imgRect, rect, Matrix.ScaleToFit.FILL);
                imageView.setImageMatrix(matrix);
            }

            // onLayout places the backing view from currentRect, which is assigned below before
            // that layout runs.
            scrimView.requestLayout();

            // describe level of zoom so we can reference when situating annotations
            currentRect = rect;
            currentScale = scale;

            // reposition marker views and the active poptip's link rect
            repositionMarkers();
        }
    }

    public void continueAnimation(RectF target) {
        // Redirects to a new target over the rest of a 500ms run, decelerating without a fresh
        // ease-in. For example, at fraction 0.4 it takes 300ms. It needs an existing animator,
        // which every caller checks.
        animateTo(target, (long) (500 - 500*animator.getAnimatedFraction()), false);
    }

    public void animateTo(final RectF targetRectVal, long duration, boolean acclerationCurve) {
        if (targetRectVal == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }

        targetRect = targetRectVal;
        // The target scale comes from the target's width alone; its height only affects the
        // center.
        final float scaleDelta = targetRectVal.width() / imageWidth - currentScale;
        final float startScale = currentScale;

        // Safe to hold because applyZoom replaces currentRect instead of mutating it, so the start
        // stays fixed during the run.
        final RectF startRect = currentRect;
        final float dx = targetRectVal.centerX() - currentRect.centerX();
        final float dy = targetRectVal.centerY() - startRect.centerY();

        // end early if already animated to desired point
        if (scaleDelta == 0 && dx == 0 && dy == 0) {
            return;
        }

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);

        if (acclerationCurve) {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            animator.setInterpolator(new DecelerateInterpolator());
        }

        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (Float) valueAnimator.getAnimatedValue();

                // Scale and center are each interpolated along the eased progress, and every frame
                // goes through applyZoom.
                float scale = startScale + progress * scaleDelta;
                // shift pan to reflect relative changes in x and y coordinates
                float centerX = startRect.centerX() + progress * dx;
                float centerY = startRect.centerY() + progress * dy;

                applyZoom(scale, centerX, centerY);
            }
        });
        animator.start();
    }

    /**
     * Clamps to view edges no matter what, also keeps the bounds clamped to not inset beyond the visible poptip(s).
     * @param animated whether the bound adjustment should include animation
     */
    public void clampPan(boolean animated) {
        // For example, in a 1000-wide view an 800-wide image is centered at left 100. A 1500-wide
        // image with no padding has its left clamped into [-500, 0].
        RectF bounds = new RectF(currentRect);

        int currentWidth = (int)bounds.width();
        int currentHeight = (int)bounds.height();

        // if smaller than width, center horizontally
        if (currentWidth < getWidth()) {
            bounds.left = (getWidth() - currentWidth) / 2;
        } else {
            // if larger than width, engage clamping for current rect within view bounds
            // padding and poptip bounds
            int minLeft = viewBoundPadding.left;
            int maxLeft = getWidth() - currentWidth - viewBoundPadding.right;

            if (poptip != null) {
                Rect poptipContainerRect = poptip.getContainerRect();
                // A poptip sticking out past the image moves the limits inward by that overhang,
                // so clamping keeps the poptip on screen.
                minLeft += Math.max((int) (currentRect.left - poptipContainerRect.left), 0);
                maxLeft -= Math.max((int) (poptipContainerRect.right - currentRect.right), 0);
            }

            // Applying the max last means the right-side limit wins when the two limits cross.
            bounds.left = Math.min(bounds.left, minLeft);
            bounds.left = Math.max(bounds.left, maxLeft);
        }


        // if smaller than height, center vertically
        if (currentHeight < getHeight()) {
            bounds.top = centerY - currentHeight / 2;
        } else {
            // if larger than height, engage clamping for current rect within view bounds
            // padding and poptip bounds
            int minTop = viewBoundPadding.top;
            int maxTop = getHeight() - currentHeight - viewBoundPadding.bottom;

            if (poptip != null) {
                Rect poptipContainerRect = poptip.getContainerRect();
                minTop += Math.max((int)(currentRect.top - poptipContainerRect.top), 0);
                maxTop -= Math.max((int) (poptipContainerRect.bottom - currentRect.bottom), 0);
            }

            bounds.top = Math.min(bounds.top, minTop);
            bounds.top = Math.max(bounds.top, maxTop);
        }

        // normalize rect bounds
        bounds.right = bounds.left+currentWidth;
        bounds.bottom = bounds.top+currentHeight;

        // Runs even when nothing moves, so a clamp always closes or un-anchors the poptip.
        resetPoptipState();

        // animate
        if (!bounds.equals(currentRect)) {
            if (animated) {
                animateTo(bounds, 150, true);
            } else {
                applyZoom(currentScale, bounds.centerX(), bounds.centerY());
            }
        }
    }

    /**
     * Shows the poptip for the annotation at this index.
     */
    public void showPoptip(int annotationIndex) {
        // The index must be valid. Asking for the already open annotation does nothing.
        Blueprint.Annotation annotation = annotations[annotationIndex];

        if (expandedAnnotation != annotation) {
            if (poptip != null) {
                removePoptip();
            }

            expandedAnnotation = annotation;

            poptip = (PoptipView) LayoutInflater.from(getContext()).inflate(R.layout.web_reader_poptip, this, false);

            // Poptips that stay open during pans may scroll off screen.
            poptip.setScrollsOffScreen(!closePoptipOnPan);

            poptip.getReaderWebView().setReaderWebViewDelegate(webViewDelegate);
            poptip.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    // move or zoom the image so the poptip fits
                    if (poptipAnchored) {
                        switch (gestureMode) {
                            case PAN:
                                revealPoptip();
                                break;
                            case SCALE:
                                zoomToPoptip();
                                break;
                        }
                    }
                }
            });

            // The poptip height is capped at 70% of this view and at the host's bounding rect
            // height.
            int expandedHeight = Math.min((int)(getHeight()*0.7f), getPoptipBoundingRect().height());
            poptip.setS9MaxHeight(expandedHeight);

            PointF linkPointAbsolute = annotationPoint(annotation, currentScale, currentRect.left, currentRect.top);
            Rect linkRect = new Rect((int)linkPointAbsolute.x, (int)linkPointAbsolute.y,(int)linkPointAbsolute.x,(int) linkPointAbsolute.y);
            // match the poptip tail to the annotation's orientation
            if (annotation.orientation != null) {
                if (annotation.orientation.equals("tailleft")) {
                    poptip.setPoptipTailOrientation(PoptipView.TailOrientation.TAIL_LEFT);
                } else if (annotation.orientation.equals("tailright")) {
                    poptip.setPoptipTailOrientation(PoptipView.TailOrientation.TAIL_RIGHT);
                } else if (annotation.orientation.equals("tailup")) {
                    poptip.setPoptipTailOrientation(PoptipView.TailOrientation.TAIL_UP);
                } else {
                    poptip.setPoptipTailOrientation(PoptipView.TailOrientation.TAIL_DOWN);
                }
            }

            expandedMarker = annotationMarkers.get(annotationIndex);
            // hide the marker when we present the poptip
            expandedMarker.setVisibility(View.INVISIBLE);

            // Inserted above the image and all markers so the poptip draws on top.
            int insertIndexInViewTree = indexOfChild(imageView)+1+annotationMarkers.size();
            poptip.showPoptip(linkRect, annotation.getText(), poptipBaseDir);
            addView(poptip, insertIndexInViewTree);

            if (listener != null) {
                listener.onAnnotationExpanded(expandedAnnotation);
            }

            // Set last, so layout passes during setup move the image only from this point on.
            poptipAnchored = true;
        }
    }

    public void removePoptip() {
        if (poptip != null) {
            // Records the dismissal for consumeTapAction's return value.
            poptipDismissed = true;

            removeView(poptip);
            poptip = null;
            expandedAnnotation = null;
        }

        if (expandedMarker != null) {
            expandedMarker.setVisibility(View.VISIBLE);
        }
    }

    public void resetPoptipState() {
        if (closePoptipOnPan) {
            removePoptip();
        } else {
            // The poptip stays open but no longer pulls the image, so the user's move is not
            // undone.
            poptipAnchored = false;
        }
    }

    private void revealPoptip() {
        RectF out = new RectF();
        // Slides the image by the poptip's overflow. A running animation is redirected to the
        // shifted target instead of restarting.
        Point offset = computePoptipOffset(out, new PointF());
        if (offset != null && offset.x != 0 || offset.y != 0) {
            RectF poptipOffsetViewBounds = new RectF(out.left, out.top, out.right, out.bottom);
            poptipOffsetViewBounds.offset(offset.x, offset.y);
            if (animator != null && animator.isRunning()) {
                continueAnimation(poptipOffsetViewBounds);
            } else {
                animateTo(poptipOffsetViewBounds, 500, true);
            }
        }
    }

    private void zoomToPoptip() {
        RectF out = new RectF();
        PointF annotationLocation = new PointF();

        Point offset = computePoptipOffset(out, annotationLocation);
        // Shrinks the image about the view edge the poptip overflows so the annotation point moves
        // inward by the overflow. For example, with width 2000, the annotation at x=800 and
        // overflow -50, the anchor is x=0, shrinkX is 125, and the image scales by 0.9375, putting
        // the point at 750.
        if (offset != null && offset.x != 0 || offset.y != 0) {
            // anchor the zoom at the view edge the poptip overflows
            int dstVertex = getWidth() / 2;
            int dstHorizon = getHeight() / 2;
            if (offset.x != 0) {
                if (offset.x > 0) {
                    dstVertex = getWidth();
                } else {
                    dstVertex = 0;
                }
            }
            if (offset.y != 0) {
                if (offset.y > 0) {
                    dstHorizon = getHeight();
                } else {
                    dstHorizon = 0;
                }
            }

            float slideWidth = out.width();
            float slideHeight = out.height();
            float shrinkX = offset.x != 0 ? offset.x * (slideWidth / (dstVertex - annotationLocation.x)) : 0;
            float shrinkY = offset.y != 0 ? offset.y * (slideHeight / (dstHorizon - annotationLocation.y)) : 0;

            // Taking the smaller factor keeps the aspect ratio and satisfies both axes.
            float zoomScale = Math.min((slideWidth - shrinkX)/imageWidth, (slideHeight - shrinkY)/imageHeight);

            float zoomWidth = imageWidth*zoomScale;
            float zoomHeight = imageHeight*zoomScale;

            float widthDiff = slideWidth - zoomWidth;
            float heightDiff = slideHeight - zoomHeight;

            // shrink the rect around the anchor point
            float xBarDiff = dstVertex - out.left;
            // Each edge moves in proportion to its distance from the anchor, so the anchor stays
            // put while the rect shrinks.
            out.left += (xBarDiff / slideWidth) * widthDiff;

            out.right -= ((slideWidth - xBarDiff) / slideWidth) * widthDiff;

            float yBarDiff = dstHorizon - out.top;
            out.top += (yBarDiff / slideHeight) * heightDiff;

            out.bottom -= ((slideHeight - yBarDiff) / slideHeight) * heightDiff;

            if (animator != null && animator.isRunning()) {
                continueAnimation(out);
            } else {
                animateTo(out, 500, true);
            }
        }
    }

    /**
     * Returns the shift that brings the poptip inside the bounding rect, or null with no poptip.
     * out receives the image rect used, which is the animation target while one runs, and the
     * annotation's view location is written to the second argument.
     */
    public Point computePoptipOffset(RectF out, PointF annotationAbsoluteLocation) {
        if (poptip == null) {
            return null;
        }

        Rect boundingRect = getPoptipBoundingRect();

        out.set(targetRect != null && animator != null && animator.isRunning() ? targetRect : currentRect);

        // while animating, use the poptip's maximum container rect
        boolean animating = animator != null && animator.isRunning();
        Rect poptipRect = animating ? poptip.getMaxContainerRect() : poptip.getContainerRect();


        Point poptipSize = new Point(poptipRect.width(), poptipRect.height());

        // The scale is derived from the chosen rect, so an in-flight target is measured at its
        // final zoom.
        float zoomLevel = out.width()/ (float) imageWidth;

        annotationAbsoluteLocation.set(annotationPoint(expandedAnnotation, zoomLevel, out.left, out.top));


        PointF poptipAbsoluteOrigin = new PointF(annotationAbsoluteLocation.x,annotationAbsoluteLocation.y);

        PointF offset = tailOffset(expandedAnnotation);
        // Places the poptip with the same tail fractions the markers use.
        poptipAbsoluteOrigin.x += poptipSize.x*offset.x;
        poptipAbsoluteOrigin.y += poptipSize.y*offset.y;

        RectF poptipRectForCurrentLayout = new RectF(poptipAbsoluteOrigin.x, poptipAbsoluteOrigin.y, poptipAbsoluteOrigin.x +poptipSize.x, poptipAbsoluteOrigin.y +poptipSize.y);

        // shift needed to bring the poptip inside the bounding rect
        float dX =  Math.min(0, boundingRect.right - poptipRectForCurrentLayout.right) + Math.max(0, boundingRect.left - poptipRectForCurrentLayout.left);
        float dY = Math.min(0, boundingRect.bottom - poptipRectForCurrentLayout.bottom) + Math.max(0, boundingRect.top - poptipRectForCurrentLayout.top);

        // Rounding up avoids leaving a fractional overflow.
        return new Point((int)Math.ceil(dX), (int)Math.ceil(dY));

    }

    public Rect getPoptipBoundingRect() {
        return listener != null ? listener.getBoundingRect() : new Rect(0, 0, getWidth(), getHeight());
    }

    public boolean consumeTapAction() {

        if (pendingAnnotationIndex != -1) {
            showPoptip(pendingAnnotationIndex);
            pendingAnnotationIndex = -1;
            return true;
        }

        if (poptip != null) {
            removePoptip();

            // Below the fit scale the image snaps to a zoom level; otherwise it only clamps, now
            // that the poptip no longer widens the limits.
            if (currentScale < fitScale) {
                snapZoom(true);
            } else {
                clampPan(true);
            }
        }

        // report whether a poptip was dismissed since the last touch down
        boolean dismissedPoptip = poptipDismissed;
        poptipDismissed = false;

        return dismissedPoptip;
    }

    private boolean poptipDismissed;

    public Blueprint.Annotation getExpandedAnnotation() {
        return expandedAnnotation;
    }

    public RectF getCurrentRect() {
        return currentRect;
    }

    public RectF getDefaultRect() {
        return defaultRect;
    }

    public RectF getZoomedRect() {
        return zoomedRect;
    }

    public RectF getInsetRect() {
        return insetRect;
    }

    public View getExpandedPoptipView() {
        return poptip;
    }

    public void setPoptipWebViewDelegate(ReaderWebView.ReaderWebViewDelegate webViewDelegate) {
        this.webViewDelegate = webViewDelegate;
    }

    public void setDelegate(ImageFigureListener listener) {
        this.listener = listener;
    }

    public void setPoptipBaseDir(File poptipBaseDir) {
        this.poptipBaseDir = poptipBaseDir;
    }

    public int getViewBoundPaddingTop() {
        return viewBoundPadding.top;
    }

    public void setViewBoundPaddingLeft(int viewBoundPaddingLeft) {
        viewBoundPadding.left = viewBoundPaddingLeft;
        // Padding is read by the next clampPan; this call changes nothing now.
        onPaddingChanged();
    }

    public void setViewBoundPaddingTop(int viewBoundPaddingTop) {
        viewBoundPadding.top = viewBoundPaddingTop;
        onPaddingChanged();
    }

    public void setViewBoundPaddingRight(int viewBoundPaddingRight) {
        viewBoundPadding.right = viewBoundPaddingRight;
        onPaddingChanged();
    }

    public void setViewBoundPaddingBottom(int viewBoundPaddingBottom) {
        viewBoundPadding.bottom = viewBoundPaddingBottom;
        onPaddingChanged();
    }

    public void setAccomodatePoptipType(GestureMode accomodatePoptipType) {
        this.gestureMode = accomodatePoptipType;
    }

    private void applyScaleAt(float scale, int scaleFocusX, int scaleFocusY) {
        // compute dimension change due to scale change
        float scaleDelta = ((scale - currentScale));
        int deltaX = (int)(imageWidth* scaleDelta);
        int deltaY = (int)(imageHeight* scaleDelta);

        int x = (int)(currentRect.centerX() - deltaX*((scaleFocusX - currentRect.centerX())/(currentRect.width())));
        int y = (int)(currentRect.centerY() - deltaY*((scaleFocusY - currentRect.centerY())/(currentRect.height())));

        if (lastFocusX != -1 && lastFocusY != -1) {
            // Adds the focus movement since the last scale event, so pinching with a moving focus
            // also pans.
            x += scaleFocusX - lastFocusX;
            y += scaleFocusY - lastFocusY;
        }

        resetPoptipState();
        applyZoom(scale, x, y);

        lastFocusX = scaleFocusX;
        lastFocusY = scaleFocusY;
    }
}
