/*
 * Adapts a Facebook Audience Network native ad to the SDK's NativeAd type under the source name
 * "facebook_network". The title and icon come from the wrapped Facebook ad, but screenshots come
 * from the offer field.
 */
package com.taldavia.nativeo;

import java.util.List;
import java.util.UUID;

/**
 * Implementation of the facebook native ad interface
 */
final class FacebookNativeAd extends NativeAd<com.facebook.ads.NativeAd> {

  FacebookNativeAd(com.facebook.ads.NativeAd ads, String placementId) {
    super(ads, "facebook_network", ads.getId(), placementId);
  }

  /**
   * Leaves ads and placementId null with a random id. getTitle and getIcon dereference ads, so it
   * must be assigned before they are called.
   */
  FacebookNativeAd() {
    super(null, "facebook_network", UUID.randomUUID().toString(), null);
  }

  @Override public String getTitle() {
    return ads.getAdTitle();
  }

  @Override public List<Picture> getScreenshots() {
    return offer.screenshots;
  }

  @Override public String getIcon() {
    return ads.getAdIcon().getUrl();
  }
}
