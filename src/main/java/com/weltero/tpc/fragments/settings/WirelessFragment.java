/*
 * Shows the wireless settings screen by filling this preference pane from the settings_wireless
 * XML resource when the fragment is created.
 */
package com.weltero.tpc.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.weltero.tpc.R;

public class WirelessFragment extends PreferenceFragment {


    public WirelessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_wireless);
    }
}
