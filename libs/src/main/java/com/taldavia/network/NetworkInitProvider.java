package com.taldavia.network;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;

import com.taldavia.core.base.TaldaviaInitProviderBase;

/**
 * Starts the NetworkModule when the app's process starts, before Application.onCreate. The app's
 * manifest declares it (authority "${applicationId}.networkinitprovider", not exported, with an
 * initOrder above TrackingInitProvider's, which needs the module).
 * A secondary process, such as the crash screen's, calls init itself.
 */
public class NetworkInitProvider extends TaldaviaInitProviderBase {

    public static void init(@NonNull Application app, @NonNull ApplicationInfo applicationInfo) {
        NetworkModule.init(app);
    }

    @Override
    public boolean onCreate() {
        init((Application) getContext().getApplicationContext(), getContext().getApplicationInfo());
        return true;
    }
}
