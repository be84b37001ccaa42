/*
 * Resolves a Taldavia placement id to its configured Facebook and Google ad-network placements and
 * loads both in parallel. It then merges the two results into one list without duplicates.
 * Placements come in at construction; newInstance builds the default network loaders.
 */
package com.taldavia.nativeo;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the base class to load ads, even when ads are from different sources (advertisers)
 */
class GeneralNativeAdLoader {

  private final List<TaldaviaPlacement> taldaviaPlacements;
  private final FacebookNativeAdLoader facebook;
  private final GoogleNativeAdLoader google;
  private final Context context;

  GeneralNativeAdLoader(Context context, List<TaldaviaPlacement> taldaviaPlacements, FacebookNativeAdLoader facebook, GoogleNativeAdLoader google) {
    this.context = context;
    this.taldaviaPlacements = taldaviaPlacements;
    this.facebook = facebook;
    this.google = google;
  }

  /** Creates an ad loader easily */
  static GeneralNativeAdLoader newInstance(Context context, List<TaldaviaPlacement> taldaviaPlacements) {
    return new GeneralNativeAdLoader(context, taldaviaPlacements, new FacebookNativeAdLoader(), new GoogleNativeAdLoader());
  }

  /**
   * Only the first placement whose id equals placementId is used. placementId must be non-null,
   * because equals is called on it.
   */
  Task<List<NativeAd<?>>> loadAds(final String placementId) {
    if (taldaviaPlacements != null) {
      for (TaldaviaPlacement taldaviaPlacement : taldaviaPlacements) {
        if (placementId.equals(taldaviaPlacement.id)) {
          Log.d("AbstractNativeo", "Find correct id");
          List<Task<List<NativeAd<?>>>> taskList = new ArrayList<>();
          // Both network loads start before waiting, so Facebook and Google requests overlap in
          // time. The Facebook result comes first in the merged list.
          taskList.add(facebook.loadAds(context, taldaviaPlacement.facebook));
          taskList.add(google.loadAds(context, taldaviaPlacement.google));
          return Task.whenAllResult(taskList).onSuccess(new Continuation<List<List<NativeAd<?>>>, List<NativeAd<?>>>() {
            @Override public List<NativeAd<?>> then(Task<List<List<NativeAd<?>>>> task) throws Exception {
              Log.d("AbstractNativeo", "Finish to get all offers");
              List<NativeAd<?>> ads = new ArrayList<>();
              // Either network list may be null (no placements configured), so it is skipped
              // rather than iterated.
              for (List<NativeAd<?>> advertisersAd : task.getResult()) {
                if (advertisersAd != null) {
                  for (NativeAd<?> ad : advertisersAd) {
                    // Duplicates are dropped using NativeAd equality, keeping the first
                    // occurrence. With a Facebook list [a, b] and a Google list [b, c], the result
                    // is [a, b, c].
                    if (!ads.contains(ad)) {
                      ads.add(ad);
                    }
                  }
                }
              }
              return ads;
            }
          });
        }
      }
    }
    // Reached when the placement list is null or no id matches, giving an empty list rather than
    // null.
    return Task.forResult(new ArrayList<NativeAd<?>>());
  }
}
