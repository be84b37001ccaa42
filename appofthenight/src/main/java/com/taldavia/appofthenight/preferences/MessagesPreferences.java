/*
 * Keeps, for each message id, an opening number in a preference store built under the MESSAGES
 * name, read back with a default of 0 and replaced on each write.
 */
package com.taldavia.appofthenight.preferences;

import android.content.Context;

import com.taldavia.core.preferences.AbstractPreference;
import com.taldavia.core.preferences.AbstractSharedPreferenceImpl;
import com.taldavia.core.preferences.TaldaviaPreference;

/**
 * The opening number at which each scheduled message was last shown, by message id; 0 when never
 * shown.
 */
public class MessagesPreferences implements TaldaviaPreference {

    public static final String MESSAGES = "messages";
    private final AbstractPreference prefs;

    public MessagesPreferences(Context ctxt) {
        prefs = new AbstractSharedPreferenceImpl.Builder(ctxt).build(MESSAGES);
    }

    public int getMessageReadDate(String messageId) {
        // An id that was never stored reads as 0.
        return prefs.getInt(messageId, 0);
    }

    public void setMessageRead(String messageId, int openingNumber) {
        // Overwrites any earlier value for the same id, so only the latest opening number is kept.
        prefs.putInt(messageId, openingNumber);
    }

    @Override
    public void clear() {
        prefs.clear();
    }
}
