package com.taldavia.nativeo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Implementation of the NativeoAdStorage interface using {@link SharedPreferences} as storage
 */
public class NativeAdStorageSharedPreference implements NativeAdStorage {

    private static final Gson gson
            = new GsonBuilder().registerTypeAdapter(NativeAd.class, new AbstractNativeAdTypeAdapter()).create();

    private final SharedPreferences preferences;

    public NativeAdStorageSharedPreference(Context context) {
        this.preferences = context.getSharedPreferences("taldavia_network_ads", Context.MODE_PRIVATE);
    }

    @Override
    public void createOrUpdate(NativeAd<?> nativeAd) {
        // Stamped before serialising, so the stored JSON carries the time of saving.
        nativeAd.clickTimeMillis = System.currentTimeMillis();
        // apply() updates the in-memory map at once and writes to disk later, so get sees the
        // entry right away.
        preferences.edit().putString(nativeAd.offer.appStoreId, gson.toJson(nativeAd)).apply();
    }

    /**
     * Get a Nativeo Ad from storage. Return null if not found.
     *
     * @param appStoreId AppStoreId of the nativeAd
     * @return {@link NativeAd}
     */
    public NativeAd<?> get(String appStoreId) {
        if (preferences.contains(appStoreId)) {
            // Stored entries are always read back as TaldaviaNativeAd.
            return gson.fromJson(preferences.getString(appStoreId, null), TaldaviaNativeAd.class);
        }
        return null;
    }

    /**
     * Delete Nativeo Ad from storage.
     *
     * @param appStoreId AppStoreId of the nativeAd
     */
    public void delete(String appStoreId) {
        // Removing an id that is not stored has no effect.
        preferences.edit().remove(appStoreId).apply();
    }
}
