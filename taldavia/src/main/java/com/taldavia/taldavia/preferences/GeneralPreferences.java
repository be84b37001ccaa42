/*
 * Gathers the app's general persisted settings behind static getters and setters over two private
 * SharedPreferences files: GENERAL_CONFIG for most state, and PREFERENCES_CONFIG, only read here,
 * for the two push notification switches. Each call opens the file anew, reads with a fixed
 * default, and writes with commit(), which saves synchronously. It also keeps lists of received
 * push messages and push ids as JSON array strings, next to the times of the last push. The
 * has...BeenSent checks use both to spot a repeat only while DateTools.isSameDay matches the
 * stored time to now.
 */
package com.taldavia.taldavia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.taldavia.core.tools.DateTools;
import com.taldavia.taldavia.BuildConfig;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only static members; every method takes the Context whose SharedPreferences it reads or
 * writes.
 */
public class GeneralPreferences {

    //////////////////////////
    //      Variables       //
    //////////////////////////

    public static final String PREFERENCES_CONFIG = BuildConfig.APPLICATION_ID + "_preferences";

    /**
     * Name of the private file behind every method except the two push switch getters, which read
     * PREFERENCES_CONFIG.
     */
    public static final String GENERAL_CONFIG = "general_config";
    public static final String PREFS_DATE_FIRSTLAUNCH = "date_firstlaunch";
    public static final String PREFS_DATE_LAST_REFRESH = "date_last_refresh";
    public static final String PREFS_OPENINGS_COUNT = "openings_count";
    public static final String PREFS_REGISTERED_VERSION = "registered_version";
    public static final String PREFS_AB_TEST_VARIATION = "ab_test_variation";
    public static final String PREFS_IS_AUTO_OPEN_ACTIVATED = "is_auto_open_activated";
    public static final String PREFS_GAID = "google_ad_id";
    public static final String PREFS_TUTORIAL_ALREADY_SHOWN = "tutorial_already_shown";
    public static final String PREFS_COUNTRY_SWITCHER_ALREADY_SHOWN = "country_switcher_already_shown";
    public static final String PREFS_COUNTRY_GEO_IP_SWITCHER_ALREADY_SHOWN = "country_geo_ip_switcher_already_shown";
    public static final String PREFS_TUTORIAL_ALREADY_FINISHED = "tutorial_already_finished";
    public static final String PREFS_LAST_SHOWN_OFFER = "last_shown_offer";
    public static final String PREFS_GCM_REGISTRATION_ID = "gcm_registration_id";
    public static final String PREFS_GCM_SHOULD_UPDATE = "gcm_should_update";
    public static final String PREFS_PIGGY_AMOUNT = "piggy";
    public static final String PREFS_TRACKING_PROPERTIES = "tracking_properties";
    /**
     * These two keys are looked up in PREFERENCES_CONFIG, named from BuildConfig.APPLICATION_ID
     * plus _preferences (the naming Android uses for an app's default SharedPreferences), not in
     * GENERAL_CONFIG.
     */
    public static final String PREFS_NOTIFICATIONS_DISPLAYED = "pref_key_display_push";
    public static final String PREFS_NOTIFICATIONS_VIBRATIONS_ENABLED = "pref_key_vibration_push";
    /**
     * Holds a JSON array string of message texts, restarted when the day changes by
     * setLastGCMPushReceived.
     */
    public static final String PREFS_GCM_LAST_PUSH_RECEIVED = "pref_last_push_received";
    /**
     * Holds a JSON array string of integer push ids, restarted the same way by
     * setLastParsePushIdReceived.
     */
    public static final String PREFS_PARSE_LAST_PUSH_ID_RECEIVED = "prefs_last_push_id_received";
    /**
     * Millisecond timestamps from System.currentTimeMillis; 0 means never set and disables the
     * same-day checks.
     */
    public static final String PREFS_GCM_LAST_PUSH_DATE = "pref_gcm_last_push_date";
    public static final String PREFS_PARSE_LAST_PUSH_DATE = "pref_parse_last_push_date";
    public static final String PREFS_LIMITED_AD_TRACKING = "limited_ad_tracking";

    //////////////////////////
    //        Methods       //
    //////////////////////////

    public static int getRegisteredVersion(@NonNull Context ctxt) {
        // Returns 0 when no version has been registered yet.
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getInt(PREFS_REGISTERED_VERSION, 0);
    }

    public static void setRegisteredVersion(@NonNull Context ctxt, int version) {
        SharedPreferences settingsGeneral = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorGeneral = settingsGeneral.edit();
        editorGeneral.putInt(PREFS_REGISTERED_VERSION, version);

        editorGeneral.commit();
    }

    public static String getABTestVariation(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getString(PREFS_AB_TEST_VARIATION, "");
    }

    public static void setABTestVariation(@NonNull Context ctxt, String abTest) {
        SharedPreferences settingsGeneral = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorGeneral = settingsGeneral.edit();
        editorGeneral.putString(PREFS_AB_TEST_VARIATION, abTest);

        editorGeneral.commit();
    }

    public static boolean isAutoOpenActivated(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getBoolean(PREFS_IS_AUTO_OPEN_ACTIVATED, false);
    }

    public static void setIsAutoOpenActivated(@NonNull Context ctxt, boolean isAutoOpenActivated) {
        SharedPreferences settingsGeneral = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorGeneral = settingsGeneral.edit();
        editorGeneral.putBoolean(PREFS_IS_AUTO_OPEN_ACTIVATED, isAutoOpenActivated);

        editorGeneral.commit();
    }

    public static String getGcmRegistrationId(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getString(PREFS_GCM_REGISTRATION_ID, "");
    }

    public static void setGcmRegistrationId(@NonNull Context ctxt, String registrationId) {
        SharedPreferences settingsGeneral = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorGeneral = settingsGeneral.edit();
        editorGeneral.putString(PREFS_GCM_REGISTRATION_ID, registrationId);

        editorGeneral.commit();
    }

    public static boolean getGcmShouldUpdate(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getBoolean(PREFS_GCM_SHOULD_UPDATE, false);
    }

    public static void setGcmShouldUpdate(@NonNull Context ctxt, boolean shouldUpdate) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_GCM_SHOULD_UPDATE, shouldUpdate);
        editor.commit();
    }

    public static float getPiggyAmount(@NonNull Context ctxt) {
        // Defaults to 0 when nothing was stored; the value is a float, so sums built by
        // addPiggyAmount carry float rounding.
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getFloat(PREFS_PIGGY_AMOUNT, 0);
    }

    public static void setPiggyAmount(@NonNull Context ctxt, float amount) {
        SharedPreferences settingsGeneral = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorGeneral = settingsGeneral.edit();
        editorGeneral.putFloat(PREFS_PIGGY_AMOUNT, amount);

        editorGeneral.commit();
    }

    /**
     * Reads the current amount, defaulting to 0, and commits the sum: with 1.5 stored,
     * addPiggyAmount(ctxt, 2.0f) leaves 3.5. A negative amount lowers the total.
     */
    public static void addPiggyAmount(@NonNull Context ctxt, float amount) {
        SharedPreferences settingsGeneral = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        float piggy = settingsGeneral.getFloat(PREFS_PIGGY_AMOUNT, 0);

        SharedPreferences.Editor editorGeneral = settingsGeneral.edit();
        editorGeneral.putFloat(PREFS_PIGGY_AMOUNT, piggy + amount);

        editorGeneral.commit();
    }

    /**
     * Returns the primitive long auto-boxed, so the result is never null; 0 means
     * setFirstLaunchDate has not run.
     */
    public static Long getFirstLaunchDate(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getLong(PREFS_DATE_FIRSTLAUNCH, 0);
    }

    /**
     * Overwrites any earlier value with the current time on every call. It therefore keeps a true
     * first-launch date only if callers invoke it once, for instance when getFirstLaunchDate still
     * returns 0.
     */
    public static void setFirstLaunchDate(@NonNull Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long dateFirstLaunch = System.currentTimeMillis();
        editor.putLong(PREFS_DATE_FIRSTLAUNCH, dateFirstLaunch);
        editor.commit();
    }

    public static Long getLatestRefreshDate(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getLong(PREFS_DATE_LAST_REFRESH, 0);
    }

    /**
     * Stamps the current time in milliseconds; getLatestRefreshDate returns 0 until this first
     * runs.
     */
    public static void setLatestRefreshDate(@NonNull Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long dateLastRefresh = System.currentTimeMillis();
        editor.putLong(PREFS_DATE_LAST_REFRESH, dateLastRefresh);
        editor.commit();
    }

    public static String getLatestShownOffer(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getString(PREFS_LAST_SHOWN_OFFER, "");
    }

    public static void setLatestShownOffer(@NonNull Context ctxt, String bundleName) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_LAST_SHOWN_OFFER, bundleName);
        editor.commit();
    }

    public static int getOpeningsCount(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getInt(PREFS_OPENINGS_COUNT, 0);
    }

    /**
     * Reads the count through getOpeningsCount and stores it plus one, so the first call on a
     * fresh install turns the default 0 into 1.
     */
    public static void addOpeningsCount(@NonNull Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_OPENINGS_COUNT, getOpeningsCount(ctxt) + 1);
        editor.commit();
    }

    /**
     * Sets the counter outright, for example back to 0, replacing whatever addOpeningsCount
     * accumulated.
     */
    public static void setOpeningsCount(@NonNull Context ctxt, int count) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_OPENINGS_COUNT, count);
        editor.commit();
    }

    public static String getGoogleAdId(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getString(PREFS_GAID, "");
    }

    public static void setGoogleAdId(@NonNull Context ctxt, String gaid) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_GAID, gaid);
        editor.commit();
    }

    public static boolean isTutorialFinished(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getBoolean(PREFS_TUTORIAL_ALREADY_FINISHED, false);
    }

    public static void setTutorialFinished(@NonNull Context ctxt, boolean isFinished) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_TUTORIAL_ALREADY_FINISHED, isFinished);
        editor.commit();
    }

    /**
     * Returns the stored string unparsed; its content is whatever setTrackingProperties was given,
     * or empty when unset.
     */
    public static String getTrackingProperties(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getString(PREFS_TRACKING_PROPERTIES, "");
    }

    public static void setTrackingProperties(@NonNull Context ctxt, String trackingProperties) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_TRACKING_PROPERTIES, trackingProperties);
        editor.commit();
    }

    /**
     * Defaults to true, so until setLimitAdTracking stores a value, ad tracking is treated as
     * limited.
     */
    public static boolean isLimitAdTrackingEnabled(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getBoolean(PREFS_LIMITED_AD_TRACKING, true);
    }

    public static void setLimitAdTracking(@NonNull Context ctxt, boolean isLAT) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_LIMITED_AD_TRACKING, isLAT);
        editor.commit();
    }

    public static boolean isTutorialAlreadyShown(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getBoolean(PREFS_TUTORIAL_ALREADY_SHOWN, false);
    }

    /**
     * Only ever writes true; nothing in this class resets the flag, and the same holds for the two
     * country switcher setters below.
     */
    public static void setTutorialAlreadyShown(@NonNull Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_TUTORIAL_ALREADY_SHOWN, true);
        editor.commit();
    }

    public static boolean isCountrySwitcherAlreadyShown(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getBoolean(PREFS_COUNTRY_SWITCHER_ALREADY_SHOWN, false);
    }

    public static void setCountrySwitcherAlreadyShown(@NonNull Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_COUNTRY_SWITCHER_ALREADY_SHOWN, true);
        editor.commit();
    }

    public static boolean isCountryGeoIpSwitcherAlreadyShown(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getBoolean(PREFS_COUNTRY_GEO_IP_SWITCHER_ALREADY_SHOWN, false);
    }

    public static void setCountryGeoIpSwitcherAlreadyShown(@NonNull Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_COUNTRY_GEO_IP_SWITCHER_ALREADY_SHOWN, true);
        editor.commit();
    }

    /**
     * Defaults to true, so notifications count as enabled until PREFERENCES_CONFIG holds false
     * under this key.
     */
    public static boolean arePushNotificationsEnabled(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(PREFERENCES_CONFIG, Context.MODE_PRIVATE).getBoolean(PREFS_NOTIFICATIONS_DISPLAYED, true);
    }

    /**
     * The same default of true applies to vibration.
     */
    public static boolean arePushNotificationsVibrationsEnabled(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(PREFERENCES_CONFIG, Context.MODE_PRIVATE).getBoolean(PREFS_NOTIFICATIONS_VIBRATIONS_ENABLED, true);
    }

    /**
     * Reports whether notificationContent is already in today's stored GCM list, by exact string
     * equality; a list dated to an earlier day is ignored.
     */
    public static boolean hasGCMNotificationMessageBeenSent(@NonNull Context context, String notificationContent) {

        // Both conditions must hold. A stored date of 0 means no push was ever dated, and a date
        // that DateTools.isSameDay does not match to now makes the stored list stale. In either
        // case the method returns false without parsing.
        if (getLastGCMPushDate(context) != 0 && DateTools.isSameDay(System.currentTimeMillis(), getLastGCMPushDate(context))) {
            try {
                String jsonString = getLastGCMPushReceived(context);
                // An empty or malformed stored string makes the JSONArray constructor throw, which
                // the catch below turns into false.
                JSONArray jsonArray = new JSONArray(jsonString);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Linear scan that returns on the first exact match, so duplicate entries in
                    // the list do not change the result.
                    if (jsonArray.getString(i).equals(notificationContent)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                // Parse errors are logged and fall through to false, treating the message as not
                // yet sent.
                Log.e("GeneralPreferences", e.getMessage());
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Runs the same-day check as hasGCMNotificationMessageBeenSent, but over the integer id list
     * and the Parse push date.
     */
    public static boolean hasParseNotificationIdBeenSent(@NonNull Context context, int notificationId) {

        if (getLastParsePushDate(context) != 0 && DateTools.isSameDay(System.currentTimeMillis(), getLastParsePushDate(context))) {
            try {
                String jsonString = getLastParsePushIdReceived(context);
                JSONArray jsonArray = new JSONArray(jsonString);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // getInt throws JSONException for an entry that cannot be read as an int,
                    // which ends the scan with false via the catch.
                    if (jsonArray.getInt(i) == notificationId) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                Log.e("GeneralPreferences", e.getMessage());
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns the raw JSON array text, or the empty string before any message was stored.
     */
    public static String getLastGCMPushReceived(@NonNull Context context) {
        return context.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getString(PREFS_GCM_LAST_PUSH_RECEIVED, "");
    }

    /**
     * Appends pushMessage to today's list, or starts a new one-element list. It reads but does not
     * update PREFS_GCM_LAST_PUSH_DATE, so call it before setLastGCMPushDate. If the date is
     * updated first, an older day's list looks current, and the new message is appended to it
     * instead of replacing it.
     */
    public static void setLastGCMPushReceived(@NonNull Context context, @NonNull String pushMessage) {
        try {
            String jsonString = getLastGCMPushReceived(context);
            JSONArray jsonArray;
            // Because && binds tighter than ||, this reads as empty OR (dated AND not same day).
            // Example: stored ["a"] dated yesterday plus message "b" gives ["b"]; dated today it
            // gives ["a","b"]; with date 0 the list keeps growing.
            if (jsonString.isEmpty() || getLastGCMPushDate(context) != 0 && !DateTools.isSameDay(System.currentTimeMillis(), getLastGCMPushDate(context))) {
                jsonArray = new JSONArray();
                jsonArray.put(pushMessage);
            } else {
                // A non-empty but malformed stored string throws here, so nothing is written and
                // the old value stays.
                jsonArray = new JSONArray(jsonString);
                jsonArray.put(pushMessage);
            }

            SharedPreferences settings = context.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // The whole list is rewritten as one string; within a day it grows by one entry per
            // call, duplicates included.
            editor.putString(PREFS_GCM_LAST_PUSH_RECEIVED, jsonArray.toString());
            editor.commit();
        } catch (JSONException e) {
            Log.e("GeneralPreferences", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw JSON array text of Parse push ids, or the empty string before the first id.
     */
    public static String getLastParsePushIdReceived(@NonNull Context context) {
        return context.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getString(PREFS_PARSE_LAST_PUSH_ID_RECEIVED, "");
    }

    /**
     * Mirrors setLastGCMPushReceived with integer ids and the Parse date key, so the same order
     * applies: append the id before calling setLastParsePushDate.
     */
    public static void setLastParsePushIdReceived(@NonNull Context context, int pushId) {
        try {
            String jsonString = getLastParsePushIdReceived(context);
            JSONArray jsonArray;
            // Starts a fresh list when nothing is stored, or when the Parse push date is set and
            // is not today. For example, id 7 after a stale [3,4] gives [7].
            if (jsonString.isEmpty() || getLastParsePushDate(context) != 0 && !DateTools.isSameDay(System.currentTimeMillis(), getLastParsePushDate(context))) {
                jsonArray = new JSONArray();
                jsonArray.put(pushId);
            } else {
                jsonArray = new JSONArray(jsonString);
                jsonArray.put(pushId);
            }

            SharedPreferences settings = context.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREFS_PARSE_LAST_PUSH_ID_RECEIVED, jsonArray.toString());
            editor.commit();
        } catch (JSONException e) {
            Log.e("GeneralPreferences", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 before setLastGCMPushDate has run; the has and set methods above test for that 0
     * before comparing days.
     */
    public static Long getLastGCMPushDate(@NonNull Context context) {
        return context.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getLong(PREFS_GCM_LAST_PUSH_DATE, 0);
    }

    /**
     * Stamps now, which also marks the stored message list as belonging to today for the next
     * same-day checks.
     */
    public static void setLastGCMPushDate(@NonNull Context context) {
        SharedPreferences settings = context.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long lastPushDate = System.currentTimeMillis();
        editor.putLong(PREFS_GCM_LAST_PUSH_DATE, lastPushDate);
        editor.commit();
    }

    /**
     * Returns 0 until setLastParsePushDate runs.
     */
    public static Long getLastParsePushDate(@NonNull Context context) {
        return context.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE).getLong(PREFS_PARSE_LAST_PUSH_DATE, 0);
    }

    /**
     * Stamps now for the Parse id list, with the same effect on its reset and its repeat checks.
     */
    public static void setLastParsePushDate(@NonNull Context context) {
        SharedPreferences settings = context.getSharedPreferences(GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long lastPushDate = System.currentTimeMillis();
        editor.putLong(PREFS_PARSE_LAST_PUSH_DATE, lastPushDate);
        editor.commit();
    }
}
