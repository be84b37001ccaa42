package com.taldavia.core.preferences;

/**
 * Tag describing Application Preferences in this lib
 */
public interface TaldaviaPreference {

	/**
	 * Removes all keys in this preferences set
	 */
	void clear();

}
