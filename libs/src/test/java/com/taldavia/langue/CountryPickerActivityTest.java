/*
 * Stores US through core's preferences and opens CountryPickerActivity. The picker is paused,
 * stopped and restarted before any choice, and its list must still show US. Choosing FR must then
 * finish the screen, store FR where both core and the picker read it, and set core's flag asking
 * for a push update.
 */
package com.taldavia.langue;

import android.app.Application;
import android.preference.ListPreference;

import com.taldavia.core.CoreModule;
import com.taldavia.core.preferences.GeneralPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The country picker keeps the chosen country where core reads it, and flags a push update. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerActivityTest {

    @Test
    public void chosenCountryIsKeptForCore() {
        Application app = RuntimeEnvironment.getApplication();
        CoreModule.init(app);
        // Set before the picker opens, so its list has to start from core's value.
        new GeneralPreferences(app).setCountry("US");
        // the user leaves the picker to the background and comes back before choosing
        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class).setup()
                .pause().stop().restart().start().resume().get();
        ListPreference country = (ListPreference) picker.findPreference(CountryPickerActivity.PREFS_COUNTRY);
        assertEquals("US", country.getValue());

        country.setValue("FR");
        // Runs the work posted by the change, including finishing the screen, before the checks.
        shadowOf(getMainLooper()).idle();

        assertTrue(picker.isFinishing());
        GeneralPreferences core = new GeneralPreferences(app);
        assertEquals("FR", core.getCountry());
        assertEquals("FR", CountryPickerActivity.getCountry(app));
        // A new country must also mark the push registration for an update.
        assertTrue(core.getGcmShouldUpdate());
    }
}
