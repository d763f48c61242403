/*
 * Static helpers that read the active network from ConnectivityManager. isConnected does the
 * check, and the online and availability methods pass straight through to it.
 */
package app.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks. "Connected" and "online" both mean that the active network is connected
 * (or connecting); a missing ConnectivityManager counts as offline.
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    public static boolean isConnected(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) return false;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A connecting network counts, so this can be true before any data can flow. No active
        // network gives false.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isConnected(Context context) {
        // The overload above treats a null ConnectivityManager from getSystemService as offline.
        return isConnected((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public static boolean isOnline(ConnectivityManager connectivityManager) {
        return isConnected(connectivityManager);
    }

    public static boolean isOnline(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Unlike isConnected, this needs a fully connected network whose type is Wi-Fi; a network
        // that is still connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
