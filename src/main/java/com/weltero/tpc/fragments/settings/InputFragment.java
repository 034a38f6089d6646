/*
 * Shows the input settings screen by filling this preference pane from the settings_input XML
 * resource when the fragment is created.
 */
package com.weltero.tpc.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.weltero.tpc.R;

public class InputFragment extends PreferenceFragment {


    public InputFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_input);
    }
}
