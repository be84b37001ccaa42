/*
 * Each test runs a fresh SDK against a local backend on port 8765, fed by a temporary
 * nativeo.json, with the app id and key set as package meta-data. The tests follow
 * Nativeo.getInstance through several paths: configuration fetch and user upload, ad loading by
 * placement or by captured offer id, token renewal, and failure callbacks. They also cover
 * impression and click tracking through AdViewRegistrar, install attribution through
 * PackageAddedReceiver, and banner drawing through BannerFactory. await idles the main looper and
 * sleeps to let asynchronous work finish, and server-side effects are checked by polling what the
 * backend stored.
 */
package com.taldavia.nativeo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldavia.nativeo.banner.Banner;
import com.taldavia.nativeo.banner.BannerFactory;
import com.taldavia.nativeo.banner.BannerType;
import com.taldavia.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as a host app drives it, against the backend stand-in with this test's data, on the port
 * that BuildConfig's URLs name (localhost:8765).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeoTest {

    /**
     * Two offers. promo-7 is listed for placement home and has two screenshots in three sizes.
     * promo-42 lists no placements, so it is reached only by asking for offer 42 of inventory
     * taldavia. The image paths are relative, and the loaded ad shows them with the server's
     * address in front.
     */
    private static final String DATA = "{\"app_id\":\"app-1\",\"api_key\":\"key-1\","
            + "\"placements\":[{\"id\":\"home\",\"facebook_network\":[],\"google\":[]}],\"offers\":["
            + "{\"promo_id\":\"promo-7\",\"campaign_inventory\":\"taldavia\",\"campaign_offer_id\":7,\"placements\":[\"home\"],"
            + "\"app_store_id\":\"com.example.daily\",\"app_name\":\"Daily Game\",\"icon\":\"/images/daily-icon.png\",\"pictures\":["
            + "{\"small\":\"/images/daily-s1.png\",\"medium\":\"/images/daily-m1.png\",\"large\":\"/images/daily-l1.png\"},"
            + "{\"small\":\"/images/daily-s2.png\",\"medium\":\"/images/daily-m2.png\",\"large\":\"/images/daily-l2.png\"}]},"
            + "{\"promo_id\":\"promo-42\",\"campaign_inventory\":\"taldavia\",\"campaign_offer_id\":42,\"placements\":[],"
            + "\"app_store_id\":\"com.example.captured\",\"app_name\":\"Captured Game\",\"icon\":\"/images/captured-icon.png\"}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps a static instance. Clearing it here and in tearDown makes each test build
        // a new one from the current meta-data.
        AbstractNativeo.instance = null;
        app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.taldavia.nativeo.AppId", "app-1");
        metaData.putString("com.taldavia.nativeo.ApiKey", "key-1");
        metaData.putString("com.taldavia.nativeo.admob", "");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // The backend is given this folder, which holds only nativeo.json with the data above.
        File data = folder.newFolder("data");
        Files.write(new File(data, "nativeo.json").toPath(), DATA.getBytes(StandardCharsets.UTF_8));
        server = new BackendServer(8765, data);
        // Tries up to 101 times, 300 ms apart, about 30 seconds in all, before rethrowing the
        // BindException.
        for (int i = 0; ; i++) {
            try {
                server.start();
                break;
            } catch (BindException e) {
                // another run holds the port that BuildConfig names: wait for it
                if (i == 100) throw e;
                Thread.sleep(300);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
        AbstractNativeo.instance = null;
    }

    @Test
    public void init_fetchesAndStoresConfiguration_andSendsUserData() throws Exception {
        // Creating the instance is enough to fetch the configuration and upload the user; no ad is
        // requested.
        Nativeo.getInstance(app);
        awaitStored("nativeo_users", null);

        Configuration configuration = new NativeoPreference(app).getConfiguration();
        assertNotNull(configuration.token);
        assertEquals("home", configuration.placements.get(0).id);
        JsonObject user = server.getStored("nativeo_users").get(0).getAsJsonObject();
        assertEquals(app.getPackageName(), user.get("package_name").getAsString());
        // The uploaded gaid must match the one the SDK stored locally.
        assertEquals(new NativeoPreference(app).getGoogleAdId(), user.get("gaid").getAsString());
    }

    @Test
    public void loadAd_returnsServerOffer_orTheCapturedOne() throws Exception {
        // With no offer id or inventory the server chooses by placement, and for home only promo-7
        // qualifies.
        NativeAd<?> ad = load("home", null, null);
        assertTrue(ad instanceof TaldaviaNativeAd);
        assertEquals("Daily Game", ad.getTitle());
        assertEquals("com.example.daily", ad.getAppStoreId());
        // Index 1 is the second screenshot; its medium path comes back with the server's base URL
        // in front.
        assertEquals("http://localhost:8765/images/daily-m2.png", ad.getScreenshots().get(1).getMedium());
        awaitStored("nativeo_events", "taldavia_sdk_offer_loaded");

        // Offer 42 of inventory taldavia loads even though its placement list is empty.
        NativeAd<?> captured = load("home", "42", "taldavia");
        assertEquals("Captured Game", captured.getTitle());
        assertEquals(42, captured.getOffer().campaignOfferId);
    }

    @Test
    public void unknownToken_isRenewed_andTheCapturedLoadSucceeds() throws Exception {
        Configuration stale = new Configuration();
        stale.token = "stale-token";
        // Only a token the server does not know is stored. The load must replace it and still
        // return the offer.
        new NativeoPreference(app).setConfiguration(stale);

        NativeAd<?> ad = load("home", "42", "taldavia");

        assertEquals("Captured Game", ad.getTitle());
        String renewed = new NativeoPreference(app).getConfiguration().token;
        assertNotNull(renewed);
        assertFalse(renewed.equals("stale-token"));
    }

    @Test
    public void failingServer_endsInLoadFailed() throws Exception {
        Result result = new Result();
        // the server answers 404 for a placement that no offer lists
        Nativeo.getInstance(app).loadAd("nowhere", result);
        // Ends on the failure callback; no ad may be set.
        await(result);
        assertTrue(result.failed);
        assertNull(result.ad);
    }

    /** A wrong API key: the first configuration fetch gets a 401, which no token renewal mends. */
    @Test
    public void failedInit_endsInLoadFailed_onTheMainThread() throws Exception {
        // Changing the key after setUp takes effect because the instance was cleared and is built
        // after this change.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.taldavia.nativeo.ApiKey", "wrong-key");
        Result result = new Result();
        Nativeo.getInstance(app).loadAd("home", result);
        await(result);
        assertTrue(result.failed);
        // loadFailed must be called on the main thread.
        assertTrue(result.onMainThread);
        // A failed first fetch leaves no configuration stored.
        assertFalse(new NativeoPreference(app).hasConfiguration());
    }

    @Test
    public void registeredAd_logsImpression_andItsClickOpensTheStoreAndIsStored() throws Exception {
        final NativeAd<?> ad = load("home", null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        LinearLayout adView = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        ImageView icon = new ImageView(activity);
        adView.addView(icon, new LinearLayout.LayoutParams(100, 100));
        adView.addView(title);
        // The ad view is 200 px tall inside the frame, so scrolling the frame by 50 px hides a
        // quarter of it.
        parent.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        activity.setContentView(parent);
        // counts[0] and counts[1] are written by the listener below.
        final int[] counts = new int[2]; // impressions, clicks
        AdViewRegistrar.create(ad).setAdView(adView).setTitleView(title).setIconView(icon)
                .addListener(new NativeAd.AdListener() {
                    @Override
                    public void onImpress(NativeAd<?> impressed) {
                        counts[0]++;
                    }

                    @Override
                    public void onClick(NativeAd<?> clicked) {
                        counts[1]++;
                    }
                }).register();

        // Lets the work posted by register run before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        // partly scrolled out when the one-second timer fires, then fully back
        parent.scrollTo(0, 50);
        // Two seconds of looper time pass the one-second timer while the view is only partly
        // shown, so no impression is counted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, counts[0]);
        parent.scrollTo(0, 0);
        // Scroll changes normally reach listeners when a frame is drawn. The test fires that
        // dispatch itself so the SDK sees the view fully back.
        ReflectionHelpers.callInstanceMethod(adView.getViewTreeObserver(), "dispatchOnScrollChanged"); // as a drawn frame does
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Exactly one impression is reported, though time kept running while the view was visible.
        assertEquals(1, counts[0]);
        awaitStored("nativeo_events", "taldavia_sdk_offer_impressed");

        // A click on a registered child view counts as a click on the ad.
        title.performClick();
        assertEquals(1, counts[1]);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link uses the market scheme with the ad's app store id.
        assertEquals("market://details?id=com.example.daily", store.getDataString());
        NativeAd<?> stored = new NativeAdStorageSharedPreference(app).get("com.example.daily");
        assertEquals("promo-7", stored.getPromoId());
        // The click time is saved with the ad under its app store id, and it must fall within the
        // last minute.
        assertTrue(System.currentTimeMillis() - stored.clickTimeMillis < 60000);
        awaitStored("nativeo_events", "taldavia_sdk_offer_clicked");

        // no store app: the store's web page opens instead
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.daily"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        title.performClick();
        assertEquals(web.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void installWithinTheHour_isAttributedAndBroadcast_aLaterOneIsNot() throws Exception {
        NativeAd<?> ad = load("home", null, null);
        // Saved under its app store id, the key that the install check below finds it by.
        new NativeAdStorageSharedPreference(app).createOrUpdate(ad);
        app.registerReceiver(new PackageAddedReceiver(), packageAdded());

        // "package:com.example.daily" matches the saved ad, so the receiver broadcasts INSTALL
        // carrying the offer.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.daily")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent installed = lastBroadcast();
        assertEquals("com.taldavia.nativeo.INSTALL", installed.getAction());
        assertEquals("com.example.daily", ((Offer) installed.getParcelableExtra("nativeAd")).appStoreId);
        awaitStored("nativeo_events", "taldavia_sdk_offer_downloaded");

        SharedPreferences ads = app.getSharedPreferences("taldavia_network_ads", Context.MODE_PRIVATE);
        JsonObject json = JsonParser.parseString(ads.getString("com.example.daily", null)).getAsJsonObject();
        // Moving the click 61 minutes back puts it outside the hour.
        json.addProperty("clickTimeMillis", System.currentTimeMillis() - 61 * 60 * 1000L);
        ads.edit().putString("com.example.daily", json.toString()).commit();
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.daily")));
        shadowOf(Looper.getMainLooper()).idle();
        // Only one more broadcast, the PACKAGE_ADDED itself, so no INSTALL followed.
        assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(Intent.ACTION_PACKAGE_ADDED, lastBroadcast().getAction());
    }

    @Test
    public void bannerFactory_drawsABannerFromAnAdWithScreenshots() throws Exception {
        NativeAd<?> ad = load("home", null, null);
        Bitmap[] made = banner(new Banner.Builder(ad, BannerType.BANNER_SCREENSHOTS).withShadow(true).build());
        assertEquals(1080, made[0].getWidth());
        assertEquals(1080, made[1].getWidth());
        assertEquals(564, made[1].getHeight());
    }

    /** Square banners of an ad with one screenshot, on the white that the host app sets. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void squareBanners_ofOneScreenshot_keepTheWhiteBackground_andTheScreenshotsAspect() throws Exception {
        NativeAd<?> ad = load("home", null, null);
        // Keeps only the first screenshot, so the square banners are drawn from one image.
        ad.getScreenshots().remove(1);
        // Counted first, so the check after the loop sees only the dispatcher threads these
        // banners started.
        int dispatchers = picassoDispatchers();
        for (int type : new int[] {BannerType.SQUARE_SCREENSHOTS, BannerType.SQUARE_TEXT_SCREENSHOTS}) {
            Bitmap made = banner(new Banner.Builder(ad, type).setBackgroundColor(Color.WHITE).build())[1];
            // The corner pixel shows the background colour given to the builder.
            assertEquals(Color.WHITE, made.getPixel(5, 5));
            // the 96 px square screenshot is drawn 432 px high, so 432 px wide from x 324
            assertEquals(Color.WHITE, made.getPixel(310, 700));
            assertFalse(made.getPixel(330, 700) == Color.WHITE);
        }
        // one Picasso serves every banner
        assertTrue(picassoDispatchers() - dispatchers <= 1);
    }

    /** Draws the banner; returns the placeholder and the banner. */
    private Bitmap[] banner(Banner banner) throws Exception {
        // made[0] holds the placeholder and made[1] the banner. The wait ends on the banner or an
        // error, not on the placeholder.
        final Bitmap[] made = new Bitmap[2];
        final Exception[] error = new Exception[1];
        BannerFactory.create(app, banner, new Banner.Callback() {
            @Override
            public void onPlaceholderCreated(Bitmap placeholderBitmap) {
                made[0] = placeholderBitmap;
            }

            @Override
            public void onBannerCreated(Bitmap bannerBitmap) {
                made[1] = bannerBitmap;
            }

            @Override
            public void onBannerError(Exception e) {
                error[0] = e;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return made[1] != null || error[0] != null;
            }
        });
        // An error fails the test here rather than leaving a null banner.
        assertNull(error[0]);
        return made;
    }

    private static int picassoDispatchers() {
        int count = 0;
        // Counts live threads by name, so each Picasso instance's dispatcher adds one.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Picasso-Dispatcher")) count++;
        }
        return count;
    }

    /** An earlier start stored the advertising id but got no configuration. */
    @Test
    public void storedAdIdWithoutConfiguration_stillLoads() throws Exception {
        // Only the ad id is stored, so the load must still fetch a configuration first.
        new NativeoPreference(app).setGoogleAdId("stored-ad-id");
        NativeAd<?> ad = load("home", null, null);
        assertEquals("Daily Game", ad.getTitle());
        assertTrue(new NativeoPreference(app).hasConfiguration());
    }

    @Test
    public void callToAction_isTheGoogleAdsOwn_elseTheDefault() throws Exception {
        GoogleNativeAd google = new GoogleNativeAd();
        // An install ad with fixed texts; only its call to action is checked.
        google.ads = new NativeAppInstallAd() {
            @Override public CharSequence getHeadline() { return "Game"; }
            @Override public CharSequence getBody() { return "Play"; }
            @Override public CharSequence getCallToAction() { return "Get it"; }
            @Override public Image getIcon() { return null; }
            @Override public List<Image> getImages() { return null; }
        };
        assertEquals("Get it", google.getCallToAction("Install"));
        // The SDK's own ad has no call to action of its own, so the default passed in comes back.
        assertEquals("Install", load("home", null, null).getCallToAction("Install"));
    }

    /**
     * Fails the test unless the callback delivers an ad.
     */
    private NativeAd<?> load(String placement, String offerId, String inventory) throws Exception {
        Result result = new Result();
        Nativeo.getInstance(app).loadAd(placement, result, offerId, inventory);
        await(result);
        assertFalse(result.failed);
        assertNotNull(result.ad);
        return result.ad;
    }

    private static IntentFilter packageAdded() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Without a data scheme the filter would not match intents whose data is a "package:" URI.
        filter.addDataScheme("package");
        return filter;
    }

    private Intent lastBroadcast() {
        // Robolectric keeps every broadcast sent, with the newest last.
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }

    /**
     * Runs the main looper and the clock (Picasso batches its replies after a delay), with short
     * real-time pauses so network replies arrive.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds, each giving 20 ms of looper time and then sleeping 20 ms, about ten
        // seconds of real time before the final check.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Serves both as the ad callback and as the stop condition for await.
     */
    private static final class Result implements AdCallback, Callable<Boolean> {
        /**
         * Volatile because the callbacks may run on a different thread from the one polling.
         */
        volatile NativeAd<?> ad;
        volatile boolean failed;
        volatile boolean onMainThread;

        @Override
        public void adLoaded(NativeAd<?> nativeAd) {
            ad = nativeAd;
        }

        @Override
        public void loadFailed() {
            // Written before failed, so a poller that sees failed set also sees this value.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            failed = true;
        }

        @Override
        public Boolean call() {
            // Either outcome ends the wait.
            return ad != null || failed;
        }
    }

    /** Waits until the server stored a thing of the kind (an event: of that name). */
    private void awaitStored(final String kind, final String eventName) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonElement e : server.getStored(kind)) {
                    // A null name accepts any stored item; otherwise the item's path_name must
                    // equal it.
                    if (eventName == null || eventName.equals(e.getAsJsonObject().get("path_name").getAsString())) return true;
                }
                return false;
            }
        });
    }
}
