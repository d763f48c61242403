/*
 * Reads this package's own PackageInfo through the PackageManager and derives version strings and
 * the version code from it. getPackageInfo does the single lookup. The name and code getters turn
 * a null lookup result into the fallbacks "invalid" and -1. getVersionDescription and
 * getBaseVersionName are built on top of those two getters.
 */
package app.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalnotix.api.Endpoint;

public class AppVersion {

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return "invalid";
        }
        return packageInfo.versionName;
    }

    /**
     * Returns the version name, the version code and, if an endpoint is given, the endpoint's tag,
     * formatted as one string.
     */
    public static String getVersionDescription(Context context, Endpoint endpoint) {
        // Example: name "3.2.1-beta", code 42 and endpoint tag "staging" give "3.2.1-beta (42) on
        // staging", and with no endpoint the result is "3.2.1-beta (42)". The name and the code
        // each run their own package lookup.
        StringBuilder sb = new StringBuilder();
        sb.append(getVersionName(context));
        sb.append(" (");
        sb.append(getVersionCode(context));
        sb.append(")");
        if (endpoint != null) {
            sb.append(" on ");
            sb.append(endpoint.getTag());
        }
        return sb.toString();
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        try {
            // Flags 0 ask for no optional sections. An unknown package name gives null rather than
            // an exception.
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getBaseVersionName(Context context) {
        // Keep only the part of the version name before the first '-'.
        String fullVersionName = getVersionName(context);
        // Example: "3.2.1-beta-2" becomes "3.2.1". A name with no dash, including the "invalid"
        // fallback, is returned unchanged.
        int indexOfFirstDash = fullVersionName.indexOf('-');
        if (indexOfFirstDash >= 0) {
            fullVersionName = fullVersionName.substring(0, indexOfFirstDash);
        }
        return fullVersionName;
    }


    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return -1;
        }
        // A value of -1 means the PackageInfo lookup failed.
        return packageInfo.versionCode;
    }
}
