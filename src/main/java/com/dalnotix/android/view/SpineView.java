package com.dalnotix.android.view;

import com.dalnotix.android.R;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;


import java.util.List;

/**
 * A view that draws the spine indicator: a column of wells separated by gaps,
 * with a highlighted range drawn on top.
 */
public class SpineView extends View {
    public boolean proportionalLayout;
    public List<Double> wellHeights;
    /**
     * The highlight range uses the same units as the cumulative wellHeights, because both are
     * multiplied by scale.
     */
    public double highlightStart;
    public double highlightEnd;
    public int topInset;
    public int bottomInset;

    public Drawable highlightDrawable;
    public Drawable wellDrawable;
    public Paint highlightPaint;
    public Paint wellPaint;
    public int wellGap;

    // Cached scale and rendered wells.
    public double scale;
    public Bitmap cachedBitmap;

    // Modulates the drawn alpha.  setAlpha recomputes the effective alpha from it.
    public float alphaMultiplier;
    /**
     * This is the effective 0–255 alpha applied to the background, the wells and the highlight.
     */
    public int alpha;

    public SpineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Parse any attribute overrides in our inflation context.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SpineView);
        topInset = 0;
        bottomInset = 0;
        wellGap = 0;

        Resources resources = getContext().getResources();

        // Colors named by the attributes; 0 when an attribute is missing or names a drawable.
        int highlightColor = 0;
        int wellColor = 0;

        // Indices into the SpineView styleable attributes.
        final int N = ta.getIndexCount();
        for (int i = 0; i < N; ++i) {
            final int idx = ta.getIndex(i);

            if (idx == 1) { // highlight
                int source = ta.getResourceId(idx, 0);
                if (source != 0) {
                    try {
                        // The resource is tried first as a drawable and then as a color.
                        highlightDrawable = resources.getDrawable(source);
                    } catch (Resources.NotFoundException e) {
                        // Drawable not found, but attempt to get it as a color below.
                    }
                    if (highlightDrawable == null) {
                        try {
                            highlightColor = resources.getColor(source);
                        } catch (Resources.NotFoundException e) {
                            // Color not found?
                        }
                    }
                }
            } else if (idx == 4) { // well
                int source = ta.getResourceId(idx, 0);
                if (source != 0) {
                    try {
                        wellDrawable = resources.getDrawable(source);
                    } catch (Resources.NotFoundException e) {
                        // Drawable not found, but attempt to get it as a color below.
                    }
                    if (wellDrawable == null) {
                        try {
                            wellColor = resources.getColor(source);
                        } catch (Resources.NotFoundException e) {
                            // Color not found?
                        }
                    }
                }
            } else if (idx == 2) { // well gap
                wellGap = ta.getDimensionPixelSize(idx, 0);
            } else if (idx == 3) { // top inset
                topInset = ta.getDimensionPixelSize(idx, 0);
            } else if (idx == 0) { // bottom inset
                bottomInset = ta.getDimensionPixelSize(idx, 0);
            }
        }
        ta.recycle();

        // With no drawable, a missing or zero color falls back to opaque white, so a transparent
        // highlight color cannot be set this way. The same applies to wells, with translucent
        // black.
        if (highlightDrawable == null) {
            highlightPaint = new Paint();
            highlightPaint.setColor(highlightColor != 0 ? highlightColor : Color.parseColor("#FFFFFFFF"));
        }
        if (wellDrawable == null) {
            wellPaint = new Paint();
            wellPaint.setColor(wellColor != 0 ? wellColor : Color.parseColor("#B4000000"));
        }

        // A gap of 0, whether the default or set explicitly, is replaced by 2dp.
        if (wellGap == 0) {
            //noinspection ResourceType
            wellGap = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f,
                    resources.getDisplayMetrics());
        }

        proportionalLayout = true;
        scale = 0.0;
        alphaMultiplier = 1.0f;
        alpha = (int)(255 * getAlpha());
    }

    public void setVerticalPadding(int paddingTop, int paddingBottom) {
        // Skipping the call when nothing changed keeps the cached bitmap. Horizontal padding is
        // always forced to 0.
        if (paddingTop == getPaddingTop() && paddingBottom == getPaddingBottom())
            return;

        super.setPadding(0, paddingTop, 0, paddingBottom);
        scale = 0.0;
        cachedBitmap = null;
        invalidate();
    }

    public void setWellHeights(List<Double> value) {
        wellHeights = value;
        scale = 0.0;
        cachedBitmap = null;
        invalidate();
    }

    public void setHighlightRange(double rangeStart, double rangeEnd) {
        this.highlightStart = rangeStart;
        this.highlightEnd = rangeEnd;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no wells, nothing is drawn, not even the background.
        if (wellHeights == null || wellHeights.size() == 0)
            return;

        // Compute drawing bounds.
        int x0 = getPaddingLeft();
        int y0 = getPaddingTop() + topInset;
        int x1 = getWidth() - getPaddingRight();
        int y1 = getHeight() - getPaddingBottom() - bottomInset;

        // Compute the scale to be used on the well heights.
        if (scale == 0.0) {
            // Scale the wells to fill the room left over by the gaps between them.
            double sum = 0;
            for (Double h : wellHeights) {
                sum += h;
            }
            // Example: with 100px of usable height, 3 wells and a 2px gap, 96px remain. Heights 1,
            // 2 and 3 (sum 6) give a scale of 16, so the wells are 16, 32 and 48px.
            double spaceAvailable = y1 - y0 - (wellHeights.size() - 1) * wellGap;
            scale = spaceAvailable / sum;

            // Do we have enough void to spare?
            proportionalLayout = true;
            // If any well would round to no more than three gaps (6px with a 2px gap), the wells
            // are drawn as one solid block instead.
            final double minGapSpace = wellGap * 3;
            for (Double h : wellHeights) {
                int wellHeight = (int)Math.round(h * scale);
                if (wellHeight <= minGapSpace) {
                    proportionalLayout = false;
                    break;
                }
            }
            if (!proportionalLayout) {
                scale = (y1 - y0) / sum;
            }
        }

        // Render wells to an intermediate buffer for faster fading.
        if (cachedBitmap == null) {
            // The bitmap covers the whole view, padding included. It bakes in the current alpha,
            // so any alpha change must drop it.
            cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas buffer = new Canvas(cachedBitmap);

            Drawable background = getBackground();
            if (background != null) {
                background.setAlpha(alpha);
                background.setBounds(0, 0, getWidth(), getHeight());
                background.draw(buffer);
            }

            if (proportionalLayout) {
                int y = y0;
                for (int i = 0, count = wellHeights.size(); i < count; ++i) {
                    int wellHeight = (int)Math.round(wellHeights.get(i) * scale);
                    int yNext = y + wellHeight;
                    // The last well ends exactly at y1, so rounding cannot leave a sliver at the
                    // bottom.
                    if (i == count - 1) // Final bar snaps to chapter end
                        yNext = y1;

                    if (wellDrawable != null) {
                        wellDrawable.setBounds(x0, y, x1, yNext);
                        wellDrawable.setAlpha(alpha);
                        wellDrawable.draw(buffer);
                    } else {
                        wellPaint.setAlpha(alpha);
                        buffer.drawRect(x0, y, x1, yNext, wellPaint);
                    }

                    // This step must match the highlight loop, which also adds one gap per well.
                    y += wellHeight + wellGap;
                }
            } else {
                if (wellDrawable != null) {
                    wellDrawable.setBounds(x0, y0, x1, y1);
                    wellDrawable.setAlpha(alpha);
                    wellDrawable.draw(buffer);
                } else {
                    wellPaint.setAlpha(alpha);
                    buffer.drawRect(x0, y0, x1, y1, wellPaint);
                }
            }
        }

        // Composite the wells into our viewport.
        canvas.drawBitmap(cachedBitmap, 0, 0, null);

        // Draw highlight range
        if (proportionalLayout) {
            // The highlight is split per well and shifted by one gap for each preceding well, so
            // it skips the gaps. Example: heights 1, 2, 3 with range 0.5–2 draw 0.5–1 in well 0
            // and 1–2 in well 1.
            double begin = highlightStart;
            double end = highlightEnd;
            double sum = 0;
            int y = y0;
            for (Double wellHeight : wellHeights) {
                double to = sum + wellHeight;
                sum += wellHeight;
                if (to > begin) {
                    if (to > end) {
                        to = end;
                    }

                    if (highlightDrawable != null) {
                        highlightDrawable.setBounds(x0,
                                y + (int)Math.round(begin * scale),
                                x1,
                                y + (int)Math.round(to * scale));
                        highlightDrawable.setAlpha(alpha);
                        highlightDrawable.draw(canvas);
                    } else {
                        highlightPaint.setAlpha(alpha);
                        canvas.drawRect(x0,
                                y + (int)Math.round(begin * scale),
                                x1,
                                y + (int)Math.round(to * scale),
                                highlightPaint);
                    }

                    // Stop once the range end is reached. Otherwise the next piece starts at this
                    // well's end.
                    if (sum >= end)
                        break;
                    begin = sum;
                }
                y += wellGap;
            }
        } else {
            if (highlightDrawable != null) {
                highlightDrawable.setBounds(x0,
                        y0 + (int)Math.round(highlightStart * scale),
                        x1,
                        y0 + (int)Math.round(highlightEnd * scale));
                highlightDrawable.setAlpha(alpha);
                highlightDrawable.draw(canvas);
            } else {
                highlightPaint.setAlpha(alpha);
                canvas.drawRect(x0,
                        y0 + (int)Math.round(highlightStart * scale),
                        x1,
                        y0 + (int)Math.round(highlightEnd * scale),
                        highlightPaint);
            }
        }
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // Returning true tells the framework that this view applies alpha itself. The fade comes
        // from this.alpha and is not applied a second time.
        super.onSetAlpha(alpha);
        return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is sized to the view and the scale depends on the height, so both must be
        // rebuilt.
        scale = 0.0;
        cachedBitmap = null;
        invalidate();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        cachedBitmap = null;
        // For example, an alpha of 0.5 with a multiplier of 0.5 gives (int)(63.75), which is 63.
        this.alpha = (int)(255 * alpha * alphaMultiplier);
        invalidate();
    }

    /**
     * Sets an alpha multiplier that is applied on top of the view's own alpha
     * when drawing.
     * @param alphaMultiplier value between 0 and 1
     */
    public void setAlphaMultiplier(float alphaMultiplier) {
        // This is an exact float comparison. An identical value keeps the cached bitmap.
        if (this.alphaMultiplier == alphaMultiplier)
            return;

        this.alphaMultiplier = alphaMultiplier;
        cachedBitmap = null;
        this.alpha = (int)(255 * getAlpha() * this.alphaMultiplier);
        invalidate();
    }
}
