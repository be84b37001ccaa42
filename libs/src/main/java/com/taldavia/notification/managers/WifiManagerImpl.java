/*
 * Answers isWifi from a ConnectivityManager fetched once in the constructor, so each call reads
 * the network state at that moment.
 */
package com.taldavia.notification.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiManagerImpl implements WifiManager {

    private final ConnectivityManager connectivityManager;

    public WifiManagerImpl(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    @Override
    public boolean isWifi() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, so that check comes first. A Wi-Fi network that
        // is still connecting does not count.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
