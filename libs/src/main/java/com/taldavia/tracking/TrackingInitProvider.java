package com.taldavia.tracking;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.taldavia.core.base.TaldaviaInitProviderBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the TrackingModule when the app's process starts, after NetworkInitProvider (its
 * interceptor goes into the network module's client). The tracker ids come from the app's
 * manifest meta-data APP_TRACKER_KEY and DEAMON_TRACKING_KEY; a missing one leaves that tracker
 * off. The app's manifest declares it (authority "${applicationId}.trackinginitprovider", not
 * exported). A secondary process, such as the crash screen's, calls init itself.
 */
public class TrackingInitProvider extends TaldaviaInitProviderBase {

    public static final String APP_TRACKER_KEY = "com.taldavia.tracking.AppTracker";
    public static final String DEAMON_TRACKING_KEY = "com.taldavia.tracking.DeamonTracking";

    public static void init(@NonNull Application app, @NonNull ApplicationInfo applicationInfo) {
        Map<Integer, String> trackers = new HashMap<>();
        try {
            Bundle metaData = app.getPackageManager().getApplicationInfo(applicationInfo.packageName, PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                if (metaData.getString(APP_TRACKER_KEY) != null)
                    trackers.put(TrackingModule.APP_TRACKER, metaData.getString(APP_TRACKER_KEY));
                if (metaData.getString(DEAMON_TRACKING_KEY) != null)
                    trackers.put(TrackingModule.DEAMON_TRACKING, metaData.getString(DEAMON_TRACKING_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TrackingModule.init(app, trackers);
    }

    @Override
    public boolean onCreate() {
        init((Application) getContext().getApplicationContext(), getContext().getApplicationInfo());
        return true;
    }
}
