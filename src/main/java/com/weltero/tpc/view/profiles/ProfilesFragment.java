/*
 * Shows a popup holding the named-profiles list and a "not connected" button. What it shows
 * depends on several flags: disconnected, profile confirmed, disconnection confirmed, listener
 * appeared and project loaded. The NetLinxManager.Listener callbacks set these flags and post
 * updateVisibility() or closeView() to the application handler. updateVisibility() works out which
 * parts to show, then either hides the popup or schedules showView() after the profiles_delay
 * integer resource. The flags, apart from projectLoaded, are saved in onSaveInstanceState and
 * restored in onCreate. View references exist only between onCreateView and onDestroyView, so the
 * view-touching paths check rootLayout first.
 */
package com.weltero.tpc.view.profiles;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.prefs.Profile;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Profiles popup.
 */
public final class ProfilesFragment extends Fragment
        implements NetLinxManager.Listener {

    /** Key for holding information in fragment. */
    private static final String IS_DISCONNECTED = "isDisconnected";

    /** Key for holding information in fragment. */
    private static final String IS_DISCONNECTION_CONFIRMED = "isDisconnectedConfirmed";

    /** Key for holding information in fragment. */
    private static final String IS_PROFILE_CONFIRMED = "isProfileConfirmed";

    /** Key for holding information in fragment. */
    private static final String IS_LISTENER_APPEAR = "isListenerAppear";

    /** Using a preferences object to access data of profiles. */
    private Preferences preferences = Application.getPrefs();

    /** Flag is device disconnected. */
    private boolean isDisconnected;

    /** Flag is profile confirmed. */
    private boolean isProfileConfirmed;

    /** Flag is not connected button pressed. */
    private boolean isDisconnectionConfirmed = false;

    /** Flag is Listener appear. */
    private boolean isListenerAppear = false;

    /**
     * Flag indicates whether a project has been
     * loaded on the panel.
     */
    private AtomicBoolean projectLoaded = new AtomicBoolean(false);

    /** Root layout reference. */
    private View rootLayout;

    /** List of profiles reference. */
    private ListView profilesList;

    /** Container of the profiles list. */
    private LinearLayout listWrapper;

    /** Replacement for list of profiles - Not connected button. */
    private ImageButton notConnectedButton;

    /** Right corner view shown together with the list. */
    private View rightCorner;

    /** Fade-in animation for the popup. */
    private ObjectAnimator fadeInAnimation;

    /**
     * Created in onCreateView and cleared in onDestroyView, so it is non-null exactly while
     * rootLayout is.
     */
    private ProfilesAdapter adapter;

    /**
     * Setting false hides the popup through the handler. Setting true only records the flag; the
     * popup is shown later by a listener callback, update() or showForce().
     */
    public void setProjectLoaded(boolean projectLoaded) {
        this.projectLoaded.set(projectLoaded);

        if (!projectLoaded) {
            Application.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    closeView();
                }
            });
        }
    }

    /**
     * Clearing isListenerAppear makes update() and showForce() do nothing until the next
     * onConnected or onDisconnected call.
     */
    public void startNewTP4() {
        isListenerAppear = false;
        clear();
    }

    /**
     * Resets to the starting state: treated as disconnected, with neither the profile nor the
     * disconnection confirmed.
     */
    public void clear() {
        isDisconnected = true;
        isProfileConfirmed = false;
        isDisconnectionConfirmed = false;
    }

    public void clearNotConnectedConfirm() {
        isDisconnectionConfirmed = false;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // A fresh start gets the same defaults as startNewTP4(). A restored one takes each flag
        // from the bundle, falling back to false.
        if (state == null) {
            clear();
            isListenerAppear = false;
        } else {
            isDisconnected = state.getBoolean(IS_DISCONNECTED, false);
            isProfileConfirmed = state.getBoolean(IS_PROFILE_CONFIRMED, false);
            isDisconnectionConfirmed = state.getBoolean(IS_DISCONNECTION_CONFIRMED, false);
            isListenerAppear = state.getBoolean(IS_LISTENER_APPEAR, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(IS_DISCONNECTED, isDisconnected);
        state.putBoolean(IS_PROFILE_CONFIRMED, isProfileConfirmed);
        state.putBoolean(IS_DISCONNECTION_CONFIRMED, isDisconnectionConfirmed);
        state.putBoolean(IS_LISTENER_APPEAR, isListenerAppear);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.profiles_popup, container, false);

        final Context context = rootLayout.getContext();

        final InputStream gradientStream = context.getResources()
                .openRawResource(R.drawable.profiles_list_gradient);
        // An intrinsic height of 0 keeps the gradient from setting the wrapper's height. draw()
        // fills the bounds with black and pins the bitmap to their bottom edge, so the black grows
        // above the gradient as the view gets taller.
        Drawable gradientBg = new BitmapDrawable(gradientStream) {
            @Override
            public int getIntrinsicHeight() {
                return 0;
            }

            @Override
            public void draw(Canvas canvas) {
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(getBitmap(), 0, getBounds().bottom - getBitmap().getHeight(), getPaint());
            }
        };
        // The BitmapDrawable constructor has already decoded the bitmap, so the stream is no
        // longer needed.
        try {
            gradientStream.close();
        } catch (IOException e) {
            // Nothing to do if closing the stream fails.
        }

        View view = rootLayout.findViewById(R.id.gradient_wrapper);
        view.setBackgroundDrawable(gradientBg);

        ImageView icon = (ImageView) rootLayout.findViewById(R.id.icon);
        // Taps on the header parts (icon, title, separators and column titles) all just hide the
        // popup.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        TextView title = (TextView) rootLayout.findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        ImageView separator1 = (ImageView) rootLayout.findViewById(R.id.separator1);
        separator1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        TextView profileColumnTitle = (TextView) rootLayout.findViewById(R.id.profile_column_title);
        profileColumnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        TextView defaultColumnTitle = (TextView) rootLayout.findViewById(R.id.default_column_title);
        defaultColumnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        ImageView separator2 = (ImageView) rootLayout.findViewById(R.id.separator2);
        separator2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        notConnectedButton = (ImageButton) rootLayout.findViewById(R.id.not_connected);
        profilesList = (ListView) rootLayout.findViewById(R.id.profiles_list);
        listWrapper = (LinearLayout) rootLayout.findViewById(R.id.list_wrapper);
        rightCorner = rootLayout.findViewById(R.id.right_corner);

        notConnectedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marking the disconnection as confirmed keeps updateVisibility() from showing
                // this button again. Only update(), onConnected, clear() or showForce() reset the
                // flag.
                isDisconnectionConfirmed = true;
                closeView();
            }
        });

        // Loading profiles in list
        adapter = new ProfilesAdapter(context, preferences
                .getNamedProfiles());
        profilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Only rows built by ProfilesAdapter carry a profile, so any other view is
                // ignored.
                if (v instanceof ProfileListItem) {
                    ProfileListItem profileListItem = (ProfileListItem) v;
                    Profile selectedProfile = profileListItem.profile;
                    // While prompting for profiles is on, a confirmed choice stops
                    // updateVisibility() from bringing the list back until a disconnect or
                    // update() clears the flag.
                    isProfileConfirmed = true;

                    // Only a different profile changes anything: it is stored as active, the
                    // adapter refreshes so the active marking moves, and a CHANGE_PROFILE
                    // broadcast goes out. Picking the current profile just hides the list.
                    if (preferences.getActiveProfile() != selectedProfile.id) {
                        preferences.setActiveProfile(selectedProfile.id);
                        setProfilesListVisibility(false);
                        ProfilesAdapter adapter = (ProfilesAdapter) profilesList.getAdapter();
                        adapter.update();
                        profileListItem.getContext().sendBroadcast(
                                new Intent("com.weltero.tpc.action.CHANGE_PROFILE"));
                    } else {
                        setProfilesListVisibility(false);
                    }

                    // After 5000 ms, if the panel is still disconnected and the popup is showing,
                    // the layout is worked out again. rootLayout is checked because the view may
                    // have been destroyed in the meantime.
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDisconnected && rootLayout != null
                                    && rootLayout.getVisibility() == View.VISIBLE) {
                                updateVisibility();
                            }
                        }
                    }, 5000);
                }
            }

        });

        profilesList.setAdapter(adapter);
        fadeInAnimation = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.fade_in);
        return rootLayout;
    }

    /**
     * Once these are null, posted runnables and later callbacks skip their view work through the
     * rootLayout checks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        rootLayout = null;
        profilesList = null;
        listWrapper = null;
        notConnectedButton = null;
        rightCorner = null;
        fadeInAnimation = null;
        adapter = null;
    }

    @Override
    public void onConnected() {
        // Callbacks are ignored while no project is loaded. Otherwise a connection clears both the
        // disconnected state and its confirmation, and the UI update is posted to the handler
        // instead of run inside the callback.
        if (projectLoaded.get()) {
            isListenerAppear = true;
            isDisconnectionConfirmed = false;
            isDisconnected = false;

            Application.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateVisibility();
                }
            });
        }
    }

    @Override
    public void onDisconnected() {
        // A disconnect clears the profile confirmation, so with prompting on the list is offered
        // again. isDisconnectionConfirmed is left as it was.
        if (projectLoaded.get()) {
            isListenerAppear = true;
            isDisconnected = true;
            isProfileConfirmed = false;

            Application.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateVisibility();
                }
            });
        }
    }

    /**
     * Unlike the other callbacks, this runs whatever projectLoaded holds: it resets every flag and
     * hides the popup.
     */
    @Override
    public void onFinished() {
        isListenerAppear = false;
        isDisconnected = true;
        isProfileConfirmed = false;
        isDisconnectionConfirmed = false;

        Application.getHandler().post(new Runnable() {
            @Override
            public void run() {
                closeView();
            }
        });
    }

    /**
     * Both confirmations are cleared, so a resume brings the prompt back. Nothing happens until a
     * listener callback has set isListenerAppear.
     */
    public void update() {
        isDisconnectionConfirmed = false;
        isProfileConfirmed = false;

        if (isListenerAppear) {
            if (projectLoaded.get()) {
                updateVisibility();
            } else {
                closeView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    /**
     * Shows the list even when prompting is off or a profile was already confirmed. adapter is
     * non-null here because rootLayout is checked first.
     */
    public void showForce() {
        if (projectLoaded.get() && isListenerAppear && rootLayout != null) {
            adapter.update();
            isProfileConfirmed = false;                     // for sure
            isDisconnectionConfirmed = false;               // for sure

            // The not-connected button appears only while disconnected, whereas the list is always
            // shown.
            setConnectionButtonVisibility(isDisconnected);  // NotConnected is up only if disconnected
            setProfilesListVisibility(true);                // Profiles list is always up

            // Post showing to view hierarchy
            rootLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showView();
                }
            }, getResources().getInteger(R.integer.profiles_delay));
        }
    }

    /**
     * Worked cases: prompting on, disconnected, nothing confirmed gives both parts visible.
     * Prompting on, connected, profile confirmed gives neither visible, so the popup closes.
     * Prompting off and connected also gives nothing, so it closes.
     */
    private void updateVisibility() {
        if (rootLayout != null) {
            adapter.update();

            // Not connected button is shown while disconnection is not confirmed
            boolean isNotConnectedVisible = isDisconnected && !isDisconnectionConfirmed;

            boolean isProfilesListVisible;

            if (preferences.isPromptForProfiles()) {
                isProfilesListVisible = isNotConnectedVisible || !isProfileConfirmed;
            } else {
                // Without prompting, the list shows only alongside the not-connected button and
                // only if there is at least one named profile. Tapping the button therefore hides
                // both.
                isProfilesListVisible = isNotConnectedVisible && profilesList.getAdapter().getCount() > 0;
            }

            setConnectionButtonVisibility(isNotConnectedVisible);
            setProfilesListVisibility(isProfilesListVisible);

            if (isNotConnectedVisible || isProfilesListVisible) {
                // Post showing to view hierarchy
                rootLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showView();
                    }
                }, getResources().getInteger(R.integer.profiles_delay));
            } else {
                closeView();
            }
        }
    }

    private void setProfilesListVisibility(boolean isShown) {
        listWrapper.setVisibility(isShown ? View.VISIBLE : View.GONE);
        rightCorner.setVisibility(isShown ? View.VISIBLE : View.GONE);
        // updateView() must run after the visibility change, since it picks backgrounds from the
        // current visibility of both parts.
        updateView();
        listWrapper.invalidate();
        rightCorner.invalidate();
    }

    /**
     * When both parts are visible, the button gets the top background and the list the bottom one,
     * so together they read as one panel. A part shown alone gets the full background.
     */
    private void updateView() {
        if (notConnectedButton.getVisibility() == View.VISIBLE) {
            listWrapper.setBackgroundResource(R.drawable.profiles_content_bottom_bg);
        } else {
            listWrapper.setBackgroundResource(R.drawable.profiles_content_bg);
        }

        if (listWrapper.getVisibility() == View.VISIBLE) {
            notConnectedButton.setBackgroundResource(R.drawable.profiles_content_top_bg);
        } else {
            notConnectedButton.setBackgroundResource(R.drawable.profiles_content_bg);
        }
    }

    private void setConnectionButtonVisibility(boolean isShown) {
        notConnectedButton.setVisibility(isShown ? View.VISIBLE : View.GONE);
        updateView();
        notConnectedButton.invalidate();
    }

    private void closeView() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    private void showView() {
        // Runs after a delay, so projectLoaded and rootLayout are checked again. The fade starts
        // only from a fully hidden state and never over a fade already running.
        if (rootLayout != null && projectLoaded.get() && isFullyHidden() && !fadeInAnimation.isRunning()) {
            rootLayout.setVisibility(View.VISIBLE);
            fadeInAnimation.setTarget(rootLayout);
            fadeInAnimation.start();
        }
    }

    /**
     * True when the root is not visible, or when it is visible but both the button and the list
     * are gone.
     */
    private boolean isFullyHidden() {
        return rootLayout.getVisibility() != View.VISIBLE ||
                (notConnectedButton.getVisibility() != View.VISIBLE && listWrapper.getVisibility() != View.VISIBLE);
    }
}
