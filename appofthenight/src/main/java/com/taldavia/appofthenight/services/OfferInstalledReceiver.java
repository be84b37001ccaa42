package com.taldavia.appofthenight.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.taldavia.appofthenight.ui.AutoOpenAppActivity;
import com.taldavia.core.preferences.DownloadedAppsPreferences;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.nativeo.NativeAd;
import com.taldavia.nativeo.NativeoInstallReceiver;
import com.taldavia.nativeo.Offer;

/**
 * An app installed from an offer (Nativeo's com.taldavia.nativeo.INSTALL): the offer is remembered
 * and marked downloaded now, so the next splash screen asks to share it, and a screen offers to
 * open the app.
 */
public class OfferInstalledReceiver extends NativeoInstallReceiver {

    @Override
    public void onAppInstalled(Context context, @NonNull NativeAd nativeAd) {
        Offer offer = nativeAd.getOffer();
        new GeneralPreferences(context).setLatestDlStandartOffer(offer);
        new DownloadedAppsPreferences(context).setAsDownloaded(offer.appStoreId, System.currentTimeMillis());
        context.startActivity(new Intent(context, AutoOpenAppActivity.class).putExtra("extra_feed_offer", offer)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
