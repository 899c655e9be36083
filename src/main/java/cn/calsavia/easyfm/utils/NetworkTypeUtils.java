/*
 * Reads the active network's type from the system connectivity service, and turns every case with
 * no connected network into -1 so callers compare a single int.
 */
package cn.calsavia.easyfm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTypeUtils {

    /**
     * Returns the ConnectivityManager type of the active network, e.g. TYPE_WIFI or TYPE_MOBILE,
     * or -1 when no network is connected.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the method answers as if there were no network.
        if (cm == null) {
            return -1;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            return -1;
        }
        return netInfo.getType();
    }
}
