package app.library.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    /**
     * Is the screen size class large or extra-large
     *
     * @param context context whose configuration is checked
     * @return True for large or extra-large screens, false otherwise
     */
	public static boolean isLargeScreen(Context context){
		// Masking keeps only the size-class bits. The other screenLayout bits would otherwise make
		// both equality checks fail.
		int screen = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isLarge = (screen == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean isXLarge = (screen == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        return isXLarge || isLarge;
	}

}
