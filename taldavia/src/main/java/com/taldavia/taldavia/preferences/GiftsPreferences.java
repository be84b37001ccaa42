/*
 * Keeps gift state in the private "gifts" SharedPreferences file: an unlock timestamp stored under
 * each bundle name, plus fixed keys for the latest unlock time, the first display time, a badge
 * flag, the last dismissed and last notified bundle names, and an invitation count. Each setter
 * opens the file, puts its values in one editor and commits synchronously. Each getter reads a
 * single key and falls back to 0, false or an empty string when the key was never written. Bundle
 * names and the fixed keys below share one key space in this file.
 */
package com.taldavia.taldavia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class GiftsPreferences {
    public static final String GIFTS = "gifts";
    public static final String PREFS_FIRST_DISPLAY_DATE = "first_display_date";
    public static final String PREFS_BADGE_STATE = "badge_state";
    public static final String PREFS_LAST_GIFT_DISMISSED = "gift_dismissed";
    public static final String PREFS_LAST_GIFT_NOTIFICATION = "gift_notification";
    public static final String PREFS_NUMBER_INVITATION_SENT = "gift_invitation_sent";
    public static final String PREFS_LAST_UNLOCK_DATE = "latest_unlock_date";

    /**
     * Writes the bundle's own date and the latest-unlock date in the same commit, so the two stay
     * in step. getLatestUnlockDate returns whatever date the most recent call passed, which is not
     * necessarily the largest date stored.
     */
    public static void setGiftUnlocked(@NonNull Context ctxt, String bundleName, long date) {
        SharedPreferences settings = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(bundleName, date);
        editor.putLong(PREFS_LAST_UNLOCK_DATE, date);
        // commit() writes to disk synchronously and blocks the calling thread until the write
        // finishes.
        editor.commit();
    }

    public static long getGiftUnlockDate(@NonNull Context ctxt, String bundleName) {
        SharedPreferences preferences = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        // A result of 0 means this bundle was never recorded as unlocked.
        return preferences.getLong(bundleName, 0);
    }

    public static long getLatestUnlockDate(@NonNull Context ctxt) {
        SharedPreferences preferences = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        return preferences.getLong(PREFS_LAST_UNLOCK_DATE, 0);
    }

    public static long getFirstDisplay(@NonNull Context ctxt) {
        SharedPreferences preferences = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        return preferences.getLong(PREFS_FIRST_DISPLAY_DATE, 0);
    }

    /**
     * Each call overwrites the stored value with the current time in milliseconds. Callers that
     * want the very first display time must check getFirstDisplay() for 0 before calling this.
     */
    public static void setFirstDisplay(@NonNull Context ctxt) {
        long now = System.currentTimeMillis();
        SharedPreferences settings = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(PREFS_FIRST_DISPLAY_DATE, now);
        editor.commit();
    }

    public static void setBadgeState(@NonNull Context ctxt, boolean state) {
        SharedPreferences settings = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_BADGE_STATE, state);
        editor.commit();
    }

    public static boolean getBadgeState(@NonNull Context ctxt) {
        SharedPreferences preferences = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFS_BADGE_STATE, false);
    }

    public static void setLastGiftDismissed(@NonNull Context ctxt, String giftBundleName){
        SharedPreferences settings = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_LAST_GIFT_DISMISSED, giftBundleName);
        editor.commit();
    }

    public static String getLastGiftDismissed(@NonNull Context ctxt){
        SharedPreferences preferences = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        // Returns an empty string when no gift has been dismissed yet.
        return preferences.getString(PREFS_LAST_GIFT_DISMISSED, "");
    }

    public static void setLastGiftNotification(@NonNull Context ctxt, String giftBundleName){
        SharedPreferences settings = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_LAST_GIFT_NOTIFICATION, giftBundleName);
        editor.commit();
    }

    public static String getLastGiftNotification(@NonNull Context ctxt){
        SharedPreferences preferences = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        return preferences.getString(PREFS_LAST_GIFT_NOTIFICATION, "");
    }

    /**
     * Stores the given count as is and does not add to it, so callers increment by reading, adding
     * and writing back.
     */
    public static void setNumberOfInvitationSent(@NonNull Context ctxt, int invitationNumber){
        SharedPreferences settings = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_NUMBER_INVITATION_SENT, invitationNumber);
        editor.commit();
    }

    public static int getNumberOfInvitationSent(@NonNull Context ctxt){
        SharedPreferences preferences = ctxt.getSharedPreferences(GIFTS, Context.MODE_PRIVATE);
        return preferences.getInt(PREFS_NUMBER_INVITATION_SENT, 0);
    }
}
