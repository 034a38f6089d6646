package com.weltero.tpc.view.profiles;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.prefs.Profile;

/**
 * Profile item widget in profiles list.
 */
public class ProfileListItem extends LinearLayout implements View.OnClickListener {

    /** Using a preferences object to check selection of default item. */
    private final Preferences preferences = Application.getPrefs();

    /** Name field. */
    private TextView profileName;

    /** Checkbox field to mark default profile. */
    private CheckBox isDefaultProfile;

    /** Stored profile. */
    public Profile profile;

    /**
     * Constructor.
     * Loading view.
     * @param context Context for view inflating.
     * @param profile Profile data.
     */
    public ProfileListItem(Context context, Profile profile) {
        // The row layout is inflated into this LinearLayout itself, so the row is its own root
        // view.
        super(context);
        LayoutInflater.from(context).inflate(
                R.layout.profile_list_item, this);

        // Store references to widgets
        profileName = (TextView) findViewById(R.id.title);
        isDefaultProfile = (CheckBox) findViewById(R.id.checkbox);

        // Load field values and set up widgets
        bind(profile);

        // The listener is attached after bind(), so the first setChecked() there cannot trigger
        // onClick.
        isDefaultProfile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before this runs. Both branches therefore force it back to
        // checked, so a tap can only move the default to another profile and never clear it.
        if (profile.id != preferences.getDefaultProfile()) {
            isDefaultProfile.setChecked(true);
            preferences.setDefaultProfile(profile.id);
            ((ProfilesAdapter) getTag()).update();
        } else {
            isDefaultProfile.setChecked(true);
        }
    }

    /**
     * Load and view profile data.
     * @param profileData Profile data object.
     */
    public void bind(final Profile profileData) {
        // Rows are recycled through ProfilesAdapter.getView(), so every field, including the
        // background, is set here unconditionally. Otherwise values from a previous profile would
        // remain.
        profile = profileData;

        final Resources resources = getResources();
        String profileTitle;

        // Set name field
        if (TextUtils.isEmpty(profile.name)) {
            // An unnamed profile gets a title built from its number instead of an empty label.
            profileTitle = resources.getString(R.string.profile_empty_naming, profile.number);
        } else {
            profileTitle = profile.name;
        }

        // Mark active profile
        if (profile.id == preferences.getActiveProfile()) {
            // The active mark wraps the name chosen above, so it applies to named and unnamed
            // profiles alike.
            profileTitle = resources.getString(R.string.profile_active_naming, profileTitle);
        }

        // The number is shown again in front of the title, even when the title was already built
        // from it.
        profileName.setText(resources.getString(R.string.profile_title_naming,
                profile.number, profileTitle));

        // Set default field
        isDefaultProfile.setChecked(profile.id == preferences.getDefaultProfile());

        // Set row background
        setBackgroundResource((profile.id == preferences.getActiveProfile()) ?
                R.drawable.active_profile : 0);
    }

}
