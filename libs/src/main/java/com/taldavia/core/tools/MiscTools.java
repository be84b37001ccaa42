/*
 * Two checks compare the latest refresh date in GeneralPreferences with a last-download date in
 * DownloadedAppsPreferences, one for edito downloads and one for all downloads. Each is true only
 * when the download came after the refresh and less than a day later.
 */
package com.taldavia.core.tools;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taldavia.core.preferences.DownloadedAppsPreferences;
import com.taldavia.core.preferences.GeneralPreferences;

public class MiscTools {

    /**
     * Method to check if the daily refresh is refreshing already downloaded apps or not.
     * @param context
     * @return
     */
    public static boolean hasDownloadedEditoLastTime(@NonNull final Context context) {
        long refreshDate = new GeneralPreferences(context).getLatestRefreshDate();
        long lastDownloadDate = new DownloadedAppsPreferences(context).getLastEditoDownloadDate();
        // daysDifference(refresh, download) is negative when the download is later and truncates
        // toward zero. A download 23 hours after refresh gives 0 and true, while 25 hours gives -1
        // and false. Equal dates fail the strict check.
        if (refreshDate < lastDownloadDate && DateTools.daysDifference(refreshDate, lastDownloadDate) == 0) {
            return true;
        }
        return false;
    }

    public static boolean hasDownloadedLastTime(@NonNull final Context context) {
        long refreshDate = new GeneralPreferences(context).getLatestRefreshDate();
        long lastDownloadDate = new DownloadedAppsPreferences(context).getLastDownloadDate();
        if (refreshDate < lastDownloadDate && DateTools.daysDifference(refreshDate, lastDownloadDate) == 0) {
            return true;
        }
        return false;
    }

}
