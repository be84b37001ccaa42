/*
 * Decides which screen follows the splash and loads what that screen needs first. onCreate either
 * routes an incoming deeplink through processDeeplink, offers a share prompt for a recently
 * downloaded app, or goes straight to runningTaskDispatcher2. That method chains the advertising
 * id lookup, the daily native ad load, parsing of the bundled events.json actions, and the final
 * choice of message, home or tutorial screen. Runs share the cts field, so a deeplink that arrives
 * mid-run cancels that run and starts a new one, with the chosen campaign id passed through
 * deeplink_offer_id. The share prompt returns through onActivityResult, which also starts a run.
 */
package com.taldavia.appofthenight.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import bolts.CancellationTokenSource;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.taldavia.appofthenight.R;
import com.taldavia.appofthenight.network.FeedSingleton;
import com.taldavia.appofthenight.preferences.MessagesPreferences;
import com.taldavia.appofthenight.tools.ExceptionsTools;
import com.taldavia.appofthenight.tools.UITools;
import com.taldavia.core.models.Action;
import com.taldavia.core.models.offers.FeedOffer;
import com.taldavia.core.preferences.DownloadedAppsPreferences;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.DeeplinkRooter;
import com.taldavia.nativeo.AdCallback;
import com.taldavia.nativeo.NativeAd;
import com.taldavia.nativeo.Nativeo;
import com.taldavia.nativeo.Offer;
import com.taldavia.network.FeedManager;
import com.taldavia.network.NetworkManager;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreenActivity extends AppCompatActivity implements ExtraIntentParameter  {

    public static final String FROM_RECONNECT = "from reconnect";
    GeneralPreferences generalPreference;
    MessagesPreferences messagesPreferences;
    /**
     * Token source of the most recent loading run. It stays null until runningTaskDispatcher2
     * first runs, and processDeeplink uses that to tell whether there is a run to cancel.
     */
    CancellationTokenSource cts;
    /**
     * Campaign offer id for the daily ad, where -1 means none and selects the generic ad load. It
     * is set from the stored install referrer or from an open_campaign_offer deeplink.
     */
    private int deeplink_offer_id = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        UITools.colorStatusBar(getWindow(), this);

        generalPreference = new GeneralPreferences(this);
        messagesPreferences = new MessagesPreferences(this);
        // A stored install referrer is used once: it becomes the offer id, and the stored value is
        // reset to 0 so later launches do not reuse it.
        if(generalPreference.getInstallReferrer() != 0){
            deeplink_offer_id = generalPreference.getInstallReferrer();
            generalPreference.setInstallReferrer(0);
        }
        if(getIntent() != null && getIntent().getData() != null){
            GoogleAnalyticsTools.sendEvent("", "taldavia_open_deeplink", getIntent().getDataString());
        }
        if(getIntent() != null && getIntent().getBooleanExtra("intent_notification_open", false)){
            GoogleAnalyticsTools.sendEvent("", "taldavia_push_notification_opened", "");
        }
        // registering for install referrer action
        if(deeplink_offer_id != 0){
            // At this point deeplink_offer_id is either -1 or a nonzero stored referrer, so the
            // receiver is registered on every create. This matches the unconditional unregister in
            // onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(mReferrerReceived,
                    new IntentFilter("com.android.vending.INSTALL_REFERRER"));
        }

        // Intent data takes priority over the extra_action_deeplink extra. Either way loading is
        // left to the deeplink callback, which starts runningTaskDispatcher2 only when the routed
        // link carries an id parameter.
        if((getIntent() != null && getIntent().getData() != null) || getIntent().getSerializableExtra("extra_action_deeplink") != null) {
            if(getIntent().getData() != null){
                Log.d("SplashScreenActivity", "deeplink : " + getIntent().getData()) ;
                processDeeplink(getIntent().getData());
            }
            else if(getIntent().getSerializableExtra("extra_action_deeplink") != null){
                Log.d("SplashScreenActivity", "deeplink : " + getIntent().getData()) ;
                // processDeeplink prefers this extra when it reads it as a string, so the Uri
                // built here is routed only when that string read returns null.
                processDeeplink(Uri.parse(getIntent().getSerializableExtra("extra_action_deeplink").toString()));
            }
        }
        else{
            // A last downloaded offer with a non-empty store id triggers the share check. The
            // offer is forgotten afterwards whether or not a prompt was shown.
            if(generalPreference.getLatestDlStandartOffer() != null &&
                    !generalPreference.getLatestDlStandartOffer().appStoreId.equals("")){
                Timber.d("SharingFacebookSplashScreen BeforeThread");

                // offer sharing for the latest downloaded app, then forget it; when no prompt
                // was started, loading goes on at once
                if(!checkSharingToFriend(generalPreference.getLatestDlStandartOffer()))
                    runningTaskDispatcher2();
                generalPreference.removeLastDlStandartOffer();
            }else {
                Timber.d("RunningTaskDisPatcher2 From OnCreate");
                runningTaskDispatcher2();
            }
        }
    }

    /**
     * Chooses the link text to route, hands it to DeeplinkRooter, and in the callback records a
     * campaign id and restarts loading. It is called from onCreate and from the referrer receiver,
     * so it can arrive before any run exists or while one is in progress.
     */
    private void processDeeplink(Uri deeplink) {

        String deeplinkToRoute = deeplink.toString();
        // Whenever the extra_action_deeplink string extra is set, it wins over the Uri passed in,
        // including the Uri built by the referrer receiver.
        if(getIntent().getStringExtra("extra_action_deeplink") != null)
            deeplinkToRoute = getIntent().getStringExtra("extra_action_deeplink");
        // An http link whose path contains /fb/ becomes a campaign deeplink built from its last
        // segment, so a path ending in /fb/42 routes as open_campaign_offer with id=42. A
        // non-numeric segment routes with id=-1, no campaign offer, so the daily ad loads.
        if(getIntent().getData() != null && getIntent().getData().getScheme().equals("http")){
            if(getIntent().getData().getPath().contains("/fb/")){
                try {
                    deeplinkToRoute = "aotd://open_campaign_offer?id=" + Integer.parseInt(getIntent().getData().getLastPathSegment());
                } catch (NumberFormatException e) {
                    deeplinkToRoute = "aotd://open_campaign_offer?id=-1";
                }
            }
        }

        Log.d("SplashScreenActivity", "processDeeplink:") ;
        DeeplinkRooter.route(deeplinkToRoute, this, new DeeplinkRooter.CallbackDeeplink() {
            @Override
            public void launchAction(Map<String, String> params) {
                if(params == null)
                    return;

                // Links without an id parameter start nothing here; only a routed id leads to a
                // new run. A WHERE other than open_campaign_offer keeps the current offer id.
                if(params.get("id") != null) {
                    if(params.get("WHERE").equals("open_campaign_offer"))
                        deeplink_offer_id = Integer.parseInt(params.get("id"));

                    // This task is already complete. When there is no run to cancel, the restart
                    // below happens at once; with cts still null, that restart is the first run
                    // for a deeplink launch.
                    Task<Response> taskPostToServer = Task.forResult(null);

                    // cts is set only once runningTaskDispatcher2 has run. If its daily ad is
                    // still loading, the launch is cancelled now, before that load can start it,
                    // and the restart waits for the load to end.
                    if(cts != null && FeedSingleton.getInstance().getDaily() != null) {
                        if(!FeedSingleton.getInstance().getDaily().isCompleted()) {
                            cts.cancel(); // cancel the pending launch, the deeplink restarts it
                            taskPostToServer = FeedSingleton.getInstance().getDaily().onSuccessTask(new Continuation<NativeAd<?>, Task<Response>>() {
                                @Override
                                public Task<Response> then(Task<NativeAd<?>> task) throws Exception {
                                    return null;
                                }
                            });
                        }
                        else{
                            // The daily ad has already loaded. The run is cancelled, and
                            // taskPostToServer is still the completed task, so the restart follows
                            // without waiting.
                            taskPostToServer.continueWith(new Continuation<Response, Void>() {
                                @Override
                                public Void then(Task<Response> task) throws Exception {
                                    return null;
                                }
                            }, Task.BACKGROUND_EXECUTOR);
                            cts.cancel(); // cancel the pending launch, the deeplink restarts it
                        }
                    }

                    // continueWith runs whether the awaited daily load succeeded, failed or was
                    // cancelled, so a new run always follows.
                    taskPostToServer.continueWith(new Continuation<Response, Void>() {
                        @Override
                        public Void then(Task<Response> task) throws Exception {
                            Timber.d("RunningTaskDisPatcher2 From DeepLink");
                            runningTaskDispatcher2();
                            return null;
                        }
                    });
                }
            }
        });
    }

    /**
     * Intent for a plain message screen, with no stack trace attached.
     */
    private Intent getMessageActivityIntent(String message_type){
        return getMessageActivty(message_type, null, false);
    }

    /**
     * Intent for the reconnect screen, carrying the error text under stack_trace.
     */
    private Intent getMessageActivityIntent(String message_type, String stacktrace){
        return getMessageActivty(message_type, stacktrace, true);
    }

    /**
     * Builds the MessageActivity intent with extra_message_type. Only the reconnect flag decides
     * whether stack_trace is added, so reconnect true with a null stacktrace still stores a null
     * entry.
     */
    private Intent getMessageActivty(String message_type, String stacktrace, boolean reconnect) {
        Intent messageIntent = new Intent(this, MessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_message_type", message_type);
        if(reconnect)
            bundle.putString("stack_trace", stacktrace);

        messageIntent.putExtras(bundle);
        return messageIntent;
    }

    // To run the BackGround Tasks
    // then go to the next step
    protected Task<?> runningTaskDispatcher2() {

        Timber.d("SplashScreenActivity runningTaskDispatcher2: ");

        // Start time of this run. The main-screen callback subtracts it to report
        // extra_loading_time in milliseconds, e.g. 1200 for a run that took 1.2 s.
        final long beginTime = Calendar.getInstance().getTimeInMillis();

         final Capture<FeedOffer> feedOffer = new Capture<>(null);

            // Each run has its own token, and its steps check that one, so a deeplink's cancel
            // stops only the run under way and not the run it restarts.
            final CancellationTokenSource runCts = cts = new CancellationTokenSource();

        // Applies the stored country to the ad SDK before any ad load in this run.
        Nativeo.getInstance(this, true).setCustomCountry(generalPreference.getCountry());

        // Steps run in order: advertising id, daily ad, bundled actions, FeedOffer, then screen
        // choice. Once a step faults, the onSuccess steps are skipped and the fault is passed on
        // to the screen-choice step.
        return NetworkManager.getGoogleAdId(this).continueWithTask(new Continuation<AdvertisingIdClient.Info, Task<NativeAd<?>>>() {
            @Override
            public Task<NativeAd<?>> then(Task<AdvertisingIdClient.Info> task) throws Exception {

                String oldGaid = generalPreference.getGoogleAdId();

                // If the id lookup fails, the stored id and limit-ad-tracking flag stay as they
                // were and loading continues.
                if (!task.isFaulted()) {

                    generalPreference.setGoogleAdId(task.getResult().getId());

                    String gaid = task.getResult().getId();

                    Timber.d("TrackingNetwork %S == %s", gaid, oldGaid);

                    boolean isLAT = task.getResult().isLimitAdTrackingEnabled();

                    generalPreference.setGoogleAdId(gaid);
                    generalPreference.setLimitAdTracking(isLAT);
                }

                // A run cancelled by a deeplink stops here without starting its own daily load,
                // leaving that load to the run the deeplink restarts.
                if (runCts.isCancellationRequested()) {
                    return null;
                }
                // A campaign offer id loads that offer with the default taldavia inventory instead
                // of the generic ad.
                if (deeplink_offer_id != -1) {
                    Nativeo mSdk = Nativeo.getInstance(SplashScreenActivity.this, true);
                    mSdk.setCustomCountry(generalPreference.getCountry());
                    FeedSingleton.getInstance().setDaily(taldaviaNetworkLoadingTask(deeplink_offer_id));
                } else {
                    FeedSingleton.getInstance().setDaily(taldaviaNetworkLoadingTask());
                }
                // The daily task is stored in FeedSingleton before it is awaited, so
                // processDeeplink can check whether it is still pending.
                return FeedSingleton.getInstance().getDaily();
            }
        }).onSuccessTask(new Continuation<NativeAd<?>, Task<List<Action>>>() {
            @Override
            public Task<List<Action>> then(Task<NativeAd<?>> task) throws Exception {
                // Loading of static actions from assets (messages, advice, invitation)

                InputStream is = getAssets().open("events.json");
                // The asset is read in one call into a buffer sized by available(). It is decoded
                // with the platform default charset, UTF-8 on Android, and Gson parses it as a
                // list of Action.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                String json = new String(buffer);
                Type listType = new TypeToken<ArrayList<Action>>(){}.getType();
                List<Action> actions=new Gson().fromJson(json,listType);

                return Task.forResult(actions);
            }
        }).onSuccess(new Continuation<List<Action>, FeedOffer>() {
            @Override
            public FeedOffer then(Task<List<Action>> task) throws Exception {

                // The FeedOffer holds only the parsed actions and is kept in the Capture as well
                // as returned.
                feedOffer.set(new FeedOffer());
                feedOffer.get().setActions(task.getResult());

                return feedOffer.get();
            }
        }).continueWithTask(FeedManager.showMainActivity(this, beginTime, new FeedManager.LoadingCallback(){

            @Override
            protected Intent startMainScreen(FeedOffer feed, long beginTime){
                // A cancelled run chooses no screen and does not finish the activity, leaving both
                // to the run the deeplink started.
                if(runCts.isCancellationRequested())
                    return null;

                long endTime = Calendar.getInstance().getTimeInMillis();
                Intent i = null;
                if (generalPreference.isTutorialAlreadyShown()) {

                    if (feed.getActions() != null) {
                        for (Action a : feed.getActions()) {
                            // With N as the openings count plus 1, an action shows on its opening
                            // day N if it was never read (read date 0). It shows again on a later
                            // day when N minus its last read day equals a nonzero repeat; e.g.
                            // opening day 2, repeat 3, read on day 2 shows again on day 5. Each
                            // match is marked read on day N, and when several match, the last one
                            // in the list sets the intent.
                            if (a.getOpenningDay() == (generalPreference.getOpeningsCount() + 1) && messagesPreferences.getMessageReadDate(a.getId()) == 0) {
                                i = getMessageActivityIntent(a.getType());
                                messagesPreferences.setMessageRead(a.getId(), (generalPreference.getOpeningsCount() + 1));
                            } else if (a.getOpenningDay() < (generalPreference.getOpeningsCount() + 1) && ((generalPreference.getOpeningsCount() + 1) - messagesPreferences.getMessageReadDate(a.getId())) == a.getRepeat() && a.getRepeat() != 0) {
                                i = getMessageActivityIntent(a.getType());
                                messagesPreferences.setMessageRead(a.getId(), (generalPreference.getOpeningsCount() + 1));
                            }
                        }
                    }

                    // With no message due, the home screen opens. abTestGotdDesign is 1 only when
                    // the A/B JSON holds that key with the value 1; otherwise it is 0.
                    if (i == null) {
                        i = new Intent(SplashScreenActivity.this, HomeActivity.class);
                        if (generalPreference.getABTestVariationAsJson().has("abTestGotdDesign") && generalPreference.getABTestVariationAsJson().get("abTestGotdDesign").getAsInt() == 1)
                            i.putExtra("abTestGotdDesign", 1);
                        else
                            i.putExtra("abTestGotdDesign", 0);
                    }
                }else {
                    // Until the tutorial has been shown, messages and the home screen are skipped.
                    i = new Intent(SplashScreenActivity.this, TutorialActivity.class);
                }
                // Only the intent's data link is forwarded to the next screen; links that came as
                // an extra or from the referrer are not.
                if (getIntent().getData() != null) {
                    Timber.d("SplashScreenActivity startMainScreen: getIntent not null");
                    i.putExtra("extra_action_deeplink", getIntent().getData().toString());
                }

                Timber.d("Time = %s", endTime - beginTime);

                i.putExtra("extra_loading_time", (endTime - beginTime));

                // The splash finishes as the intent is returned; this method does not start the
                // intent itself.
                finish();
                return i;
            }

            @Override
            protected void startErrorScreen(Exception oError) {
                Timber.d("We are in faulted in call back startErrorScreen");
                // The stack trace, with two leading newlines, goes to the reconnect screen, while
                // the error message is reported to Crashlytics and analytics.
                String error = Log.getStackTraceString(oError);
                error = "\n\n" + error;
                Intent i = getMessageActivityIntent("reconnect", error);
                showNetworkError(oError.getMessage());
                startActivity(i);
                finish();
            }
        })).continueWithTask(new Continuation<FeedOffer, Task<String>>() {
            @Override
            public Task<String> then(Task<FeedOffer> task) throws Exception {

                // A fault at this point is only printed, and the chain ends with a null result.
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Loads the given campaign offer from the default inventory.
     */
    public Task<NativeAd<?>> taldaviaNetworkLoadingTask(int deeplink_offer_id) {
        return taldaviaNetworkLoadingTask(deeplink_offer_id, null);
    }

    public Task<NativeAd<?>> taldaviaNetworkLoadingTask(int deeplink_offer_id, @Nullable String inventory) {

        // The returned task completes only when the ad SDK calls back with either an ad or a
        // failure.
        TaskCompletionSource<NativeAd<?>> tcs = new TaskCompletionSource<>();

        String offerId = String.valueOf(deeplink_offer_id);
        // A null inventory falls back to the taldavia inventory.
        if(inventory == null) {
            loadAd(tcs, offerId, "taldavia");
        }else {
            loadAd(tcs, offerId, inventory);
        }

        return tcs.getTask();
    }

    /**
     * Loads the daily ad, using the Nativeo offer and inventory passed in the intent extras when present.
     */
    public Task<NativeAd<?>> taldaviaNetworkLoadingTask() {

        TaskCompletionSource<NativeAd<?>> tcs = new TaskCompletionSource<>();

        // Both keys must be present for these extras to be used. If either value is null, the
        // generic ad loads instead.
        if(getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("EXTRA_INVENTORY_NATIVEO")
                && getIntent().getExtras().containsKey("EXTRA_OFFER_ID_NATIVEO")){

                String offerId = getIntent().getExtras().getString("EXTRA_OFFER_ID_NATIVEO");
                String inventory = getIntent().getExtras().getString("EXTRA_INVENTORY_NATIVEO");

                // An optional language extra replaces the custom country set earlier in the run.
                if(getIntent().getExtras().containsKey("EXTRA_LANGAGE_NATIVEO")){
                    Nativeo mSdk = Nativeo.getInstance(this, true);
                    mSdk.setCustomCountry(getIntent().getExtras().getString("EXTRA_LANGAGE_NATIVEO"));
                }

                if(offerId != null && inventory != null)
                    loadAd(tcs, offerId, inventory);
                else
                    loadAd(tcs);

        }else {
            loadAd(tcs);
        }
        return tcs.getTask();
    }

    /**
     * Generic ad load: the task receives the ad, or an Exception with no message when loading
     * fails.
     */
    private void loadAd(@NonNull final TaskCompletionSource<NativeAd<?>> tcs){

        Nativeo mSdk = Nativeo.getInstance(this, true);

        mSdk.loadAd("YOUR_NATIVEO_AD_UNIT_ID", new AdCallback() {
            @Override
            public void adLoaded(@NonNull NativeAd nativeAd) {
                tcs.setResult(nativeAd);
            }

            @Override
            public void loadFailed() {
                tcs.setError(new Exception());
            }
        });

    }

    /**
     * Works like the generic load, but for one offer in one inventory.
     */
    private void loadAd(@NonNull final TaskCompletionSource<NativeAd<?>> tcs, @NonNull String offerId, @NonNull String inventory){

        Nativeo mSdk = Nativeo.getInstance(this, true);

        mSdk.loadAd("YOUR_NATIVEO_AD_UNIT_ID", new AdCallback() {
            @Override
            public void adLoaded(@NonNull NativeAd<?> nativeAd) {
                tcs.setResult(nativeAd);
            }

            @Override
            public void loadFailed() {
                tcs.setError(new Exception());
            }
        }, offerId, inventory);
    }

    /**
     * Reports the error code to Crashlytics as a NetworkException and as a network_error analytics
     * event. It does not change the screen.
     */
    protected void showNetworkError(String errorCode){
        // send data to crashlytics
        Crashlytics.logException(new ExceptionsTools.NetworkException(errorCode));
        GoogleAnalyticsTools.sendEvent("", "network_error", errorCode);
    }

    // -------------------- CYCLE DE VIE ----------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every resume, not only the first time the screen is shown.
        GoogleAnalyticsTools.sendScreenViewEvent("SplashScreenActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, which happens on every create.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReferrerReceived);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 1) {
            // Request code 1 is the share prompt from checkSharingToFriend. Loading resumes
            // whatever result code the prompt returns.
            Timber.d("RunningTaskDisPatcher2 From OnActivity Result");
            runningTaskDispatcher2();
        }
    }

    /**
     * Shows the share prompt and returns true if the offer's app was downloaded less than a day
     * ago. Otherwise it forgets the offer and returns false, so the caller starts loading at once.
     */
    private boolean checkSharingToFriend(Offer offer) {
        Timber.d("checkSharingToFriend: 0");
        if(offer != null && ! offer.appStoreId.equals("")) {
            Timber.d("checkSharingToFriend: 1") ;
            Timber.d("checkSharingToFriend: " + offer.appStoreId);
            long dlDate = new DownloadedAppsPreferences(getApplicationContext()).alreadyDownloaded(offer.appStoreId);
            if(dlDate != 0) {
                Timber.d("checkSharingToFriend: 2");
                Calendar diffDate = Calendar.getInstance();
                diffDate.setTimeInMillis(dlDate);
                diffDate.add(Calendar.DAY_OF_YEAR, 1);
                Calendar currentDate = Calendar.getInstance();
                // Remaining share window in ms, computed as download time plus one day minus now.
                // A download 10 hours ago gives +14 h and a prompt; 30 hours ago gives -6 h and no
                // prompt. A zero download date skips this check entirely.
                long timeForSharing = diffDate.getTimeInMillis()-currentDate.getTimeInMillis();

                if (timeForSharing > 0) {
                    Timber.d("checkSharingToFriend: 3");
                    Intent i = new Intent(SplashScreenActivity.this, MessageActivity.class);
                    i.putExtra("extra_message_type", "sharing_to_friend");
                    i.putExtra("feed_offer", offer);
                    // Request code 1 sends the return through onActivityResult, which starts
                    // loading.
                    startActivityForResult(i, 1);
                    return true;
                }
            }
            generalPreference.removeLastDlStandartOffer();
        }
        return false;
    }

    private BroadcastReceiver mReferrerReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns the referrer extra into a campaign deeplink and routes it, so a referrer that
            // arrives during loading restarts the run with that offer.
            Timber.d( "Test referral splash Referral : %s", System.currentTimeMillis());
            Timber.d( "Test referral", "Data : %s ", intent.getExtras().toString());

            // The referrer query is reused with taldavia_offer_id renamed, so taldavia_offer_id=42
            // becomes open_campaign_offer?id=42.
            String deeplink = "aotd://open_campaign_offer?" + intent.getExtras().getString("referrer").replace("taldavia_offer_id", "id");
            processDeeplink(Uri.parse(deeplink));
        }
    };

}
