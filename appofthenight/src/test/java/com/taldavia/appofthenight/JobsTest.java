/*
 * Each test drives one job of the app end to end. The jobs are splash routing to scheduled
 * messages, reconnecting, share links, install referrers, the tapped offer's install and open
 * flow, drawer items, the message screens, the screenshot gallery, snackbars, the hourly refresh
 * and push registration. Before each test the user is marked as having seen the tutorial. The base
 * class supplies the backend, the reset singletons and the looper helpers. Paths that go through
 * the network or a later start wait with until or nextStarted, while screens started directly from
 * an intent are checked right after a click.
 */
package com.taldavia.appofthenight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.taldavia.appofthenight.network.FeedSingleton;
import com.taldavia.appofthenight.preferences.MessagesPreferences;
import com.taldavia.appofthenight.tools.FullscreenPicasso;
import com.taldavia.appofthenight.ui.AutoOpenAppActivity;
import com.taldavia.appofthenight.ui.HiddenRegisterActivity;
import com.taldavia.appofthenight.ui.HomeActivity;
import com.taldavia.appofthenight.ui.MessageActivity;
import com.taldavia.appofthenight.ui.SplashScreenActivity;
import com.taldavia.appofthenight.ui.TutorialActivity;
import com.taldavia.core.models.notifications.SnackbarModel;
import com.taldavia.core.preferences.AppraterPreferences;
import com.taldavia.core.preferences.DownloadedAppsPreferences;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.galleryimageview.FullscreenScreenshotActivity;
import com.taldavia.nativeo.NativeAd;
import com.taldavia.nativeo.Offer;
import com.taldavia.nativeo.Picture;

import com.facebook.internal.NativeProtocol;
import com.google.gson.JsonArray;
import com.taldavia.network.NetworkModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One test a job of the app, through the app as its manifest and MainApplication start it.
 */
public class JobsTest extends AppTestBase {

    /**
     * Reads and writes the same preference store the app uses, so a test can set up state before a
     * start and check what the app stored afterwards.
     */
    GeneralPreferences prefs;

    @Before
    public void returningUser() {
        prefs = new GeneralPreferences(app());
        prefs.setTutorialAlreadyShown(true);
    }

    @Test
    public void storedScheduleOpensTheCountryChooserWhoseButtonStoresTheCountry() throws Exception {
        prefs.setOpeningsCount(1); // this is the 2nd opening: events.json shows "country_chooser" then
        start(SplashScreenActivity.class);
        Intent next = nextStarted();
        assertStarts(MessageActivity.class, next);
        assertEquals("country_chooser", next.getStringExtra(MessageActivity.EXTRA_MESSAGE_TYPE));
        // The message is recorded as read under 2, the number of this opening.
        assertEquals(2, new MessagesPreferences(app()).getMessageReadDate("country_chooser"));
        MessageActivity country = start(MessageActivity.class, next);
        click(country.getWindow().getDecorView(), "United Kingdom"); // no country given: "CA", whose store is en_GB
        assertEquals("GB", prefs.getCountry());
        // Changing the country flags the push registration for an update, and the app restarts
        // from the splash.
        assertTrue(prefs.getGcmShouldUpdate());
        assertStarts(SplashScreenActivity.class, nextStarted());
    }

    @Test
    public void failingServerOpensReconnectScreenAndRetryReloads() throws Exception {
        start(SplashScreenActivity.class);
        assertStarts(HomeActivity.class, nextStarted());
        // Renaming the file in the served copy makes the server fail the offers request. The
        // finally block restores the file even when an assertion fails, so the retry and later
        // tests find the offers again.
        File offers = new File(data, "nativeo.json");
        File away = new File(data, "nativeo.json.away");
        assertTrue(offers.renameTo(away)); // the server now fails to answer offers
        MessageActivity reconnect;
        try {
            start(SplashScreenActivity.class);
            Intent next = nextStarted();
            assertEquals("reconnect", next.getStringExtra(MessageActivity.EXTRA_MESSAGE_TYPE));
            reconnect = start(MessageActivity.class, next);
        } finally {
            assertTrue(away.renameTo(offers));
        }
        // Retry starts the splash again with the intent it builds, and that start now loads the
        // offers.
        click(reconnect.getWindow().getDecorView(), app().getString(R.string.retry));
        Intent retry = nextStarted();
        assertStarts(SplashScreenActivity.class, retry);
        start(SplashScreenActivity.class, retry);
        assertStarts(HomeActivity.class, nextStarted());
    }

    @Test
    public void shareLinkLoadsItsCampaignOffer() throws Exception {
        // A VIEW intent carrying the share link, as a tap on the link would deliver it. setClass
        // aims it straight at the splash.
        start(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://sharing.example/fb/us/102?app=x"))
                .setClass(app(), SplashScreenActivity.class));
        Intent home = nextStarted();
        assertStarts(HomeActivity.class, home);
        // The splash forwards the link to home under extra_action_deeplink, and the campaign id
        // 102 in the link selects the loaded offer.
        assertEquals("http://sharing.example/fb/us/102?app=x", home.getStringExtra("extra_action_deeplink"));
        assertEquals(102, FeedSingleton.getInstance().getDaily().getResult().getOffer().campaignOfferId);
    }

    @Test
    public void installReferrerOpensItsOffer() throws Exception {
        // The broadcast is sent to the app's own package so the manifest's receiver handles it.
        // The taldavia_offer_id value in the referrer is stored as the install referrer.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
                .putExtra("referrer", "utm_source=friend&taldavia_offer_id=101"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101, prefs.getInstallReferrer());
        start(SplashScreenActivity.class);
        assertStarts(HomeActivity.class, nextStarted());
        assertEquals(101, FeedSingleton.getInstance().getDaily().getResult().getOffer().campaignOfferId);
        // The referrer is consumed: after the splash loads the referred offer, the stored value is
        // back to 0.
        assertEquals(0, prefs.getInstallReferrer());
    }

    @Test
    public void installReferrerWhileLoadingOpensItsOfferInstead() throws Exception {
        // created only: the main looper then stays still until the referrer came, so the loading
        // run cannot open home before it
        Robolectric.buildActivity(SplashScreenActivity.class).create();
        // Polls in real time without running the looper. Once getDaily() is set the first load has
        // begun, so the referrer that follows must replace it.
        while (FeedSingleton.getInstance().getDaily() == null)
            Thread.sleep(5);
        // sendBroadcastSync delivers to the registered local receivers at once on this thread,
        // before the looper runs any step that the first load posted.
        LocalBroadcastManager.getInstance(app()).sendBroadcastSync(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=friend&taldavia_offer_id=102"));
        assertStarts(HomeActivity.class, nextStarted());
        assertEquals(102, FeedSingleton.getInstance().getDaily().getResult().getOffer().campaignOfferId);
    }

    @Test
    public void tappedOfferOnceInstalledOffersToOpenItThenAsksForSharingOnlyWithinADay() throws Exception {
        // Loading the ad first lets home bind the offer without going through the splash.
        NativeAd<?> ad = loadDaily();
        HomeActivity home = start(HomeActivity.class);
        click(home.getWindow().getDecorView(), app().getString(R.string.offer_get));
        // The call to action opens the store page of the offer's package.
        assertEquals("market://details?id=" + ad.getAppStoreId(), nextStarted().getDataString());
        // Registers a launcher activity for the offer's package, which the auto-open screen needs
        // in order to open the app.
        installed(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ad.getAppStoreId()), ad.getAppStoreId());
        // The install broadcast makes the app start the auto-open screen for this offer.
        packageAdded(ad.getAppStoreId());
        Intent next = nextStarted();
        assertStarts(AutoOpenAppActivity.class, next);
        AutoOpenAppActivity autoOpen = start(AutoOpenAppActivity.class, next);
        assertTrue(text(autoOpen).contains(ad.getTitle() + " is installed"));
        click(autoOpen.getWindow().getDecorView(), app().getString(R.string.auto_open_button));
        // The open button starts an activity of the installed package and finishes the screen.
        assertEquals(ad.getAppStoreId(), nextStarted().getComponent().getPackageName());
        assertTrue(autoOpen.isFinishing());

        start(SplashScreenActivity.class);
        // The first opening after the download asks the user to share the offer.
        Intent prompt = nextStarted();
        assertEquals("sharing_to_friend", prompt.getStringExtra(MessageActivity.EXTRA_MESSAGE_TYPE));

        // downloaded two days ago: no prompt, the loading goes on (on an opening with no scheduled message)
        prefs.setOpeningsCount(0);
        prefs.setLatestDlStandartOffer(ad.getOffer());
        // 2 * 86400000 ms is two days ago, outside the one-day window in which the prompt is
        // shown.
        new DownloadedAppsPreferences(app()).setAsDownloaded(ad.getAppStoreId(), System.currentTimeMillis() - 2 * 86400000L);
        start(SplashScreenActivity.class);
        assertStarts(HomeActivity.class, nextStarted());
    }

    @Test
    public void drawerItemsAct() throws Exception {
        loadDaily();
        final HomeActivity home = start(HomeActivity.class);
        until(new Callable<Boolean>() { // laid out
            @Override
            public Boolean call() {
                // The drawer's list is found by class even while the drawer is closed, and the
                // row's text appears once the list is laid out.
                return find(drawer(home), app().getString(R.string.messages_launch_tutorial)) != null;
            }
        });
        View root = drawer(home);
        // Each click goes to the same drawer list, found once after layout.
        click(root, app().getString(R.string.messages_launch_tutorial));
        assertStarts(TutorialActivity.class, nextStarted());

        click(root, app().getString(R.string.gtu_title));
        // Each item's dialog is read as the latest dialog shown, checked by its text, and
        // dismissed before the next item.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(text(terms.getWindow().getDecorView()).contains("Night Deals shows one app offer a day"));
        terms.dismiss();

        click(root, app().getString(R.string.text_about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(text(about.getWindow().getDecorView()).contains("Night Deals finds you one paid app"));
        about.dismiss();

        click(root, app().getString(R.string.language));
        Dialog countries = ShadowDialog.getLatestDialog();
        click(countries.getWindow().getDecorView(), "Spain");
        // Confirming the chosen country stores it and restarts the app from the splash.
        click(countries.getWindow().getDecorView(), app().getString(R.string.dialog_ok));
        assertEquals("ES", prefs.getCountry());
        assertStarts(SplashScreenActivity.class, nextStarted());

        // Pushes are switched off here so the test can show that switching vibration on also
        // switches pushes back on.
        prefs.setPushNotificationsEnabled(false);
        final HomeActivity again = start(HomeActivity.class);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(drawer(again), app().getString(R.string.prefs_push_vibration)) != null;
            }
        });
        View row = find(drawer(again), app().getString(R.string.prefs_push_vibration));
        // Climbs from the label to its clickable row, whose CompoundButton is the switch that gets
        // clicked.
        while (!row.isClickable())
            row = (View) row.getParent();
        find(row, CompoundButton.class).performClick();
        assertTrue(prefs.isPushNotificationsVibrationsEnabled());
        assertTrue(prefs.isPushNotificationsEnabled());
    }

    @Test
    public void ratingScreenButtons() throws Exception {
        // Started straight from the message intent, without a splash.
        MessageActivity rating = start(MessageActivity.class, message("rating"));
        click(rating.getWindow().getDecorView(), app().getString(R.string.dialog_rate_ok));
        Intent store = nextStarted();
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
        // Confirming the rating marks it as never to be shown again.
        assertTrue(new AppraterPreferences(app()).isRatingNeverShowAgain());
        // never shown again: straight to the home screen
        start(MessageActivity.class, message("rating"));
        assertStarts(HomeActivity.class, nextStarted());
    }

    @Test
    public void googlePlusScreenButton() throws Exception {
        MessageActivity plus = start(MessageActivity.class, message("google_plus"));
        click(plus.getWindow().getDecorView(), app().getString(R.string.dialog_rate_no));
        assertStarts(HomeActivity.class, nextStarted());
    }

    @Test
    public void sharingScreenButtons() throws Exception {
        // An offer built locally and passed in the feed_offer extra that the sharing screens read.
        Offer offer = new Offer();
        offer.appName = "Night Sky";
        offer.promoId = "promo-101";
        MessageActivity toFriend = start(MessageActivity.class, message("sharing_to_friend").putExtra("feed_offer", offer));
        click(toFriend.getWindow().getDecorView(), app().getString(R.string.share_to_friend_button_yes));
        Intent share = nextStarted();
        // The yes button opens the Facebook SDK's share activity.
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        // A success result built with the SDK's protocol intent is delivered as the share
        // activity's answer, and the screen finishes with the sharing-success code.
        shadowOf(toFriend).receiveResult(share, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(share, new Bundle(), null));
        assertEquals(MessageActivity.CODE_SHARING_FROM_FRIEND_RESULT_SUCCESS, shadowOf(toFriend).getResultCode());
        assertTrue(toFriend.isFinishing());
        toFriend = start(MessageActivity.class, message("sharing_to_friend").putExtra("feed_offer", offer));
        // Declining finishes with the same success code that a completed share gives.
        click(toFriend.getWindow().getDecorView(), app().getString(R.string.dialog_rate_no));
        assertEquals(MessageActivity.CODE_SHARING_FROM_FRIEND_RESULT_SUCCESS, shadowOf(toFriend).getResultCode());
        assertTrue(toFriend.isFinishing());

        MessageActivity fromFriend = start(MessageActivity.class, message("sharing_from_friend").putExtra("feed_offer", offer));
        click(fromFriend.getWindow().getDecorView(), app().getString(R.string.dialog_ok));
        // Confirming the from-friend screen returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(fromFriend).getResultCode());
        // With this offer stored as the latest download, declining returns RESULT_CANCELED and
        // clears the stored offer.
        prefs.setLatestDlStandartOffer(offer);
        fromFriend = start(MessageActivity.class, message("sharing_from_friend").putExtra("feed_offer", offer));
        click(fromFriend.getWindow().getDecorView(), app().getString(R.string.share_button_no));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fromFriend).getResultCode());
        assertNull(prefs.getLatestDlStandartOffer());
    }

    @Test
    public void messageScreenRoutesItsShareLink() {
        start(MessageActivity.class, message("google_plus").putExtra("extra_action_deeplink", "http://sharing.example/fb/us/101"));
        // A link given at start is routed when the screen is created, without any click, and the
        // route shows here as a toast.
        assertEquals("deeplink : http://sharing.example/fb/us/101", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenshotsOpenFullscreenAndPage() throws Exception {
        NativeAd<?> ad = loadDaily();
        HomeActivity home = start(HomeActivity.class);
        // Idling lets the continuation on the completed daily task bind the offer and add one
        // thumbnail per screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup shots = (android.view.ViewGroup) home.findViewById(R.id.offer_screenshots);
        assertEquals(ad.getScreenshots().size(), shots.getChildCount());
        // Tapping the last thumbnail must open the gallery on the last page. With three
        // screenshots, that is position 2.
        shots.getChildAt(shots.getChildCount() - 1).performClick();
        Intent fullscreen = nextStarted();
        assertStarts(FullscreenPicasso.class, fullscreen);
        ArrayList<Picture> pictures = fullscreen.getParcelableArrayListExtra(FullscreenScreenshotActivity.URLs);
        assertEquals(ad.getScreenshots().size(), pictures.size());

        FullscreenPicasso gallery = start(FullscreenPicasso.class, fullscreen);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.fullscreen_viewpager);
        // The pager gets one page per picture passed in the intent.
        assertEquals(pictures.size(), pager.getAdapter().getCount());
        assertEquals(pictures.size() - 1, pager.getCurrentItem());
        assertEquals(ad.getTitle(), ((android.widget.TextView) gallery.findViewById(R.id.appname_textview_fullscreen)).getText().toString());
        // Paging back to the first picture checks that the pager moves from the start position.
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void snackbarShowsAndRoutesItsLink() throws Exception {
        loadDaily();
        HomeActivity home = start(HomeActivity.class);
        SnackbarModel model = new SnackbarModel();
        model.message = "A new deal is live";
        model.link = "https://example.org/deal";
        model.priority = 2;
        model.setType("DEFAULT");
        // The snackbar request arrives as a local broadcast carrying the model, as the app's own
        // senders would send it.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("snackbar").putExtra("snackbar", model));
        shadowOf(Looper.getMainLooper()).idle();
        View text = find(home.getWindow().getDecorView(), "A new deal is live");
        View bar = text;
        // Climbs from the message text to the snackbar's layout, the view that takes the click.
        while (!(bar instanceof Snackbar.SnackbarLayout))
            bar = (View) bar.getParent();

        // Registers a browser package for the link, so the click has an activity to resolve and
        // start.
        installed(new Intent(Intent.ACTION_VIEW, Uri.parse(model.link)), "org.example.browser");
        bar.performClick();
        assertEquals(model.link, nextStarted().getDataString());
    }

    @Test
    public void homeRestartsTheSplashAfterAnHour() throws Exception {
        loadDaily();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and stopping home, then backdating the last refresh by 3600001 ms, one past an
        // hour, makes the restart treat the data as stale.
        home.pause().stop();
        // The key is written straight into the app's general preference file.
        app().getSharedPreferences(GeneralPreferences.GENERAL_CONFIG, 0).edit()
                .putLong("date_last_refresh", System.currentTimeMillis() - 3600001L).commit();
        home.restart();
        assertStarts(SplashScreenActivity.class, nextStarted());
        // Home finishes itself after starting the splash.
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void gcmRegistrationStoresTheIdOnOkOnly() throws Exception {
        loadDaily();
        final AtomicBoolean refused = new AtomicBoolean();
        // the push server answers KO until it has refused once
        NetworkModule.getInstance().addOkHttpClientInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (refused.get() || !chain.request().url().encodedPath().equals("/push/register"))
                    return chain.proceed(chain.request());
                refused.set(true);
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), "{\"status\":\"KO\"}")).build();
            }
        });
        start(HomeActivity.class);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refused.get();
            }
        });
        // A short real wait gives the KO answer time to be handled. The stored id must then still
        // be empty.
        Thread.sleep(300);
        assertEquals("", prefs.getGcmRegistrationId());

        // A second home start registers again, and this time the request reaches the server, which
        // stores the registration.
        start(HomeActivity.class);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !prefs.getGcmRegistrationId().isEmpty();
            }
        });
        // The last stored registration is compared, since earlier tests of this class may have
        // registered on the same server.
        JsonArray registered = server.getStored("push_registrations");
        assertEquals(prefs.getGcmRegistrationId(),
                registered.get(registered.size() - 1).getAsJsonObject().get("registration_id").getAsString());
    }

    @Test
    public void hiddenRegisterScreenStartedFromOutsideRegistersForPushes() throws Exception {
        // as `adb shell am start -n` (README) starts it: by its component, which the shell may start only when exported
        Intent am = new Intent().setComponent(ComponentName.unflattenFromString("com.taldavia.appofthenight/.ui.HiddenRegisterActivity"));
        // resolveActivity by component reads the manifest's exported flag for this screen.
        assertTrue(app().getPackageManager().resolveActivity(am, 0).activityInfo.exported);
        // The screen registers and finishes by itself, so the wait needs both a finished screen
        // and a stored id.
        final Activity hidden = start(HiddenRegisterActivity.class, am);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hidden.isFinishing() && !prefs.getGcmRegistrationId().isEmpty();
            }
        });
        JsonArray registered = server.getStored("push_registrations");
        assertEquals(prefs.getGcmRegistrationId(),
                registered.get(registered.size() - 1).getAsJsonObject().get("registration_id").getAsString());
    }

    /**
     * PACKAGE_ADDED as the system sends it (package: data), to the receivers the manifest declares for it
     * (Robolectric registers manifest receivers by action alone, so a sendBroadcast with data reaches none).
     */
    private static void packageAdded(String packageName) throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(added, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), added);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An app of this package that handles the intent. */
    private static void installed(Intent intent, String packageName) {
        // The resolve result only needs a package and a component name: the package name plus
        // .Main.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** The drawer's list of items (closed drawers are not shown). */
    private static View drawer(Activity activity) {
        return find(activity.getWindow().getDecorView(), RecyclerView.class);
    }

    /**
     * The message type extra selects which screen MessageActivity shows.
     */
    private static Intent message(String type) {
        return new Intent(app(), MessageActivity.class).putExtra(MessageActivity.EXTRA_MESSAGE_TYPE, type);
    }
}
