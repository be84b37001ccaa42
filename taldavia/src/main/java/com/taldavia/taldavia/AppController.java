/*
 * Sets up the app process when it starts. onCreate stores the instance for getInstance, starts the
 * social, crash-report and analytics libraries, tags crash reports with the ad id, country and
 * build hash, picks the locale, then reads the server addresses into networkUrl. The same object
 * owns one Volley queue, created on first use. Other code reaches it through
 * getInstance().addToRequestQueue, where each request gets the same timeout, no retries and a
 * shared tag for cancelling. getInstance returns null until onCreate has run.
 */
package com.taldavia.taldavia;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.taldavia.taldavia.extensions.abTest.ABTestWrapper;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.taldavia.tools.LocaleTools;
import com.taldavia.taldavia.ui.CountryPickerActivity;
import com.taldavia.tracking.TrackingModule;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.orm.SugarApp;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class called when app is starting
 */
public class AppController extends SugarApp {
    public static final String TAG = AppController.class.getSimpleName();
    protected static AppController mInstance;
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    private static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    protected RequestQueue mRequestQueue;
    /**
     * Built at the end of onCreate and null before that.
     */
    public NetworkUrl networkUrl;
    public HashMap<String, String> customVariableValues = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any library setup, so code run during the following steps can already
        // reach the instance through getInstance.
        mInstance = this;

        ABTestWrapper.initTaplytics(this);

        FacebookSdk.sdkInitialize(getApplicationContext());

        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Twitter(authConfig), new TweetComposer(), new Crashlytics());

        // Google Analytics through the tracking module, without its network part. The module
        // sends events only through its daemon tracker and screens through both, so the app's one
        // tracker id goes there and every hit is sent once.
        HashMap<Integer, String> trackers = new HashMap<>();
        trackers.put(TrackingModule.DEAMON_TRACKING, getString(R.string.ga_trackingId));
        TrackingModule.init().addAnalytics(this, trackers);

        // Logging user info
        if (GeneralPreferences.getGoogleAdId(this) != null) {
            Crashlytics.setUserIdentifier(GeneralPreferences.getGoogleAdId(this));
        }
        if (CountryPickerActivity.getCountry(this) != null) {
            Crashlytics.setString("TaldaVia-Country", CountryPickerActivity.getCountry(this));
        }
        Crashlytics.setString("git_sha", BuildConfig.GIT_SHA);


        // Runs before networkUrl is built, so the address strings are read only after the locale
        // step has run.
        initLocale();

        networkUrl = new NetworkUrl(this);
    }

    /**
     * Chooses the UI locale from the stored country. An empty stored country is replaced by the
     * device locale's country, for example "FR", and saved so later starts skip this lookup.
     * Builds flagged region_free map the country to a locale and keep the current locale when the
     * mapping gives null. All other builds force en-CA whatever the country.
     */
    public void initLocale() {
        boolean isRegionFree = getResources().getBoolean(R.bool.region_free);
        String country = CountryPickerActivity.getCountry(this);

        if (country.equals("")) {
            country = Locale.getDefault().getCountry();//return keys like "US" or "FR"

            // We set the country
            CountryPickerActivity.setCountry(this, country);
        }

        if (isRegionFree) {
            Locale locale = LocaleTools.getTaldaviaLocaleFromCountry(country);
            if (locale != null) LocaleTools.changeLocale(this, locale);

        } else { // not free region => just use english locale
            LocaleTools.changeLocale(this, new Locale("en", "CA"));
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Synchronized so two threads making the first call cannot each build a queue. The application
     * context keeps the queue from holding on to an activity.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Each request gets a 30 000 ms timeout (30 s through TimeUnit) and 0 retries, so a single
     * timeout fails it and the backoff multiplier has no effect. Any retry policy or tag already
     * on req is overwritten, and the shared TAG lets cancelPendingRequests(TAG) drop all of them
     * at once.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        int retryTime = (int) TimeUnit.SECONDS.toMillis(30);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(retryTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // Adding request to request queue
        req.setRetryPolicy(policy);
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, instead of creating a queue only to cancel.
     * Requests from addToRequestQueue match only when the tag is TAG.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(tag);
    }

    public static class NetworkUrl {
        public String pushServer;
        public String feedServer;
        public String feedAddress;
        public String pollAddress;
        public String giftsAddress;
        public String messagesAddress;
        public String userDataAddress;
        public boolean isMocked;

        /**
         * Takes the addresses directly instead of reading them from resources.
         */
        public NetworkUrl(String pushServer, String feedServer, String feedAddress, String pollAddress, String giftsAddress, String messagesAddress, String userDataAdress) {
            this.pushServer = pushServer;
            this.feedServer = feedServer;
            this.feedAddress = feedAddress;
            this.pollAddress = pollAddress;
            this.giftsAddress = giftsAddress;
            this.messagesAddress = messagesAddress;
            this.userDataAddress = userDataAdress;
        }

        public NetworkUrl(Context c) {
            this.pushServer = c.getString(R.string.push_server);
            this.feedServer = c.getString(R.string.feed_server);
            this.feedAddress = c.getString(R.string.feed_address);
            this.pollAddress = c.getString(R.string.poll_address);
            this.giftsAddress = c.getString(R.string.gifts_feed_address);
            this.messagesAddress = c.getString(R.string.messages_feed_address);
            this.userDataAddress = c.getString(R.string.user_data_sender_address);
        }
    }
}
