/*
 * Adapts an AdMob app-install native ad to the SDK's NativeAd type under the source name "google".
 * GoogleNativeAdLoader creates it empty and fills ads and placementId once AdMob delivers an ad.
 * GoogleAdViewRegistrar sets clickProxy so click callbacks reach the SDK.
 */
package com.taldavia.nativeo;

import android.support.annotation.Nullable;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implementation of native ad interface for google implementation
 */
final class GoogleNativeAd extends NativeAd<NativeAppInstallAd> {

  /**
   * Null until a view is registered. The loader's AdListener checks for null before calling it.
   */
  GoogleNativeAdClickProxy clickProxy;

  GoogleNativeAd() {
    super(null, "google", UUID.randomUUID().toString(), null);
  }

  @Override public String getTitle() {
    return ads.getHeadline().toString();
  }

  @Override public List<Picture> getScreenshots() {
    // Builds a fresh list on each call, converting every AdMob image through
    // Picture.fromGoogleImage.
    List<Picture> pictures = new ArrayList<>();
    for (com.google.android.gms.ads.formats.NativeAd.Image image : ads.getImages()) {
      pictures.add(Picture.fromGoogleImage(image));
    }
    return pictures;
  }

  @Override public String getIcon() {
    return ads.getIcon().getUri().toString();
  }

  @Nullable @Override public String getDescription() {
    // Formats the app's google_description_template string with headline and body, using the
    // Nativeo singleton's context.
    return Nativeo.getInstance().context.getString(R.string.google_description_template, ads.getHeadline(), ads.getBody());
  }

  interface GoogleNativeAdClickProxy {
    void onClick();
  }
}
