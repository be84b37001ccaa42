package com.taldavia.nativeo;

import java.util.List;

/**
 * Ad built directly from an Taldavia offer. The offer serves as both the wrapped object and the
 * offer, and its promoId becomes the id. A null offer is not accepted.
 */
final class TaldaviaNativeAd extends NativeAd<Offer> {

    TaldaviaNativeAd(Offer offer, String placementId) {
        super(offer, "taldavia", offer.promoId, placementId);
        ads = offer;
        this.offer = offer;
    }

    @Override
    public String getTitle() {
        return offer.appName;
    }

    @Override
    public List<Picture> getScreenshots() {
        return offer.screenshots;
    }

    @Override
    public String getIcon() {
        return offer.icon;
    }
}
