// Stand-in for MobileAppTracker (not served by any registry): keeps the user's attribution details and logs each session and action measured.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class MobileAppTracker {

    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker instance;

    private final String advertiserId;
    private volatile boolean existingUser;
    private volatile String googleAdvertisingId;
    private volatile boolean limitAdTracking;
    private volatile String referralSource;

    private MobileAppTracker(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    /**
     * The context and conversion key are ignored here, and init only keeps the advertiser id,
     * while the MobileAppTracker SDK uses the conversion key with the advertiser id for its
     * measurements.
     */
    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        if (instance == null || !TextUtils.equals(instance.advertiserId, advertiserId)) {
            instance = new MobileAppTracker(advertiserId);
        }
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean isLimitAdTrackingEnabled) {
        this.googleAdvertisingId = advertisingId;
        this.limitAdTracking = isLimitAdTrackingEnabled;
    }

    /** The referral source is the package that started the activity, when Android tells it. */
    public void setReferralSources(Activity activity) {
        this.referralSource = activity.getCallingPackage();
    }

    /**
     * This stub only writes the session to the Android log, whereas the SDK sends each session and
     * action it measures to its tracking servers.
     */
    public void measureSession() {
        Log.d(TAG, "Session for advertiser " + advertiserId + describeUser());
    }

    public void measureAction(String eventName, MATEventItem item) {
        Log.d(TAG, "Action " + eventName + " " + item + describeUser());
    }

    private String describeUser() {
        return " (existing user " + existingUser + ", advertising id " + googleAdvertisingId
                + ", limit ad tracking " + limitAdTracking + ", referred by " + referralSource + ")";
    }
}
