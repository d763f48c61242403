package app.library.util;

import android.util.Log;

/**
 * Debug logging helpers that only log while logging is enabled.
 */
public final class DebugLog {

    /**
     * Hard-wired to false, so every helper in this class is a no-op.
     */
    public static boolean isLoggingEnabled() {
        return false;
    }

    /**
     * The verbose helpers ignore their arguments even when logging is enabled.
     */
    public static void logVerbose(String tag, String msg){
        // Verbose logging is disabled
        isLoggingEnabled();
    }

    public static void logVerboseError(String tag, String msg, Throwable tr) {
        // Verbose logging is disabled
        isLoggingEnabled();
    }

    public static void logError(String tag, String msg) {
        if (isLoggingEnabled()) {
            Log.e(tag, msg);
        }
    }

    public static void logErrorWithException(String tag, String msg, Throwable tr) {
        if (isLoggingEnabled()) {
            Log.e(tag, msg, tr);
        }
    }
}
