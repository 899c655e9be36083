/*
 * Maps each received broadcast to one NetworkStateListener callback, chosen from the network type
 * that NetworkTypeUtils reports: Wi-Fi, mobile, or -1 for no connection; any other type calls
 * nothing.
 */
package cn.calsavia.easyfm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.calsavia.easyfm.utils.NetworkTypeUtils;

public class NetworkChangedReceiver extends BroadcastReceiver {

    /**
     * Called without a null check in onReceive, so the constructor must be given a non-null
     * listener.
     */
    private NetworkStateListener listener;

    public NetworkChangedReceiver(NetworkStateListener listener) {
        this.listener = listener;
    }

    public interface NetworkStateListener {
        void onWifiConnected();
        void onMobileConnected();
        void onDisconnect();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not read, so any broadcast this receiver gets triggers a fresh
        // query of the network type.
        int networkType = NetworkTypeUtils.getNetworkType(context);
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                listener.onWifiConnected();
                break;
            case ConnectivityManager.TYPE_MOBILE:
                listener.onMobileConnected();
                break;
            case -1:
                listener.onDisconnect();
                break;
        }
    }
}
