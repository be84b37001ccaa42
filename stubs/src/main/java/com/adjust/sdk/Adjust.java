// Stand-in for the Adjust SDK 3.x (not served by any registry): logs sessions and tracked events.
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class Adjust {

    private static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "Session resumed in " + activity.getClass().getSimpleName());
    }

    public static void onPause() {
        Log.d(TAG, "Session paused");
    }

    public static void trackEvent(String eventToken, Map<String, String> parameters) {
        Log.d(TAG, "Event " + eventToken + " " + parameters);
    }
}
