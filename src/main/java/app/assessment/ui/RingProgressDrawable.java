/*
 * Ring chart drawable that draws coloured arcs end to end, clockwise from the top, each arc's
 * length given by its own fraction of a full circle, with an optional filled centre disc. Colours
 * are fixed at construction and all fractions start at zero. setSegmentFraction changes one
 * fraction and asks for a redraw.
 */
package app.assessment.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public class RingProgressDrawable extends Drawable {
  public Paint paint;
  public RectF arcBounds;
  public float strokeWidth;
  public boolean filled;
  public int centerColor;

  /**
   * Fractions of 360 degrees, one for the colour at the same index; 0.25 draws a 90 degree arc.
   */
  public float[] segmentFractions;
  public int[] segmentColors;

  public RingProgressDrawable(int[] colors, boolean filled, int centerColor) {
    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);

    segmentColors = Arrays.copyOf(colors, colors.length);
    segmentFractions = new float[colors.length];
    Arrays.fill(segmentFractions, 0.f);

    arcBounds = new RectF(getBounds());

    this.filled = filled;
    this.centerColor = centerColor;
  }

  public void setSegmentFraction(int index, float fraction) {
    // index must lie within the colours array given to the constructor.
    segmentFractions[index] = fraction;
    invalidateSelf();
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    // The stroke width is recomputed only when the bounds change: a fifth of the width, e.g. 200
    // px wide gives a 40 px ring.
    if (!arcBounds.equals(getBounds())) {
      arcBounds = new RectF(getBounds());
      strokeWidth = arcBounds.width() / 5.f;
      paint.setStrokeWidth(strokeWidth);
    }

    // -90 degrees is the top of the circle in Canvas angles.
    float cur = -90.f;
    RectF bounds = new RectF(arcBounds);
    // Insetting by half the stroke keeps the ring inside the bounds, because a stroke is centred
    // on its path.
    bounds.inset(strokeWidth / 2.f, strokeWidth / 2.f);

    for (int i = 0; i < segmentColors.length; i++) {
      paint.setColor(segmentColors[i]);
      float sweep = segmentFractions[i] * 360.f;

      if (sweep != 0) {
        // One extra degree makes each arc overlap the next, so no gap shows between segments.
        canvas.drawArc(bounds, cur, sweep + 1.f, false, paint);
      }
      cur += sweep;
    }

    if (filled) {
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      // A second half-stroke inset reaches the ring's inner edge, so the disc fills the hole.
      bounds.inset(strokeWidth / 2.f, strokeWidth / 2.f);
      paint.setColor(centerColor);
      canvas.drawOval(bounds, paint);
      // The style is set back so the next draw starts with strokes.
      paint.setStyle(Paint.Style.STROKE);
    }
  }

  @Override
  public void setAlpha(int alpha) {}

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {}

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public int getIntrinsicHeight() {
    return 10000;
  }

  @Override
  public int getIntrinsicWidth() {
    return 10000;
  }
}
