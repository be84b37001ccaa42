/*
 * Binds a loaded ad to app views. create picks a subclass by ad type, the setters record views,
 * and register checks the required views and returns the ad view. Calling register() with no
 * arguments makes the ad view and all its descendants interaction views. onImpress and onClick log
 * events through the shared instance and notify the ad's listeners. Subclasses that override
 * register(List) must call super, where missing views are reported.
 */
package com.taldavia.nativeo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class AdViewRegistrar<T extends NativeAd<?>> {
    final T ad;
    View adView;
    View titleView;
    View iconView;
    View screenshotView;
    View callToActionView;
    View descriptionView;

    /**
     * Any other ad kind gets the base class, whose register only checks views and wires no events.
     */
    static public AdViewRegistrar<? extends NativeAd<?>> create(NativeAd<?> nativeAd) {
        if (nativeAd instanceof GoogleNativeAd) {
            return new GoogleAdViewRegistrar((GoogleNativeAd) nativeAd);
        } else if (nativeAd instanceof FacebookNativeAd) {
            return new FacebookViewRegistrar((FacebookNativeAd) nativeAd);
        } else if (nativeAd instanceof TaldaviaNativeAd) {
            return new TaldaviaViewRegistrar((TaldaviaNativeAd) nativeAd);
        } else {
            return new AdViewRegistrar<>(nativeAd);
        }
    }

    AdViewRegistrar(T nativeAd) {
        this.ad = nativeAd;
    }

    /**
     * The listener is stored on the ad, not on the registrar, so it keeps firing for that ad
     * whichever registrar raises the event.
     */
    public AdViewRegistrar<T> addListener(NativeAd.AdListener listener) {
        ad.addListener(listener);
        return this;
    }

    public AdViewRegistrar<T> setAdView(View adView) {
        this.adView = adView;
        return this;
    }

    public AdViewRegistrar<T> setTitleView(View view) {
        this.titleView = view;
        return this;
    }

    public AdViewRegistrar<T> setIconView(View view) {
        this.iconView = view;
        return this;
    }

    public AdViewRegistrar<T> setScreenshotView(View view) {
        this.screenshotView = view;
        return this;
    }

    public AdViewRegistrar<T> setCallToActionView(View view) {
        this.callToActionView = view;
        return this;
    }

    public AdViewRegistrar<T> setDescriptionView(View view) {
        this.descriptionView = view;
        return this;
    }

    /**
     * Depth-first, with each parent listed before its children; the starting view itself is
     * included.
     */
    private void addViewsToList(View view, List<View> clickableViews) {
        clickableViews.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                addViewsToList(viewGroup.getChildAt(i), clickableViews);
            }
        }
    }

    @CallSuper
    public View register() {
        List<View> clickableViews = new ArrayList<>();

        addViewsToList(adView, clickableViews);

        return register(clickableViews);
    }

    @CallSuper
    public View register(View... interractionViews) {
        return register(Arrays.asList(interractionViews));
    }

    /**
     * Ad, title and icon views are required and checked in that order, so the first missing one is
     * named; screenshot, call-to-action and description views are optional.
     */
    @CallSuper
    public View register(List<View> interractionViews) {
        if (adView == null)
            throw new RuntimeException("You need to call setAdView method");

        if (titleView == null)
            throw new RuntimeException("You need to call setTitleView method");

        if (iconView == null)
            throw new RuntimeException("You need to call setIconView method");

        return adView;
    }

    /**
     * Needs the shared instance and an ad whose offer is set; logs the impression before notifying
     * listeners.
     */
    final void onImpress() {
        AbstractNativeo.getInstance().eventLogger.logImpress(ad.offer.appStoreId, ad.offer.recommendationId, ad.offer.campaignOfferId, ad.offer.source);
        for (NativeAd.AdListener listener : ad.listeners) {
            listener.onImpress(ad);
        }
        Log.d(AbstractNativeo.LOGTAG, ad.getTitle() + " was impressed");
    }

    /**
     * Logs the click and stores the ad. For Taldavia ads it opens the offer, then it notifies
     * listeners.
     */
    final void onClick() {
        AbstractNativeo.getInstance().eventLogger.logClick(ad.offer.appStoreId, ad.offer.recommendationId, ad.offer.campaignOfferId, ad.offer.source);
        AbstractNativeo.getInstance().nativeAdStorage.createOrUpdate(ad);

        if (ad instanceof TaldaviaNativeAd) {
            String pkg = ad.offer.appStoreId;
            Intent intent;
            if (ad.offer.url != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.offer.url));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
            }

            // Needed because the view's context may not be an Activity, and starting an activity
            // from another context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                adView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // With no app to handle the market URI, the same package is opened through the
                // Play Store web page; a failing offer URL has no fallback and is rethrown.
                if (ad.offer.url != null) throw anfe;
                adView.getContext().startActivity(intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            }
        }

        for (NativeAd.AdListener listener : ad.listeners) {
            listener.onClick(ad);
        }

        Log.d(AbstractNativeo.LOGTAG, ad.getTitle() + " was clicked");
    }
}
