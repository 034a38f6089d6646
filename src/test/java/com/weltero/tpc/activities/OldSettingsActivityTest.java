/*
 * Edits profile 1's host, port and device ID through the old settings screen, opening each screen
 * and dialog and pressing OK as a user would, then hands the settings' result back to
 * MainActivity. The test passes only if the connection object that existed before the edit now
 * holds the new values, so the values must reach that same object rather than a replacement.
 */
package com.weltero.tpc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import com.weltero.tpc.R;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.NetLinxConnection;
import com.weltero.tpc.net.NetLinxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import robolectric.Host;

@RunWith(RobolectricTestRunner.class)
public class OldSettingsActivityTest {

    @Test
    public void profileOneEditedInTheSettingsScreenIsWhatTheMasterLinkUses() throws Exception {
        MainActivity main = MainActivityTest.start(Tp4Fragment.class);
        Tp4Fragment tp4 = (Tp4Fragment) main.getFragmentManager().findFragmentById(R.id.main_container);
        // The connection is a private field of NetLinxManager, so it is read by reflection before
        // any setting changes.
        Field field = NetLinxManager.class.getDeclaredField("netLinxConnection");
        field.setAccessible(true);
        NetLinxConnection connection = (NetLinxConnection) field.get(tp4.netLinxManager);

        shadowOf(main).clickMenuItem(R.id.item_preferences);
        // The menu item starts the settings for a result; Robolectric only records that intent, so
        // the activity is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        OldSettingsActivity settings = Robolectric.buildActivity(OldSettingsActivity.class, intent).setup().get();
        open(settings, "profiles", settings.getPreferenceScreen());
        open(settings, "profile1", (PreferenceScreen) settings.findPreference("profiles"));
        edit(settings, "localHost", "10.1.2.3");
        edit(settings, "localPort", "4321");
        edit(settings, "deviceID", "10042");
        settings.onBackPressed();
        // Passes the settings' result code and intent back to MainActivity as if the settings
        // activity had finished.
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // Waits up to 5000 ms for the host; the port and device ID are asserted straight after, so
        // they must be set by the time the host is.
        Host.runUntil(() -> "10.1.2.3".equals(connection.host), 5000);
        assertEquals("10.1.2.3", connection.host);
        assertEquals(4321, connection.port);
        assertEquals(10042, connection.deviceId);
    }

    /**
     * Clicking a PreferenceScreen item opens its sub-screen or dialog; idling the main looper runs
     * the work it posts.
     */
    private static void open(OldSettingsActivity settings, String key, PreferenceScreen parent) {
        settings.findPreference(key).performClick(parent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the preference's dialog and presses OK, as the user does. */
    private static void edit(OldSettingsActivity settings, String key, String text) {
        EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
        // The dialog is opened from the profile1 screen, where these keys live.
        open(settings, key, (PreferenceScreen) settings.findPreference("profile1"));
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK click run before the next edit.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
