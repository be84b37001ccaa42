/*
 * SDK core that sets up networking, event logging and stored configuration, then loads one ad per
 * request by chaining Bolts tasks. The public constructor reads keys from the manifest, starts the
 * first-launch configuration fetch (initTask) and then sends user data. loadAd waits on initTask,
 * builds a post body, starts the mediation loads, and sends their ads with the placement's
 * previous ad to the offer endpoint. The chosen offer becomes a NativeAd that goes to the
 * AdCallback on callbackExecutor. A LoadingTracker records named steps for each load and logs them
 * once the callback has run.
 */
package com.taldavia.nativeo;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executor;

@Keep
public abstract class AbstractNativeo {
    static String INSTALL_BROADCAST_INTENT_FILTER = "com.taldavia.nativeo.INSTALL";
    static final String LOGTAG = "AbstractNativeo";
    /**
     * Shared instance read through getInstance by continuations here, by AdViewRegistrar and by
     * BoltExtension; only the public constructor sets it.
     */
    static AbstractNativeo instance;

    String country = null;
    /**
     * Gate checked by loadAd: true at once with a stored configuration or in the test constructor,
     * otherwise only after the first configuration fetch succeeds.
     */
    protected boolean initialised = false;
    protected final Context context;
    protected final NativeoPreference preference;
    protected final NetworkManager networkManager;
    final EventLogger eventLogger;
    final NativeAdStorage nativeAdStorage;
    /**
     * Every loadAd chains on this task, so loads wait for the first-launch fetch. The fetch path
     * ends in continueWith, which logs a failure instead of passing it on, so the task completes
     * without fault and loadAd relies on initialised to tell the cases apart.
     */
    protected Task<Void> initTask;
    /**
     * UI thread in production and the background executor in the test constructor; only the final
     * step of a load runs on it.
     */
    protected final Executor callbackExecutor;
    /**
     * Holds the last resolved ad per Taldavia placement id, which is sent back with the next
     * request for that placement. The map is written from background continuations and rejects
     * null keys, so placement ids must be non-null.
     */
    protected final Map<String, NativeAd<?>> currentAds = new ConcurrentSkipListMap<>();

    /**
     * initLoad resets it at the start of each load; the steps added up to the callback are logged
     * together by loadAdFinalStep.
     */
    protected LoadingTracker loadingTracker = new LoadingTracker();


    /**
     * Test constructor: collaborators are injected, initialisation counts as done, and the
     * manifest, Mobile Ads and the static instance are left untouched.
     */
    @VisibleForTesting
    AbstractNativeo(EventLogger eventLogger, NativeoPreference prefs, NetworkManager networkManager, Context context, NativeAdStorage nativeAdStorage){
        this.networkManager = networkManager;
        this.eventLogger = eventLogger;
        this.preference = prefs;
        this.context = context;
        initialised = true;

        this.nativeAdStorage = nativeAdStorage;
        callbackExecutor = Task.BACKGROUND_EXECUTOR;
        initTask = Task.forResult(null);
    }

    /**
     * With no instance it logs and prints a stack trace but still returns null, so a caller that
     * dereferences the result fails with NullPointerException.
     */
    static AbstractNativeo getInstance(){
        if(instance == null){
            Log.e(LOGTAG, "AbstractNativeo instance not initialised");
            new Exception().printStackTrace();
        }
        return instance;
    }

    public void setCustomCountry(String country){
        this.country = country;
    }

    /**
     * Production constructor; it needs the manifest keys read by ManifestDataRetriever and sets
     * the static instance before any task work starts.
     */
    protected AbstractNativeo(Context context, boolean debug){

        this.context = context;
        this.preference = new NativeoPreference(context);

        ManifestDataRetriever manifestDataRetriever = new ManifestDataRetriever(context);
        String apiKey = manifestDataRetriever.getApiKeyFromManifest();
        String appId = manifestDataRetriever.getAppIdFromManifest();
        String admobKey = manifestDataRetriever.getAdmobKeyFromManifest();
        // Token from any stored configuration; a token fetched later reaches NetworkManager
        // through updateToken.
        String token = preference.getConfiguration().token;

        callbackExecutor = Task.UI_THREAD_EXECUTOR;

        this.networkManager = new NetworkManager(context, appId, apiKey, token, debug);
        this.eventLogger = new EventLogger(context, networkManager, appId);
        this.nativeAdStorage = new NativeAdStorageSharedPreference(context);

        loadingTracker.init();
        loadingTracker.addStep("sdk_initialisation");

        // Google Mobile Ads is set up only when the manifest supplies a non-empty admob key.
        if (!admobKey.isEmpty()) {
            MobileAds.initialize(context, admobKey);
        }

        // The singleton is set first: initSDKOnFirstLaunch's continuations read getInstance(), and
        // they run at once, inside this constructor, when the advertising id is already stored.
        instance = this;
        initTask = initSDKOnFirstLaunch();

        // Runs after initTask, which does not fault, so user data is sent even when the
        // configuration fetch failed; the chain's task is not kept, so nothing here observes its
        // result.
        initTask.onSuccessTask(new Continuation<Void, Task<UserData>>() {
            @Override
            public Task<UserData> then(Task<Void> task) throws Exception {
                loadingTracker.addStep("sdk_first_initialization");
                return new UserDataRetriever(context).fetchUserData();
            }
        }).onSuccessTask(new Continuation<UserData, Task<String>>() {
            @Override
            public Task<String> then(Task<UserData> task) throws Exception {
                loadingTracker.addStep("sdk_fetch_user_data");
                return networkManager.sendUserData(task.getResult());
            }
        }).onSuccess(BoltExtension.voidContinuation(new BoltExtension.VoidContinuation<String>() {
            @Override
            public void then(Task<String> stringTask) throws Exception {
                loadingTracker.addStep("sdk_finish_sending_user_data");
            }
        }));
    }

    /**
     * Starts the configuration fetch only on a launch with no stored configuration; otherwise it
     * returns a completed task at once.
     */
    protected Task<Void> initSDKOnFirstLaunch(){
        Task<Void> initTask;
        if (!preference.hasConfiguration()) {
            initTask = new UserDataRetriever(context).fetchPostBody()
            .onSuccessTask(new Continuation<TaldaviaPostBody, Task<Configuration>>() {
                @Override
                public Task<Configuration> then(Task<TaldaviaPostBody> postBodyTask) throws Exception {
                    return networkManager.getConfiguration(postBodyTask.getResult());
                }
            }).onSuccess(BoltExtension.voidContinuation(new BoltExtension.VoidContinuation<Configuration>() {
                @Override
                public void then(final Task<Configuration> configurationTask) throws Exception {
                    // Storing the configuration makes later launches take the else branch and skip
                    // this fetch; the token is also pushed into the live NetworkManager so this
                    // session's requests use it.
                    preference.setConfiguration(configurationTask.getResult());
                    networkManager.updateToken(configurationTask.getResult().token);
                }
            })).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // Failures end here: they are logged through the shared instance and
                    // initialised stays false, so every later loadAd fails until a fetch on a
                    // later launch succeeds.
                    if (task.isFaulted()) {
                        Exception e = task.getError();
                        e.printStackTrace();
                        Log.e(LOGTAG, "Failed to initialise SDK");
                        AbstractNativeo.getInstance().eventLogger.logError(
                                e.getMessage(),
                                Log.getStackTraceString(e));
                    } else {
                        initialised = true;
                    }
                    return null;
                }
            });
        } else {
            initialised = true;
            initTask = Task.forResult(null);
        }
        return initTask;
    }

    public void loadAd(@NonNull final String taldaviaPlacementId, @NonNull final AdCallback adCallback) {
        initLoad();

        initTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> initTask) throws Exception {
                if (!initialised) {
                    // An uninitialised SDK still goes through the final step, so the callback gets
                    // loadFailed on callbackExecutor and the error is logged.
                    return Task.<NativeAd<?>>forError(new IllegalStateException("SDK not initialised")).continueWith(loadAdFinalStep(adCallback), callbackExecutor);
                }

                UserDataRetriever userDataRetriever = new UserDataRetriever(context);

                Task<TaldaviaPostBody> postBodyTask = userDataRetriever.fetchPostBody();

                Capture<TaldaviaPostBody> taldaviaPostBodyCapture = new Capture<>();

                // The post body is fetched, mediation loads start and the body is captured, the
                // offer is requested, and the ad is resolved. continueWithTask lets the offer
                // request go out even when mediation loading faulted. Any error that reaches the
                // end makes the final step call loadFailed.
                return
                        postBodyTask
                        .onSuccessTask(getTaldaviaPostBody(taldaviaPostBodyCapture, taldaviaPlacementId))
                        .continueWithTask(getOfferWithPromo(taldaviaPlacementId, taldaviaPostBodyCapture))
                        .onSuccess(getNativeAd(taldaviaPostBodyCapture))
                        .continueWith(loadAdFinalStep(adCallback), callbackExecutor);
            }
        });
    }

    protected void initLoad() {
        loadingTracker.init();
        loadingTracker.addStep("sdk_start_load_ad");
    }

    /**
     * Builds the last step of a load: an error is logged, a faulted task calls loadFailed, and a
     * successful one logs the load-offer event and calls adLoaded. The tracker's steps are logged
     * in both cases.
     */
    protected Continuation<NativeAd<?>, Void> loadAdFinalStep(@NonNull final AdCallback adCallback) {
        return BoltExtension.voidContinuation(new BoltExtension.VoidContinuation<NativeAd<?>>() {
            @Override
            public void then(Task<NativeAd<?>> task) throws Exception {
                Log.d(LOGTAG, "Finish Start");
                if (task != null && task.getError() != null) {
                    Exception e = task.getError();
                    e.printStackTrace();
                    AbstractNativeo.getInstance().eventLogger.logError(
                            e.getMessage(),
                            Log.getStackTraceString(e)
                    );
                }
                if (task != null && task.isFaulted()) {
                    adCallback.loadFailed();
                } else {
                    NativeAd<?> nativeAd = task.getResult();
                    AbstractNativeo.getInstance().eventLogger.logLoadOffer(nativeAd.offer.appStoreId, nativeAd.offer.recommendationId, nativeAd.offer.campaignOfferId, nativeAd.offer.source);
                    adCallback.adLoaded(nativeAd);
                }
                loadingTracker.addStep("sdk_call_callback");
                AbstractNativeo.getInstance().eventLogger.logLoadingTracking(loadingTracker.finishTracking());
                Log.d(LOGTAG, "Finish End");
            }
        });
    }

    /**
     * Starts the mediation loads for the placement from the stored configuration's placements and
     * returns their task, so the next step receives the list of mediation ads.
     */
    protected Continuation<TaldaviaPostBody, Task<List<NativeAd<?>>>> getTaldaviaPostBody(final Capture<TaldaviaPostBody> taldaviaPostBodyCapture, final String taldaviaPlacementId) {
        return new Continuation<TaldaviaPostBody, Task<List<NativeAd<?>>>>() {
            @Override
            public Task<List<NativeAd<?>>> then(Task<TaldaviaPostBody> task) throws Exception {
                Log.d(LOGTAG, "getTaldaviaPostBody Start");

                GeneralNativeAdLoader adLoader = GeneralNativeAdLoader.newInstance(context, preference.getConfiguration().placements);

                Task<List<NativeAd<?>>> mediationAds = adLoader.loadAds(taldaviaPlacementId);

                // Saved here because later steps in the chain need the post body but receive only
                // the previous step's result.
                taldaviaPostBodyCapture.set(task.getResult());

                Log.d(LOGTAG, "getTaldaviaPostBody End");
                loadingTracker.addStep("sdk_fetch_post_body");
                return mediationAds;
            }
        };
    }

    @NonNull
    protected Continuation<Offer, NativeAd<?>> getNativeAd(final Capture<TaldaviaPostBody> taldaviaPostBodyCapture) {
        return new Continuation<Offer, NativeAd<?>>() {
            @Override
            public NativeAd<?> then(Task<Offer> task) throws Exception {
                loadingTracker.addStep("sdk_fetch_promo_from_hawkeye");
                Log.d(LOGTAG, "getNativeAd Start");
                TaldaviaPostBody postBody = taldaviaPostBodyCapture.get();
                Offer bestAd = task.getResult();

                for (NativeAd<?> nativeAd : postBody.promos) {
                    if (bestAd != null && nativeAd != null && bestAd.promoId != null && bestAd.promoId.equals(nativeAd.id)) {
                        nativeAd.offer = bestAd;
                        currentAds.put(taldaviaPostBodyCapture.get().taldaviaPlacementId, nativeAd);
                        return nativeAd;
                    }
                }
                loadingTracker.addStep("sdk_resolve_promo");
                Log.d(LOGTAG, "getNativeAd End");
                // A null offer makes the TaldaviaNativeAd constructor throw, which faults the
                // task, so the final step reports loadFailed.
                return new TaldaviaNativeAd(bestAd, taldaviaPostBodyCapture.get().taldaviaPlacementId);
            }
        };
    }

    /**
     * Rebuilds promos on each load from the mediation results plus the ad last chosen for this
     * placement. For example, two mediation ads and one stored ad give three promos. Because the
     * list is replaced, promos never pile up across loads.
     */
    protected TaldaviaPostBody beforeOfferWithPromo(Task<List<NativeAd<?>>> task, @NonNull final String taldaviaPlacementId, Capture<TaldaviaPostBody> taldaviaPostBodyCapture) {
        loadingTracker.addStep("sdk_fetch_mediation_offer");
        Log.d(LOGTAG, "getOfferWithPromo Start");
        TaldaviaPostBody postBody = taldaviaPostBodyCapture.get();

        postBody.promos = new ArrayList<>();

        // A faulted mediation task has a null result, so only the stored ad, if any, is sent.
        if (task.getResult() != null) {
            postBody.promos.addAll(task.getResult());
        }

        if (currentAds.containsKey(taldaviaPlacementId)) {
            postBody.promos.add(currentAds.get(taldaviaPlacementId));
        }
        postBody.taldaviaPlacementId = taldaviaPlacementId;

        Log.d(LOGTAG, "getOfferWithPromo End");
        loadingTracker.addStep("sdk_generate_post_promo_list");
        return postBody;
    }

    /**
     * No fixed offer or inventory, so the choice is left to getOffer.
     */
    protected Continuation<List<NativeAd<?>>, Task<Offer>> getOfferWithPromo(@NonNull final String taldaviaPlacementId, Capture<TaldaviaPostBody> taldaviaPostBodyCapture) {
        return getOfferWithPromo(taldaviaPlacementId, taldaviaPostBodyCapture, null, null);
    }

    /**
     * fixedOfferId and fixedInventory go straight to getOffer; null means unset.
     */
    protected Continuation<List<NativeAd<?>>, Task<Offer>> getOfferWithPromo(@NonNull final String taldaviaPlacementId, Capture<TaldaviaPostBody> taldaviaPostBodyCapture, final String fixedOfferId, final String fixedInventory) {
        return new Continuation<List<NativeAd<?>>, Task<Offer>>() {
            @Override
            public Task<Offer> then(Task<List<NativeAd<?>>> task) throws Exception {
                // The post body is finished inside the continuation, so it runs only after the
                // mediation task has completed and its ads can be read.
                return networkManager.getOffer(beforeOfferWithPromo(task, taldaviaPlacementId, taldaviaPostBodyCapture), fixedOfferId, fixedInventory);
            }
        };
    }
}
