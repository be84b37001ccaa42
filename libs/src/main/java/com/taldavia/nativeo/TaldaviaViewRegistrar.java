/*
 * Wires a Taldavia ad: it creates a VisibilityChecker over the ad, title and icon views, makes
 * each interaction view call onClick, and then lets the base class check the required views.
 */
package com.taldavia.nativeo;

import android.view.View;

import java.util.List;

class TaldaviaViewRegistrar extends AdViewRegistrar<TaldaviaNativeAd> {

    TaldaviaViewRegistrar(TaldaviaNativeAd nativeAd) {
        super(nativeAd);
    }

    @Override
    public View register(List<View> interractionViews) {
        new VisibilityChecker(ad, adView, this, titleView, iconView);
        for(View view : interractionViews) {
            // Any click listener already set on these views is replaced.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaldaviaViewRegistrar.this.onClick();
                }
            });
        }
        return super.register(interractionViews);
    }
}
