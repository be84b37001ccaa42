/*
 * Keeps the state of a rating prompt in its own private SharedPreferences file named by APPRATER:
 * two flags that the setters here can only turn on, and one int stored by setLastDisplay. Every
 * getter opens the file afresh and falls back to false or 0 for a missing key, and every setter
 * writes with commit(), which saves synchronously before returning.
 */
package com.taldavia.taldavia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class AppraterPreferences {

    public static final String PREFS_DONTSHOWAGAIN = "dont_show_again";
    public static final String PREFS_SKIPPABLE = "skippable";
    public static final String PREFS_LAST_DISPLAY = "last_display";
    public static final String APPRATER = "apprater";

    /**
     * Stays false until setRatingNeverShowAgain has run once; nothing in this class clears it.
     */
    public static boolean isRatingNeverShowAgain(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(APPRATER, Context.MODE_PRIVATE).getBoolean(PREFS_DONTSHOWAGAIN, false);
    }

    public static void setRatingNeverShowAgain(@NonNull Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences(APPRATER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_DONTSHOWAGAIN, true);
        editor.commit();
    }

    public static boolean isRatingSkippable(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(APPRATER, Context.MODE_PRIVATE).getBoolean(PREFS_SKIPPABLE, false);
    }

    public static void setRatingSkippable(@NonNull Context ctxt) {
        SharedPreferences settings = ctxt.getSharedPreferences(APPRATER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_SKIPPABLE, true);
        editor.commit();
    }

    /**
     * Reads 0 until setLastDisplay stores a value; after that it is whatever counter the caller
     * passed, for example 5 after setLastDisplay(ctxt, 5).
     */
    public static int getLastDisplay(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(APPRATER, Context.MODE_PRIVATE).getInt(PREFS_LAST_DISPLAY, 0);
    }

    public static void setLastDisplay(@NonNull Context ctxt, int openingsCounter) {
        SharedPreferences settings = ctxt.getSharedPreferences(APPRATER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_LAST_DISPLAY, openingsCounter);
        editor.commit();
    }
}
