package com.taldavia.nativeo;

interface NativeAdStorage {
    /**
     * Create or update item into the storage
     * Share key is offer.appStoreId
     *
     * @param nativeAd new item to be insert
     */
    void createOrUpdate(NativeAd<?> nativeAd);
}
