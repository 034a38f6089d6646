/*
 * Shows the security settings screen by filling this preference pane from the settings_security
 * XML resource when the fragment is created.
 */
package com.weltero.tpc.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.weltero.tpc.R;

public class SecurityFragment extends PreferenceFragment {


    public SecurityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_security);
    }
}
