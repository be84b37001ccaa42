/*
 * Builds a singleton from the Application that initializes the Sugar ORM, reads a region_free
 * boolean from the application theme, applies a locale through initLocale and plants a
 * CrashlyticsTree in Timber. getInstance returns null until init has run. The setters return this,
 * so setup calls can be chained after init.
 */
package com.taldavia.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.CrashlyticsTree;
import com.taldavia.core.tools.DeeplinkRooter;
import com.taldavia.core.tools.LocaleTools;
import com.orm.SugarContext;

import java.util.Locale;

import timber.log.Timber;

public class CoreModule implements Module {
    public interface OnChangeLocale {
        void onChange(Context context);
    }

    private static CoreModule mInstance;
    private Context context;
    public OnChangeLocale mOnChangeLocale;
    private final GeneralPreferences generalPreferences;

    @VisibleForTesting
    public GeneralPreferences getGeneralPreferences() {
        return generalPreferences;
    }

    public boolean isRegionFree;

    private CoreModule(@NonNull final Application application) {
        // Assigned first, so getInstance already returns this object while the rest of the
        // constructor runs.
        mInstance = this;
        this.generalPreferences = new GeneralPreferences(application);
        SugarContext.init(application);
        this.context = application;
        // If the package lookup throws, the stack trace is printed and theme stays 0 for the
        // attribute read below.
        int theme = 0;
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            theme = packageInfo.applicationInfo.theme;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Index 0 of the result lines up with the one attribute requested, and getBoolean falls
        // back to false when the attribute has no value.
        TypedArray typedArray = application.obtainStyledAttributes(theme, new int[]{R.attr.region_free});
        isRegionFree = typedArray.getBoolean(0, false);
        typedArray.recycle();

        // Must come after isRegionFree is set, because the locale branch depends on it.
        initLocale(context, isRegionFree);

        Timber.plant(new CrashlyticsTree());
    }

    public static CoreModule init(@NonNull final Application application) {
        return mInstance = new CoreModule(application);
    }

    public CoreModule setOnChangeLocaleListener(OnChangeLocale onChangeLocaleListener) {
        mOnChangeLocale = onChangeLocaleListener;
        return this;
    }

    public CoreModule setDeeplinkRouterConf(DeeplinkRooter.DeeplinkRouterInternal conf) {
        DeeplinkRooter.setInstance(conf);

        return this;
    }

    public CoreModule setDebug(boolean debug) {
        AdminConfiguration.getInstance().DEBUG = debug;
        if (debug) Timber.plant(new Timber.DebugTree());
        return this;
    }

    /**
     * Only changes the field; the locale applied in the constructor is not recomputed.
     */
    @Deprecated
    public CoreModule setRegionFree(boolean regionFree) {
        isRegionFree = regionFree;
        return this;
    }

    /**
     * Uses the stored country, or on first run the device default country, which is then saved.
     * When region-free, the country goes through LocaleTools and the result is applied only when
     * it is non-null; otherwise en_CA is applied whatever the country. Example: an empty stored
     * value and device locale fr_FR store FR, then apply the locale that LocaleTools returns for
     * FR.
     */
    private void initLocale(@NonNull Context context, boolean isRegionFree) {
        String country = generalPreferences.getCountry();
        if (country.equals("")) {
            country = Locale.getDefault().getCountry();
            generalPreferences.setCountry(country);

        }
        if (isRegionFree) {
            Locale locale = LocaleTools.getTaldaviaLocaleFromCountry(country);
            if (locale != null) {
                LocaleTools.changeLocale(context, locale);
            }
        } else {
            LocaleTools.changeLocale(context, new Locale("en", "CA"));
        }
    }

    public static CoreModule getInstance()
    {
        return mInstance;
    }

    public OnChangeLocale getOnChangeLocale()
    {
        return mOnChangeLocale;
    }
}
