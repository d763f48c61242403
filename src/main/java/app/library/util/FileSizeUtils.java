package app.library.util;

import android.content.res.Resources;

/**
 * Stateless utility class for computing and expressing file sizes
 */
public class FileSizeUtils {
	
	/**
	 * Formats a file size in bytes as a human-readable string
	 * @param bytes Size to format, negative for unknown
	 * @return Formatted size as string
	 */
	public static String formatSize(long bytes) {
		// Negative means unknown and yields "-1" rather than a size. Zero is reported as "0 KB",
		// not "0 bytes".
		if (bytes < 0)
			return "-1";
		// Units divide and truncate, so 1536 bytes gives "1 KB" and 1048575 gives "1023 KB".
		if (bytes == 0)
			return "0 KB";
		else if (bytes < 1024)
			return String.valueOf(bytes) + " bytes";
		else if (bytes < 1048576)
			return String.valueOf(bytes / 1024) + " KB";
		else if (bytes < 1073741824)
			return String.valueOf(bytes / 1048576) + " MB";
		else
			return String.valueOf(bytes / 1073741824) + " GB";
	}

	/**
	 * Builds a descriptive string for a file size given an overall file size
	 * denominator that might not be known.
	 * 
	 * @param res Resources object for accessing string resources
	 * @param resIdWithTotal Identifier for format string that expresses a file
	 *        size in context with a total file size
	 * @param resIdNoTotal Identifier for format string that expresses a file
	 *        size as an absolute value
	 * @param current Current file size
	 * @param total Total file size, last known value
	 * @return Formatted string
	 */
	public static String getSizeText(
			Resources res,
			int resIdWithTotal,
			int resIdNoTotal,
			long current,
			long total) {
		String text;
		// A total of zero or below counts as unknown, so only the current size is formatted.
		if (total <= 0)
			text = res.getString(resIdNoTotal,
					formatSize(current));
		else
			text = res.getString(resIdWithTotal,
					formatSize(current), formatSize(total));
		return text;
	}
}
