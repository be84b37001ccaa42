/*
 * Drives the app's jobs end to end: setUp starts a fresh local BackendServer that tearDown stops,
 * and each test works through Robolectric activity controllers, the shadow application's queues of
 * started activities and services, and the JSON records the backend stores. The helpers share that
 * state: home() walks the splash screen to a running HomeActivity, waitStored polls the backend
 * until records of a kind arrive, and install and push deliver system broadcasts through the
 * manifest receivers into their IntentServices. Tests that stop the server assign a new one to
 * backend, so tearDown stops the one that is running.
 */
package com.taldavia.taldavia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.TwoStatePreference;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldavia.stubs.backend.BackendServer;
import com.taldavia.taldavia.extensions.volley.JacksonListRequest;
import com.taldavia.taldavia.extensions.volley.JacksonRequest;
import com.taldavia.taldavia.extensions.volley.JsonUTF8ObjectRequest;
import com.taldavia.taldavia.model.offers.StandardOffer;
import com.taldavia.taldavia.preferences.AppraterPreferences;
import com.taldavia.taldavia.preferences.DownloadedAppsPreferences;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.taldavia.preferences.GiftsPreferences;
import com.taldavia.taldavia.preferences.MessagesPreferences;
import com.taldavia.taldavia.services.AppDownloadedService;
import com.taldavia.taldavia.services.push.GCMIntentService;
import com.taldavia.taldavia.ui.CountryPickerActivity;
import com.taldavia.taldavia.ui.DirectDownloadActivity;
import com.taldavia.taldavia.ui.HomeActivity;
import com.taldavia.taldavia.ui.NavigatorActivity;
import com.taldavia.taldavia.ui.PrefsActivity;
import com.taldavia.taldavia.ui.SplashScreenActivity;
import com.taldavia.taldavia.ui.TutorialActivity;
import com.taldavia.taldavia.ui.fragments.GiftProcedureV2Fragment;
import com.taldavia.taldavia.ui.fragments.GiftsListFragment;
import com.taldavia.taldavia.ui.fragments.PollFragment;
import com.taldavia.taldavia.ui.fragments.StandardsOffersFragment;
import com.taldavia.taldavia.ui.fragments.dialogs.CountryPickerDialogFragment;
import com.taldavia.taldavia.ui.fragments.dialogs.MessagesCenterDialog;
import com.taldavia.taldavia.ui.fragments.dialogs.RatingDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job of the app, run through its manifest and AppController against the backend
 * stand-in.
 */
@RunWith(TaldaviaTestRunner.class)
public class TaldaviaJobsTest {

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        // INTERNET is granted on the shadow application so the app's calls to the backend pass the
        // permission check.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The home screen as the splash screen opens it with the feed. */
    private ActivityController<HomeActivity> home() throws Exception {
        // The splash screen is built only for what it does: it loads the feed and starts
        // HomeActivity, and the intent it sends is reused below so home gets what splash passed
        // on.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent homeIntent = TestApp.waitForStart(HomeActivity.class, 20000);
        assertNotNull("no home screen", homeIntent);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        // 800 ms of run time lets what home starts on creation settle before callers check it.
        TestApp.run(800);
        return home;
    }

    /**
     * Polls at most 200 times 50 ms, about ten seconds, and returns the records even when fewer
     * than count arrived, so callers still assert on size or index themselves.
     */
    private JsonArray waitStored(String kind, int count) throws Exception {
        for (int i = 0; i < 200 && backend.getStored(kind).size() < count; i++)
            TestApp.run(50);
        return backend.getStored(kind);
    }

    /**
     * Pops the oldest entry from the shadow application's started-activity list; tests drain it
     * with while loops so the next pop is the activity their own click starts.
     */
    private static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void homeWithoutFeedGoesBackToTheSplashScreen() {
        // Built without the splash screen's intent, home has no feed, so it finishes and starts
        // the splash screen instead.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertTrue(home.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void failingServerShowsReconnectWhoseButtonReloads() throws Exception {
        // a server without its feed data fails the feed call
        backend.stop();
        File data = Files.createTempDirectory("taldavia-data").toFile();
        for (File file : TestApp.DATA.listFiles())
            if (!file.getName().equals("taldavia-feed.json"))
                Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        // The new server serves from the temporary copy and is assigned to backend, so tearDown
        // stops it.
        backend = TestApp.startBackend(data);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Polls for up to 200 times 50 ms until the reconnect layout shows.
        for (int i = 0; i < 200 && view(splash, R.id.no_connection_layout).getVisibility() != View.VISIBLE; i++)
            TestApp.run(50);
        assertEquals(View.VISIBLE, view(splash, R.id.no_connection_layout).getVisibility());

        // The server still serves from data, so restoring the feed file there lets the retry
        // started by Reconnect load the feed and open home.
        Files.copy(new File(TestApp.DATA, "taldavia-feed.json").toPath(), new File(data, "taldavia-feed.json").toPath());
        view(splash, R.id.button_reconnect).performClick();
        assertNotNull(TestApp.waitForStart(HomeActivity.class, 20000));
    }

    @Test
    public void requestsGiveUpAfterThirtySecondsAndSendTheirData() throws Exception {
        // No server is needed: only the retry timeout and the serialized body of the built
        // requests are read.
        String url = "http://localhost:8765/taldavia/userdata";
        Object data = Collections.singletonMap("gaid", "gaid-1");
        Request<?>[] requests = {new JacksonRequest<>(Request.Method.POST, url, data, Object.class, null, null),
                new JacksonListRequest<>(Request.Method.POST, url, data, Object.class, null, null), new JsonUTF8ObjectRequest(url, null, null)};
        for (Request<?> request : requests) {
            assertEquals(30000, request.getRetryPolicy().getCurrentTimeout());
            // JsonUTF8ObjectRequest is built without data, so only the two Jackson requests have
            // their body checked as JSON.
            if (!(request instanceof JsonUTF8ObjectRequest))
                assertEquals("{\"gaid\":\"gaid-1\"}", new String(request.getBody(), "UTF-8"));
        }
    }

    @Test
    public void offerDownloadOpensTheStoreAndCallsTheClickUrl() throws Exception {
        HomeActivity home = home().get();
        while (nextActivity() != null) ;
        // The queue was drained just before, so the next started activity is the one this click
        // opens.
        view(home, R.id.download_current_button).performClick();
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market: URI built from the shown offer's package.
        assertEquals("market://details?id=com.example.stargarden", store.getDataString());
        // The click is also reported to the backend, which keeps it as a clicks record naming the
        // offer.
        JsonArray clicks = waitStored("clicks", 1);
        assertEquals(1, clicks.size());
        assertEquals("com.example.stargarden", clicks.get(0).getAsJsonObject().get("offer").getAsString());
        // The tracking properties saved from the feed must include the auto-open A/B key and no
        // stability key.
        String tracking = GeneralPreferences.getTrackingProperties(app);
        assertTrue(tracking, tracking.contains("\"ab_test_auto_open\"") && !tracking.contains("stability"));
    }

    @Test
    public void descriptionOfShortLinesCollapsesToItsReadMoreLabel() throws Exception {
        HomeActivity home = home().get();
        // Five short lines replace the first app's description, then offer 0 is redrawn so the
        // collapsed text is laid out again.
        home.feedOffer.getApps().get(0).setDescription("One\nTwo\nThree\nFour\nFive");
        ((StandardsOffersFragment) home.getSupportFragmentManager().findFragmentById(R.id.stdFragment)).refreshCurrentOffer(0);
        TestApp.run(200);
        TextView description = (TextView) view(home, R.id.expandable_text);
        assertEquals("... " + home.getString(R.string.description_read_more), description.getText().toString());
    }

    @Test
    public void eachShareSendsTheOfferName() throws Exception {
        HomeActivity home = home().get();
        while (nextActivity() != null) ;
        // The share button opens a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        view(home, R.id.social_share).performClick();
        Intent chooser = nextActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Star Garden"));

        // Each network button must start some activity within 100 ms of run time; only that one
        // starts is checked, not its target.
        for (int id : new int[]{R.id.social_google, R.id.social_twitter, R.id.social_facebook}) {
            view(home, id).performClick();
            TestApp.run(100);
            Intent share = nextActivity();
            assertNotNull("no share screen for " + home.getResources().getResourceEntryName(id), share);
        }
    }

    @Test
    public void piggyBankAgreementAndAboutDialogs() throws Exception {
        // Set before home opens, so the piggy dialog shows 4.5 formatted by price_display.
        GeneralPreferences.setPiggyAmount(app, 4.5f);
        HomeActivity home = home().get();
        shadowOf(home).clickMenuItem(R.id.menu_piggy);
        TestApp.run(100);
        String piggy = TestApp.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(piggy, piggy.contains(String.format(home.getString(R.string.price_display), 4.5f)));

        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(home).clickMenuItem(R.id.menu_agreement);
        TestApp.run(100);
        assertTrue(TestApp.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(home.getString(R.string.gtu_title)));

        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(home).clickMenuItem(R.id.menu_about);
        TestApp.run(100);
        assertTrue(TestApp.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(home.getString(R.string.dialog_infos_title)));
    }

    @Test
    public void giftUnlockProcedureThenGiftsList() throws Exception {
        HomeActivity home = home().get();
        // The first gift tap, with nothing unlocked, opens the unlock procedure in
        // overlayContainer.
        shadowOf(home).clickMenuItem(R.id.menu_gift);
        TestApp.run(200);
        Fragment overlay = home.getSupportFragmentManager().findFragmentById(R.id.overlayContainer);
        assertTrue(overlay instanceof GiftProcedureV2Fragment);

        while (nextActivity() != null) ;
        overlay.getView().findViewById(R.id.send_invitation).performClick();
        Intent invite = nextActivity();
        // The invite screen's result carries ten invitation ids under the App Invite extra key,
        // the form in which Google Play services returns them.
        String[] ids = new String[10];
        for (int i = 0; i < ids.length; i++) ids[i] = "invitation-" + i;
        shadowOf(home).receiveResult(invite, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", ids));
        TestApp.run(200);
        assertTrue(GiftsPreferences.getGiftUnlockDate(app, "com.example.giftone") > 0);
        // The unlock must also show up as an Action log line under the MobileAppTracker tag.
        boolean measured = false;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("MobileAppTracker"))
            measured |= log.msg.startsWith("Action taldavia_gift_unlock");
        assertTrue("the gift unlock was not measured", measured);

        // With a gift now unlocked, the same menu item must open GiftsListFragment instead of the
        // procedure.
        home.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(home).clickMenuItem(R.id.menu_gift);
        TestApp.run(200);
        GiftsListFragment list = (GiftsListFragment) home.getSupportFragmentManager().findFragmentById(R.id.overlayContainer);
        assertTrue(TestApp.visibleText(list.getView()).contains("Gift One"));
    }

    @Test
    public void messagesCenterOpensAMessageAndItsAction() throws Exception {
        GeneralPreferences.setOpeningsCount(app, 2);
        HomeActivity home = home().get();
        shadowOf(home).clickMenuItem(R.id.menu_mail);
        TestApp.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // The list is searched by message id rather than by position.
        int news = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("news-1".equals(((com.taldavia.taldavia.model.messages.Message) list.getAdapter().getItem(i)).getId())) news = i;
        // Opening the item must mark it read and show its details inside the same dialog.
        list.performItemClick(null, news, news);
        assertTrue(MessagesPreferences.getMessageReadDate(app, "news-1") > 0);
        assertTrue(TestApp.visibleText(dialog.getWindow().getDecorView()).contains("What's new"));

        while (nextActivity() != null) ;
        dialog.findViewById(R.id.details_action).performClick();
        // The details action starts NavigatorActivity with the page address in its url extra, and
        // the navigator built from it must show its action bar.
        Intent navigator = nextActivity();
        assertEquals(NavigatorActivity.class.getName(), navigator.getComponent().getClassName());
        assertEquals("http://localhost:8765/pages/news-details", navigator.getStringExtra("url"));
        assertTrue(Robolectric.buildActivity(NavigatorActivity.class, navigator).setup().get().getSupportActionBar().isShowing());
    }

    @Test
    public void pollLoadsForThisUserAndItsSubmitClosesIt() throws Exception {
        // The Google ad id set here and the clientid string both go into the poll address, which
        // must end in /taldavia/poll/clientid/gaid.
        GeneralPreferences.setGoogleAdId(app, "gaid-1");
        GeneralPreferences.setOpeningsCount(app, 1);
        HomeActivity home = home().get();
        shadowOf(home).clickMenuItem(R.id.menu_poll);
        TestApp.run(200);
        PollFragment poll = (PollFragment) home.getSupportFragmentManager().findFragmentById(R.id.overlayContainer);
        WebView web = (WebView) poll.getView().findViewById(R.id.poll_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/taldavia/poll/" + home.getString(R.string.clientid) + "/" + GeneralPreferences.getGoogleAdId(app)));

        // Android is the name the poll's JavaScript bridge is registered under; pollSubmitted is
        // called by reflection the way the page's script would call it, and setAccessible lets the
        // call reach a bridge class that is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method submitted = bridge.getClass().getDeclaredMethod("pollSubmitted");
        submitted.setAccessible(true);
        submitted.invoke(bridge);
        TestApp.run(200);
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.overlayContainer));

        // the poll message's FAB shows: a tap where it sits reaches the reopened poll's Close button
        View fab = view(home, R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        shadowOf(home).clickMenuItem(R.id.menu_poll);
        TestApp.run(200);
        // getLocationInWindow gives the FAB's top-left corner in window pixels; adding half its
        // width and height aims the DOWN and UP at its centre.
        int[] at = new int[2];
        fab.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + fab.getWidth() / 2, at[1] + fab.getHeight() / 2, 0));
        TestApp.run(200);
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.overlayContainer));
    }

    @Test
    public void countryPickerAndGeoIpDialogChangeTheCountry() throws Exception {
        // the user leaves the list and comes back to it before picking
        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class).setup().pause().stop().restart().resume().get();
        assertTrue(picker.getActionBar().isShowing());
        while (nextActivity() != null) ;
        ((ListPreference) picker.findPreference("country")).setValue("FR");
        assertEquals("fr", com.taldavia.taldavia.tools.LocaleTools.getTaldaviaCountryCode(app));
        assertEquals(SplashScreenActivity.class.getName(), nextActivity().getComponent().getClassName());

        // the GeoIP service places this machine in the US: the dialog offers it
        GeneralPreferences.setTutorialAlreadyShown(app);
        HomeActivity home = home().get();
        CountryPickerDialogFragment geoIp = null;
        // The fragment, its dialog and the GeoIP button appear only after the lookup answers, so
        // the loop polls for up to 100 times 50 ms and fetches the fragment by its dialog tag
        // again each time.
        for (int i = 0; i < 100 && (geoIp == null || geoIp.getDialog() == null
                || !geoIp.getDialog().findViewById(R.id.button_geoip).isShown()); i++) {
            geoIp = (CountryPickerDialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
            TestApp.run(50);
        }
        geoIp.getDialog().findViewById(R.id.button_geoip).performClick();
        assertEquals("US", CountryPickerActivity.getCountry(app));
        assertTrue(GeneralPreferences.isCountryGeoIpSwitcherAlreadyShown(app));
    }

    @Test
    public void geoIpLookupEndingAfterTheHomeScreenClosedIsDropped() throws Exception {
        GeneralPreferences.setTutorialAlreadyShown(app);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent homeIntent = TestApp.waitForStart(HomeActivity.class, 20000);
        // The default handler stores any uncaught crash in crash[0], so a late callback that
        // throws on any thread fails the assertion below instead of going unseen.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // the lookup is answered, then it fails, each once the home screen has closed
            for (int round = 0; round < 2; round++) {
                Socket hold = new Socket("localhost", 8765);
                // a request whose headers never end holds the server's answers back
                hold.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes());
                // 200 ms lets the held connection reach the server before home starts its lookup.
                Thread.sleep(200);
                ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
                assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof CountryPickerDialogFragment);
                // Home is destroyed while its lookup is still unanswered.
                home.pause().stop().destroy();
                if (round == 0)
                    hold.getOutputStream().write("\r\n".getBytes());
                else
                    backend.stop();
                // A second of run time lets the late answer or failure reach the destroyed home
                // screen.
                TestApp.run(1000);
                hold.close();
                assertNull("round " + round, crash[0]);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Round 1 stopped the server, so a new one is started for tearDown to stop.
        backend = TestApp.startBackend();
    }

    @Test
    public void settingsSwitchTurnsPushDisplayOff() throws Exception {
        // The settings screen writes to the same preferences PrefsActivity's static readers
        // return, so toggling the switches changes them at once.
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        assertTrue(prefs.getActionBar().isShowing());
        assertTrue(PrefsActivity.isPushDisplayEnabled(app));
        TwoStatePreference display = (TwoStatePreference) prefs.findPreference(PrefsActivity.KEY_PREF_DISPLAY_PUSH);
        display.setChecked(false);
        assertFalse(PrefsActivity.isPushDisplayEnabled(app));
        ((TwoStatePreference) prefs.findPreference(PrefsActivity.KEY_PREF_VIBRATION_PUSH)).setChecked(false);
        assertFalse(PrefsActivity.isPushVibrationEnabled(app));

        // With display off, a notification is not posted, yet its hawkeye event still reaches the
        // backend marked as not displayed.
        GCMIntentService.generateNotification(app, "Hello");
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        JsonObject event = waitStored("hawkeye_events", 1).get(0).getAsJsonObject();
        assertFalse(event.get("is_displayed").getAsBoolean());
    }

    @Test
    public void tutorialOnFirstOpeningThenRatingPromptOnItsOpenings() throws Exception {
        // The first home opening must launch the tutorial and mark it shown.
        home();
        Intent tutorial = TestApp.waitForStart(TutorialActivity.class, 100);
        assertNotNull("no tutorial on the first opening", tutorial);
        assertTrue(GeneralPreferences.isTutorialAlreadyShown(app));

        // the 13th opening, after an edito download that is still installed
        GeneralPreferences.setOpeningsCount(app, 12);
        // An empty last shown offer, a fresh refresh date and a still-installed edito download
        // dated 1000 ms after now set up the opening on which the rating prompt is expected.
        GeneralPreferences.setLatestShownOffer(app, "");
        GeneralPreferences.setLatestRefreshDate(app);
        DownloadedAppsPreferences.setLastEditoDownloadName(app, "com.example.stargarden");
        DownloadedAppsPreferences.setLastEditoDownloadDate(app, System.currentTimeMillis() + 1000);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.stargarden";
        shadowOf(app.getPackageManager()).installPackage(installed);
        HomeActivity home = home().get();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof RatingDialogFragment);
        // The rater stores the opening count it showed at: 12 set before plus this opening gives
        // 13.
        assertEquals(13, AppraterPreferences.getLastDisplay(app));
    }

    /** The install of the package, as the system announces it to the app. */
    private void install(String packageName) {
        // Started services are cleared first, so getNextStartedService below returns the one this
        // broadcast starts.
        shadowOf(app).clearStartedServices();
        // Robolectric's receivers registered from the manifest keep no data scheme, so the
        // install broadcast goes straight to the receivers of its action
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added))
            receiver.onReceive(app, added);
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("the install was not caught", service);
        // The IntentService is built and handleIntent runs on this thread, so its work is done by
        // the time install returns.
        Robolectric.buildIntentService(AppDownloadedService.class, service).create().handleIntent();
    }

    @Test
    public void installOfAClickedOfferCreditsThePiggyBank() throws Exception {
        HomeActivity home = home().get();
        view(home, R.id.download_current_button).performClick();
        // The click is what the install is credited against: install then expects 2.99 in the
        // piggy bank and one downloads record.
        TestApp.run(300);
        install("com.example.stargarden");
        assertEquals(2.99f, GeneralPreferences.getPiggyAmount(app), 0.001f);
        assertEquals(1, waitStored("downloads", 1).size());
    }

    @Test
    public void directDownloadLinkOpensTheStoreOrCustomLinkAndItsInstallCreditsThePiggyBank() throws Exception {
        // The link carries the bundle, prices and a tracked download address on the local server;
        // the loop opens it once plain and once with a customLink.
        String link = "taldavia://directdownload?bundleID=com.example.puzzleharbour&name=Puzzle+Harbour&normalPrice=1.49&discountPrice=0.49"
                + "&promoState=true&downloadLink=http://localhost:8765/track/download/com.example.puzzleharbour";
        for (String custom : new String[]{"", "&customLink=http://localhost:8765/pages/custom"}) {
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link + custom)).addCategory(Intent.CATEGORY_BROWSABLE);
            // The link is resolved through the manifest's intent filters, as a browser would
            // resolve it, rather than naming the activity.
            ResolveInfo target = app.getPackageManager().resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY);
            assertNotNull("the link reaches no activity", target);
            Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), open).create();
            assertEquals(custom.isEmpty() ? "market://details?id=com.example.puzzleharbour" : "http://localhost:8765/pages/custom", nextActivity().getDataString());
        }
        // Opening the link must leave a StandardOffer for the bundle marked clicked, which the
        // install then credits with 1.
        assertTrue(StandardOffer.findByPackageName("com.example.puzzleharbour").getClicked() > 0);
        install("com.example.puzzleharbour");
        assertEquals(1f, GeneralPreferences.getPiggyAmount(app), 0.001f);
        assertEquals(1, waitStored("downloads", 1).size());

        // a link without its prices, or with one that is no number, still opens the store
        for (String prices : new String[]{"", "&normalPrice=free&discountPrice=0"}) {
            Robolectric.buildActivity(DirectDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("taldavia://directdownload?bundleID=com.example.stargarden" + prices))).create();
            assertEquals("market://details?id=com.example.stargarden", nextActivity().getDataString());
        }
    }

    /** A GCM message as Google Play services delivers it; returns the HawkEye events stored. */
    private JsonArray push(String text, int events) throws Exception {
        // The broadcast goes through the manifest's GCM receiver, which starts GCMIntentService;
        // that service is then run by hand on this thread.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text));
        TestApp.run(100);
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("the push was not handed to the service", service);
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        // events is the total number of hawkeye_events expected once this push is handled, not the
        // number it adds.
        return waitStored("hawkeye_events", events);
    }

    @Test
    public void gcmPushShowsOnceAndItsOpenAndDismissAreReported() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same text is pushed twice: the first is shown and reported displayed, and the repeat
        // is reported not displayed.
        for (int round = 0; round < 2; round++) {
            push("Today's app is free", round + 1);
            if (round == 0) {
                assertEquals(1, shadowOf(notifications).size());
                // Cancelling after round 0 means the size check below shows that the repeat posted
                // nothing.
                notifications.cancelAll();
            }
        }
        assertEquals(0, shadowOf(notifications).size());
        JsonArray events = backend.getStored("hawkeye_events");
        assertTrue(events.get(0).getAsJsonObject().get("is_displayed").getAsBoolean());
        assertFalse(events.get(1).getAsJsonObject().get("is_displayed").getAsBoolean());

        GCMIntentService.generateNotification(app, "Another app");
        // getNotification reads by notification id, here 1.
        Notification shown = shadowOf(notifications).getNotification(1);
        waitStored("hawkeye_events", 3);
        // the events go out on the shared request queue: each is sent once the one before is stored
        shown.contentIntent.send();
        assertEquals("push_open", waitStored("hawkeye_events", 4).get(3).getAsJsonObject().get("event_name").getAsString());
        shown.deleteIntent.send();
        TestApp.run(100);
        assertEquals("push_dismiss", waitStored("hawkeye_events", 5).get(4).getAsJsonObject().get("event_name").getAsString());
        // Opening the notification also starts the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), TestApp.waitForStart(SplashScreenActivity.class, 100).getComponent().getClassName());
    }

    @Test
    public void pushTextOfAnEarlierDayShowsAgain() throws Exception {
        // The stored last push is dated 2 * 24 * 3600 * 1000 = 172,800,000 ms back, two days, so
        // its text counts as an earlier day's.
        app.getSharedPreferences(GeneralPreferences.GENERAL_CONFIG, Context.MODE_PRIVATE).edit()
                .putString(GeneralPreferences.PREFS_GCM_LAST_PUSH_RECEIVED, "[\"Old text\"]")
                .putLong(GeneralPreferences.PREFS_GCM_LAST_PUSH_DATE, System.currentTimeMillis() - 2 * 24 * 3600 * 1000).commit();
        push("New text", 1);
        JsonArray events = push("Old text", 2);
        // Old text was the second push, so index 1 holds its event.
        assertTrue(events.get(1).getAsJsonObject().get("is_displayed").getAsBoolean());
    }

    @Test
    public void gcmRegistrationThenUserData() throws Exception {
        home();
        // The registration record ties the stored GCM registration id to the package, and the
        // userdata record must carry the same id.
        JsonObject device = waitStored("push_registrations", 1).get(0).getAsJsonObject();
        assertEquals(GeneralPreferences.getGcmRegistrationId(app), device.get("registration_id").getAsString());
        assertEquals(app.getPackageName(), device.get("app_id").getAsString());
        JsonObject user = waitStored("userdata", 1).get(0).getAsJsonObject();
        assertEquals(device.get("registration_id").getAsString(), user.get("registration_id").getAsString());
    }

    @Test
    public void homeReloadsTheFeedAfterAnHour() throws Exception {
        ActivityController<HomeActivity> home = home();
        // Stopping home and dating the last refresh 2 * 3600 * 1000 = 7,200,000 ms back puts the
        // restart past the one-hour limit.
        home.pause().stop();
        while (nextActivity() != null) ;
        app.getSharedPreferences(GeneralPreferences.GENERAL_CONFIG, Context.MODE_PRIVATE).edit()
                .putLong(GeneralPreferences.PREFS_DATE_LAST_REFRESH, System.currentTimeMillis() - 2 * 3600 * 1000).commit();
        home.restart();
        // On restart home starts the splash screen to reload the feed and finishes itself.
        assertEquals(SplashScreenActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void feedWithoutTrackingPropertiesShowsReconnect() throws Exception {
        backend.stop();
        // A full copy of the data whose feed lacks tracking_properties: the feed still loads, but
        // the splash screen must show reconnect.
        File data = Files.createTempDirectory("taldavia-data").toFile();
        for (File file : TestApp.DATA.listFiles())
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        File feedFile = new File(data, "taldavia-feed.json");
        JsonObject feed = JsonParser.parseString(new String(Files.readAllBytes(feedFile.toPath()), "UTF-8")).getAsJsonObject();
        feed.remove("tracking_properties");
        Files.write(feedFile.toPath(), feed.toString().getBytes("UTF-8"));
        backend = TestApp.startBackend(data);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        for (int i = 0; i < 200 && view(splash, R.id.no_connection_layout).getVisibility() != View.VISIBLE; i++)
            TestApp.run(50);
        assertEquals(View.VISIBLE, view(splash, R.id.no_connection_layout).getVisibility());
    }

    @Test
    public void launchFromAnInvitationReportsItsInstallAndConversion() throws Exception {
        // The two App Invite extras mark a launch from an invitation opened from the Play Store.
        Intent invited = new Intent(app, SplashScreenActivity.class)
                .putExtra("com.google.android.gms.appinvite.INVITATION_ID", "invitation-1")
                .putExtra("com.google.android.gms.appinvite.OPENED_FROM_PLAY_STORE", true);
        Robolectric.buildActivity(SplashScreenActivity.class, invited).setup();
        assertNotNull(TestApp.waitForStart(HomeActivity.class, 20000));
        TestApp.run(800);
        StringBuilder reports = new StringBuilder();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("AppInvite"))
            reports.append(log.msg).append('\n');
        // Both reports must appear once each, in this order, under the AppInvite log tag.
        assertEquals("Invitation invitation-1 installed\nInvitation invitation-1 converted\n", reports.toString());
    }

    @Test
    public void recreatedHomeShowsItsMessageFabAndOpensGiftsAndMessages() throws Exception {
        GeneralPreferences.setOpeningsCount(app, 1);
        ActivityController<HomeActivity> controller = home();
        // recreate() builds a new HomeActivity, so controller.get() below returns the new
        // instance, whose FAB and menu are checked.
        controller.recreate();
        TestApp.run(200);
        HomeActivity home = controller.get();
        assertEquals(View.VISIBLE, view(home, R.id.fab).getVisibility());
        shadowOf(home).clickMenuItem(R.id.menu_gift);
        TestApp.run(200);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.overlayContainer) instanceof GiftProcedureV2Fragment);
        home.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(home).clickMenuItem(R.id.menu_mail);
        TestApp.run(200);
        boolean messages = false;
        // The messages dialog is searched among all fragments rather than looked up by tag or
        // container.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
            messages |= fragment instanceof MessagesCenterDialog;
        assertTrue("no messages dialog", messages);
    }

    @Test
    public void giftsListWithEveryGiftUnlocked() throws Exception {
        // Every gift is unlocked and the first display set before home opens, so the gift menu
        // goes straight to the list.
        for (String gift : new String[]{"com.example.giftone", "com.example.gifttwo", "com.example.giftthree"})
            GiftsPreferences.setGiftUnlocked(app, gift, System.currentTimeMillis());
        GiftsPreferences.setFirstDisplay(app);
        HomeActivity home = home().get();
        shadowOf(home).clickMenuItem(R.id.menu_gift);
        TestApp.run(200);
        GiftsListFragment list = (GiftsListFragment) home.getSupportFragmentManager().findFragmentById(R.id.overlayContainer);
        String text = TestApp.visibleText(list.getView());
        assertTrue(text, text.contains("Gift One") && text.contains("Gift Three"));
    }

    @Test
    public void offerCountdownStopsWithTheHomeScreen() throws Exception {
        ActivityController<HomeActivity> home = home();
        // The countdown's seconds text must change over 3 s of main-looper time while home runs.
        TextView seconds = (TextView) view(home.get(), R.id.time_remaining_seconds);
        String shown = seconds.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(shown, seconds.getText().toString());
        // After destroy, another 3 s must leave the text unchanged, which shows the timer stopped
        // with the screen.
        home.pause().stop().destroy();
        shown = seconds.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, seconds.getText().toString());
    }

    @Test
    public void pollPopupWindowGoesAwayWhenItClosesItself() throws Exception {
        HomeActivity home = home().get();
        shadowOf(home).clickMenuItem(R.id.menu_poll);
        TestApp.run(200);
        View poll = home.getSupportFragmentManager().findFragmentById(R.id.overlayContainer).getView();
        WebView web = (WebView) poll.findViewById(R.id.poll_webview);
        // onCreateWindow is called as WebView calls it for a popup: the transport in the message's
        // obj receives the popup WebView the client creates.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        android.os.Message open = android.os.Message.obtain(new Handler(Looper.getMainLooper()));
        open.obj = transport;
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, open);
        WebView popup = transport.getWebView();
        // The popup must be added into webview_frame, and onCloseWindow must take it out again.
        assertEquals(poll.findViewById(R.id.webview_frame), popup.getParent());
        shadowOf(web).getWebChromeClient().onCloseWindow(popup);
        assertNull(popup.getParent());
    }
}
