/*
 * Checks that profile numbers and indexes agree between the setter, the profile list and the
 * master's profileapply command.
 */
package com.weltero.tpc.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltero.tpc.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The popup's choices, as the settings screen and the master's commands see them. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void theDefaultTickedInThePopupIsTheDefaultOfTheProfiles() {
        Preferences preferences = Application.getPrefs();
        preferences.setDefaultProfile(2);
        // The index passed is 0-based and the number is 1-based: setDefaultProfile(2) gives
        // profile number 3.
        assertEquals(3, preferences.getProfiles().getDefaultProfile().getNumber());
    }

    @Test
    public void theMasterCanApplyAgainTheProfileThatWasActiveBeforeThePopupPickedAnother() {
        Preferences preferences = Application.getPrefs();
        preferences.setActiveProfile(2);
        Map<String, Object> command = new HashMap<>();
        // Value "1" leads to active index 0, one less, and setSettings reports that it took the
        // command.
        command.put("profileapply", "1");
        assertTrue(preferences.setSettings(command));
        assertEquals(0, preferences.getActiveProfile());
    }
}
