/*
 * Entry point that keeps one process-wide instance and loads a single ad per call. loadAd waits on
 * the inherited initialisation task and then chains Bolts steps: collect user data, build the
 * request body into a shared Capture, fetch an offer, wrap it as a native ad, and report success
 * or failure to the callback on callbackExecutor.
 */
package com.taldavia.nativeo;

import android.content.Context;
import android.support.annotation.NonNull;

import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

public class Nativeo extends AbstractNativeo {

    private Nativeo(Context context, boolean devMode) {
        super(context, devMode);
    }

    @NonNull
    public static Nativeo getInstance(@NonNull Context context) {
        return getInstance(context, false);
    }

    @NonNull
    public static Nativeo getInstance(@NonNull Context context, boolean devMode) {
        // Only the first call builds the instance, so the devMode given then sticks and later
        // devMode arguments are ignored. The application context is stored so that the singleton
        // does not hold on to an activity.
        if (Nativeo.instance == null) {
            Nativeo.instance = new Nativeo(context.getApplicationContext(), devMode);
        }

        return (Nativeo) Nativeo.instance;
    }

    public void loadAd(@NonNull final String placementId, @NonNull final AdCallback adCallback,
                       final String offerId, final String inventoryTag) {
        initLoad();

        // Waits for initialisation. If it did not succeed, the callback gets loadFailed and no
        // offer request is sent.
        initTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                if (!initialised) {
                    return Task.<NativeAd<?>>forError(new IllegalStateException("SDK not initialised")).continueWith(loadAdFinalStep(adCallback), callbackExecutor);
                }

                final UserDataRetriever userDataRetriever = new UserDataRetriever(context);
                final Capture<TaldaviaPostBody> postBody = new Capture<>();

                // continueWithTask runs the offer step even if building the body failed, onSuccess
                // skips wrapping after any earlier error, and continueWith always reaches the
                // callback.
                return userDataRetriever.fetchPostBody()
                        .onSuccessTask(getTaldaviaPostBody(postBody, placementId))
                        .continueWithTask(getOfferWithPromo(placementId, postBody, offerId, inventoryTag))
                        .onSuccess(getNativeAd(postBody))
                        .continueWith(loadAdFinalStep(adCallback), callbackExecutor);
            }
        });
    }
}
