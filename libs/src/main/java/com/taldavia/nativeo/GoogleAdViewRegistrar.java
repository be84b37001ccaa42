/*
 * Wraps a rendered ad view in an AdMob NativeAppInstallAdView and maps the SDK's title, icon,
 * image, body and call-to-action views onto it. It links AdMob click callbacks back to the SDK
 * through the ad's click proxy.
 */
package com.taldavia.nativeo;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

/**
 * Implementation of {@link AdViewRegistrar} for google implementation
 */
class GoogleAdViewRegistrar extends AdViewRegistrar<GoogleNativeAd> {

  GoogleAdViewRegistrar(GoogleNativeAd ad) {
    super(ad);
  }

  @Override public View register(List<View> clickableViews) {
    View parent = super.register(clickableViews);
    final NativeAppInstallAdView admobView = new NativeAppInstallAdView(parent.getContext());
    admobView.addView(parent);
    admobView.setNativeAd(ad.ads);
    admobView.setIconView(iconView);
    admobView.setHeadlineView(titleView);
    admobView.setImageView(screenshotView);
    admobView.setCallToActionView(callToActionView);
    admobView.setBodyView(descriptionView);
    // GoogleNativeAdLoader's onAdOpened calls this proxy. Until register runs, clickProxy is null
    // and opened ads are not reported as clicks.
    ad.clickProxy = new GoogleNativeAd.GoogleNativeAdClickProxy() {
      @Override public void onClick() {
        admobView.performClick();
        GoogleAdViewRegistrar.this.onClick();
      }
    };
    new VisibilityChecker(ad, parent, this, titleView);
    // Returns the wrapper, not the parent, so the caller must attach this returned view for AdMob
    // to track it.
    return admobView;
  }
}
