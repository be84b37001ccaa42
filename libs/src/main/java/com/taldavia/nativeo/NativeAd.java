/*
 * Public ad wrapper that exposes fields of the inherited offer and reports which network produced
 * the ad. The getters read the offer directly, and getType picks its label by testing the concrete
 * subclass in turn.
 */
package com.taldavia.nativeo;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@Keep
public abstract class NativeAd<T> extends AbstractNativeAd<T> {

    public NativeAd(T ads, String source, String id, String placementId) {
        super(ads, source, id, placementId);
    }

    @Nullable
    public String getDiscount() {
        return offer.discount;
    }

    @Nullable
    public String getAppStoreId() {
        return offer.appStoreId;
    }

    public long getCurrentTime() {
        // Returns the value that NetworkManager.getOffer copied from validityTime, not a clock
        // reading.
        return offer.currentTime;
    }

    public String getPromoId() {
        return offer.promoId;
    }

    public Offer getOffer() {
        return offer;
    }

    /**
     * Any other subclass falls back to "taldavia", so this never returns null.
     */
    @NonNull
    public String getType() {
        if (this instanceof GoogleNativeAd) {
            return "google";
        } else if (this instanceof FacebookNativeAd) {
            return "facebook";
        } else if (this instanceof TaldaviaNativeAd) {
            return "taldavia";
        }
        return "taldavia";
    }
}
