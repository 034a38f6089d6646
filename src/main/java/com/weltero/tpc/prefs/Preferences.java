/*
 * Wraps the app's default SharedPreferences so the rest of the program reads and writes settings
 * through typed getters and setters instead of raw keys; most keys come from string resources, a
 * few internal ones are literal constants. Five connection profiles, slots 0 to 4, are stored as
 * parallel per-slot keys and assembled on demand into Profile objects, while a separate Profiles
 * cache is refilled by fillProfiles after profile selection changes. setSettings applies a map of
 * externally named parameters, writing only values that differ, and calls
 * OldSettingsActivity.receiveRedrawMessage when something changed. Edits made in this class are
 * committed with apply, so they reach memory at once and disk asynchronously.
 */
package com.weltero.tpc.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.OldSettingsActivity;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.preference.Profiles;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance binds to one Context's default preferences and resources, so two instances share
 * stored values but each keeps its own Profiles cache and its own in-memory PIN dialog flag.
 */
public final class Preferences {

    /**
     * Internal keys stored under literal names rather than string-resource keys;
     * restoreAllSettings clears them along with everything else.
     */
    private static final String PREF_CURRENT_TP4_DIR = "PREF_CURRENT_TP4_DIR";
    private static final String PREF_PREVIOUS_TP4_DIR = "PREF_PREVIOUS_TP4_DIR";
    private static final String PREF_DEMO_DIR = "PREF_DEMO_DIR";

    private static final String PREF_TP4_SER_VERSION = "PREF_TP4_SER_VERSION";
    private static final String PREF_TP4_IS_UNPACKED = "PREF_TP4_IS_UNPACKED";
    private static final String PREF_TPCLOUD_RESULT = "PREF_TPCLOUD_RESULT";
    private static final String PREF_PIN_DIALOG_VISIBLE = "PinDialogVisible";

    // Zero-based profile numbers
    private static final int PROFILE_UNKNOWN = -1;
    /**
     * Slot indices used as switch labels in the per-profile readers; PROFILE_FIVE also serves as
     * the upper bound in range checks and in the getNamedProfiles loop, so adding a sixth slot
     * means updating those checks, every switch and the separate 0..4 test in queryProfile.
     */
    private static final int PROFILE_ONE = 0;
    private static final int PROFILE_TWO = 1;
    private static final int PROFILE_THREE = 2;
    private static final int PROFILE_FOUR = 3;
    private static final int PROFILE_FIVE = 4;

    /**
     * Cached profile list built from resources and preferences by fillProfiles; the per-slot
     * readers below do not touch it, so code that changes profile keys directly must call
     * fillProfiles to keep it in step.
     */
    private Profiles profiles = new Profiles();
    public Profiles getProfiles() {
        return profiles;
    }

    private final SharedPreferences preferences;
    private final Resources resources;
    /**
     * In-memory mirror of the persisted PIN dialog flag, seeded from storage in the constructor so
     * the state survives a process restart; the atomic lets setPinDialogVisible detect a real
     * transition.
     */
    private final AtomicBoolean isPinDialogVisible;


    /**
     * Seeds the PIN flag before filling the profile cache; the Context is used only here, to get
     * the default preferences and resources, and is not kept.
     */
    public Preferences(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        resources = c.getResources();
        isPinDialogVisible = new AtomicBoolean(preferences.getBoolean(PREF_PIN_DIALOG_VISIBLE, false));
        fillProfiles();
    }

    public boolean getRestoreAllSettings() {
        return preferences.getBoolean(resources.getString(R.string.key_restore_all_settings), false);
    }

    public void setRestoreAllSettings(boolean value) {
        preferences.edit().putBoolean(resources.getString(R.string.key_restore_all_settings), value).apply();
    }

    /**
     * Clears every key in the default preferences file, internal ones included, then re-applies
     * defaults from R.xml.old_settings with readAgain set to true so they are written even if
     * defaults were applied before, and finally rebuilds the profile cache from the restored
     * values. The defaults are loaded through Application.getContext rather than a stored Context.
     */
    public void restoreAllSettings() {
        preferences.edit().clear().apply();
        PreferenceManager.setDefaultValues(Application.getContext(), R.xml.old_settings, true);
        fillProfiles();
    }

    /**
     * Stored as the enum's string value; an absent key falls back to NONE's value before parsing.
     */
    public TP4FileOptions getTP4FileOptions() {
        String s = preferences.getString(resources.getString(R.string.key_tp4_file_options), TP4FileOptions.NONE.value());
        return TP4FileOptions.parse(s);
    }

    public void setTP4FileOptions(TP4FileOptions o) {
        preferences.edit().putString(resources.getString(R.string.key_tp4_file_options), o.value()).apply();
    }

    public boolean getTPCloudUpdate() {
        return preferences.getBoolean(resources.getString(R.string.key_tpcloud_update), false);
    }

    public boolean getVerifyDevice() {
        return preferences.getBoolean(resources.getString(R.string.key_verify_device), false);
    }

    public boolean getDevelopMode() {
        return preferences.getBoolean(resources.getString(R.string.key_developer_mode), false);
    }

    /**
     * Integer.decode also accepts 0x, 0X or # hex and leading-zero octal, so a stored "010" reads
     * as 8; non-numeric text throws NumberFormatException here because nothing catches it.
     */
    public int getInactivityPageFlipTime() {
        return Integer.decode(preferences.getString(resources.getString(R.string.key_inactivity_page_flip_time), "0"));
    }

    public boolean getKeepWiFiActive() {
        return preferences.getBoolean(resources.getString(R.string.key_keep_wifi_active), false);
    }

    /**
     * Decoded the same way as getInactivityPageFlipTime, with "5" when the key is absent;
     * setSettings stores 0 here for the "never" parameter.
     */
    public int getMultitaskingTimeout() {
        return Integer.decode(preferences.getString(resources.getString(R.string.key_multitasking_timeout),
                "5"));
    }

    /**
     * Reads the flag that clearPinVerifyAndCloudUpdate resets; it is separate from the
     * PinDialogVisible key behind isPinDialogVisible.
     */
    public boolean getPin() {
        return preferences.getBoolean(resources.getString(R.string.key_show_pin_dialog), false);
    }

    /**
     * All three flags are set in one editor so they are committed together by a single apply.
     */
    public void clearPinVerifyAndCloudUpdate() {
        preferences.edit()
                .putBoolean(resources.getString(R.string.key_show_pin_dialog), false)
                .putBoolean(resources.getString(R.string.key_tpcloud_update), false)
                .putBoolean(resources.getString(R.string.key_verify_device), false)
                .apply();
    }

    public boolean isPinDialogVisible() {
        return isPinDialogVisible.get();
    }

    /**
     * compareAndSet(!set, set) succeeds only when the value really flips, so repeated calls with
     * the same value skip the disk write; calling with true twice writes once.
     */
    public void setPinDialogVisible(boolean set) {
        if (isPinDialogVisible.compareAndSet(!set, set)) {
            preferences.edit().putBoolean(PREF_PIN_DIALOG_VISIBLE, set).apply();
        }
    }

    /**
     * Acts as a one-shot mailbox: a non-zero argument is stored and returned, while zero means
     * read-and-consume, returning the stored value (0 if none) and removing it. Example: a call
     * with 6 stores 6; a later call with 0 returns 6 and deletes the key, and a further call with
     * 0 returns 0.
     */
    public int readSaveTPCloudResult(int newResult) {
        Logger.i("readSaveTPCloudResult flags=" + newResult);
        if (newResult == 0) {
            newResult = preferences.getInt(PREF_TPCLOUD_RESULT, 0);
            preferences.edit().remove(PREF_TPCLOUD_RESULT).apply();
        } else {
            preferences.edit().putInt(PREF_TPCLOUD_RESULT, newResult).apply();
        }
        return newResult;
    }

    /**
     * Falls back to SCALE_TO_FIT's string value when the key is unset, before parsing.
     */
    public Scale getScale() {
        final String scaleValue = preferences.getString(resources.getString(R.string.pref_scale_key),
                Scale.SCALE_TO_FIT.value());
        return Scale.parse(scaleValue);
    }

    /**
     * Returns the literal "default" when no directory has been recorded.
     */
    public String getCurrentTp4Dir() {
        return preferences.getString(PREF_CURRENT_TP4_DIR, "default");
    }

    /**
     * The fallback argument is evaluated before the lookup, so every call runs getDemoFileDir and
     * may create and persist a demo directory name even when a previous directory is already
     * stored.
     */
    public String getPreviousTp4Dir() {
        return preferences.getString(PREF_PREVIOUS_TP4_DIR, getDemoFileDir());
    }

    /**
     * Created lazily: when missing or empty the name is the current time in milliseconds written
     * in hex, then persisted so later calls return the same name. A time of 255 ms, for example,
     * would give "ff".
     */
    public String getDemoFileDir() {
        String demoDir = preferences.getString(PREF_DEMO_DIR, null);
        if (TextUtils.isEmpty(demoDir)) {
            demoDir = Long.toHexString(System.currentTimeMillis());
            setDemoFileDir(demoDir);
        }
        return demoDir;
    }

    public void setDemoFileDir(String demoDir) {
        preferences.edit().putString(PREF_DEMO_DIR, demoDir).apply();
    }

    /**
     * An empty string means no serialize version has been recorded yet.
     */
    public String getTp4SerializeVersion() {
        return preferences.getString(PREF_TP4_SER_VERSION, "");
    }

    public boolean isTp4Unpacked() {
        return preferences.getBoolean(PREF_TP4_IS_UNPACKED, false);
    }

    /**
     * Hit and miss sounds default to true when never set, unlike most flags here, which default to
     * false.
     */
    public boolean needToPlayHit() {
        return preferences.getBoolean(resources.getString(R.string.key_button_hit), true);
    }

    public boolean needToPlayMiss() {
        return preferences.getBoolean(resources.getString(R.string.key_button_miss), true);
    }

    public void setCurrentTp4Dir(String tp4Dir) {
        preferences.edit().putString(PREF_CURRENT_TP4_DIR, tp4Dir).apply();
    }

    public void setIsTp4Unpacked(boolean unpacked) {
        preferences.edit().putBoolean(PREF_TP4_IS_UNPACKED, unpacked).apply();
    }

    public void setPreviousTp4Dir(String dir) {
        preferences.edit().putString(PREF_PREVIOUS_TP4_DIR, dir).apply();
    }

    public void setScale(Scale scale) {
        preferences.edit().putString(resources.getString(R.string.pref_scale_key), scale.value()).apply();
    }

    public void setTp4SerializeVersion(String version) {
        preferences.edit().putString(PREF_TP4_SER_VERSION, version).apply();
    }

    /**
     * Reads the port as text, defaulting to the resource default; if the stored or default text is
     * not an integer, the failure is logged and 10700 is returned.
     */
    public int getTptPort() {
        final String port = preferences.getString(resources.getString(R.string.key_transfer_port),
                resources.getString(R.string.pref_transfer_port_default));
        int tptPort = 10700;
        try {
            tptPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            Logger.w(e);
        }
        return tptPort;
    }

    public String getLicenseDevId() {
        return preferences.getString(resources.getString(R.string.key_license_devid), "");
    }

    public String getLicenseUdid() {
        return preferences.getString(resources.getString(R.string.key_license_udid), "");
    }

    /**
     * Each per-slot reader below has the same shape: start from a resource default, overwrite it
     * with the slot's own key when the number is 0..4, and return the starting value untouched for
     * any other number, including PROFILE_UNKNOWN.
     */
    private String getDeviceName(int profileNumber) {
        String deviceName = resources.getString(R.string.pref_device_name_default);

        switch (profileNumber) {
            case PROFILE_ONE:
                deviceName = preferences.getString(resources.getString(R.string.key_device_name), deviceName);
                break;
            case PROFILE_TWO:
                deviceName = preferences.getString(resources.getString(R.string.key_profile2_device_name), deviceName);
                break;
            case PROFILE_THREE:
                deviceName = preferences.getString(resources.getString(R.string.key_profile3_device_name), deviceName);
                break;
            case PROFILE_FOUR:
                deviceName = preferences.getString(resources.getString(R.string.key_profile4_device_name), deviceName);
                break;
            case PROFILE_FIVE:
                deviceName = preferences.getString(resources.getString(R.string.key_profile5_device_name), deviceName);
                break;
        }
        return deviceName;
    }

    /**
     * A parse failure leaves 0, so unreadable text selects the first slot, while a parsed number
     * outside 0..4 becomes PROFILE_UNKNOWN. Example: "7" gives -1, while "abc" is logged and gives
     * 0.
     */
    public int getActiveProfile() {
        final String profileNumber = preferences.getString(resources.getString(R.string.key_profile_apply),
                resources.getString(R.string.pref_profile_apply_default));
        int applyProfile = PROFILE_ONE;
        try {
            applyProfile = Integer.parseInt(profileNumber);
        } catch (NumberFormatException e) {
            Logger.w(e);
        }
        if (applyProfile > PROFILE_FIVE || applyProfile < 0) {
            applyProfile = PROFILE_UNKNOWN;
        }
        return applyProfile;
    }

    /**
     * Unlike getActiveProfile this never returns PROFILE_UNKNOWN: a parse failure leaves -1, which
     * the range check then turns into 0, and any other out-of-range number also becomes 0. So "9"
     * and "x" both give 0.
     */
    public int getDefaultProfile() {
        final String profileNumber = preferences.getString(resources.getString(R.string.key_profile_default), resources.getString(R.string.pref_profile_default_value));
        int defaultProfile = PROFILE_UNKNOWN;
        try {
            defaultProfile = Integer.parseInt(profileNumber);
        } catch (NumberFormatException e) {
            Logger.w(e);
        }
        if (defaultProfile > PROFILE_FIVE || defaultProfile < 0) {
            defaultProfile = PROFILE_ONE;
        }
        return defaultProfile;
    }

    /**
     * Only the first slot inherits def_local_host when its key is missing; the other slots default
     * to an empty string. A number outside 0..4 returns def_local_host.
     */
    private String getHost(int profileNumber) {
        String host = resources.getString(R.string.def_local_host);

        switch (profileNumber) {
            case PROFILE_ONE:
                host = preferences.getString(resources.getString(R.string.key_local_host), host);
                break;
            case PROFILE_TWO:
                host = preferences.getString(resources.getString(R.string.key_remote_host), "");
                break;
            case PROFILE_THREE:
                host = preferences.getString(resources.getString(R.string.key_profile3_host), "");
                break;
            case PROFILE_FOUR:
                host = preferences.getString(resources.getString(R.string.key_profile4_host), "");
                break;
            case PROFILE_FIVE:
                host = preferences.getString(resources.getString(R.string.key_profile5_host), "");
                break;
        }
        return host;
    }

    /**
     * All slots share def_local_port as their default text; if the chosen text does not parse, the
     * failure is logged and 1319 is returned.
     */
    private int getPort(int profileNumber) {
        String port = resources.getString(R.string.def_local_port);

        switch (profileNumber) {
            case PROFILE_ONE:
                port = preferences.getString(resources.getString(R.string.key_local_port), port);
                break;
            case PROFILE_TWO:
                port = preferences.getString(resources.getString(R.string.key_remote_port), port);
                break;
            case PROFILE_THREE:
                port = preferences.getString(resources.getString(R.string.key_profile3_port), port);
                break;
            case PROFILE_FOUR:
                port = preferences.getString(resources.getString(R.string.key_profile4_port), port);
                break;
            case PROFILE_FIVE:
                port = preferences.getString(resources.getString(R.string.key_profile5_port), port);
                break;
        }
        int portNumber = 1319;
        try {
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            Logger.w(e);
        }
        return portNumber;
    }

    /**
     * The text is parsed as an int and narrowed to short, so values above 32767 wrap: "40000"
     * becomes -25536. Text that does not parse is logged and gives 11001.
     */
    private short getDeviceId(int profileNumber) {
        String uid = resources.getString(R.string.pref_device_id_default);

        switch (profileNumber) {
            case PROFILE_ONE:
                uid = preferences.getString(resources.getString(R.string.key_device_id), uid);
                break;
            case PROFILE_TWO:
                uid = preferences.getString(resources.getString(R.string.key_profile2_device_id), uid);
                break;
            case PROFILE_THREE:
                uid = preferences.getString(resources.getString(R.string.key_profile3_device_id), uid);
                break;
            case PROFILE_FOUR:
                uid = preferences.getString(resources.getString(R.string.key_profile4_device_id), uid);
                break;
            case PROFILE_FIVE:
                uid = preferences.getString(resources.getString(R.string.key_profile5_device_id), uid);
                break;
        }
        short deviceId = 11001;
        try {
            deviceId = (short) Integer.parseInt(uid);
        } catch (NumberFormatException e) {
            Logger.w(e);
        }
        return deviceId;
    }

    /**
     * Defaults to false for every slot and for any number outside 0..4.
     */
    private boolean useEncryption(int profileNumber) {
        boolean useEncryption = false;
        switch (profileNumber) {
            case PROFILE_ONE:
                useEncryption = preferences.getBoolean(resources.getString(R.string.key_icsp), useEncryption);
                break;
            case PROFILE_TWO:
                useEncryption = preferences.getBoolean(resources.getString(R.string.key_icsprmt), useEncryption);
                break;
            case PROFILE_THREE:
                useEncryption = preferences.getBoolean(resources.getString(R.string.key_profile3_icsp), useEncryption);
                break;
            case PROFILE_FOUR:
                useEncryption = preferences.getBoolean(resources.getString(R.string.key_profile4_icsp), useEncryption);
                break;
            case PROFILE_FIVE:
                useEncryption = preferences.getBoolean(resources.getString(R.string.key_profile5_icsp), useEncryption);
                break;
        }
        return useEncryption;
    }

    private String getUser(int profileNumber) {
        String user = resources.getString(R.string.pref_icspuser_default);

        switch (profileNumber) {
            case PROFILE_ONE:
                user = preferences.getString(resources.getString(R.string.key_icspuser), user);
                break;
            case PROFILE_TWO:
                user = preferences.getString(resources.getString(R.string.key_icsprmtuser), user);
                break;
            case PROFILE_THREE:
                user = preferences.getString(resources.getString(R.string.key_profile3_icspuser), user);
                break;
            case PROFILE_FOUR:
                user = preferences.getString(resources.getString(R.string.key_profile4_icspuser), user);
                break;
            case PROFILE_FIVE:
                user = preferences.getString(resources.getString(R.string.key_profile5_icspuser), user);
                break;
        }
        return user;
    }

    /**
     * Reads the per-slot password used to build a Profile; these keys are different from the
     * key_password_N keys checked by isCorrectPassword.
     */
    private String getPassword(int profileNumber) {
        String password = resources.getString(R.string.pref_icsppwd_default);

        switch (profileNumber) {
            case PROFILE_ONE:
                password = preferences.getString(resources.getString(R.string.key_icsppswd), password);
                break;
            case PROFILE_TWO:
                password = preferences.getString(resources.getString(R.string.key_icsprmtpswd), password);
                break;
            case PROFILE_THREE:
                password = preferences.getString(resources.getString(R.string.key_profile3_icsppswd), password);
                break;
            case PROFILE_FOUR:
                password = preferences.getString(resources.getString(R.string.key_profile4_icsppswd), password);
                break;
            case PROFILE_FIVE:
                password = preferences.getString(resources.getString(R.string.key_profile5_icsppswd), password);
                break;
        }
        return password;
    }

    private String getProfileName(int profileNumber) {
        String profileName = resources.getString(R.string.pref_profile_name_default);

        switch (profileNumber) {
            case PROFILE_ONE:
                profileName = preferences.getString(resources.getString(R.string.key_profile1_name), profileName);
                break;
            case PROFILE_TWO:
                profileName = preferences.getString(resources.getString(R.string.key_profile2_name), profileName);
                break;
            case PROFILE_THREE:
                profileName = preferences.getString(resources.getString(R.string.key_profile3_name), profileName);
                break;
            case PROFILE_FOUR:
                profileName = preferences.getString(resources.getString(R.string.key_profile4_name), profileName);
                break;
            case PROFILE_FIVE:
                profileName = preferences.getString(resources.getString(R.string.key_profile5_name), profileName);
                break;
        }
        return profileName;
    }

    /**
     * Converts the stored connection name with Profile.Connection.parse; def_conn is used when the
     * slot's key is absent or the number is outside 0..4.
     */
    private Profile.Connection getConnection(int profileNumber) {
        String connectionName = resources.getString(R.string.def_conn);

        switch (profileNumber) {
            case PROFILE_ONE:
                connectionName = preferences.getString(resources.getString(R.string.key_enable_3g), connectionName);
                break;
            case PROFILE_TWO:
                connectionName = preferences.getString(resources.getString(R.string.key_profile2_enable_3g), connectionName);
                break;
            case PROFILE_THREE:
                connectionName = preferences.getString(resources.getString(R.string.key_profile3_enable_3g), connectionName);
                break;
            case PROFILE_FOUR:
                connectionName = preferences.getString(resources.getString(R.string.key_profile4_enable_3g), connectionName);
                break;
            case PROFILE_FIVE:
                connectionName = preferences.getString(resources.getString(R.string.key_profile5_enable_3g), connectionName);
                break;
        }
        return Profile.Connection.parse(connectionName);
    }

    /**
     * Reads every field of one slot from preferences on each call; nothing is cached, so the
     * result reflects the latest stored values.
     */
    private Profile getProfile(int profileNumber) {
        return new Profile(profileNumber,
                getProfileName(profileNumber),
                getHost(profileNumber),
                getPort(profileNumber),
                getDeviceName(profileNumber),
                getDeviceId(profileNumber),
                useEncryption(profileNumber),
                getUser(profileNumber),
                getPassword(profileNumber),
                getConnection(profileNumber));
    }

    /**
     * Falls back to the default slot when the active one is unknown; since getDefaultProfile
     * returns only 0..4, the Profile built here is always for a real slot.
     */
    public Profile getCurrentProfile() {
        int profileNumber = getActiveProfile();
        if (profileNumber == PROFILE_UNKNOWN) {
            profileNumber = getDefaultProfile();
        }
        return getProfile(profileNumber);
    }

    /**
     * Takes a one-based number, so 1 maps to slot 0 and 5 to slot 4; anything else is logged and
     * gives null. The reply is the profile_query resource formatted with ten values: the slot's
     * fields, its name, then the default and active slot numbers. When no active slot is set, the
     * active Profile is built for number -1 and so carries the resource defaults.
     */
    public String queryProfile(int profileNumberAsHuman) {
        final int n = profileNumberAsHuman - 1; // PROFILE_NUMBER is a [0..4] zero-based integer
        if (n >= 0 && n <= 4) {
            final Profile profile = getProfile(n);
            final Profile defaultProfile = getProfile(getDefaultProfile());
            final Profile applyProfile = getProfile(getActiveProfile());
            return resources.getString(R.string.profile_query,
                    profile.number, profile.host, profile.port, profile.deviceId, profile.useEncryption, profile.deviceName, profile.connection.query,
                    profile.name,
                    defaultProfile.number, applyProfile.number);
        }
        Logger.d("CurrentPreferences.queryProfile incorrect profile number %s", profileNumberAsHuman);
        return null;
    }

    /**
     * Walks slots 0..4 in order and includes a slot if it is the active one, the default one, or
     * has a non-empty name; the emptiness test applies to the stored name or, when unset, to
     * pref_profile_name_default. Each included Profile is built fresh with getProfile.
     */
    public List<Profile> getNamedProfiles() {
        final ArrayList<Profile> namedProfiles = new ArrayList<>();
        final int activeProfileNumber = getActiveProfile();
        final int defaultProfileNumber = getDefaultProfile();
        for (int i = 0; i <= PROFILE_FIVE; ++i) {
            final String profileName = getProfileName(i);
            if (i == activeProfileNumber || i == defaultProfileNumber || !TextUtils.isEmpty(profileName)) {
                namedProfiles.add(getProfile(i));
            }
        }
        return namedProfiles;
    }

    /**
     * Writes the zero-based default number as text, then one boolean per entry of
     * Profiles.arrayDefault, true only at the index equal to profileNumber, so a single flag is
     * set when profileNumber lies within that list. The cache is rebuilt after apply so it sees
     * the new values.
     */
    public void setDefaultProfile(int profileNumber) {
        SharedPreferences.Editor editor = preferences.edit()
                .putString(resources.getString(R.string.key_profile_default),
                        Integer.toString(profileNumber));
        for (int i = 0; i < Profiles.arrayDefault.size(); i++) {
            editor.putBoolean(resources.getString(Profiles.arrayDefault.get(i)), i == profileNumber);
        }
        editor.apply();
        fillProfiles();
    }

    public String getVersion() {
        return preferences.getString(resources.getString(R.string.key_version),
                resources.getString(R.string.current_version));
    }

    public String getPinForMenu() {
        return preferences.getString(resources.getString(R.string.key_pin_number_to_menu), "");
    }

    public boolean isPromptForProfiles() {
        return preferences.getBoolean(resources.getString(R.string.key_prompt_hosts), false);
    }

    public boolean isAutoLock() {
        return preferences.getBoolean(resources.getString(R.string.key_enable_auto_lock), false);
    }

    public boolean isGestureSupported() {
        return preferences.getBoolean(resources.getString(R.string.key_gesture), false);
    }

    public boolean isLockRotation() {
        return preferences.getBoolean(resources.getString(R.string.key_lock_rotation), false);
    }

    public boolean isDisableMultitouch() {
        return preferences.getBoolean(resources.getString(R.string.key_multitouch), false);
    }

    public boolean needIncomingCallNotification() {
        return false;
    }

    public boolean enableTPClock() {
        return preferences.getBoolean(resources.getString(R.string.key_enable_TPC_lock), false);
    }

    public boolean enableBootStart() {
        return preferences.getBoolean(resources.getString(R.string.key_bootstart), false);
    }

    /**
     * Stored as text because getActiveProfile parses a string; the profile cache is refilled
     * afterwards. A number outside 0..4 makes getActiveProfile report PROFILE_UNKNOWN.
     */
    public void setActiveProfile(int profileNumber) {
        preferences.edit()
                .putString(resources.getString(R.string.key_profile_apply),
                        Integer.toString(profileNumber))
                .apply();
        fillProfiles();
    }

    // STT setting
    public boolean isSttAutoHide() {
        return preferences.getBoolean(resources.getString(R.string.key_stt_autohide), false);
    }

    /**
     * Parses the stored count, defaulting to "1"; text that does not parse is logged and gives 1.
     * setSettings only writes values within 0..3.
     */
    public int getSttMaxResults() {
        String N = preferences.getString(resources.getString(R.string.key_stt_display_result), "1");
        int n = 1;
        try {
            n = Integer.parseInt(N);
        } catch (NumberFormatException e) {
            Logger.w(e);
        }
        return n;
    }

    // TTS setting
    public boolean useOfflineTts() {
        return preferences.getBoolean(resources.getString(R.string.key_enable_offline_tts), false);
    }

    public boolean needToClearTtsCache() {
        return preferences.getBoolean(resources.getString(R.string.key_tts_clear_cache), false);
    }

    /**
     * Resets the clear-cache request flag to false once the cache has been cleared.
     */
    public void setTtsCacheCleared() {
        preferences.edit()
                .putBoolean(resources.getString(R.string.key_tts_clear_cache), false)
                .apply();
    }

    /**
     * Stamps the stored version with the current_version resource; getVersion returns that same
     * resource when nothing is stored yet.
     */
    public void updateVersion() {
        preferences.edit()
                .putString(resources.getString(R.string.key_version),
                        resources.getString(R.string.current_version))
                .apply();
    }

    /**
     * Parameter names accepted by setSettings from an external settings map; they are independent
     * of the resource keys under which the values are actually stored.
     */
    public static final String ISRestore_KEY = "isRestore";
    public static final String PASSWORD1_KEY = "password1";
    public static final String PASSWORD2_KEY = "password2";
    public static final String PASSWORD3_KEY = "password3";
    public static final String PASSWORD4_KEY = "password4";
    public static final String PASSWORD5_KEY = "password5";
    public static final String AUTOLAUNCH_KEY = "isAutoLaunch";
    public static final String ISVerifyDevice_KEY = "isVerifyDevice";
    public static final String ISDevelopMode_KEY = "isDevelopMode";
    public static final String InactivityTime_KEY = "inactivityTime";
    public static final String ISKeepAliveWiFi_KEY = "isKeepAliveWiFi";
    public static final String MultitaskTimeout_KEY = "multitaskTimeout";
    public static final String TPTPort_KEY = "tptPort";
    public static final String ModeTP4_KEY = "modeTP4";
    public static final String SCREEN_RESIZE_KEY = "resizeTP4Mode";
    public static final String ISDisableMultiTouch_KEY = "isDisableMultiTouch";
    public static final String ISIncomingCall_KEY = "isIncomingCall";

    public static final String ISLockRotate_KEY = "isLockRotate";
    public static final String ISButHit_KEY = "isButHit";
    public static final String ISButMiss_KEY= "isButMiss";
    public static final String BEEP_LEVEL_KEY = "volumeLevelForSystemSound";
    public static final String STTAutoHide_KEY = "STTAutoHide";
    public static final String STTDisplayResult_KEY = "STTDisplayResult";

    public static final String TTSOfflineMode_KEY = "TTSOfflineMode";
    public static final String TTSClearCache_KEY = "TTSClearCache";
    public static final String LOCKOUT_KEY = "isLockOut";
    public static final String LOCKOUTPIN_KEY = "LockOutPin";
    public static final String ISAllowPrompt_KEY = "isAllowPrompt";
    public static final String ISEnableAutoLock_KEY = "isEnableAutoLock";
    public static final String ISGesturesSupported_KEY = "isGesturesSupported";

    /**
     * profileNumber is one-based here, 1..5. For an out-of-range number only a null or empty
     * oldValue matches; otherwise a null oldValue matches only an empty stored password, and any
     * other value must equal the stored text exactly. An unset password reads as "", so both ""
     * and null pass then.
     */
    public boolean isCorrectPassword(int profileNumber, String oldValue) {
        final String matchString = getPasswordBySuffix(profileNumber);
        if (matchString == null) {
            return TextUtils.isEmpty(oldValue);
        }
        return oldValue != null
                ? oldValue.equals(matchString)
                : matchString.isEmpty();
    }

    /**
     * Maps 1..5 to the password resource key and returns the stored text, or "" when unset; any
     * other number gives null, which isCorrectPassword treats as no password slot.
     */
    private String getPasswordBySuffix(int profileNumber) {
        int textId = 0;
        switch (profileNumber) {
            case 1:
                textId = R.string.key_password_1;
                break;
            case 2:
                textId = R.string.key_password_2;
                break;
            case 3:
                textId = R.string.key_password_3;
                break;
            case 4:
                textId = R.string.key_password_4;
                break;
            case 5:
                textId = R.string.key_password_5;
                break;
        }
        if (textId != 0) {
            return preferences.getString(resources.getString(textId), "");
        }
        return null;
    }

    /**
     * Writes only for 1..5 and ignores other numbers. Because the parameter is an Integer, the
     * switch unboxes it, so a null number throws NullPointerException.
     */
    public void setPassword(Integer profileNumber, String value) {
        int textId = 0;
        switch (profileNumber) {
            case 1:
                textId = R.string.key_password_1;
                break;
            case 2:
                textId = R.string.key_password_2;
                break;
            case 3:
                textId = R.string.key_password_3;
                break;
            case 4:
                textId = R.string.key_password_4;
                break;
            case 5:
                textId = R.string.key_password_5;
                break;
        }
        if (textId != 0) {
            preferences.edit()
                    .putString(resources.getString(textId), value)
                    .apply();
        }
    }

    public void setDefaultSttLanguage(String selectedLanguage) {
        preferences.edit()
                .putString(resources.getString(R.string.key_stt_default_lang), selectedLanguage)
                .apply();
    }

    /**
     * Returns null rather than an empty string when no language was set.
     */
    public String getDefaultSttLanguage() {
        return preferences.getString(resources.getString(R.string.key_stt_default_lang), null);
    }

    /**
     * Each recognised key is read as a String, converted with StringUtils using the current value
     * as fallback, and written only when it differs, which sets bchanged; unrecognised keys are
     * skipped here. Every branch runs its own apply, so earlier writes are visible to later reads
     * in the same call. Afterwards the whole map is also passed to the profile cache, and one
     * redraw message is sent if anything changed.
     */
    public boolean setSettings(Map<String, Object> parameters) {
        boolean bchanged = false;
        for (String key : parameters.keySet()) {
            if (key.equals(STTAutoHide_KEY)) {
                final boolean bcur = isSttAutoHide();
                final boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_stt_autohide), bnew)
                            .apply();
                }
            } else if (key.equals(STTDisplayResult_KEY)) {
                final int icur = getSttMaxResults();
                int inew = StringUtils.toInt((String) parameters.get(key), icur);
                // Out-of-range counts are replaced with 1 rather than clamped, so both 5 and -2
                // become 1.
                if (inew < 0 || inew > 3) {
                    inew = 1;
                }
                if (inew != icur) {
                    bchanged = true;
                    preferences.edit()
                            .putString(resources.getString(R.string.key_stt_display_result), String.valueOf(inew))
                            .apply();
                }
            } else if (key.equals(TTSOfflineMode_KEY)) {
                boolean bcur = useOfflineTts();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_enable_offline_tts), bnew)
                            .apply();
                }
            } else if (key.equals(TTSClearCache_KEY)) {
                boolean bcur = needToClearTtsCache();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_tts_clear_cache), bnew)
                            .apply();
                }
            } else if (key.equals(ISRestore_KEY)) {
                boolean bcur = preferences.getBoolean(resources.getString(R.string.key_restore_all_settings), false);
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_restore_all_settings), bnew)
                            .apply();
                }
            } else if (key.equals(ISKeepAliveWiFi_KEY)) {
                boolean bcur = getKeepWiFiActive();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_keep_wifi_active), bnew)
                            .apply();
                }
            } else if (key.equals(ISAllowPrompt_KEY)) {
                boolean bcur = isPromptForProfiles();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_prompt_hosts), bnew)
                            .apply();
                }
            } else if (key.equals(ISEnableAutoLock_KEY)) {
                boolean bcur = isAutoLock();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_enable_auto_lock), bnew)
                            .apply();
                }
            } else if (key.equals(ISGesturesSupported_KEY)) {
                boolean bcur = isGestureSupported();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_gesture), bnew)
                            .apply();
                }
            } else if (key.equals(ISLockRotate_KEY)) {
                boolean bcur = isLockRotation();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_lock_rotation), bnew)
                            .apply();
                }
            } else if (key.equals(ISButHit_KEY)) {
                boolean bcur = needToPlayHit();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_button_hit), bnew)
                            .apply();
                }
            } else if (key.equals(ISButMiss_KEY)) {
                boolean bcur = needToPlayMiss();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_button_miss), bnew)
                            .apply();
                }
            } else if (key.equals(ISVerifyDevice_KEY)) {
                boolean bcur = getVerifyDevice();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_verify_device), bnew)
                            .apply();
                }
            } else if (key.equals(ISDevelopMode_KEY)) {
                boolean bcur = getDevelopMode();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_developer_mode), bnew)
                            .apply();
                }
            } else if (key.equals(InactivityTime_KEY)) {
                final int icur = getInactivityPageFlipTime();
                int inew = StringUtils.toInt((String) parameters.get(key), icur);
                if (inew != icur) {
                    bchanged = true;
                    preferences.edit()
                            .putString(resources.getString(R.string.key_inactivity_page_flip_time), String.valueOf(inew))
                            .apply();
                }
            } else if (key.equals(MultitaskTimeout_KEY)) {
                // Snaps the incoming value to an entry of pref_multitasking_timeout_values:
                // "never" and non-positive numbers become 0; otherwise the loop finds the first
                // entry not below n, skipping entries equal to the previous one, and the closer of
                // that entry and the one before it is kept, ties going to the larger.
                final int icur = getMultitaskingTimeout();
                String N = (String) parameters.get(key);
                if (N.equalsIgnoreCase("never")) {
                    N = "0";
                } else {
                    int n = StringUtils.toInt(N, 5);
                    if (n > 0) {
                        int prev = 0;
                        int i = 0;
                        // With entries 0, 1, 5, 10 and n = 7: 0 is skipped as equal to prev, prev
                        // becomes 1 then 5, and 10 stops the loop; 7 is 2 from 5 and 3 from 10, so
                        // 5 is stored. With n = 20 nothing stops the loop, i and prev both end at
                        // 10, and 10 is stored.
                        for (String s : new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.pref_multitasking_timeout_values)))) {
                            i = StringUtils.toInt(s, prev);
                            if (prev == i) {
                                continue;
                            }
                            if (n <= i) {
                                break;
                            }
                            prev = i;
                        }
                        if (n < i && Math.abs(n - prev) < Math.abs(n - i)) {
                            n = prev;
                        } else {
                            n = i;
                        }
                        N = Integer.toString(n);
                    } else {
                        N = "0";
                    }
                }
                // The snapped text is parsed again with the current value as fallback, so a write
                // happens only when the snapped value differs from the stored one.
                int inew = StringUtils.toInt(N, icur);
                if (inew != icur) {
                    bchanged = true;
                    preferences.edit()
                            .putString(resources.getString(R.string.key_multitasking_timeout), String.valueOf(inew))
                            .apply();
                }
            } else if (key.equals(TPTPort_KEY)) {
                // Compared against getTptPort, which reports 10700 when the stored text does not
                // parse, so a differing integer is written back as text.
                final int icur = getTptPort();
                int inew = StringUtils.toInt((String) parameters.get(key), icur);
                if (inew != icur) {
                    bchanged = true;
                    preferences.edit()
                            .putString(resources.getString(R.string.key_transfer_port), String.valueOf(inew))
                            .apply();
                }
            } else if (key.equals(ModeTP4_KEY)) {
                // ignore
            } else if (key.equals(ISDisableMultiTouch_KEY)) {
                boolean bcur = isDisableMultitouch();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_multitouch), bnew)
                            .apply();
                }
            } else if (key.equals(ISIncomingCall_KEY)) {
                // ignore
            } else if (key.equals(PASSWORD1_KEY)) {
                // Password and PIN values are taken as given, without StringUtils conversion, and
                // compared with equals against the stored text; an unchanged value causes no
                // write.
                String scur = getPasswordBySuffix(1);
                String snew = (String) parameters.get(key);
                if (!snew.equals(scur)) {
                    bchanged = true;
                    preferences.edit()
                            .putString(resources.getString(R.string.key_password_1), snew)
                            .apply();
                }
            } else if (key.equals(PASSWORD2_KEY)) {
                String scur = getPasswordBySuffix(2);
                String snew = (String) parameters.get(key);
                if (!snew.equals(scur)) {
                    bchanged = true;
                    preferences.edit()
                            .putString(resources.getString(R.string.key_password_2), snew)
                            .apply();
                }
            } else if (key.equals(PASSWORD3_KEY)) {
                String scur = getPasswordBySuffix(3);
                String snew = (String) parameters.get(key);
                if (!snew.equals(scur)) {
                    bchanged = true;
                    preferences.edit()
                            .putString(resources.getString(R.string.key_password_3), snew)
                            .apply();
                }
            } else if (key.equals(PASSWORD4_KEY)) {
                String scur = getPasswordBySuffix(4);
                String snew = (String) parameters.get(key);
                if (!snew.equals(scur)) {
                    bchanged = true;
                    preferences.edit()
                            .putString(resources.getString(R.string.key_password_4), snew)
                            .apply();
                }
            } else if (key.equals(PASSWORD5_KEY)) {
                String scur = getPasswordBySuffix(5);
                String snew = (String) parameters.get(key);
                if (!snew.equals(scur)) {
                    bchanged = true;
                    preferences.edit()
                            .putString(resources.getString(R.string.key_password_5), snew)
                            .apply();
                }
            } else if (key.equals(LOCKOUT_KEY)) {
                boolean bcur = enableTPClock();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_enable_TPC_lock), bnew)
                            .apply();
                }
            } else if (key.equals(LOCKOUTPIN_KEY)) {
                String scur = getPinForMenu();
                String snew = (String) parameters.get(key);
                if (!snew.equals(scur)) {
                    bchanged = true;
                    preferences.edit()
                            .putString(resources.getString(R.string.key_pin_number_to_menu), snew)
                            .apply();
                }
            } else if (key.equals(AUTOLAUNCH_KEY)) {
                boolean bcur = enableBootStart();
                boolean bnew = StringUtils.toBool((String) parameters.get(key), bcur);
                if (bnew != bcur) {
                    bchanged = true;
                    preferences.edit()
                            .putBoolean(resources.getString(R.string.key_bootstart), bnew)
                            .apply();
                }
            }
        }

        // profiles.setSettings sits before the && so it runs on every call, receiving a fresh
        // editor; its result can only raise bchanged, never lower it.
        if (profiles.setSettings(parameters, resources, preferences.edit()) && !bchanged) {
            bchanged = true;
        }
        if (bchanged) {
            OldSettingsActivity.receiveRedrawMessage();
        }
        return bchanged;
    }

    public String getLicenseRawResponse() {
        return preferences.getString(resources.getString(R.string.key_license_raw_response), "");
    }

    /**
     * A null argument removes the stored raw response and an empty one does nothing. Otherwise the
     * text is passed through Bar.decodeDes, and only a result beginning with "<key>" is stored,
     * after which the id and devId fields are extracted.
     */
    public void setProfile(String profile) {
        Logger.i("setProfile:" + profile);
        if (profile == null) {
            preferences.edit()
                    .remove(resources.getString(R.string.key_license_raw_response))
                    .apply();
        } else if (!TextUtils.isEmpty(profile)) {
            profile = Bar.decodeDes(profile);
            Logger.i("setProfile 1:" + profile);

            if (profile.startsWith("<key>")) {
                preferences.edit()
                        .putString(resources.getString(R.string.key_license_raw_response), profile)
                        .apply();

                // Looks for an id entry directly followed by a devId entry; group 1, made of word
                // characters, becomes the udid and group 2, which also allows hyphens, becomes the
                // devId. find searches anywhere in the text and either group may be empty. Without
                // a match the raw response is still kept but the stored ids stay as they were.
                Pattern pattern = Pattern.compile("<key>id</key><string>([\\w\\d]*)</string><key>devId</key><string>([\\w\\d-]*)</string>.*");
                Matcher matcher = pattern.matcher(profile);
                if (matcher.find() && matcher.groupCount() > 0) {
                    setLicenseUdid(matcher.group(1));
                    if (matcher.groupCount() > 1) {
                        setLicenseDevId(matcher.group(2));
                    }
                }
            }
        }
    }

    public void setLicenseUdid(String s) {
        Logger.d("s: " + s);
        preferences.edit().putString(resources.getString(R.string.key_license_udid), s).apply();
    }

    public void setLicenseDevId(String devId) {
        Logger.d("devId: " + devId);
        preferences.edit().putString(resources.getString(R.string.key_license_devid), devId).apply();
    }

    /**
     * Docking notifications default to true when the key is unset.
     */
    public boolean isDockingNotif() {
        return preferences.getBoolean(resources.getString(R.string.key_send_dock_notif), true);
    }

    /**
     * Stores the set as one string with each entry followed by a newline, so entries must not
     * contain newlines themselves; an empty set stores "" and reads back as an empty set.
     */
    public void setLicenseVerifyData(Set<String> newData) {
        StringBuilder sb = new StringBuilder();
        for (String s : newData) {
            sb.append(s).append('\n');
        }
        preferences.edit().putString(resources.getString(R.string.key_verify_data), sb.toString()).apply();
    }

    /**
     * Splits on newlines and drops empty pieces; duplicates collapse, and order is not kept since
     * a HashSet is returned.
     */
    public Set<String> getLicenseVerifyData() {
        HashSet<String> licenseDataSet = new HashSet<>();
        String licenseData = preferences.getString(resources.getString(R.string.key_verify_data), null);
        if (!TextUtils.isEmpty(licenseData)) {
            for (String s : licenseData.split("\n")) {
                if (!TextUtils.isEmpty(s)) {
                    licenseDataSet.add(s);
                }
            }
        }
        return licenseDataSet;
    }

    public void setToken(String token) {
        preferences.edit().putString(resources.getString(R.string.key_token), token).apply();
    }

    /**
     * Resets the token to "", removes the license ids because SharedPreferences treats a null
     * string as a removal, removes the raw response through setProfile(null), and stores an empty
     * verify set before asking the settings screen to redraw. Afterwards the id getters return "".
     */
    public void clearData() {
        setToken("");
        setLicenseDevId(null);
        setLicenseUdid(null);
        setProfile(null);
        setLicenseVerifyData(Collections.<String>emptySet());

        OldSettingsActivity.receiveRedrawMessage();
    }

    /**
     * Returns a string resource id, not text: 101 and 102 map to their named types and every other
     * value to the unknown type.
     */
    public static int deviceTypeName(short deviceType) {
        int typeName = R.string.pref_device_type_unknown;
        switch (deviceType) {
            case 101:
                typeName = R.string.pref_device_type_smartphone;
                break;

            case 102:
                typeName = R.string.pref_device_type_tablet;
                break;
        }
        return typeName;
    }

    /**
     * When deviceType equals Application.smartTab().type only that type's name is stored;
     * otherwise both are stored as "D: " plus the smartTab type name and " / T: " plus the given
     * type name. For example 102 against a smartTab type of 101 gives the smartphone name after D
     * and the tablet name after T.
     */
    public void setDeviceTabName(short deviceType) {
        final String deviceName;
        final int typeName = deviceTypeName(deviceType);
        if (deviceType == Application.smartTab().type) {
            deviceName = resources.getString(typeName);
        } else {
            final int d = deviceTypeName(Application.smartTab().type);
            deviceName = "D: " + resources.getString(d) + " / T: " + resources.getString(typeName);
        }

        preferences.edit()
                .putString(resources.getString(R.string.key_device_type), deviceName)
                .apply();
    }

    /**
     * ph.getNumber() is one-based, so 1 selects index 0 of Profiles.arrayDefault. Only that
     * profile's flag is written; when it is the default, key_profile_default also gets the
     * zero-based number as text. Flags of other slots are left as they are and the cache is not
     * refilled here.
     */
    public void saveDefaultProfile(com.weltero.tpc.preference.Profile ph) {
        int key = Profiles.arrayDefault.get(ph.getNumber() - 1);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(resources.getString(key), ph.isDefault());
        if (ph.isDefault()) {
            editor.putString(resources.getString(R.string.key_profile_default), String.valueOf(ph.getNumber()-1));
        }
        editor.apply();
    }

    /**
     * Rebuilds the cached Profiles from the current resources and preferences; called from the
     * constructor, restoreAllSettings, setDefaultProfile and setActiveProfile.
     */
    public void fillProfiles() {
        profiles.set(resources, preferences);
    }
}
