/*
 * Keeps its own list of profiles and turns each one into a ProfileListItem row for a list view.
 * The constructor copies the given profiles into the adapter's list, and update() later replaces
 * them with preferences.getNamedProfiles() and notifies the list. Each new row is tagged with this
 * adapter, so a tap on that row's default checkbox can call update() and redraw every row's
 * default mark.
 */
package com.weltero.tpc.view.profiles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weltero.tpc.Application;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.prefs.Profile;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Profiles dataSet.
 */
public class ProfilesAdapter extends BaseAdapter {

    /** Array of profiles objects. */
    private ArrayList<Profile> profiles = new ArrayList<Profile>();

    /** Using a preferences object to access profiles. */
    private final Preferences preferences;

    /** Context for views inflating. */
    private Context context;

    /**
     * Constructor.
     * Loading data to adapter.
     * @param contextToBeShown Context for views inflating.
     * @param toBeShown Profiles data.
     */
    public ProfilesAdapter(final Context contextToBeShown,
                           final Collection<Profile> toBeShown) {
        context = contextToBeShown;

        // Store references to preferences
        preferences = Application.getPrefs();

        // The elements are copied into this adapter's own list, so later changes to the passed
        // collection are not seen here.
        profiles.addAll(toBeShown);
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return profiles.get(position);
    }

     @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The id is the profile's number rather than the row position; hasStableIds() returns
        // false, so the list does not depend on these ids staying put.
        return profiles.get(position).number;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileListItem listItem;
        if (convertView == null) {
            listItem = new ProfileListItem(context, profiles.get(position));
            // ProfileListItem.onClick casts getTag() to ProfilesAdapter and calls update(), so
            // every row must carry this tag. Recycled rows keep the tag set here.
            listItem.setTag(this);
        } else {
            // The cast assumes the recycled view is always a row that this adapter created.
            listItem = (ProfileListItem) convertView;
            listItem.bind(profiles.get(position));
        }
        return listItem;
    }

    public void update() {
        // The whole list is rebuilt from preferences, so an active or default change made
        // elsewhere appears after notifyDataSetChanged().
        profiles.clear();
        profiles.addAll(preferences.getNamedProfiles());
        Logger.d("Profiles: " +  profiles.size());
        notifyDataSetChanged();
    }
}
