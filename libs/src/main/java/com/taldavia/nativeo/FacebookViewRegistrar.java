/*
 * Registers a rendered Facebook ad view so Facebook tracks interaction and the SDK records
 * impressions and clicks. Facebook's impression listener forwards to onImpress, and each clickable
 * view's listener is wrapped so onClick runs before the existing one.
 */
package com.taldavia.nativeo;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.ImpressionListener;

import java.util.List;

/**
 * Implementation of view registrar for facebook implementation
 */
class FacebookViewRegistrar extends AdViewRegistrar<FacebookNativeAd> {

  FacebookViewRegistrar(FacebookNativeAd ad) {
    super(ad);
  }

  @Override public View register(List<View> clickableViews) {
    // The base class builds the parent view, and this subclass's fields are populated there.
    // Facebook registration must follow so it sees the finished hierarchy.
    final View parent = super.register(clickableViews);
    ad.ads.setImpressionListener(new ImpressionListener() {
      @Override public void onLoggingImpression(Ad facebookAd) {
        FacebookViewRegistrar.this.onImpress();
      }
    });
    ad.ads.registerViewForInteraction(parent, clickableViews);
    for (View clickable : clickableViews) {
      // The listener is read after registerViewForInteraction, so the wrapper records the click
      // first and then runs whichever listener was installed at that point.
      final View.OnClickListener listener = ViewUtils.getOnClickListener(clickable);
      clickable.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          FacebookViewRegistrar.this.onClick();
          listener.onClick(view);
        }
      });
    }
    return parent;
  }
}
