/*
 * Loads AdMob app-install ads for a list of placements. Placements are processed one after another
 * through a chain of continuation tasks that append into a shared accumulator list. Within one
 * placement, placement.ads separate AdLoader requests run in parallel. Each request resolves to a
 * GoogleNativeAd or to null when no usable ad arrives.
 */
package com.taldavia.nativeo;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.util.ArrayList;
import java.util.List;

/**
 * This class loads all google offers using the native sdk (no classes passing)
 */
final class GoogleNativeAdLoader {

  public Task<List<NativeAd<?>>> loadAds(final Context context, List<Placement> googlePlacements) {
    Log.d("AbstractNativeo", "Load google NativeAd");
    Task<List<NativeAd<?>>> offers;
    if (googlePlacements != null) {
      // This single list instance is the accumulator that every continuation below appends to and
      // returns.
      offers = Task.forResult(new ArrayList<NativeAd<?>>());

      for (final Placement placement : googlePlacements) {
        // Each continuation starts the next placement only after the previous one finishes. For
        // placements A with 2 ads and B with 1 ad, A's two requests run together, then B's single
        // request runs.
        offers = offers.continueWithTask(new Continuation<List<NativeAd<?>>, Task<List<NativeAd<?>>>>() {
          @Override public Task<List<NativeAd<?>>> then(final Task<List<NativeAd<?>>> task) throws Exception {
            return getGoogleOffers(context, placement).onSuccess(new Continuation<List<NativeAd<?>>, List<NativeAd<?>>>() {
              @Override public List<NativeAd<?>> then(Task<List<NativeAd<?>>> googleTask) throws Exception {
                List<NativeAd<?>> result = googleTask.getResult();
                // A null from getGoogleOffers adds nothing, but the accumulator is still passed on
                // to the next placement.
                if (result != null) {
                  task.getResult().addAll(result);
                }
                return task.getResult();
              }
            });
          }
        });
      }
    } else {
      // No placements gives a null result, matching the Facebook loader's convention for a null
      // list.
      offers = Task.forResult(null);
    }
    return offers;
  }

  private Task<List<NativeAd<?>>> getGoogleOffers(final Context context, final Placement placement) {
    if (placement != null && placement.id != null) {
      List<Task<NativeAd<?>>> tasks = new ArrayList<>();
      // Issues placement.ads independent requests. A placement with ads set to 0 makes none and
      // yields an empty list.
      for (int i = 0; i < placement.ads; i++) {
        tasks.add(getGoogleOffer(context, placement.id));
      }
      // whenAllResult keeps null entries for requests that failed or were rejected, so the list
      // can contain nulls.
      return Task.whenAllResult(tasks).onSuccess(new Continuation<List<NativeAd<?>>, List<NativeAd<?>>>() {
        @Override public List<NativeAd<?>> then(Task<List<NativeAd<?>>> task) throws Exception {
          return task.getResult();
        }
      }).continueWith(BoltExtension.errorContinuation());
    }
    return Task.forResult(new ArrayList<NativeAd<?>>());
  }

  private Task<NativeAd<?>> getGoogleOffer(Context context,
      final String placementId) {
    final TaskCompletionSource<NativeAd<?>> taskSource = new TaskCompletionSource<>();
    // Created before the request so the listeners below can fill it in and reach its clickProxy.
    final GoogleNativeAd nativeAd = new GoogleNativeAd();
    AdLoader.Builder builder = new AdLoader.Builder(context, placementId);
    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
      @Override public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        // Ads without a non-empty headline or an icon URI are rejected, because getTitle and
        // getIcon read those fields.
        if (ad != null && ad.getHeadline() != null && !ad.getHeadline().toString().isEmpty()
            && ad.getIcon().getUri() != null) {
          nativeAd.ads = ad;
          nativeAd.placementId = placementId;
          taskSource.trySetResult(nativeAd);
        } else {
          taskSource.trySetResult(null);
        }
      }
    }).withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build());

    AdLoader adLoader = builder.withAdListener(new AdListener() {
      @Override public void onAdOpened() {
        super.onAdOpened();
        // An AdMob "opened" callback counts as a click only once GoogleAdViewRegistrar has
        // installed the proxy.
        if (nativeAd.clickProxy != null) {
          nativeAd.clickProxy.onClick();
        }
      }

      @Override public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // A load failure resolves with null instead of an error, so whenAllResult for the
        // placement still completes.
        taskSource.trySetResult(null);
      }
    }).build();
    adLoader.loadAd(new AdRequest.Builder().build());

    return taskSource.getTask();
  }
}
