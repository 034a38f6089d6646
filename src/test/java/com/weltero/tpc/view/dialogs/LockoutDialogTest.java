/*
 * Covers the PIN lockout with TPC lock enabled and a menu PIN stored. The volume-up key is
 * consumed, and both the preferences menu item and a double back press show LockoutDialog instead
 * of acting at once. gate idles the main looper and returns the view of the shown dialog; enterPin
 * clicks positiveButton, types the PIN and clicks it again. A wrong PIN starts no activity and
 * does not finish the app, the right one opens OldSettingsActivity, and the dialog's Wi-Fi
 * checkbox toggles Wi-Fi without any PIN.
 */
package com.weltero.tpc.view.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.MainActivityTest;
import com.weltero.tpc.activities.OldSettingsActivity;
import com.weltero.tpc.fragments.Tp4Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class LockoutDialogTest {

    private static View gate(MainActivity activity) {
        // Runs pending main-thread work so the dialog fragment has been added and shown before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        LockoutDialog dialog = (LockoutDialog) activity.getFragmentManager().findFragmentByTag(LockoutDialog.TAG);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    private static void enterPin(View gate, String pin) {
        gate.findViewById(R.id.positiveButton).performClick();
        ((EditText) gate.findViewById(R.id.editTextPin)).setText(pin);
        gate.findViewById(R.id.positiveButton).performClick();
        // Idles so the dialog's handling, and any activity start it makes, are done before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withLockoutOnlyTheRightPinOpensTheSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes the lock settings before MainActivity starts and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_enable_TPC_lock), true)
                .putString(app.getString(R.string.key_pin_number_to_menu), "1234").commit();
        MainActivity activity = MainActivityTest.start(Tp4Fragment.class);

        // A true return shows that, with lockout on, the app consumes the volume-up key.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        shadowOf(activity).clickMenuItem(R.id.item_preferences);
        View gate = gate(activity);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The toggle is checked against the state before the click, so the check holds whichever
        // way Wi-Fi started.
        boolean wifiOn = wifi.isWifiEnabled();
        gate.findViewById(R.id.checkBoxWiFi).performClick();
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        enterPin(gate, "4321");
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.item_preferences);
        // The dialog is looked up again for the second menu click, and this time the right PIN is
        // entered.
        enterPin(gate(activity), "1234");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(OldSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // With lockout on, the settings screen closes when it stops.
        assertTrue(Robolectric.buildActivity(OldSettingsActivity.class, settings).setup().pause().stop().get().isFinishing());

        // A double back asks for the PIN before quitting; a wrong one leaves the app running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        enterPin(gate(activity), "4321");
        assertFalse(activity.isFinishing());
    }
}
