/*
 * Sends Google Analytics screen views, events and timing hits through trackers created lazily and
 * cached per tracker id. getTracker builds a tracker on first request from the id-to-tracking-id
 * map held by the TrackingModule singleton, so that module must have its analytics set before any
 * send. Ids missing from that map yield null, and each send method then skips that tracker. Screen
 * views go to both the app and daemon trackers, while events and timings go only to the daemon
 * tracker.
 */
package com.taldavia.tracking;

import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public final class GoogleAnalyticsTools {
    //region Tracking path
    public static final String ALL_OFFERS_VIEW = "AllOffersView";

    public static final String SCREEN_SPLASHSCREEN = "SplashScreenActivity";
    public static final String SCREEN_HOME_ACTIVITY = "HomeActivity";
    public static final String SCREEN_TUTORIAL_ACTIVITY = "TutorialActivity";

    public static final String COUNTRY_PICKER_ACTIVITY = "CountryPickerActivity";
    public static final String COUNTRY_PICKER_DIALOG = "CountryPickerDialog";

    public static final String AUTO_OPEN_ACTIVITY = "AutoOpenActivity";

    /**
     * Cache of trackers keyed by tracker id, only touched inside the synchronized getTracker; an
     * id absent from TrackingModule's map never gets an entry, so it is looked up again on every
     * call.
     */
    private static final HashMap<Integer, Tracker> mTrackers = new HashMap<>();

    static synchronized Tracker getTracker(int trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            final GoogleAnalytics analytics = TrackingModule.getInstance().analytics;
            analytics.getLogger().setLogLevel(0);
            // Only ids present in analyticsMaps get a tracker; for any other id nothing is cached
            // and the final get returns null.
            if (TrackingModule.getInstance().analyticsMaps.containsKey(trackerId)) {
                Tracker t = analytics.newTracker(TrackingModule.getInstance().analyticsMaps.get(trackerId));
                t.enableAdvertisingIdCollection(true);
                mTrackers.put(trackerId, t);
            }
        }
        return mTrackers.get(trackerId);
    }

    public static void sendScreenViewEvent(@NonNull String name) {
        Tracker t = getTracker(TrackingModule.APP_TRACKER);
        if (t != null) {
            t.setScreenName(name);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The same screen name is sent a second time through the daemon tracker, so one screen
        // view produces up to two hits.
        t = getTracker(TrackingModule.DEAMON_TRACKING);
        if (t != null) {
            t.setScreenName(name);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    public static void sendEvent(String category, String action, String label) {
        // Initializes the app tracker; events are only sent through the daemon tracker
        getTracker(TrackingModule.APP_TRACKER);
        Tracker td = getTracker(TrackingModule.DEAMON_TRACKING);

        HitBuilders.EventBuilder hit = new HitBuilders.EventBuilder();

        // A null or empty category falls back to NORMAL; for example sendEvent(null, "tap", null)
        // builds category NORMAL, action tap and no label.
        if (category != null && !category.equals( "")) {
            hit.setCategory(category);
        } else {
            hit.setCategory("NORMAL");
        }
        if (action != null) {
            hit.setAction(action);
        } else {
            // A null action only becomes empty for the debug log line below; the hit itself
            // carries no action.
            action = "";
        }

        if (label != null) {
            hit.setLabel(label);
        }


        final Map<String, String> hitResult = hit.build();
        if (td != null) {
            td.send(hitResult);
        }

        // Logged whether or not a daemon tracker exists, so the log line does not prove a hit was
        // sent.
        Timber.d("Eventanalytics %s send", action);
    }

    /**
     * Sends a timing hit (for example a loading time in ms) through the daemon tracker, like
     * sendEvent.
     */
    public static void sendTimerEvent(String category, String variable, String label, long valueMs) {
        // Creates and caches the app tracker as a side effect, as sendEvent does.
        getTracker(TrackingModule.APP_TRACKER);
        Tracker td = getTracker(TrackingModule.DEAMON_TRACKING);
        if (td != null) {
            td.send(new HitBuilders.TimingBuilder().setCategory(category).setVariable(variable)
                    .setLabel(label).setValue(valueMs).build());
        }
    }
}
