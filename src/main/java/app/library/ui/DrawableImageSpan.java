/*
 * Image span that draws its drawable from the top of the line and takes its font metrics from the
 * text paint, so the image does not change the line height. The drawable is held through a weak
 * reference and fetched again with getDrawable once it has been collected.
 */
package app.library.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class DrawableImageSpan extends ImageSpan {

  public WeakReference<Drawable> drawableRef;

  public DrawableImageSpan(Context context, int resourceId) {
    super(context, resourceId);
  }

  /**
   * draw and getSize both use this, so they normally share one drawable instance.
   */
  public final Drawable getCachedDrawable() {
    Drawable d = null;
    if (drawableRef != null) {
      d = drawableRef.get();
    }
    if (d == null) {
      d = getDrawable();
      drawableRef = new WeakReference<>(d);
    }
    return d;
  }

  @Override
  public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
    Drawable drawable = getCachedDrawable();
    canvas.save();
    // Shifts the canvas so the drawable's top edge sits at the line's top rather than at the
    // baseline.
    canvas.translate(x, top - drawable.getBounds().top);
    drawable.draw(canvas);
    canvas.restore();
  }

  @Override public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    Drawable d = getCachedDrawable();
    Rect rect = d.getBounds();
    if (fm != null) {
      // Copying the paint's metrics keeps the line as tall as plain text, whatever the image
      // height.
      Paint.FontMetricsInt fmInt = paint.getFontMetricsInt();
      fm.ascent = fmInt.ascent;
      fm.descent = fmInt.descent;
      fm.top = fmInt.top;
      fm.bottom = fmInt.bottom;
    }
    // The width is the bounds' right edge, which equals the drawable width only when left is 0.
    return rect.right;
  }
}
