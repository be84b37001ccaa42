/*
 * Shows the auto-open prompt for an offer and opens the offer's app on request. The variation
 * methods report a variation as ready and call back at once, and the setter stores nothing.
 * launchAppAutomatically starts AutoOpenAppActivity, whose button calls back into
 * automaticOpenApplication.
 */
package com.taldavia.taldavia.extensions.abTest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.taldavia.taldavia.model.offers.StandardOffer;
import com.taldavia.taldavia.preferences.GeneralPreferences;

public class ABTestAutoOpenWrapper {

    public static boolean isVariationLoaded() {
        return true;
    }

    public static void setAutoOpenVariation(Context mContext, int mVariation) {
    }


    public static void getVariation(OnVariationLoaded mCallback) {
        mCallback.onVariationLoaded();
    }

    public interface OnVariationLoaded {void onVariationLoaded();}

    /**
     * Does nothing unless the auto-open preference is on. NEW_TASK lets a non-activity context
     * start the prompt, and the offer goes in under the key the activity reads.
     */
    public static void launchAppAutomatically(@NonNull Context mContext, @NonNull StandardOffer offer) {
        boolean launchApp = GeneralPreferences.isAutoOpenActivated(mContext);

        if (launchApp) {
            Intent i = new Intent(mContext, AutoOpenAppActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("extra_feed_offer", offer);
            mContext.startActivity(i);
        }
    }


    static void automaticOpenApplication(@NonNull Context mContext, @NonNull StandardOffer offer) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // The lookup gives null when the package is not installed or has no launch activity.
            // setFlags then throws, the catch prints the exception, and nothing opens.
            Intent i = pm.getLaunchIntentForPackage(offer.getBundleName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
