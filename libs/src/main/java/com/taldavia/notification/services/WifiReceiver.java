package com.taldavia.notification.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldavia.notification.managers.WifiManagerImpl;

/**
 * Receives connectivity changes and, once on Wi-Fi, lets PushManager.wifiConnected schedule the
 * pushes that wait for Wi-Fi.
 */
public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new WifiManagerImpl(context).isWifi()) {
            AlarmReceiver.newPushManager(context).wifiConnected();
        }
    }
}
