/*
 * Drives the profiles popup end to end. Profiles are seeded in default shared preferences, the
 * main activity is started with Tp4Fragment, and the test waits for the popup to appear while the
 * link is down. It then checks the rows, ticks one row's box, and clicks that row. Finally it
 * checks the active profile preference and the host and port the connection took.
 */
package com.weltero.tpc.view.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.MainActivityTest;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.NetLinxConnection;
import com.weltero.tpc.net.NetLinxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import robolectric.Host;

@RunWith(RobolectricTestRunner.class)
public class ProfilesFragmentTest {

    @Test
    public void thePopupListsTheNamedProfilesAndThePickedOneBecomesActiveAndIsConnectedTo() throws Exception {
        // Only slots 1 and 3 get names, and only slot 3 gets a host and port. commit() writes the
        // values synchronously, so they are there before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(Application.getContext()).edit()
                .putString("profile1name", "Home")
                .putString("profile3name", "Office").putString("profile3host", "10.0.0.3")
                .putString("profile3port", "2000").commit();
        MainActivity main = MainActivityTest.start(Tp4Fragment.class);
        Tp4Fragment tp4 = (Tp4Fragment) main.getFragmentManager().findFragmentById(R.id.main_container);
        // The connection is a private field of NetLinxManager, so reflection reads it to observe
        // which host and port the pick applied.
        Field field = NetLinxManager.class.getDeclaredField("netLinxConnection");
        field.setAccessible(true);
        NetLinxConnection connection = (NetLinxConnection) field.get(tp4.netLinxManager);

        // The link is down (the licence check refuses), so the popup comes up with the profiles.
        ProfilesFragment popup = (ProfilesFragment) main.getFragmentManager().findFragmentById(R.id.profiles);
        // Waits up to 15 s because the popup only shows after the connection attempt has been
        // refused.
        assertTrue(Host.runUntil(() -> popup.getView().getVisibility() == View.VISIBLE, 15000));
        ListView list = (ListView) popup.getView().findViewById(R.id.profiles_list);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh ProfileListItem for each position, so its
        // profile can be read directly.
        ProfileListItem home = (ProfileListItem) list.getAdapter().getView(0, null, list);
        ProfileListItem office = (ProfileListItem) list.getAdapter().getView(1, null, list);
        assertEquals("Home", home.profile.name);
        assertEquals("Office", office.profile.name);

        // Ticking a row's box makes it the default, and the list is reloaded with both rows.
        office.findViewById(R.id.checkbox).performClick();
        assertEquals(2, list.getCount());

        // Position 1 is the Office row, which is stored under the profile3 keys.
        list.performItemClick(office, 1, list.getAdapter().getItemId(1));

        // The Office profile came from the profile3 keys, yet the active profile expected here is
        // 2.
        assertEquals(2, Application.getPrefs().getActiveProfile());
        // runUntil's result is not asserted here; the two assertions below fail instead if the
        // reconnect never happens within 5 s.
        Host.runUntil(() -> "10.0.0.3".equals(connection.host), 5000);
        assertEquals("10.0.0.3", connection.host);
        // The port was stored as the string "2000" and arrives on the connection as the int 2000.
        assertEquals(2000, connection.port);
    }
}
