/*
 * Loads Facebook native ads for a list of placements and merges them into one list. Each placement
 * gets its own NativeAdsManager, whose load is started on the UI thread. Its listener resolves a
 * per-placement task with the ads or with null. loadAds waits for all placement tasks together,
 * skips null results, and finishes through BoltExtension.errorContinuation().
 */
package com.taldavia.nativeo;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * This class loads all facebook offers using the native sdk (no classes passing)
 */
final class FacebookNativeAdLoader {

  @Keep NativeAdsManager manager;

  public Task<List<NativeAd<?>>> loadAds(final Context context, List<Placement> facebookPlacements) {
    Log.d("AbstractNativeo", "Load facebook NativeAd");
    // A null placement list yields a null result rather than an empty list. GeneralNativeAdLoader
    // skips null lists when merging.
    if (facebookPlacements == null) {
      return Task.forResult(null);
    }
    List<Task<List<NativeAd<?>>>> tasks = new ArrayList<>();
    for (Placement facebookPlacement : facebookPlacements) {
      tasks.add(getFacebookOffer(context, facebookPlacement));
    }
    // whenAllResult keeps the input order, so the merged list holds placements in their configured
    // order. Placements that failed contribute nothing, because their null lists are skipped.
    return Task.whenAllResult(tasks).onSuccess(new Continuation<List<List<NativeAd<?>>>, List<NativeAd<?>>>() {
      @Override public List<NativeAd<?>> then(Task<List<List<NativeAd<?>>>> task) throws Exception {
        Log.d("AbstractNativeo", "Load facebook NativeAd Aggregate start");
        List<NativeAd<?>> offers = new ArrayList<>();
        for (List<NativeAd<?>> offerList : task.getResult()) {
          if (offerList != null) {
            offers.addAll(offerList);
          }
        }
        Log.d("AbstractNativeo", "Load facebook NativeAd Finish");
        return offers;
      }
    }).continueWith(BoltExtension.errorContinuation());
  }

  private Task<List<NativeAd<?>>> getFacebookOffer(Context context,
      final Placement placement) {
    Log.d("AbstractNativeo", "Load facebook NativeAd For placement id " + placement.id);
    if (placement != null && placement.id != null) {
      // One manager per placement, asking Facebook for placement.ads ads under that placement id.
      final NativeAdsManager nativeAdsManager = new NativeAdsManager(context, placement.id, placement.ads);
      final TaskCompletionSource<List<NativeAd<?>>> taskSource = new TaskCompletionSource<>();
      final List<NativeAd<?>> ads = new ArrayList<>();
      nativeAdsManager.setListener(new NativeAdsManager.Listener() {

        @Override public void onAdsLoaded() {
          // Takes exactly placement.ads ads from the manager, wrapping each one with the placement
          // id so later events can report it.
          for (int i = 0; i < placement.ads; i++) {
            ads.add(new FacebookNativeAd(nativeAdsManager.nextNativeAd(), placement.id));
          }
          Log.d("AbstractNativeo", "Load facebook NativeAd Finish load offer");
          // trySetResult is used so a second callback on the same task completes silently instead
          // of throwing.
          taskSource.trySetResult(ads);
        }

        @Override public void onAdError(AdError adError) {
          Log.d("AbstractNativeo", "Load facebook NativeAd Finish failed offer");
          // A load error resolves with null rather than failing, so the other placements in
          // whenAllResult still produce a result.
          taskSource.trySetResult(null);
        }
      });

      // Auto-refresh is disabled and loadAds is called on the UI thread executor. The returned
      // task only reports the listener's outcome, not this call.
      Task.call(new Callable<Void>() {
        @Override public Void call() throws Exception {
          nativeAdsManager.disableAutoRefresh();
          nativeAdsManager.loadAds();
          Log.d("AbstractNativeo", "Load facebook NativeAd load");
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
      return taskSource.getTask();
    }
    // A placement without an id contributes an empty list and no network request.
    return Task.forResult(new ArrayList<NativeAd<?>>());
  }
}
