/*
 * Settings screen where the user picks a country from a ListPreference. A change is sent to
 * analytics, applied as the app locale, and the app restarts through the splash screen. The value
 * lives in the default shared preferences, which the static getCountry and setCountry use for
 * other classes. Headers support is probed by reflection, and without it the legacy preference
 * screen is loaded.
 */
package com.taldavia.taldavia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.taldavia.taldavia.R;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.taldavia.taldavia.tools.EventLogger;
import com.taldavia.taldavia.tools.LocaleTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class CountryPickerActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	protected Method mLoadHeaders = null;
	protected Method mHasHeaders = null;
	
	/**
	 * Static, so once a geoip-dialog launch sets it, later changes in the same process also log
	 * the geoip event.
	 */
	private static boolean hasClickedOnOtherGeoipButton = false;

	public static final String PREFS_COUNTRY = "country";
	private static final String INTENT_GEOIP_DIALOG_OPEN = "intent_geoip_dialog_open";

	
	/**
	 * False when either reflective lookup failed or the invocation throws, which selects the
	 * legacy screen.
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
	
	public void onCreate(Bundle aSavedState) {
		if(getIntent()!=null && getIntent().getBooleanExtra(INTENT_GEOIP_DIALOG_OPEN, false)){
			hasClickedOnOtherGeoipButton = true;
		}
		try {
			// If either lookup fails, the remaining field stays null and isNewV11Prefs returns
			// false.
			mLoadHeaders = getClass().getMethod("loadHeadersFromResource", int.class, List.class);
			mHasHeaders = getClass().getMethod("hasHeaders");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		super.onCreate(aSavedState);
		if (!isNewV11Prefs()) {
			addPreferencesFromResource(R.xml.prefs_country);
		}
		initPreferences();

	}

	
	@Override
	public void onBuildHeaders(List<Header> aTarget) {
	}

		
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// findPreference gives null for keys not on this screen, and updateSelectedCountry ignores
		// anything that is not a ListPreference.
		updateSelectedCountry(findPreference(key));
	}
	
	// Needed by adjust tracking
	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume(this);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	// Needed by adjust tracking
	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onResume, so changes while stopped trigger no restart.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
	
	private void initPreferences() {
	
	}
	
	
	private void updateSelectedCountry(Preference preference){
		if (preference instanceof ListPreference) {
			ListPreference listPref = (ListPreference) preference;


				if(hasClickedOnOtherGeoipButton){
					GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_GEOIP_OTHER_OPTION_SELECTED, listPref.getValue());

				}else{
					GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_SWITCH_COUNTRY_FROM_SETTINGS, listPref.getValue());

				}

					// The stored value is an ISO country, which core maps to a locale.
					Locale locale = LocaleTools.getTaldaviaLocaleFromCountry(listPref.getValue());

					LocaleTools.changeLocale(this, locale);
					restartActivity();


		}
	}
	private void restartActivity(){

		GeneralPreferences.setGcmShouldUpdate(this, true);

		finish();
		Intent i = new Intent(this, SplashScreenActivity.class);
	    // Starts the splash screen again as the entry point, clearing activities above it if it is
	    // already in the task.
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(i);
	}

	
	public static String getCountry(Context ctxt){
	    // An empty string means no country is stored, and LocaleTools then uses the device
	    // country.
	    return PreferenceManager.getDefaultSharedPreferences(ctxt).getString(CountryPickerActivity.PREFS_COUNTRY, "");

	}
	
	public static void setCountry(Context ctxt, String country){
	    SharedPreferences general = PreferenceManager.getDefaultSharedPreferences(ctxt);
	    SharedPreferences.Editor editorGeneral = general.edit();
	    editorGeneral.putString(PREFS_COUNTRY, country);
	    editorGeneral.commit();
	}
	
	@SuppressLint("NewApi")
	public static class PrefsFragment extends PreferenceFragment {
		@SuppressLint("NewApi")
		@Override
		public void onCreate(Bundle aSavedState) {
			super.onCreate(aSavedState);
			addPreferencesFromResource(R.xml.prefs_country);
		}
	}
}
