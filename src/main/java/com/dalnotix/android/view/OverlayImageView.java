/*
 * Lets ImageView draw as usual and then paints translucent black, alpha 0x40 of 0xFF, over the
 * whole canvas. This dims the image and any background drawn beneath it.
 */
package com.dalnotix.android.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class OverlayImageView extends ImageView{

  public OverlayImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawARGB(0x40, 0x00, 0x00, 0x00);
  }
}
