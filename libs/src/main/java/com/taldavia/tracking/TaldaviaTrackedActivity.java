package com.taldavia.tracking;

import android.support.annotation.NonNull;

import com.taldavia.core.base.TaldaviaActivityBase;

/**
 * Activity for tracking with Google Analytics.
 * Sends a ScreenView event automatically each time the activity is resumed.
 */
public abstract class TaldaviaTrackedActivity extends TaldaviaActivityBase {

    /**
     * Return the ScreenName use for Analytics tracking
     */
    @NonNull
    protected abstract String getScreenName();

    @Override
    protected void onResume() {
        super.onResume();
        // Sent after super.onResume() on every resume, so returning to this activity from another
        // screen counts as a new screen view.
        GoogleAnalyticsTools.sendScreenViewEvent(getScreenName());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
