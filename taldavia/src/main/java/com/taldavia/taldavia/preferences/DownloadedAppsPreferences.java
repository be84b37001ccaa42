/*
 * Records download history in two private SharedPreferences files. The DOWNLOADED_APPS file holds
 * three parallel slots (general, edito and business), each made of a long date and a name.
 * Separate setters write the date and the name, so the two only match if a caller sets both. The
 * DOWNLOADED_APPS_LIST file uses each bundle name itself as the key and the supplied long as the
 * value. Getters read a fresh handle each time and default to 0 or the empty string, and setters
 * save with commit().
 */
package com.taldavia.taldavia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class DownloadedAppsPreferences {

    public static final String DOWNLOADED_APPS = "downloaded_apps";
    public static final String PREFS_LAST_DOWNLOAD = "last_download";
    public static final String PREFS_LAST_EDITO_DOWNLOAD = "last_edito_download";
    public static final String PREFS_LAST_BUSINESS_DOWNLOAD = "last_business_download";
    public static final String PREFS_LAST_DOWNLOAD_NAME = "last_download_name";
    public static final String PREFS_LAST_EDITO_DOWNLOAD_NAME = "last_edito_download_name";
    public static final String PREFS_LAST_BUSINESS_DOWNLOAD_NAME = "last_business_download_name";
    /**
     * Names the second file, whose keys are bundle names rather than the constants above, so it
     * can hold any number of entries.
     */
    public static final String DOWNLOADED_APPS_LIST = "downloaded_apps_list";

    /**
     * Returns 0 when nothing was stored yet; otherwise it returns exactly the long last passed to
     * setLastDownloadDate.
     */
    public static long getLastDownloadDate(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE).getLong(PREFS_LAST_DOWNLOAD, 0);
    }

    public static void setLastDownloadDate(@NonNull Context ctxt, long date) {
        SharedPreferences settings = ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(PREFS_LAST_DOWNLOAD, date);
        editor.commit();
    }

    public static long getLastEditoDownloadDate(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE).getLong(PREFS_LAST_EDITO_DOWNLOAD, 0);
    }

    public static void setLastEditoDownloadDate(@NonNull Context ctxt, long date) {
        SharedPreferences settings = ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(PREFS_LAST_EDITO_DOWNLOAD, date);
        editor.commit();
    }

    public static long getLastBusinessDownloadDate(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE).getLong(PREFS_LAST_BUSINESS_DOWNLOAD, 0);
    }

    public static void setLastBusinessDownloadDate(@NonNull Context ctxt, long date) {
        SharedPreferences settings = ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(PREFS_LAST_BUSINESS_DOWNLOAD, date);
        editor.commit();
    }

    /**
     * Defaults to the empty string rather than null when no name was saved.
     */
    public static String getLastDownloadName(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE).getString(PREFS_LAST_DOWNLOAD_NAME, "");
    }

    /**
     * Writing a name does not touch PREFS_LAST_DOWNLOAD; pair it with setLastDownloadDate to keep
     * the slot's date and name in step.
     */
    public static void setLastDownloadName(@NonNull Context ctxt, String name) {
        SharedPreferences settings = ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_LAST_DOWNLOAD_NAME, name);
        editor.commit();
    }

    public static String getLastEditoDownloadName(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE).getString(PREFS_LAST_EDITO_DOWNLOAD_NAME, "");
    }

    public static void setLastEditoDownloadName(@NonNull Context ctxt, String name) {
        SharedPreferences settings = ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_LAST_EDITO_DOWNLOAD_NAME, name);
        editor.commit();
    }

    public static String getLastBusinessDownloadName(@NonNull Context ctxt) {
        return ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE).getString(PREFS_LAST_BUSINESS_DOWNLOAD_NAME, "");
    }

    public static void setLastBusinessDownloadName(@NonNull Context ctxt, String name) {
        SharedPreferences settings = ctxt.getSharedPreferences(DOWNLOADED_APPS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_LAST_BUSINESS_DOWNLOAD_NAME, name);
        editor.commit();
    }

    /**
     * Stores date under the bundle name as key; calling again for the same bundle overwrites the
     * earlier value, so only the latest date per bundle is kept.
     */
    public static void setAsDownloaded(@NonNull Context ctxt, String bundleName, long date) {
        SharedPreferences settings = ctxt.getSharedPreferences(DOWNLOADED_APPS_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(bundleName, date);
        editor.commit();
    }

    /**
     * Returns the stored long for the bundle, or 0 when the bundle was never recorded. A bundle
     * saved with date 0 reads back the same as one never saved, so only a non-zero result reliably
     * shows a record.
     */
    public static long alreadyDownloaded(@NonNull Context ctxt, String bundleName) {
        return ctxt.getSharedPreferences(DOWNLOADED_APPS_LIST, Context.MODE_PRIVATE).getLong(bundleName, 0);
    }
}
