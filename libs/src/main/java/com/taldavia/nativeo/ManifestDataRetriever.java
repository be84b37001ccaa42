/*
 * Reads string values from the application's manifest meta-data. The constructor fetches the app's
 * own ApplicationInfo once, with GET_META_DATA, and each getter looks up a fixed key in that
 * bundle. A failure in either place is logged and then rethrown as an unchecked RuntimeException.
 */
package com.taldavia.nativeo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Retrieve data from AndroidManifest
 */
final class ManifestDataRetriever {

    private final ApplicationInfo applicationInfo;

    ManifestDataRetriever(Context context) {
        try {
            // Without the GET_META_DATA flag, metaData would stay null and every key lookup would
            // fail.
            applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AbstractNativeo", "Failed to load meta-data, NameNotFound: " + e.getMessage());
            throw new RuntimeException("Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
    }

    String getApiKeyFromManifest() {
        return getKeyFromManifest("com.taldavia.nativeo.ApiKey");
    }

    String getAppIdFromManifest() {
        return getKeyFromManifest("com.taldavia.nativeo.AppId");
    }

    String getAdmobKeyFromManifest() {
        return getKeyFromManifest("com.taldavia.nativeo.admob");
    }

    private String getKeyFromManifest(String key) {
        try {
            // metaData is null when the manifest declares no meta-data at all, which raises the
            // NullPointerException handled below; a bundle that lacks only this key returns null
            // instead.
            return applicationInfo.metaData.getString(key);
        } catch (NullPointerException e) {
            Log.e("AbstractNativeo", "Failed to load meta-data, NullPointer: " + e.getMessage());
            throw new RuntimeException("You need to define a value " + key + " in your Manifest");
        }
    }
}
