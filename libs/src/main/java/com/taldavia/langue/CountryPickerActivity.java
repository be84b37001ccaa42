/*
 * Preference screen where the user picks a country, stored under `"country"` in the
 * `GeneralPreferences.GENERAL_CONFIG` store. `onCreate` looks up the header methods by reflection
 * and loads `prefs_country` itself unless `hasHeaders` reports true. While listening, a change to
 * a list preference switches the app locale to the chosen country's locale, flags a GCM update and
 * closes the screen. The static `getCountry` and `setCountry` read and write the same key
 * directly.
 */
package com.taldavia.langue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.LocaleTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import timber.log.Timber;

@SuppressLint("NewApi")
public class CountryPickerActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key used by `getCountry` and `setCountry` in the GENERAL_CONFIG store.
     */
    public static final String PREFS_COUNTRY = "country";

    /**
     * Set by reflection in `onCreate`; if either lookup fails it stays null and `isNewV11Prefs`
     * returns false.
     */
    protected Method mLoadHeaders = null;
    protected Method mHasHeaders = null;

    /**
     * True only when both methods were found and `hasHeaders` returns true; any invocation error
     * is printed and gives false.
     */
    public boolean isNewV11Prefs() {

        if (mHasHeaders != null && mLoadHeaders != null) {
            try {
                return (Boolean) mHasHeaders.invoke(this);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle aSavedState) {

        try {
            // Looked up before `super.onCreate` so that `isNewV11Prefs` can be used right after
            // it; `getMethod` finds only public methods, inherited ones included.
            mLoadHeaders = getClass().getMethod("loadHeadersFromResource", int.class, List.class);
            mHasHeaders = getClass().getMethod("hasHeaders");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        super.onCreate(aSavedState);

        // Read before the store is switched and only logged.
        String oldCountry = getCountry(this);
        Timber.e("oldcountry %s", oldCountry);
        // The list keeps its value in core's store, where GeneralPreferences.getCountry reads it.
        getPreferenceManager().setSharedPreferencesName(GeneralPreferences.GENERAL_CONFIG);
        // When headers are in use, nothing is loaded here; PrefsFragment loads the same XML into
        // the same store.
        if (!isNewV11Prefs()) {
            addPreferencesFromResource(R.xml.prefs_country);
        }
        initPreferences();
    }

    /**
     * Adds no headers.
     */
    @Override
    public void onBuildHeaders(List<Header> aTarget) {

    }

    @SuppressLint("NewApi")
    public static class PrefsFragment extends PreferenceFragment {
        @SuppressLint("NewApi")
        @Override
        public void onCreate(Bundle aSavedState) {
            super.onCreate(aSavedState);
            getPreferenceManager().setSharedPreferencesName(GeneralPreferences.GENERAL_CONFIG);
            addPreferencesFromResource(R.xml.prefs_country);

        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // `findPreference` may return null for keys not on this screen; `updateSelectedCountry`
        // ignores anything that is not a ListPreference.
        updateSelectedCountry(findPreference(key));
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Paired with the unregister in onStop, so the picker listens again each time it comes back.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
        // After this, preference writes no longer reach `onSharedPreferenceChanged` until the next
        // `onResume`.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void initPreferences() {

    }

    private void updateSelectedCountry(Preference aPref) {

        if (aPref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) aPref;
            // CHANGE APPLICATION LOCALE
            LocaleTools.changeLocale(this, LocaleTools.getTaldaviaLocaleFromCountry(listPref.getValue()));
            // FLAG A GCM UPDATE AND CLOSE THE PICKER
            restartActivity();
        }
    }

    private void restartActivity() {

        GeneralPreferences generalPreferences = new GeneralPreferences(CountryPickerActivity.this);
        // The flag is written before `finish()`, so it stays in preferences after the picker
        // closes.
        generalPreferences.setGcmShouldUpdate(true);
        this.finish();

    }

    /**
     * Returns an empty string when no country has been stored.
     */
    public static String getCountry(Context ctxt) {

        SharedPreferences general = ctxt.getSharedPreferences(GeneralPreferences.GENERAL_CONFIG, Context.MODE_PRIVATE);
        return general.getString(PREFS_COUNTRY, "");
    }

    public static void setCountry(Context ctxt, String country) {

        SharedPreferences general = ctxt.getSharedPreferences(GeneralPreferences.GENERAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorGeneral = general.edit();
        editorGeneral.putString(PREFS_COUNTRY, country);
        // `apply` writes asynchronously and returns without waiting for the disk write.
        editorGeneral.apply();
    }
}
