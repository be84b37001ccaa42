/*
 * Handles a newly installed package. It finds the matching offer and, when that offer is active,
 * adds the price difference to the piggy amount and records the download name and date in
 * preferences. It also calls the offer's download-count link, logs the event and hands the offer
 * to the auto-open test. A package recorded fewer than MINIMUM_DAY_BETWEEN_TWO_DOWNLOAD days
 * earlier is not credited again.
 */
package com.taldavia.taldavia.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.taldavia.taldavia.extensions.abTest.ABTestAutoOpenWrapper;
import com.taldavia.taldavia.model.offers.StandardOffer;
import com.taldavia.taldavia.preferences.DownloadedAppsPreferences;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.core.tools.DateTools;
import com.taldavia.taldavia.tools.EventLogger;
import com.taldavia.taldavia.tools.URLCaller;

public class AppDownloadedService extends IntentService {

    /**
     * A gap in days. When the day difference is under this value, the download is ignored.
     */
    public static final int MINIMUM_DAY_BETWEEN_TWO_DOWNLOAD = 150;

    public AppDownloadedService() {
        super("AppDownloaded");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra holds an install data string such as "package:com.example.app", and the part
        // after the first colon is the package name. A string with no colon throws
        // ArrayIndexOutOfBoundsException.
        String packageName = intent.getExtras().getString("package").split(":")[1];
        sendDownloadEvent(this, packageName);
    }

    public static boolean sendDownloadEvent(@NonNull Context ctxt, @NonNull String packageName) {

        // A stored time of 0 means the package was never recorded, so the day check is skipped.
        long packageAlreadyDownloaded = DownloadedAppsPreferences.alreadyDownloaded(ctxt, packageName);

        if (packageAlreadyDownloaded != 0) {
            // For example, a difference of 100 is below 150, so the method returns false and
            // nothing is recorded. A difference of 150 or more continues.
            if (DateTools.daysDifference(System.currentTimeMillis(), packageAlreadyDownloaded) < MINIMUM_DAY_BETWEEN_TWO_DOWNLOAD) {
                return false;
            }
        }

        StandardOffer o = StandardOffer.findByPackageName(packageName);
        // When there is no offer for the package, or the offer is not active, the method returns
        // false and changes no preferences.
        if (o != null && o.isActiveClick()) {

            // Piggy Tirelire
            GeneralPreferences.addPiggyAmount(ctxt, o.getNormalPrice() - o.getDiscountedPrice());

            // A single timestamp is shared by all the records below, so their dates match exactly.
            long now = System.currentTimeMillis();
            DownloadedAppsPreferences.setLastDownloadName(ctxt, packageName);
            DownloadedAppsPreferences.setLastDownloadDate(ctxt, now);
            DownloadedAppsPreferences.setAsDownloaded(ctxt, packageName, now);

            // Promoted offers update the business fields, and non-promoted offers update the edito
            // fields. Any other promotion state updates neither.
            if (o.getPromotionState() == StandardOffer.IS_PROMOTION){
                DownloadedAppsPreferences.setLastBusinessDownloadName(ctxt, packageName);
                DownloadedAppsPreferences.setLastBusinessDownloadDate(ctxt, now);
            }

            if (o.getPromotionState() == StandardOffer.NOT_PROMOTION){
                DownloadedAppsPreferences.setLastEditoDownloadName(ctxt, packageName);
                DownloadedAppsPreferences.setLastEditoDownloadDate(ctxt, now);
            }

            URLCaller.callGet(ctxt, o.getDownloadcountLink(), 0);
            EventLogger.logDownloadedApp(ctxt.getApplicationContext(), o.getBundleName(), o.getPromotionState() == StandardOffer.IS_PROMOTION);

            // ABTest AutoOpen
            ABTestAutoOpenWrapper.launchAppAutomatically(ctxt, o);

            return true;
        }

        return false;
    }

}
