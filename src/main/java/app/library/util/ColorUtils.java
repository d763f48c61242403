/*
 * Keeps a color's RGB and sets alpha to opacityPercent × 256 / 100, capped at 255, so 50 gives
 * 128.
 */
package app.library.util;

import android.graphics.Color;

public class ColorUtils {

  public static int withOpacityPercent(int color, int opacityPercent) {
    int alpha = Math.min(255, Math.round(opacityPercent * 256 / 100));
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    return Color.argb(alpha, red, green, blue);
  }

}
