/*
 * Progress drawable that draws an outlined circle and a filled pie slice whose angle comes from
 * the drawable level, starting at the top. The stroke width must be set before bounds are
 * assigned, because onBoundsChange uses it for the inset.
 */
package app.library.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

public class ProgressArcDrawable extends Drawable {
  public Paint paint;
  public RectF arcBounds;
  public RectF ovalBounds;
  public float sweepAngle;


  public ProgressArcDrawable() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  public void setStrokeWidthDp(float strokeWidth, DisplayMetrics metrics) {
    // Converts dp to pixels with the display density, e.g. 2 dp at density 3 gives 6 px.
    paint.setStrokeWidth(strokeWidth * metrics.density);
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    int saveCount = canvas.save();
    // Rotating by -90 degrees puts angle zero at the top, so the slice grows clockwise from there.
    canvas.rotate(-90, getBounds().centerX(), getBounds().centerY());

    paint.setStyle(Paint.Style.STROKE);
    // Both shapes use the same paint, so its colour, alpha and filter apply to each.
    canvas.drawOval(ovalBounds, paint);

    paint.setStyle(Paint.Style.FILL);
    canvas.drawArc(arcBounds, 0.0f, this.sweepAngle, true, paint);
    canvas.restoreToCount(saveCount);
  }

  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }


  public void onBoundsChange(@NonNull Rect bounds) {
    super.onBoundsChange(bounds);
    // Both fields share one RectF, so the inset below applies to the oval as well.
    arcBounds = ovalBounds  = new RectF(bounds);
    // Half the stroke width, rounded, e.g. a 6 px stroke gives an inset of 3.
    int inset = (int)(this.paint.getStrokeWidth() / 2.0F + 0.5F);
    this.arcBounds.inset((float)inset, (float)inset);

  }

  public boolean onLevelChange(int level) {
    // Maps the drawable level (0..10000) to a sweep angle in degrees.
    float sweepAngle = (float)level * 360.0F / 10000.0F + 0.0F;
    // For example, level 2500 gives 90 degrees. A true result makes setLevel redraw, so the
    // drawable redraws only on a real change.
    boolean changed = sweepAngle != this.sweepAngle;
    this.sweepAngle = sweepAngle;
    return changed;
  }

  public void setAlpha(int align) {
    this.paint.setAlpha(align);
  }

  public void setColorFilter(ColorFilter colorFilter) {
    this.paint.setColorFilter(colorFilter);
  }
}
