/*
 * Answers yes/no network questions by comparing the one value from
 * NetworkTypeUtils.getNetworkType, where -1 means nothing is connected.
 */
package cn.calsavia.easyfm.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {

    /**
     * True when any network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkTypeUtils.getNetworkType(context) != -1;
    }

    /**
     * True only when the connected network is Wi-Fi; mobile data or no network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        // A Wi-Fi network that exists but is not connected gives -1, so this returns false.
        return NetworkTypeUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }
}
