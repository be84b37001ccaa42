/*
 * Keeps rating-prompt state in the preference set named "apprater", which the builder opens once
 * at construction. Within this class the two flags can only be set to true, and only clear removes
 * them again. The last-display value is a plain int that reads as 0 until it is first stored.
 */
package com.taldavia.core.preferences;

import android.content.Context;

/**
 * Keeps track of information regarding app ratings
 */
public class AppraterPreferences implements TaldaviaPreference {

    public static final String PREFS_DONTSHOWAGAIN = "dont_show_again";
    public static final String PREFS_SKIPPABLE = "skippable";
    public static final String PREFS_LAST_DISPLAY = "last_display";
    public static final String APPRATER = "apprater";
    private AbstractPreference prefs;

    public AppraterPreferences(Context ctxt) {
        // Delegates to the builder constructor with the SharedPreferences-backed builder, so both
        // constructors share one setup path.
        this(new AbstractSharedPreferenceImpl.Builder(ctxt));
    }

    /**
     * Accepts any builder, so another AbstractPreference implementation can back the same keys.
     */
    public AppraterPreferences(AbstractPreference.Builder prefs) {
        this.prefs = prefs.build(APPRATER);
    }

    /**
     * @return whether rating shall never be displayed again
     */
    public boolean isRatingNeverShowAgain() {
        return prefs.getBoolean(PREFS_DONTSHOWAGAIN, false);
    }

    public void setRatingNeverShowAgain() {
        prefs.putBoolean(PREFS_DONTSHOWAGAIN, true);
    }

    /**
     * @return whether rating dialog displays skip button
     */
    public boolean isRatingSkippable() {
        return prefs.getBoolean(PREFS_SKIPPABLE, false);
    }

    public void setRatingSkippable() {
        prefs.putBoolean(PREFS_SKIPPABLE, true);
    }

    public int getLastDisplay() {
        return prefs.getInt(PREFS_LAST_DISPLAY, 0);
    }

    /**
     * Stores the caller's counter unchanged and overwrites any earlier value.
     */
    public void setLastDisplay(int openingsCounter) {
        prefs.putInt(PREFS_LAST_DISPLAY, openingsCounter);
    }

    @Override
    public void clear() {
        prefs.clear();
    }
}
