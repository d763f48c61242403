/*
 * Converts between dp and px using the display density, rounding non-negative values half up to a
 * whole number (density 2 turns 10.3 dp into 21 px). It also reads the system status bar height,
 * which is 0 when that resource is absent.
 */
package app.library.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtils {

  public static float dpToPx(float dp, DisplayMetrics displayMetrics){
    return (int) (dp * displayMetrics.density + 0.5f);
  }

  public static float pxToDp(float px, DisplayMetrics displayMetrics){
    return (int) (px / displayMetrics.density + 0.5f);
  }

  public static int getStatusBarHeight(Resources resources) {
    int statusBarHeight = 0;
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = resources.getDimensionPixelSize(resourceId);
    }
    return statusBarHeight;
  }

}
