package app.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dalnotix.api.ApiContext;

import java.util.UUID;

/**
 * Stores a device identifier and classifies screen size.
 */
public class DeviceInfo {

	private static final String Identifier = "Identifier";

	/**
	 * Looks up the current identifier in SharedPreferences. If no identifier is present generate one and store it.
	 * @param preferences Application Preferences file
	 * @return identifier
	 */
	public static String getOrCreateIdentifier(SharedPreferences preferences) {
		// The identifier is generated once per preferences file and reused after that.
		String sessionIdentifier = preferences.getString(Identifier, null);
		if (sessionIdentifier == null) {
			String uuid = UUID.randomUUID().toString();
			// Keeps the 36-character UUID layout but replaces characters 14 through 22 with a
			// fixed group.
			sessionIdentifier = uuid.substring(0, 14) + "4dc3-8843" + uuid.substring(23, 36);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(Identifier, sessionIdentifier);
			// apply writes asynchronously; the new value is readable in memory at once.
			editor.apply();
		}
		return sessionIdentifier;
	}

	/**
	 * Looks at the width and height of the screen in pixels and density to determine the canonical
	 * type of phone/tablet that will be rendering the content.
	 */
	public static String getDeviceType(Context context) {
		String deviceType;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null) {
			deviceType = ApiContext.DEVICE_TYPE_ANDROID_UNKNOWN;
		} else {
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			// pxToDp rounds to whole dp. Example: 1080x1920 px at density 3 is 360x640 dp. That is
			// not LARGE, since 360 < 480, but it is NORMAL.
			float widthInDp = DisplayUtils.pxToDp(size.x, displayMetrics);
			float heightInDp = DisplayUtils.pxToDp(size.y, displayMetrics);
			int maxDipsSize = (int) Math.max(widthInDp, heightInDp);
			int minDipsSize = (int) Math.min(widthInDp, heightInDp);

			// Classes are checked largest first; each class needs both the long and short side to
			// reach its bounds.
			if(maxDipsSize >= 960 && minDipsSize >= 720) {
				deviceType = ApiContext.DEVICE_TYPE_ANDROID_XLARGE;
			} else if (maxDipsSize >= 640 && minDipsSize >= 480) {
				deviceType = ApiContext.DEVICE_TYPE_ANDROID_LARGE;
			} else if (maxDipsSize >= 470 && minDipsSize >= 320) {
				deviceType = ApiContext.DEVICE_TYPE_ANDROID_NORMAL;
			} else if (maxDipsSize >= 426 && minDipsSize >= 320) {
				deviceType = ApiContext.DEVICE_TYPE_ANDROID_SMALL;
			} else {
				deviceType = ApiContext.DEVICE_TYPE_ANDROID_UNKNOWN;
			}
		}
		return deviceType;
	}

	// Whether no identifier has been stored yet
	public static boolean isIdentifierMissing(SharedPreferences preferences){
		return preferences.getString(Identifier,null) == null;
	}

}
