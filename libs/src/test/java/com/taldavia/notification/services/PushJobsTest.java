/*
 * Exercises the notification module's push paths under Robolectric. Each test builds settings from
 * JSON through POJOGenerator, then reads the results back from the shadow NotificationManager,
 * AlarmManager and started activities or services. setUp registers a launcher activity, starts the
 * device on mobile data, and initializes CoreModule before NotificationModule, so every
 * PushManager, receiver and service after that sees both modules set up. Alarms never wait for
 * time to pass: a scheduled PendingIntent's saved intent goes straight to AlarmReceiver. One test
 * runs a BackendServer to catch what the module posts when a push is opened.
 */
package com.taldavia.notification.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.taldavia.core.CoreModule;
import com.taldavia.core.models.notifications.NotificationSetting;
import com.taldavia.core.models.notifications.SnackbarModel;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.notification.NotificationModule;
import com.taldavia.notification.NotificationSingleton;
import com.taldavia.notification.POJOGenerator;
import com.taldavia.notification.PushManager;
import com.taldavia.notification.managers.AlarmManagerImpl;
import com.taldavia.notification.presenter.SnackbarPresenterImpl;
import com.taldavia.notification.view.SnackbarView;
import com.taldavia.network.NetworkInitProvider;
import com.taldavia.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push jobs as an app joins them: NotificationModule.init, then pushes from config events,
 * GCM messages, alarms and Wi-Fi, shown through the NotificationManager and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Gives the BackendServer of the opening report test a fresh storage root for each test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The launcher activity with a MAIN/LAUNCHER filter lets the package manager resolve the
        // app's launch intent; the opening test expects this class when a push has no deeplink.
        ComponentName launcher = new ComponentName(app, "com.taldavia.core.Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Starting on mobile data keeps Wi-Fi-gated pushes waiting until a test turns Wi-Fi on.
        setWifi(false);
        CoreModule.init(app);
        // the icons an app's theme gives, set through the module's own calls
        NotificationModule.init(app).withIcLauncherResource(android.R.drawable.sym_def_app_icon)
                .withIcOneSignalDefaultResource(android.R.drawable.stat_notify_chat);
    }

    /**
     * The setting is pasted in raw, so it must already be JSON text; push("ADD", "{}") gives
     * {"type":"ADD","config":{}}.
     */
    private static String push(String type, String setting) {
        return "{\"type\":\"" + type + "\",\"config\":" + setting + "}";
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification n) {
        // Notifications without text make this throw, so it is only used where a message was set.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void setWifi(boolean wifi) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Calling onReceive with the intent wrapped in the PendingIntent delivers the alarm at
        // once, on the test thread.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    }

    @Test
    public void configEventBecomesShownNotification() {
        String config = "{\"open_app\":[" + push("ADD", "{\"id_name\":\"welcome\",\"notification\":{\"message\":\"Welcome back\"}}") + "]}";
        // The map is replaced directly, keying the open_app event to its list of pushes.
        NotificationSingleton.getInstance().map = new POJOGenerator().jsonCreator(new ByteArrayInputStream(config.getBytes()));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("NotificationFromEvent").putExtra("NotificationName", "open_app"));
        // The local broadcast is delivered on the main looper, so idling it runs the receiver
        // before the assertions.
        shadowOf(getMainLooper()).idle();

        assertEquals(1, shown().size());
        assertEquals("Welcome back", text(shown().get(0)));
    }

    @Test
    public void gcmMessageIsShownThroughTheWakefulReceiver() {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("notification", "[" + push("ADD", "{\"id_name\":\"gcm_push\",\"notification\":{\"message\":\"From GCM\"}}") + "]");
        new MyGCMBroadcastReceiver().onReceive(app, message);
        // The receiver hands the message on by starting GCMIntentService, which the shadow records
        // instead of running.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());

        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        // onHandleIntent is called directly on the created service, so the notification is posted
        // before this returns.
        service.onHandleIntent(started);
        // a payload that is no config list falls back on the plain message, as the daily push
        service.onHandleIntent(new Intent(message).putExtra("notification", "{}").putExtra("message", "Plain text"));

        List<String> texts = new ArrayList<>();
        for (Notification n : shown()) texts.add(text(n));
        // The list is the failure message so a mismatch shows what was posted; the order of the
        // two texts is not checked.
        assertTrue(texts.toString(), texts.contains("From GCM") && texts.contains("Plain text"));
    }

    @Test
    public void timedPushIsShownWhenItsAlarmFires() {
        PushManager manager = AlarmReceiver.newPushManager(app);
        manager.generatePushfromEvent(new POJOGenerator().notificationConfigCreator(
                "[" + push("ADD", "{\"id_name\":\"later\",\"timerTime\":60000,\"notification\":{\"message\":\"Later\"}}") + "]"));
        // A timerTime defers the push to an alarm instead of showing it now.
        assertEquals(0, shown().size());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm's request code is the hashCode of id_name, which gives each setting its own
        // PendingIntent.
        assertEquals("later".hashCode(), shadowOf(alarm.operation).getRequestCode());
        fire(alarm);

        assertEquals("Later", text(shown().get(0)));
    }

    @Test
    public void wifiPushWaitsForWifiThenShows() {
        PushManager manager = AlarmReceiver.newPushManager(app);
        manager.generatePushfromEvent(new POJOGenerator().notificationConfigCreator("[" + push("ADD",
                "{\"id_name\":\"on_wifi\",\"wifiConfiguration\":{\"endTime\":\"23:59\",\"randomTime\":600},\"notification\":{\"message\":\"On Wi-Fi\"}}") + "]"));
        assertEquals(0, shown().size());
        assertEquals(1, NotificationSetting.listAll(NotificationSetting.class).size());
        // The setting is stored while it waits for Wi-Fi.
        assertEquals(1, alarms().getScheduledAlarms().size()); // the fallback at endTime

        setWifi(true);
        new WifiReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowAlarmManager.ScheduledAlarm wifiAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() != "on_wifi".hashCode()) wifiAlarm = a;
        fire(wifiAlarm);

        assertEquals("On Wi-Fi", text(shown().get(0)));
        // Showing the push removes its stored setting.
        assertEquals(0, NotificationSetting.listAll(NotificationSetting.class).size());
        // Every alarm still scheduled must be the Wi-Fi alarm or one with an equal PendingIntent,
        // so the endTime fallback must be gone.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) // the fallback is cancelled
            assertTrue(a == wifiAlarm || a.operation.equals(wifiAlarm.operation));
    }

    /**
     * Only the duration bounds are set, so filterDuration is tested alone.
     */
    private static NotificationSetting window(String begin, String end) {
        NotificationSetting n = new NotificationSetting();
        n.durationConfiguration = new NotificationSetting.Duration();
        n.durationConfiguration.begin = begin;
        n.durationConfiguration.end = end;
        return n;
    }

    /**
     * Returns the local time shifted by the given minutes as HH:mm; at 14:30, inMinutes(1) is
     * 14:31 and inMinutes(-1) is 14:29.
     */
    private static String inMinutes(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("HH:mm").format(c.getTime());
    }

    @Test
    public void filtersRejectWhatTheyShould() throws InterruptedException {
        PushManager manager = AlarmReceiver.newPushManager(app);
        // the windows below must not cross midnight
        while (inMinutes(-1).equals("23:59") || inMinutes(0).equals("23:59")) Thread.sleep(1000);
        // A window that starts now passes if its end is a minute ahead, fails if its end is a
        // minute behind, and fails if it only begins a minute from now.
        assertTrue(manager.filterDuration(window("now", inMinutes(1))));
        assertFalse(manager.filterDuration(window("now", inMinutes(-1))));
        assertFalse(manager.filterDuration(window(inMinutes(1), "23:59")));

        // With one opening recorded, a push for opening day 3 and a push meant for later openings
        // are both expected to be rejected.
        new GeneralPreferences(app).setOpeningsCount(1);
        NotificationSetting later = new NotificationSetting();
        later.openingDay = 3;
        assertFalse(manager.filterOpeningDay(later));
        NotificationSetting notFirst = new NotificationSetting();
        notFirst.isNotFirstTime = true;
        assertFalse(manager.filterOpeningDay(notFirst));

        // local pushes stop after two
        for (String id : new String[]{"l1", "l2", "l3"}) {
            NotificationSetting local = new NotificationSetting();
            local.id_name = id;
            local.isLocal = true;
            local.notification = new com.taldavia.core.models.notifications.Notification.Builder(id).build();
            manager.addPush(local);
        }
        // Three local pushes are added, but only the first two are expected to be shown.
        assertEquals(2, shown().size());
    }

    @Test
    public void alarmCarriesTheWholeSetting() {
        NotificationSetting n = window("08:00", "20:00");
        n.id_name = "window";
        n.isRandom = true;
        new AlarmManagerImpl(app).startAlarm(1, 60000, n);
        // Reading the setting back from the alarm's saved intent shows that the window end and the
        // random flag travel with the alarm.
        NotificationSetting carried = AlarmManagerImpl.readSetting(shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());
        assertEquals("20:00", carried.durationConfiguration.end);
        assertTrue(carried.isRandom);
    }

    @Test
    public void openingRoutesTheDeeplinkOrTheLauncher() {
        AlarmReceiver.newPushManager(app).generatePushfromEvent(new POJOGenerator().notificationConfigCreator("["
                + push("ADD", "{\"id_name\":\"welcome\",\"notification\":{\"message\":\"Welcome\",\"deeplink\":\"aotd://home\"}}") + ","
                + push("ADD", "{\"id_name\":\"promo\",\"notification\":{\"message\":\"Promo\",\"deeplink\":\"aotd://promo\"}}") + "]"));
        // the older notification opens with its own extras
        Notification older = text(shown().get(0)).equals("Welcome") ? shown().get(0) : shown().get(1);
        Intent open = shadowOf(older.contentIntent).getSavedIntent();
        // Opening a push with a deeplink starts an ACTION_VIEW on that link and removes only that
        // notification, leaving Promo shown.
        new NotificationOpenedReceiver().onReceive(app, open);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("aotd://home", started.getDataString());
        assertEquals(1, shown().size());
        assertEquals("Promo", text(shown().get(0)));

        // Without a deeplink, the same intent opens the launcher activity, marked with
        // intent_notification_open.
        open.removeExtra(GCMIntentService.DEEPLINK);
        new NotificationOpenedReceiver().onReceive(app, open);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.taldavia.core.Launcher", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("intent_notification_open", false));
    }

    @Test
    public void openedOneSignalPushIsReportedWithItsId() throws Exception {
        Bundle meta = new Bundle(); // as a host app's manifest gives it
        meta.putString("onesignal_app_id", "os-app-1");
        // The metadata goes on the package's application info before NetworkInitProvider.init,
        // which is given that info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        NetworkInitProvider.init(app, app.getApplicationInfo());
        // Unlike the network test, nothing here rewrites the request URL, so the backend listens
        // on a fixed port.
        BackendServer backend = new BackendServer(8765, data.getRoot());
        backend.start();
        try {
            Bundle payload = new Bundle();
            // The report expects the value under i as notification_id, and the push list comes
            // from the notifs array under a.
            payload.putString("custom", "{\"i\":\"notif-7\",\"a\":{\"notifs\":[" + push("ADD",
                    "{\"id_name\":\"promo\",\"notification\":{\"message\":\"Promo\",\"uuid\":\"u-1\"}}") + "]}}");
            new OneSignalBroadcastReceiver().onReceive(app, new Intent().putExtra("data", payload));
            new NotificationOpenedReceiver().onReceive(app, shadowOf(shown().get(0).contentIntent).getSavedIntent());

            // The report can land after onReceive returns, so this polls up to 100 times at 50 ms,
            // about five seconds, before reading it.
            for (int i = 0; i < 100 && backend.getStored("push_opens").size() == 0; i++) Thread.sleep(50);
            JsonObject open = backend.getStored("push_opens").get(0).getAsJsonObject();
            assertEquals("notif-7", open.get("notification_id").getAsString());
            assertEquals("os-app-1", open.get("app_id").getAsString());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void defaultSnackbarReachesTheViewAndRoutesItsLink() {
        final List<String> calls = new ArrayList<>();
        // The proxy records the name of each SnackbarView method the presenter calls, in order.
        final SnackbarView view = (SnackbarView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SnackbarView.class},
                (proxy, method, args) -> calls.add(method.getName()));
        final SnackbarPresenterImpl presenter = new SnackbarPresenterImpl(view);
        final List<SnackbarModel> received = new ArrayList<>();
        // The receiver forwards each snackbar model to the presenter, as a screen showing
        // snackbars would.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SnackbarModel model = intent.getParcelableExtra("snackbar");
                received.add(model);
                presenter.showSnackbar(model);
            }
        }, new IntentFilter("snackbar"));

        AlarmReceiver.newPushManager(app).generatePushfromEvent(new POJOGenerator().notificationConfigCreator("["
                + push("SHOW_SNACK", "{\"id_name\":\"gift\",\"notification\":{\"message\":\"A gift\",\"deeplink\":\"GIFT\"}}") + ","
                + push("SHOW_SNACK", "{\"id_name\":\"go\",\"notification\":{\"message\":\"Go there\",\"deeplink\":\"aotd://home\"}}") + "]"));
        shadowOf(getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("aotd://home", received.get(0).link);
        presenter.snackbarButtonWithTypeClicked(received.get(0));
        // Showing, then pressing the default snackbar's button, must display it, report the press
        // and dismiss it, in that order.
        assertEquals("[displaySnackbar, defaultSnackbarPressed, dismissSnackbar]", calls.toString());
    }
}
