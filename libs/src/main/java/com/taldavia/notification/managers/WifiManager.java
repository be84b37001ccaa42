package com.taldavia.notification.managers;

/**
 * This interface tells whether the device is on Wi-Fi.
 */
public interface WifiManager {
    boolean isWifi();
}
