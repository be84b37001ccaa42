package com.taldavia.core.preferences;

/**
 * Interface describing a App Turbo preferences using SharedPreferences
 *
 */
public interface AbstractPreference extends TaldaviaPreference {
	
	/**
	 * Retrieve a string value from the preferences.
	 */
	String getString(String key, String defValue);

	/**
	 * Retrieve a boolean value from the preferences.
	 */
	public boolean getBoolean(String key, boolean defValue);

	/**
	 * Retrieve an int value from the preferences.
	 */
	int getInt(String key, int defValue);

	/**
	 * Retrieve a Long value from the preferences.
	 */
	Long getLong(String key, long defValue);

	/**
	 * Retrieve a float value from the preferences.
	 */
	float getFloat(String key, float defValue);

	/**
	 * Check if a preference exists
	 */
	boolean contains(String key);

	/**
	 * Store a string key/value pair in the preferences.
	 */
	void putString(String key, String value);

	/**
	 * Store a Boolean key/value pair in the preferences.
	 */
	void putBoolean(String key, boolean value);

	/**
	 * Store an int key/value pair in the preferences.
	 */
	void putInt(String key, int value);

	/**
	 * Store a float key/value pair in the preferences.
	 */
	void putFloat(String key, float value);

	/**
	 * Store a long key/value pair in the preferences.
	 */
	void putLong(String key, long value);

	/**
	 *
	 * @param key preference key to remove
	 */
	void deleteKey(String key);

	/**
	 * Turns a set name into an AbstractPreference. The classes here build each set once in their
	 * constructor and keep it. DownloadedAppsPreferences builds two differently named sets, so
	 * bundle names used as keys sit apart from fixed keys such as last_download.
	 */
	public interface Builder {
		/**
		 * @param prefsName name of the preference set
		 * @return a fresh AbstractPreference reference to the specified set
		 */
		AbstractPreference build(String prefsName);
	}
}
