/*
 * Shows the push-notification preferences and a build-number entry, plus a debug entry in the
 * alpha flavor only. The screen is built either in the activity itself or in the nested
 * PrefsFragment. onCreate looks up the header methods by reflection. When isNewV11Prefs reports no
 * headers, it loads the preference XML straight into the activity. Two static helpers read the
 * push display and vibration switches from the default shared preferences.
 */
package com.taldavia.taldavia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.taldavia.taldavia.BuildConfig;
import com.taldavia.taldavia.R;
import com.taldavia.tracking.GoogleAnalyticsTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@SuppressLint("NewApi")
public class PrefsActivity extends PreferenceActivity {
	/**
	 * Both are set by reflection in onCreate and stay null if the lookup fails, which makes
	 * isNewV11Prefs return false.
	 */
	protected Method mLoadHeaders = null;
	protected Method mHasHeaders = null;

	public static final String KEY_PREF_DISPLAY_PUSH = "pref_key_display_push";
	public static final String KEY_PREF_VIBRATION_PUSH = "pref_key_vibration_push";

	/**
	 * Returns hasHeaders() only when both methods were found. Any reflection error is logged and
	 * treated as false.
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
			// getMethod also finds public inherited methods, so these resolve against
			// PreferenceActivity when this class does not declare them.
			mLoadHeaders = getClass().getMethod("loadHeadersFromResource", int.class, List.class);
			mHasHeaders = getClass().getMethod("hasHeaders");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		// The lookup runs before super.onCreate, so isNewV11Prefs can use it straight afterwards.
		super.onCreate(aSavedState);
		if (!isNewV11Prefs()) {
			addPreferencesFromResource(R.xml.prefs_push_notifications);
			// Build version
			findPreference("pref_key_build_number").setSummary(String.valueOf(BuildConfig.VERSION_CODE));
			// Only for debug builds
			if (!BuildConfig.FLAVOR.equals("alpha")) {
				// Every flavor except "alpha" drops the debug entry.
				getPreferenceScreen().removePreference(findPreference("pref_key_debug"));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume(this);
		GoogleAnalyticsTools.sendScreenViewEvent("PreferenceActivity");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	/**
	 * Left empty, so no headers are ever added.
	 */
	@Override
	public void onBuildHeaders(List<Header> aTarget) {
	}

	/**
	 * Defaults to true, so pushes are shown until the user turns the switch off; the vibration
	 * helper below defaults the same way.
	 */
	public static boolean isPushDisplayEnabled(Context ctxt) {
		return PreferenceManager.getDefaultSharedPreferences(ctxt).getBoolean(KEY_PREF_DISPLAY_PUSH, true);
	}

	public static boolean isPushVibrationEnabled(Context ctxt) {
		return PreferenceManager.getDefaultSharedPreferences(ctxt).getBoolean(KEY_PREF_VIBRATION_PUSH, true);
	}

	@SuppressLint("NewApi")
	public static class PrefsFragment extends PreferenceFragment {
		@SuppressLint("NewApi")
		@Override
		public void onCreate(Bundle aSavedState) {
			super.onCreate(aSavedState);
			addPreferencesFromResource(R.xml.prefs_push_notifications);
			// Build version
			findPreference("pref_key_build_number").setSummary(String.valueOf(BuildConfig.VERSION_CODE));
			// Only for debug builds
			if (!BuildConfig.FLAVOR.equals("alpha")) {
				getPreferenceScreen().removePreference(findPreference("pref_key_debug"));
			}
		}
	}
}
