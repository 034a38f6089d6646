/*
 * Shows the profiles settings screen by filling this preference pane from the settings_profiles
 * XML resource on creation.
 */
package com.weltero.tpc.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.weltero.tpc.R;

public class ProfilesFragment extends PreferenceFragment {

    public ProfilesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_profiles);
    }
}
