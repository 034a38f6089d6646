/*
 * Shows the developer settings screen by filling this preference pane from the settings_developer
 * XML resource when it is created.
 */
package com.weltero.tpc.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.weltero.tpc.R;

public class DeveloperFragment extends PreferenceFragment {


    public DeveloperFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_developer);
    }
}
