/*
 * Stores each named set of preferences in the app-private SharedPreferences file of that name.
 * Reads pass straight to that file with the caller's default, and every write, delete or clear
 * opens an editor and calls apply. The nested Builder holds one context and turns each set name
 * into a new wrapper over the matching file.
 */
package com.taldavia.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * An {@link AbstractPreference} over the private SharedPreferences file of the given set name, so
 * a set is the same file that code reading SharedPreferences directly uses.
 */
public class AbstractSharedPreferenceImpl implements AbstractPreference {

    private final SharedPreferences prefs;

    public AbstractSharedPreferenceImpl(Context context, String prefsName) {
        // MODE_PRIVATE keeps the file to this app, and two wrappers built with the same name share
        // one file.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public Long getLong(String key, long defValue) {
        // The primitive long from SharedPreferences is boxed to match the interface's Long return
        // type.
        return prefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after this call already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    @Override
    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    @Override
    public void deleteKey(String key) {
        prefs.edit().remove(key).apply();
    }

    @Override
    public void clear() {
        // Removes every key in this one file only; other set names keep their values.
        prefs.edit().clear().apply();
    }

    public static class Builder implements AbstractPreference.Builder {
        private final Context context;

        public Builder(Context context) {
            // Uses the application context when there is one, and falls back to the given context
            // when getApplicationContext returns null.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @Override
        public AbstractPreference build(String prefsName) {
            return new AbstractSharedPreferenceImpl(context, prefsName);
        }
    }
}
