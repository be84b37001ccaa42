package com.taldavia.nativeo;

import android.content.Context;
import android.content.Intent;

/**
 * Install check verifies that an installed app follows a recent click on an ad served by the sdk,
 * then sends the download event to the network and a broadcast to the application.
 * It uses {@link NativeAdStorageSharedPreference} to find the clicked ad
 */
final class InstallChecker {

  private final NativeAdStorageSharedPreference nativeAdSharedPreference;
  private final Context context;

  InstallChecker(NativeAdStorageSharedPreference nativeAdSharedPreferences, Context context) {
    nativeAdSharedPreference = nativeAdSharedPreferences;
    this.context = context;
  }

  /** Factory constructor to build this util without Dependency injection */
  static InstallChecker newInstance(Context context) {
    return new InstallChecker(new NativeAdStorageSharedPreference(context), context);
  }

  private static boolean isInstalledFromSDK(NativeAd<?> nativeAd) {
    // The window is 1 × 60 × 60 × 1000 = 3,600,000 ms. A click 59 minutes ago counts and one 61
    // minutes ago does not. A click time in the future gives a negative difference, which also
    // counts.
    return (System.currentTimeMillis() - nativeAd.clickTimeMillis) <= 1 * 60 * 60 * 1000L;
  }

  boolean check(String packageName) {
    return check(packageName, true);
  }

  /**
   * With install false this only tests the click window: no download event and no broadcast are
   * sent.
   */
  boolean check(String packageName, boolean install) {
    NativeAd<?> nativeAd = nativeAdSharedPreference.get(packageName);
    boolean sdkInstall = false;
    if (nativeAd != null && isInstalledFromSDK(nativeAd)) {
      if (install) {
        // The offer's source is sent as the campaign inventory.
        Nativeo.getInstance(context).eventLogger.logDownload(nativeAd.offer.appStoreId,
            nativeAd.offer.recommendationId, nativeAd.offer.campaignOfferId, nativeAd.offer.source);
        sendAppInstalledBroadcast(nativeAd);
      }
      sdkInstall = true;
    }
    return sdkInstall;
  }

  private void sendAppInstalledBroadcast(NativeAd<?> nativeAd) {
    try {
      Intent intent = new Intent(AbstractNativeo.INSTALL_BROADCAST_INTENT_FILTER);
      intent.putExtra("nativeAd", nativeAd.offer);
      context.sendBroadcast(intent);
    } catch (Exception ignored) {
    }
  }
}
