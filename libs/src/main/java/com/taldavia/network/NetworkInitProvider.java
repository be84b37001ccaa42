package com.taldavia.network;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Starts the NetworkModule when the app's process starts, before Application.onCreate. The app's
 * manifest declares it (authority "${applicationId}.networkinitprovider", not exported, with an
 * initOrder above TrackingInitProvider's, which needs the module). It serves no data.
 * A secondary process, such as the crash screen's, calls init itself.
 */
public class NetworkInitProvider extends ContentProvider {

    public static void init(@NonNull Application app, @NonNull ApplicationInfo applicationInfo) {
        NetworkModule.init(app);
    }

    @Override
    public boolean onCreate() {
        init((Application) getContext().getApplicationContext(), getContext().getApplicationInfo());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
