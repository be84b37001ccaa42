/*
 * Maps a country to the locale the app uses. Countries in countriesMap get their own
 * language-country pair. Others fall into one of three regional locales by membership in the ZONE
 * arrays, and the rest get en_GB. changeLocale applies a locale to the app's resources and then
 * notifies CoreModule's OnChangeLocale listener. getTaldaviaCountryCode reads the stored country
 * from GeneralPreferences, seeding it from the device default on first use. It returns the
 * lowercased country of the mapped locale, or "ca" when CoreModule is not region-free.
 */
package com.taldavia.core.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.taldavia.core.CoreModule;
import com.taldavia.core.preferences.GeneralPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleTools {

    /**
     * Keys are uppercase ISO codes and values are "language_COUNTRY". Lookup is case-sensitive, so
     * getTaldaviaLocaleFromLocale uppercases its input but getTaldaviaLocaleFromCountry passes its
     * input as given.
     */
    public static final Map<String, String> countriesMap = new HashMap<>();
    static {
        countriesMap.put("AU", "en_AU");
        countriesMap.put("BR", "pt_BR");
        countriesMap.put("DE", "de_DE");
        countriesMap.put("DK", "da_DK");
        countriesMap.put("ES", "es_ES");
        countriesMap.put("FI", "fi_FI");
        countriesMap.put("FR", "fr_FR");
        countriesMap.put("GB", "en_GB");
        countriesMap.put("IN", "en_IN");
        countriesMap.put("IT", "it_IT");
        countriesMap.put("JP", "ja_JP");
        countriesMap.put("KR", "ko_KR");
        countriesMap.put("MX", "es_MX");
        countriesMap.put("NL", "nl_NL");
        countriesMap.put("NO", "no_NO");
        countriesMap.put("RU", "ru_RU");
        countriesMap.put("SE", "sv_SE");
        countriesMap.put("US", "en_US");
    }

    /**
     * Each zone array is scanned only after countriesMap misses. The order is LATINA, then EUROPA,
     * then ASIA, and the first array containing the code decides.
     */
    public static final String[] ZONE_LATINA = new String[]{"BO", "BM", "BZ", "BB", "BS", "AW", "AR", "AG", "AI", "KY", "CL", "CO", "CR",
            "CU", "DM", "DO", "EC", "SV", "GF", "GD", "GP", "GT", "GY", "HT", "HN", "JM", "MQ", "MS", "AN", "NI", "PA", "PY", "PE", "PR",
            "KN", "LC", "PM", "VC", "GS", "SR", "TT", "TC", "UY", "VE", "VG", "VI", "ZZ"};

    public static final String[] ZONE_EUROPA = new String[]{"BI", "BF", "BG", "BV", "BW", "BA", "BJ", "BE", "BY", "BH", "AZ", "AT", "AM", "AQ",
            "AO", "AD", "DZ", "AL", "CM", "CV", "CF", "TD", "KM", "CG", "CD", "CI", "HR", "CY", "CZ", "DJ", "EG", "GQ", "ER", "EE", "ET",
            "FO", "TF", "GA", "GM", "GE", "GH", "GI", "GR", "GL", "GG", "GN", "GW", "VA", "HU", "IS", "IE", "IM", "IL", "JE", "JO", "KE",
            "KW", "LV", "LB", "LS", "LR", "LY", "LI", "LT", "LU", "MK", "MG", "MW", "ML", "MT", "MR", "MU", "MD", "MC", "ME", "MA", "MZ",
            "NA", "NE", "NG", "OM", "PS", "PL", "PT", "QA", "RE", "RO", "RW", "SH", "SM", "ST", "SA", "SN", "RS", "SC", "SL", "SK", "SQ",
            "SO", "ZA", "SD", "SJ", "SZ", "CH", "SY", "TZ", "TG", "TN", "TR", "UG", "UA", "AE", "EH", "YE", "ZM", "ZW"};

    public static final String[] ZONE_ASIA = new String[]{"BN", "IO", "BT", "BD", "AS", "AF", "KH", "CN", "CX", "CC", "CK", "FK",
            "FJ", "PF", "GU", "HM", "HK", "ID", "IR", "IQ", "KZ", "KI", "KP", "KG", "LA", "MO", "MY", "MV", "MH", "YT", "FM", "MN",
            "MM", "NR", "NP", "NC", "NZ", "NU", "NF", "MP", "PK", "PW", "PG", "PH", "PN", "WS", "SG", "SB", "LK", "TW", "TJ", "TH",
            "TL", "TK", "TO", "TM", "TV", "UM", "UZ", "VU", "VN", "WF"};

    /**
     * Get the taldavia Locale from another Locale object that can contain other Locale like fr_CA that is canadian french.
     * Only the country of the incoming Locale is used to find the taldavia Locale.
     * @param incomingLocale
     * @return the taldavia Locale matching the country of the incoming Locale
     */
    public static Locale getTaldaviaLocaleFromLocale(@NonNull final Locale incomingLocale){
        // A Locale with no country matches nothing and ends at en_GB.
        String iso = incomingLocale.getCountry().toUpperCase();
        return getLocaleFromCountry(iso);
    }

    /**
     * Get the taldavia Locale from a country code
     * @param iso
     * @return the taldavia Locale matching the country code
     */
    public static Locale getTaldaviaLocaleFromCountry(@NonNull final String iso){
        return getLocaleFromCountry(iso);
    }

    private static Locale getLocaleFromCountry(@NonNull final String iso){
        if (countriesMap.containsKey(iso)) {
            // Example: "pt_BR" splits into "pt" and "BR". A value without "_" skips this return
            // and goes on to the zone checks.
            String[] locale = countriesMap.get(iso).split("_");
            if (locale.length > 1)
                return new Locale(locale[0], locale[1]);
        }
        // Examples: "CL" gives es_PE, "PL" gives en_LT, "NZ" gives en_TW, and "CA", found in no
        // list, gives en_GB.
        if (Arrays.asList(ZONE_LATINA).contains(iso)) {
            return new Locale("es", "PE");
        } else if (Arrays.asList(ZONE_EUROPA).contains(iso)) {
            return new Locale("en", "LT");
        } else if (Arrays.asList(ZONE_ASIA).contains(iso)) {
            return new Locale("en", "TW");
        }
        return new Locale("en", "GB");
    }

    /**
     * Change the Locale of the client and notify the OnChangeLocale from the Core
     * @param ctxt
     * @param taldaviaLocale
     */
    public static void changeLocale(@NonNull final Context ctxt, @NonNull final Locale taldaviaLocale){
        Configuration config = new Configuration();
        config.locale = taldaviaLocale;
        Resources res = ctxt.getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
        // The listener runs only after the resources are updated, so it sees the new locale. With
        // no listener the change is only logged.
        if (CoreModule.getInstance().getOnChangeLocale() != null)
            CoreModule.getInstance().getOnChangeLocale().onChange(ctxt);
        else{
            LogUtils.d("DEBUG_NULL_CHANGE_LOCALE", "The OnChangeLocal is null");
        }
    }

    public static Locale getDefaultLocale(@NonNull final Context ctxt) {
        return ctxt.getResources().getConfiguration().locale;
    }


    public static String getTaldaviaCountryCode(@NonNull final Context mContext) {
        // Builds a new GeneralPreferences on each call and delegates to the overload below.
        GeneralPreferences generalPreferences = new GeneralPreferences(mContext);
        return getTaldaviaCountryCode(generalPreferences);
    }
    /**
     * Get the country ISO code from the Taldavia Locale Country
     * @param generalPreferences the Preferences object that contains the country ISO code
     * @return the country ISO Code
     */
    public static String getTaldaviaCountryCode(@NonNull final GeneralPreferences generalPreferences) {
        String country = generalPreferences.getCountry();
        // An empty stored country is filled from the device default and saved, so later calls
        // reuse it. Example: device fr_CA stores "CA", maps to en_GB, and returns "gb" when
        // region-free.
        if (country.equals("")) {
            country = Locale.getDefault().getCountry();
            generalPreferences.setCountry(country);
        }
        Locale taldaviaLocale = getTaldaviaLocaleFromCountry(country);
        String countryFinal;
        if (CoreModule.getInstance().isRegionFree) {
            countryFinal = taldaviaLocale.getCountry();
        } else {
            // When not region-free, the stored country is ignored.
            countryFinal = "CA";
        }
        return countryFinal.toLowerCase();
    }
}
