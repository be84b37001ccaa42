/*
 * Records the date and name of the last download for three kinds (plain, edito and business) in
 * the "downloaded_apps" set. A second set, "downloaded_apps_list", maps each bundle name to the
 * date it was marked as downloaded. Both sets come from the same builder, and clear empties both.
 * Getters return 0 or an empty string when nothing is stored.
 */
package com.taldavia.core.preferences;

import android.content.Context;
import android.support.annotation.NonNull;

public class DownloadedAppsPreferences implements TaldaviaPreference {
	
	private AbstractPreference prefs, listPrefs;
		
	public DownloadedAppsPreferences(Context context) {
		this(new AbstractSharedPreferenceImpl.Builder(context));
	}

	public DownloadedAppsPreferences(@NonNull AbstractPreference.Builder prefsBuilder) {
		prefs = prefsBuilder.build("downloaded_apps");
		listPrefs = prefsBuilder.build("downloaded_apps_list");
	}
	
	public long getLastDownloadDate() {
		// getLong returns a Long, which is unboxed to long here; 0 means no download was recorded.
		return prefs.getLong("last_download", 0);
	}
	
	public void setLastDownloadDate(long date) {
		prefs.putLong("last_download", date);
	}
	
	public long getLastEditoDownloadDate() {
		return prefs.getLong("last_edito_download", 0);
	}
	
	public void setLastEditoDownloadDate(long date) {
		prefs.putLong("last_edito_download", date);
	}
	
	public long getLastBusinessDownloadDate() {
		return prefs.getLong("last_business_download", 0);
	}
	
	public void setLastBusinessDownloadDate(long date) {
		prefs.putLong("last_business_download", date);
	}
	
	public String getLastDownloadName() {
		return prefs.getString("last_download_name", "");
	}
	
	public void setLastDownloadName(String name) {
		prefs.putString("last_download_name", name);
	}
	
	public String getLastEditoDownloadName() {
		return prefs.getString("last_edito_download_name", "");
	}
	
	public void setLastEditoDownloadName(String name) {
		prefs.putString("last_edito_download_name", name);
	}
	
	public String getLastBusinessDownloadName() {
		return prefs.getString("last_business_download_name", "");
	}
	
	public void setLastBusinessDownloadName(String name) {
		prefs.putString("last_business_download_name", name);
	}
	
	/**
	 * The bundle name itself is the key, so a later call for the same bundle replaces its date.
	 */
	public void setAsDownloaded(String bundleName, long date) {
		listPrefs.putLong(bundleName, date);
	}
	
	/**
	 * Returns the stored date rather than a boolean: 0 means not recorded, while, for example,
	 * 1500 means marked with date 1500.
	 */
	public long alreadyDownloaded(String bundleName) {
		return listPrefs.getLong(bundleName, 0);
	}

	public void clear() {
		prefs.clear();
		listPrefs.clear();
	}
}
