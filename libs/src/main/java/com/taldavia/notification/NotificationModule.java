package com.taldavia.notification;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.taldavia.core.preferences.AbstractSharedPreferenceImpl;
import com.taldavia.notification.managers.AlarmManagerImpl;
import com.taldavia.notification.managers.InternalBroadcastManagerImpl;
import com.taldavia.notification.managers.WifiManagerImpl;
import com.taldavia.notification.view.PushViewImpl;
import com.onesignal.OneSignal;

import java.util.Map;

/**
 * Reads notification appearance values (primary colour, launcher icon, small icon, app name) from
 * the app's manifest theme and resources, and wires up push handling. Build it only through
 * init().
 */
public class NotificationModule implements com.taldavia.core.Module {

    private static NotificationModule mInstance;

    public Class<? extends Activity> mPushOpenActivity;

    private static NotificationSingleton mNotificationSingleton;

    private String app_name;
    @DrawableRes
    private int resIcLauncher;
    @DrawableRes
    private int resIcStatOneSignalDefault;
    @ColorInt
    private int colorPrimary;
    public Intent launchIntent;

    /**
     * Order matters: NotificationSingleton.init must run before registerReceiver(), because the
     * receiver is registered with the context that init stores.
     */
    private NotificationModule(@NonNull Application application) {
        OneSignal.startInit(application).init();

        PushManager push = new PushManager(
                new AbstractSharedPreferenceImpl.Builder(application),
                new WifiManagerImpl(application),
                new AlarmManagerImpl(application),
                new InternalBroadcastManagerImpl(application),
                new PushViewImpl(application));

        NotificationSingleton.init(push, application);
        mNotificationSingleton = NotificationSingleton.getInstance();
        mNotificationSingleton.registerReceiver();

        // If the package lookup fails, theme stays 0 and the attributes below are resolved with
        // that value.
        int theme = 0;

        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            theme = packageInfo.applicationInfo.theme;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each TypedArray is recycled before the next is obtained. A missing colorPrimary falls
        // back to -1, which as an ARGB int is opaque white.
        TypedArray attributes = application.obtainStyledAttributes(theme, new int[]{R.attr.colorPrimary});
        colorPrimary = attributes.getColor(0, -1);
        attributes.recycle();

        attributes = application.obtainStyledAttributes(theme, new int[]{R.attr.ic_launcher});
        // A missing icon attribute leaves -1 rather than a valid resource id.
        resIcLauncher = attributes.getResourceId(0, -1);
        attributes.recycle();

        attributes = application.obtainStyledAttributes(theme, new int[]{R.attr.ic_notification});
        resIcStatOneSignalDefault = attributes.getResourceId(0, -1);
        attributes.recycle();

        app_name = application.getResources().getString(R.string.app_name);
        launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    }

    /**
     * Every call builds a new module and replaces the stored instance. getInstance() returns null
     * until this has run.
     */
    public static NotificationModule init(@NonNull Application application) {
        mInstance = new NotificationModule(application);
        return mInstance;
    }

    public static NotificationModule getInstance() {
        return mInstance;
    }

    /**
     * Called while initializing the module if you wish to set an app name other than the default manifest one
     *
     * @param strId the string resource of the name to display in the notification title
     */
    @Deprecated
    public NotificationModule withAppName(@NonNull Application application, @StringRes int strId) {
        // Overrides the app_name resource read in the constructor.
        app_name = application.getResources().getString(strId);
        return this;
    }

    @Deprecated
    public NotificationModule withColorPrimary(@ColorInt int colorPrimary) {
        // Overrides the colour read from the theme.
        this.colorPrimary = colorPrimary;
        return this;
    }

    /**
     * Called while initializing the module if you wish to add a custom icon for the Android notification bar
     *
     * @param icLauncherResource the resource of the launcher icon you wish to display in the android notification bar
     */
    @Deprecated
    public NotificationModule withIcLauncherResource(@DrawableRes int icLauncherResource) {
        this.resIcLauncher = icLauncherResource;
        return this;
    }

    /**
     * Called while initializing the module if you wish to add a custom icon for the Android push notification bar
     *
     * @param icOneSignalDefaultResource the resource of the icon you wish to display in the android push notification bar
     */
    @Deprecated
    public NotificationModule withIcOneSignalDefaultResource(@DrawableRes int icOneSignalDefaultResource) {
        this.resIcStatOneSignalDefault = icOneSignalDefaultResource;
        return this;
    }

    /**
     * Called while initializing the module if the name of the class to reach when a push is displayed in your app
     */
    @Deprecated
    public NotificationModule withPushOpenActivity(@NonNull Class<? extends Activity> aClass) {
        this.mPushOpenActivity = aClass;
        return this;
    }


    /**
     * Add key and values to service tags triggers
     *
     * @param key   name of the value you want to store in service tag
     * @param value value you want to store in service tags
     */
    public NotificationModule addServiceTag(@NonNull String key, @NonNull String value) {
        OneSignal.sendTag(key, value);
        return this;
    }


    /**
     * Add key and values to service tags triggers
     *
     * @param keyValue map of key and associated value you want to store in service tags
     */
    public NotificationModule addServiceTags(@NonNull Map<String, String> keyValue) {
        // Each entry becomes its own sendTag call. An empty map sends nothing.
        for (Map.Entry<String, String> entry : keyValue.entrySet()) {
            addServiceTag(entry.getKey(), entry.getValue());
        }
        return this;
    }


    /**
     * Get app's name
     *
     * @return the displayed name for push notifications
     */
    public String getAppName() {
        return app_name;
    }


    /**
     * Get the primary color of the app
     *
     * @return the primary color of the app
     */
    @ColorInt
    public int getColorPrimary() {
        return colorPrimary;
    }

    /**
     * Get the resource id of the launcher icon to display
     *
     * @return the resource id of the launcher icon
     */
    @DrawableRes
    public int getResIcLauncher() {
        return resIcLauncher;
    }

    /**
     * Get the resource id of the small icon to display
     *
     * @return the resource id of the small icon
     */
    @DrawableRes
    public int getResIcStatOneSignalDefault() {
        return resIcStatOneSignalDefault;
    }

    /**
     * Static holder set by the constructor; null until init() has run.
     */
    public static NotificationSingleton getNotificationSingleton() {
        return mNotificationSingleton;
    }

}
