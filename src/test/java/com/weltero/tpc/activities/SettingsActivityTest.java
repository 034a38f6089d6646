/*
 * Builds the settings activity on a wide landscape screen, where the header list is shown, and
 * clicks each of its seven headers in turn. After each click the first fragment in the fragment
 * manager must be of the class that header names and must hold at least one preference.
 */
package com.weltero.tpc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** A panel-sized screen, where the headers and the chosen screen show side by side. */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void eachHeaderOpensItsScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView headers = settings.getListView();
        assertTrue(headers.isShown());
        // Adding or removing a header means changing this count.
        assertEquals(7, headers.getAdapter().getCount());
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            // The view passed is a fresh one from the adapter, and the position is used as the id.
            headers.performItemClick(headers.getAdapter().getView(i, null, headers), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the shown screen to be the first fragment in the manager's list.
            Fragment shown = settings.getFragmentManager().getFragments().get(0);
            assertEquals(((PreferenceActivity.Header) headers.getAdapter().getItem(i)).fragment,
                    shown.getClass().getName());
            assertTrue(((PreferenceFragment) shown).getPreferenceScreen().getPreferenceCount() > 0);
        }
    }
}
