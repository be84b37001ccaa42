package com.taldavia.taldavia.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.ui.CountryPickerActivity;

import java.util.Locale;

/**
 * The app's locale helpers. The country is the one CountryPickerActivity stores, and the
 * country-to-locale mapping is core's.
 */
public class LocaleTools {

    public static Locale getTaldaviaLocaleFromCountry(@NonNull final String iso) {
        return com.taldavia.core.tools.LocaleTools.getTaldaviaLocaleFromCountry(iso);
    }

    public static void changeLocale(@NonNull final Context ctxt, @NonNull final Locale taldaviaLocale) {
        Resources res = ctxt.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = taldaviaLocale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static Locale getDefaultLocale(@NonNull final Context ctxt) {
        return ctxt.getResources().getConfiguration().locale;
    }

    /**
     * Lower-case country of the locale of the stored country (the device's when none is stored),
     * or "ca" when the build is not region free.
     */
    public static String getTaldaviaCountryCode(@NonNull final Context ctxt) {
        if (!ctxt.getResources().getBoolean(R.bool.region_free))
            return "ca";
        String country = CountryPickerActivity.getCountry(ctxt);
        if (country.equals(""))
            country = Locale.getDefault().getCountry();
        return getTaldaviaLocaleFromCountry(country).getCountry().toLowerCase(Locale.US);
    }
}
