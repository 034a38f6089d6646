/*
 * Shows the settings_iscp preference screen by filling this preference pane from that XML resource
 * when the fragment is created.
 */
package com.weltero.tpc.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.weltero.tpc.R;

public class IcspFragment extends PreferenceFragment {


    public IcspFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_iscp);
    }
}
