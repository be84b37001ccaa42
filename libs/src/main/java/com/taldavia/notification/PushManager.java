/*
 * Decides whether, when and how a NotificationSetting becomes a displayed notification, a
 * scheduled alarm or a snackbar. generatePushfromEvent dispatches each config by type to addPush,
 * stopPush or addSnackbar. addPush runs its filters in order, then pushConfigurationInterpreter
 * either displays now or starts an alarm. alarmFinished feeds the setting back into the
 * interpreter once its timer fields are cleared. The filters and the display step read and update
 * shared counters in GeneralPreferences, such as opening counts and the local push count.
 */
package com.taldavia.notification;

import android.database.sqlite.SQLiteException;
import android.support.annotation.VisibleForTesting;

import com.taldavia.core.models.notifications.NotificationSetting;
import com.taldavia.core.models.notifications.SnackbarModel;
import com.taldavia.core.models.notifications.SnackbarType;
import com.taldavia.core.preferences.AbstractPreference;
import com.taldavia.core.preferences.DownloadedAppsPreferences;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.LogUtils;
import com.taldavia.notification.managers.AlarmManager;
import com.taldavia.notification.managers.InternalBroadcastManager;
import com.taldavia.notification.managers.WifiManager;
import com.taldavia.notification.models.NotificationConfig;
import com.taldavia.notification.view.PushView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PushManager {

    AbstractPreference.Builder mPrefs;
    GeneralPreferences generalPreferences;
    DownloadedAppsPreferences downloadedAppsPreferences;

    WifiManager mWifiManager;
    AlarmManager mAlarmManager;
    InternalBroadcastManager mInternalBroadcastManager;
    PushView mPushView;

    /**
     * Parsing "HH:mm" gives a Date on the epoch day, so callers move the result onto another date
     * or compare it with another parsed time.
     */
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Five minutes as seconds, 300, added as a floor to the random wifi delay.
     */
    final static long MINUS_TIME_BEFORE_SHOW = TimeUnit.MINUTES.toSeconds(5);


    public PushManager(AbstractPreference.Builder prefs, WifiManager wifiManager, AlarmManager alarmManager, InternalBroadcastManager internalBroadcastManager, PushView pushView) {
        mPrefs = prefs;
        generalPreferences = new GeneralPreferences(prefs);
        downloadedAppsPreferences = new DownloadedAppsPreferences(prefs);
        mWifiManager = wifiManager;
        mAlarmManager = alarmManager;
        mInternalBroadcastManager = internalBroadcastManager;
        mPushView = pushView;
    }

    /**
     * Filters run in order and stop at the first failure; only a setting passing all three is
     * interpreted.
     */
    public void addPush(NotificationSetting n) {
        LogUtils.d("push is", "a notification");
        if (filterABTests(n)) {
            LogUtils.d("filter ABTests", "passed");
            if (filterDuration(n)) {
                LogUtils.d("filter duration", "passed");
                if (filterOpeningDay(n)) {
                    LogUtils.d("filter OpeningDay", "passed");
                    pushConfigurationInterpreter(n);
                } else {
                    LogUtils.d("filter OpeningDay", "not passed");
                }
            } else {
                LogUtils.d("filter duration", "not passed");
            }
        } else {
            LogUtils.d("filter ABTests", "not passed");
        }
    }

    /**
     * Every stored setting with a wifiConfiguration gets an alarm keyed by its database id; a
     * SQLiteException while reading counts as no settings. Delay is uniform in [0, randomTime)
     * plus 300, so randomTime 600 gives 300 to 899; Random.nextInt requires randomTime to be
     * positive.
     */
    public void wifiConnected() {
        Random r = new Random();
        List<NotificationSetting> list = null;
        try {
            list = NotificationSetting.listAll(NotificationSetting.class);
        } catch (SQLiteException e) {
            list = new ArrayList<>();
        }
        for (NotificationSetting n : list) {
            if (n.wifiConfiguration != null) {
                n.wifiConfiguration.fromWifiDetected = true;
                int delay = r.nextInt(n.wifiConfiguration.randomTime) + (int) MINUS_TIME_BEFORE_SHOW;
                mAlarmManager.startAlarm((int) n.getId().longValue(), delay, n);
            }
        }
    }

    /**
     * timerTime, and for wifi alarms wifiConfiguration, are cleared before scheduling, so the
     * setting handed to the alarm reaches a display branch instead of being scheduled again.
     */
    public void alarmFinished(NotificationSetting n) {
        pushConfigurationInterpreter(n);
    }

    /**
     * Method to know which type of channel is associated to notification ( AlarmManager - Wifi - Immediate notification )
     *
     * @param n - Notification that is currently checked
     */
    protected void pushConfigurationInterpreter(NotificationSetting n) {
        if (n.timerTime == NotificationSetting.NOT_SET) {
            if (n.wifiConfiguration == null) {
                notificationDisplayer(n);
                // Only saved settings have an id; for those the id-keyed alarm is cancelled and
                // the row deleted after display.
                if (n.getId() != null) {
                    mAlarmManager.stopAlarm((int) n.getId().longValue(), n);
                    n.delete();
                }
            } else if (mWifiManager.isWifi()) {
                // A setting scheduled by wifiConnected has its hash-keyed alarm cancelled and its
                // row deleted before it is shown.
                if (n.wifiConfiguration.fromWifiDetected) {
                    mAlarmManager.stopAlarm(n.id_name.hashCode(), n);
                    n.delete();
                }
                notificationDisplayer(n);
            } else {
                // With no wifi, a setting already flagged by wifi detection does nothing. && binds
                // tighter than ||: with no endTime and no duringTime, or with randomTime NOT_SET,
                // it displays at once; otherwise alarmWithWifi schedules it.
                if (!n.wifiConfiguration.fromWifiDetected) {
                    if (n.wifiConfiguration.endTime == null && n.wifiConfiguration.duringTime == NotificationSetting.NOT_SET || n.wifiConfiguration.randomTime == NotificationSetting.NOT_SET) {
                        notificationDisplayer(n);
                    } else {
                        alarmWithWifi(n);
                    }
                }
            }
        } else {
            // timerTime is cleared on the object before scheduling so the alarm's return is not
            // rescheduled. With isRandom, a timerTime of 1000 becomes a uniform value from 0 to
            // 999.
            long time = n.timerTime;
            n.timerTime = NotificationSetting.NOT_SET;
            if (n.isRandom) {
                Random r = new Random();
                time = nextLong(r, time);
            }
            LogUtils.d("PushManager", "timerTime " + time);
            mAlarmManager.startAlarm(n.id_name.hashCode(), time, n);
        }
    }

    /**
     * Uniform value in [0, n) by rejection sampling: the shift clears the sign bit, and a draw is
     * rejected when bits - val + (n - 1) overflows negative. That happens only in the last
     * incomplete block of size n. n must be positive, since n of 0 divides by zero.
     */
    private long nextLong(Random rng, long n) {
        long bits, val;
        do {
            bits = (rng.nextLong() << 1) >>> 1;
            val = bits % n;
        } while (bits - val + (n - 1) < 0L);
        return val;
    }

    /**
     * method to know if you can push the notification and, if so, to display it; the daily push is also
     * broadcast internally.
     *
     * @param n - Notification that is currently checked
     */
    @VisibleForTesting
    public void notificationDisplayer(NotificationSetting n) {
        // && short-circuits, so the local counter is only touched when mustShowNotification
        // returns false; only "daily_push" is also broadcast internally.
        if (!generalPreferences.mustShowNotification(n.id_name) && limitLocal(n)) {
            LogUtils.d("Notification", "1st time today");
            mPushView.generateNotification(n.id_name, n.notification);
            if (n.id_name.equals("daily_push")) {
                mInternalBroadcastManager.broadcastDailyPush();
            }
        } else {
            LogUtils.d("Notification " + n.id_name, "already shown today");

        }
    }

    /**
     * method to limit the number of local pushes
     *
     * @param n - Notification that is currently checked;
     * @return false if it is local and two local pushes have already been counted, true otherwise
     */

    @VisibleForTesting
    public boolean limitLocal(NotificationSetting n) {
        // Non-local settings always pass. A local one passes while the count is 0 or 1 and
        // increments it, so the third local push is refused.
        boolean allowed = true;
        if (n.isLocal) {
            if (generalPreferences.getNBLocalEvent() > 1) {
                allowed = false;
            } else {
                generalPreferences.addNBLocalEvent();
            }
        }
        return allowed;
    }

    /**
     * Method to compute the delay of a wifi notification from its duringTime or endTime, save it with NOT_SET
     * time and start its alarm
     *
     * @param n - Notification that is currently checked
     */
    private void alarmWithWifi(NotificationSetting n) {
        // A set duringTime is used as the delay unchanged. Otherwise endTime is placed on today's
        // date and moved to tomorrow if already past: at 22:00, "08:30" gives 10.5 hours,
        // 37,800,000 ms. On a parse error calendar keeps its creation time, giving a delay near
        // zero.
        long time;
        if (n.wifiConfiguration.duringTime != NotificationSetting.NOT_SET) {
            LogUtils.d("PushManager Wifi", "from duringTime");
            time = n.wifiConfiguration.duringTime;
        } else {
            LogUtils.d("PushManager Wifi", "from endTime");
            Calendar now = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            try {
                Date date = dateFormat.parse(n.wifiConfiguration.endTime);
                calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Setting only year, month and day keeps the hour and minute parsed from endTime.
            calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
            if (now.getTimeInMillis() > calendar.getTimeInMillis())
                calendar.add(Calendar.DATE, 1);
            time = calendar.getTimeInMillis() - now.getTimeInMillis();
        }
        LogUtils.d("PushManager Wifi", "time = " + time);
        // The row is saved with the window cleared but wifiConfiguration still attached. The
        // in-memory copy then loses wifiConfiguration and timerTime, so alarmFinished takes the
        // immediate display branch.
        n.wifiConfiguration.endTime = null;
        n.wifiConfiguration.duringTime = NotificationSetting.NOT_SET;
        n.save();
        n.wifiConfiguration = null;
        n.timerTime = NotificationSetting.NOT_SET;
        mAlarmManager.startAlarm(n.id_name.hashCode(), time, n);
    }

    @VisibleForTesting
    public boolean filterDuration(NotificationSetting n) {
        // A missing configuration or bound, or an unparsable time, passes. Both bounds sit on the
        // epoch day and now is moved onto before's date, so it passes when begin ≤ now < end.
        // Example: 09:00–18:00 passes at 12:30 and fails at exactly 18:00.
        boolean passed = true;
        NotificationSetting.Duration durationConfiguration = n.durationConfiguration;
        if (durationConfiguration != null && durationConfiguration.begin != null && durationConfiguration.end != null) {
            Calendar before = new GregorianCalendar();
            Calendar after = new GregorianCalendar();
            Calendar now = Calendar.getInstance();
            try {
                if (durationConfiguration.begin.equals("now")) {
                    // The current "HH:mm", parsed like end, so the window is compared on one date.
                    before.setTime(dateFormat.parse(dateFormat.format(now.getTime())));
                } else {
                    Date d = dateFormat.parse(durationConfiguration.begin);
                    before.setTime(d);
                }
                Date end = dateFormat.parse(durationConfiguration.end);
                after.setTime(end);
            } catch (ParseException e) {
                return passed;
            }
            now.set(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DATE));
            if (before.getTimeInMillis() > now.getTimeInMillis() || now.getTimeInMillis() >= after.getTimeInMillis())
                passed = false;
        }
        return passed;

    }

    @VisibleForTesting
    public boolean filterOpeningDay(NotificationSetting n) {
        // A set openingDay must equal the openings count exactly, so openingDay 3 passes only on
        // the third opening. isNotFirstTime rejects count 1, and secondOpen needs isSecondOpen.
        boolean passed = true;
        if (n.openingDay != NotificationSetting.NOT_SET)
            if (generalPreferences.getOpeningsCount() != n.openingDay)
                passed = false;
        if (passed && n.isNotFirstTime && generalPreferences.getOpeningsCount() == 1)
            passed = false;
        if (passed && n.secondOpen && !generalPreferences.isSecondOpen())
            passed = false;
        return passed;
    }

    @VisibleForTesting
    public boolean filterABTests(NotificationSetting n) {
        // Returns true for every setting, so addPush never stops here.
        return true;
    }

    /**
     * Alarms exist under two keys: the id_name hash from the interpreter and the database id from
     * wifiConnected. This cancels both, then deletes every stored row with that id_name.
     */
    public void stopPush(NotificationSetting n) {
        mAlarmManager.stopAlarm(n.id_name.hashCode(), n);
        List<NotificationSetting> list = NotificationSetting.find(NotificationSetting.class, "idname = ?", n.id_name);
        for (NotificationSetting i : list) {
            if (i.getId() != null) {
                mAlarmManager.stopAlarm((int) i.getId().longValue(), i);
                i.delete();
            }
        }
    }

    /**
     * The model is saved before the broadcast so it is stored by the time receivers get it.
     */
    public void snackbarInterpreter(NotificationSetting n, SnackbarType type) {
        SnackbarModel snackbarModel = new SnackbarModel(n.id_name, n.notification, type);
        snackbarModel.save();
        mInternalBroadcastManager.broadcastSnackbar(snackbarModel);
    }


    /**
     * Gives null without a message or deeplink; a deeplink naming a SnackbarType constant gives
     * that type, and any other text gives DEFAULT because valueOf throws.
     */
    public SnackbarType filterSnackbar(NotificationSetting notif) {
        if (notif != null && notif.notification != null && notif.notification.getMessage() != null && notif.notification.getDeeplink() != null)
            try {
                return (SnackbarType.valueOf(notif.notification.getDeeplink()));
            } catch (Exception e) {
                return (SnackbarType.DEFAULT);
            }
        return null;
    }


    /**
     * null and DEFAULT pass and any other constant fails, so a setting without a deeplink reaches
     * snackbarInterpreter with a null type.
     */
    public boolean filterSnackbarType(SnackbarType type) {
        boolean passed = true;
        if (type != null) {
            switch (type) {
                case DEFAULT:
                    break;
                default:
                    passed = false;
                    break;
            }
        }
        return passed;
    }

    /**
     * Snackbars skip the A/B and duration filters and are checked only for type and opening day.
     */
    public void addSnackbar(NotificationSetting n) {
        LogUtils.d("push is", "a snackbar");
        if (n != null && n.id_name != null) {
            SnackbarType type = filterSnackbar(n);

            if (filterSnackbarType(type)) {
                LogUtils.d("filter SnackbarType", "passed");
                if (filterOpeningDay(n)) {
                    LogUtils.d("filter OpeningDay", "passed");
                    snackbarInterpreter(n, type);
                } else {
                    LogUtils.d("filter OpeningDay", "not passed");
                }
            } else {
                LogUtils.d("filter SnackbarType", "not passed");
            }
        }
    }

    /**
     * Configs are handled in list order, and types outside the three cases do nothing. Lists from
     * POJOGenerator have null types removed, so the switch never receives one.
     */
    public void generatePushfromEvent(List<NotificationConfig> configs) {
        for (NotificationConfig i : configs) {
            switch (i.type) {
                case ADD:
                    addPush(i.config);
                    break;
                case STOP:
                    stopPush(i.config);
                    break;
                case SHOW_SNACK:
                    addSnackbar(i.config);
                    break;
            }
        }
    }
}
