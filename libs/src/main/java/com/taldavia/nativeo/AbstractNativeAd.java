/*
 * Base for ads from several networks: it holds the network's own ad object, a source name, ids and
 * an Offer, and answers display fields from that offer, except call-to-action, which it reads from
 * the Google or Facebook object. Listeners collected here are called by AdViewRegistrar on
 * impression and click. The transient fields are skipped by Java serialization and, by default, by
 * Gson.
 */
package com.taldavia.nativeo;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractNativeAd<T> {
    transient boolean waitingImpression = false;
    final String id;
    String placementId;
    transient T ads;
    final String source;
    /**
     * Null until something assigns it: TaldaviaNativeAd sets it in its constructor, and the load
     * flow sets it on a mediation ad whose id matches the offer's promoId; the offer-backed
     * getters below read it directly.
     */
    Offer offer;
    final transient List<AdListener> listeners;
    long clickTimeMillis;

    @Keep
    public static class AdListener {
        public void onImpress(@NonNull NativeAd<?> ad) {
        }

        public void onClick(@NonNull NativeAd<?> ad) {
        }
    }

    public AbstractNativeAd(T ads, String source, String id, String placementId) {
        this.ads = ads;
        this.source = source;
        this.id = id;
        this.placementId = placementId;
        listeners = new ArrayList<>();
    }

    @Nullable
    public abstract String getIcon();

    @Nullable
    public abstract String getTitle();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o != null && o instanceof NativeAd) {
            NativeAd<?> ad = (NativeAd) o;
            // Equality rests on source plus a non-null title, so id and placement are ignored: two
            // ads with the same title from one source are equal, and an ad whose title is null
            // equals only itself.
            return ad.source.equals(source) && ad.getTitle() != null && ad.getTitle().equals(getTitle());
        }

        return false;
    }

    @Nullable
    public String getDescription(){
        return offer.description;
    }

    @Nullable
    public String getYoutubeId(){
        return offer.youtubeId;
    }

    public long getEndOfferTime(){
        return offer.endOfferTime;
    }

    public long getValidityTime(){
        return offer.validityTime;
    }

    @Nullable
    public String getCallToAction(String defaultCTA){
        // Only Google and Facebook ads carry their own call-to-action; any other kind gets
        // defaultCTA.
        if(this instanceof GoogleNativeAd){
            return (String) ((GoogleNativeAd) this).ads.getCallToAction();
        } else if(this instanceof FacebookNativeAd){
            return ((FacebookNativeAd) this).ads.getAdCallToAction();
        } else {
            return defaultCTA;
        }
    }

    public List<Picture> getScreenshots() {
        return offer.screenshots;
    }

    @ColorInt
    public int getThemeColor(@ColorInt int defaultColor) {
        // parseColor accepts forms such as "#FF0000" or "red"; a null, malformed or unknown value
        // throws, and the catch turns that into defaultColor.
        try {
            return Color.parseColor(offer.themeColor);
        } catch (Exception e){
            return defaultColor;
        }
    }

    /**
     * Null listeners are dropped so the registrar's loops can call every entry without checks;
     * adding the same listener twice keeps both, and it is then called twice.
     */
    void addListener(AdListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
}
