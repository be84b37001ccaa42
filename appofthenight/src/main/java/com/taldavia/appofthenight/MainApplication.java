package com.taldavia.appofthenight;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.taldavia.core.CoreModule;
import com.taldavia.intervention.InterventionModule;
import com.taldavia.notification.NotificationModule;

import io.fabric.sdk.android.Fabric;

/**
 * Starts the libraries in the order they need: crash reports, core (locale, database, deeplink
 * router, debug flag), then pushes and the crash screen. The network and tracking modules start
 * before this, from their providers (NetworkInitProvider, TrackingInitProvider) in the manifest.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        CoreModule.init(this)
                .setDeeplinkRouterConf(new DeeplinkRouter())
                .setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The Facebook share dialog of the message screens needs the SDK started.
        FacebookSdk.sdkInitialize(this);
        NotificationModule.init(this);
        InterventionModule.init(this);
    }
}
