/*
 * Gathers registration, advertising, app, locale and device fields into one UserData. Each call
 * builds a fresh object from preferences and Build at that moment.
 */
package com.taldavia.taldavia.tools;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.taldavia.core.tools.AndroidTools;
import com.taldavia.taldavia.model.UserData;
import com.taldavia.taldavia.preferences.GeneralPreferences;

import java.util.Locale;

public class UserDataTools {

    /**
     * A snapshot of this device and user as the user-data server receives it.
     */
    public static UserData getUserDataInfo(@NonNull Context ctxt) {
        UserData data = new UserData();
        data.setRegistrationId(GeneralPreferences.getGcmRegistrationId(ctxt));
        data.setGoogleAdId(GeneralPreferences.getGoogleAdId(ctxt));
        data.setLimitAdTracking(GeneralPreferences.isLimitAdTrackingEnabled(ctxt));
        data.setAppId(ctxt.getPackageName());
        data.setAppVersion(AndroidTools.getAppVersionName(ctxt));
        // Same country code as the feed request headers, so "ca" on builds that are not region
        // free.
        data.setCountry(LocaleTools.getTaldaviaCountryCode(ctxt));
        // Taken from the JVM default locale, which LocaleTools.changeLocale does not change, so it
        // may differ from the picked country.
        data.setLanguage(Locale.getDefault().getLanguage());
        data.setBrand(Build.BRAND);
        data.setModel(Build.MODEL);
        data.setSdkVersion(Build.VERSION.SDK_INT);
        return data;
    }
}
