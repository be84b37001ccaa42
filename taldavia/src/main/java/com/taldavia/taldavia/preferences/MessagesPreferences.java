/*
 * Tracks message read state in the private "messages" SharedPreferences file: a read timestamp
 * stored under each message id, plus a badge flag. The badge key has the same text as the one in
 * the gifts file, but the two files are separate, so the values do not clash.
 */
package com.taldavia.taldavia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class MessagesPreferences {
    public static final String MESSAGES = "messages";
    public static final String PREFS_BADGE_STATE = "badge_state";

    /**
     * Message ids are used directly as keys, in the same file as the badge flag.
     */
    public static void setMessageRead(@NonNull Context ctxt, String messageId, long date) {
        SharedPreferences settings = ctxt.getSharedPreferences(MESSAGES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(messageId, date);
        editor.commit();
    }

    public static long getMessageReadDate(@NonNull Context ctxt, String messageId) {
        SharedPreferences preferences = ctxt.getSharedPreferences(MESSAGES, Context.MODE_PRIVATE);
        // A result of 0 means the message has no recorded read date.
        return preferences.getLong(messageId, 0);
    }

    public static void setBadgeState(@NonNull Context ctxt, boolean state) {
        SharedPreferences settings = ctxt.getSharedPreferences(MESSAGES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_BADGE_STATE, state);
        editor.commit();
    }

    public static boolean getBadgeState(@NonNull Context ctxt) {
        SharedPreferences preferences = ctxt.getSharedPreferences(MESSAGES, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFS_BADGE_STATE, false);
    }
}
