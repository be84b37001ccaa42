/*
 * Persists the SDK configuration as JSON, along with the Google advertising id, in a private
 * SharedPreferences file.
 */
package com.taldavia.nativeo;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.google.gson.Gson;

final class NativeoPreference {

    @Keep
    private static final Gson gson = new Gson();

    private final SharedPreferences preferences;

    NativeoPreference(Context context) {
        preferences = context.getSharedPreferences("taldavia_network", Context.MODE_PRIVATE);
    }

    public Configuration getConfiguration() {
        // When nothing is stored, the default {} parses into a Configuration with default field
        // values rather than null, so use hasConfiguration to tell the two cases apart.
        return gson.fromJson(preferences.getString("configuration", "{}"), Configuration.class);
    }

    public void setConfiguration(Configuration configuration) {
        // A null configuration is ignored, which leaves any earlier stored one in place.
        if (configuration != null) {
            preferences.edit().putString("configuration", gson.toJson(configuration)).apply();
        }
    }

    boolean hasConfiguration() {
        return preferences.contains("configuration");
    }

    String getGoogleAdId() {
        return preferences.getString("googleadid", "");
    }

    void setGoogleAdId(String googleAdId) {
        preferences.edit().putString("googleadid", googleAdId).apply();
    }
}
