/*
 * Installs a crash screen for the application and keeps the text of a support email. `init` builds
 * the single stored instance, and `getInstance` returns whatever `init` last stored, so it gives
 * null before `init` runs. The constructor fills the support email body from stored preferences.
 * It then loads the class of the package's launcher activity. When that class loads and the admin
 * configuration is not in debug mode, it installs CustomActivityOnCrash, with CrashActivity as the
 * error screen and the launcher as the restart target.
 */
package com.taldavia.intervention;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.taldavia.core.AdminConfiguration;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.LogUtils;
import com.taldavia.intervention.ui.CrashActivity;

public class InterventionModule {

    /**
     * Formatted once in the constructor, so later preference changes do not reach `getContent`.
     */
    private String mContent;
    private GeneralPreferences generalPreferences;
    private static InterventionModule mInstance;
    private static final String TAG = InterventionModule.class.getSimpleName();

    private InterventionModule() {

    }

    private InterventionModule(@NonNull Application apps) {

        generalPreferences = new GeneralPreferences(apps);
        // The four values fill the resource's placeholders in order: ad id, registered version,
        // country, standard offer id.
        mContent = apps.getResources().getString(R.string.email_support_content, generalPreferences.getGoogleAdId(),
                generalPreferences.getRegisteredVersion(), generalPreferences.getCountry() , generalPreferences.getPrefsStdOfferId());

        Intent intent = apps.getPackageManager().getLaunchIntentForPackage(apps.getPackageName());
        String className = intent.getComponent().getClassName();

        Class<?> theClass = null;
        // If the class cannot be loaded, `theClass` stays null and nothing below is installed.
        try {
            theClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // In debug configuration the handler is never installed, so CrashActivity is not used.
        if (theClass != null && !AdminConfiguration.getInstance().DEBUG) {
            CustomActivityOnCrash.install(apps);
            CustomActivityOnCrash.setEventListener(new CustomEventListener());
            // `asSubclass` throws ClassCastException unless the launcher class extends Activity.
            CustomActivityOnCrash.setRestartActivityClass(theClass.asSubclass(Activity.class));
            CustomActivityOnCrash.setErrorActivityClass(CrashActivity.class);
            CustomActivityOnCrash.setLaunchErrorActivityWhenInBackground(true);
        }

    }

    /**
     * Each call builds a new instance, replaces the stored one and runs the installation again.
     */
    public static InterventionModule init(@NonNull Application apps) {

        mInstance = new InterventionModule(apps);
        return mInstance;
    }

    public static InterventionModule getInstance() {

        return mInstance;
    }

    public String getContent() {

        return mContent;
    }

    /**
     * Only logs each crash-screen event. Being static, it holds no reference to a module instance.
     */
    static class CustomEventListener implements CustomActivityOnCrash.EventListener {
        @Override
        public void onLaunchErrorActivity() {
            LogUtils.d(TAG, "InterventionModule - onLaunchErrorActivity - 67");
        }
        @Override
        public void onRestartAppFromErrorActivity() {
            LogUtils.d(TAG, "InterventionModule - onRestartAppFromErrorActivity - 72");
        }
        @Override
        public void onCloseAppFromErrorActivity() {
            LogUtils.d(TAG, "InterventionModule - onCloseAppFromErrorActivity - 77");
        }
    }
}
