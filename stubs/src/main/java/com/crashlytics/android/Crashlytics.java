// Stand-in for Crashlytics (not served by any registry): logs messages and non-fatal exceptions with the user id and keys set.
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

/**
 * Only writes to logcat; the real Crashlytics also keeps log lines, keys, the user id and
 * non-fatal exceptions and uploads them with its crash reports.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new LinkedHashMap<>();
    private static volatile String userIdentifier;

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag != null ? tag : TAG, message != null ? message : "");
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal for user " + userIdentifier + ", keys " + keysCopy(), throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setString(String key, String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
    }

    private static Map<String, String> keysCopy() {
        synchronized (keys) {
            return new LinkedHashMap<>(keys);
        }
    }
}
