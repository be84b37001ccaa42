// Stand-in for Google Analytics' Tracker (not served by any registry): logs each hit with its tracking id and screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Logger logger;
    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId, Logger logger) {
        this.logger = logger;
        params.put("&tid", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        params.put("&ate", enabled ? "1" : "0");
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        // Level 0 is verbose: every hit is logged.
        if (logger.getLogLevel() == 0) {
            Log.v("GAv4", "Hit " + sent);
        }
    }
}
