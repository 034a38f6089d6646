/*
 * Shows a legacy preference screen loaded from R.xml.old_settings and keeps it in sync, with each
 * summary line showing the stored value or a not-set placeholder. onCreate attaches change
 * listeners to three key groups (text, list and checkbox) and builds the profile lists from the
 * Profiles index tables. After that, onSharedPreferenceChanged rebuilds the profile summaries and
 * the default and apply lists whenever a profile key is written. A redraw broadcast sent by
 * receiveRedrawMessage is heard only between onResume and onPause, and it reloads every widget
 * from storage through restorePreferences, which posts the widget updates to the application
 * handler. The result is OK by default, and CANCELED with SHOW_PIN_DIALOG set when the pin entry
 * is tapped.
 */
package com.weltero.tpc.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.preference.Profiles;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public final class OldSettingsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Boolean extra put on the result intent when the pin-dialog entry is tapped, so the caller
	 * knows to show that dialog.
	 */
	public static final String SHOW_PIN_DIALOG = "SHOW_PIN_DIALOG";
	private SharedPreferences preferences;
	/**
	 * Broadcast action used both to register redrawReceiver and by receiveRedrawMessage to send
	 * the redraw signal.
	 */
	public static final String RedrawReceiverName = "RedrawReceiverName";
	/**
	 * Registered in onResume and unregistered in onPause, so a redraw broadcast refreshes the
	 * screen only while this activity is in the foreground.
	 */
	private BroadcastReceiver redrawReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			restorePreferences();

		}
	};
	private Preferences prefs;

	/**
	 * Resource ids of keys whose text is secret; stringKeyPasswords holds their key strings in the
	 * same order, so an index into one list is valid in the other.
	 */
	private final ArrayList<Integer> passwords = new ArrayList<Integer>(Arrays.asList(new Integer[] {
			R.string.key_password_1, R.string.key_password_2, R.string.key_password_3, R.string.key_password_4,
			R.string.key_password_5, R.string.key_icsppswd, R.string.key_icsprmtpswd, R.string.key_profile3_icsppswd,
			R.string.key_profile4_icsppswd, R.string.key_profile5_icsppswd, R.string.key_pin_number_to_menu }));

	/**
	 * Text preferences that get editPreferenceChangeListener and are reloaded by
	 * restorePreferences and updatePreferences; every id must name an EditTextPreference in the
	 * layout, or the cast fails.
	 */
	private final int editPrefsIdsLock[] = { R.string.key_profile1_name, R.string.key_profile2_name,
			R.string.key_profile3_name, R.string.key_profile4_name, R.string.key_profile5_name, R.string.key_local_host,
			R.string.key_local_port, R.string.key_remote_host, R.string.key_remote_port, R.string.key_profile3_host,
			R.string.key_profile3_port, R.string.key_profile4_host, R.string.key_profile4_port,
			R.string.key_profile5_host, R.string.key_profile5_port, R.string.key_device_id,
			R.string.key_profile2_device_id, R.string.key_profile3_device_id, R.string.key_profile4_device_id,
			R.string.key_profile5_device_id, R.string.key_device_name, R.string.key_profile2_device_name,
			R.string.key_profile3_device_name, R.string.key_profile4_device_name, R.string.key_profile5_device_name,
			R.string.key_icsppswd, R.string.key_icsprmtpswd, R.string.key_profile3_icsppswd,
			R.string.key_profile4_icsppswd, R.string.key_profile5_icsppswd, R.string.key_icspuser,
			R.string.key_icsprmtuser, R.string.key_profile3_icspuser, R.string.key_profile4_icspuser,
			R.string.key_profile5_icspuser, R.string.key_version, R.string.key_transfer_port, R.string.key_token,
			R.string.key_device_type, R.string.key_pin_number_to_menu };
	/**
	 * List preferences handled by listPreferenceChangeListener; their summary shows the label of
	 * the selected entry.
	 */
	private final int listEditPrefsLock[] = { R.string.key_profile_default, R.string.key_profile_apply,
			R.string.key_enable_3g, R.string.key_profile2_enable_3g, R.string.key_profile3_enable_3g,
			R.string.key_profile4_enable_3g, R.string.key_profile5_enable_3g, R.string.key_inactivity_page_flip_time,
			R.string.key_multitasking_timeout,
			R.string.pref_scale_key,
			R.string.key_tp4_file_options,
			R.string.key_stt_display_result,
	};

	/**
	 * Checkbox preferences that only get booleanPreferenceChangeListener and a reload of their
	 * checked state.
	 */
	private final int booleanPrefsLock[] = { R.string.key_keep_wifi_active, R.string.key_enable_auto_lock,
			R.string.key_button_hit, R.string.key_button_miss, R.string.key_restore_all_settings,
			R.string.key_verify_device, R.string.key_show_pin_dialog, R.string.key_tpcloud_update,
			R.string.key_lock_rotation,
			R.string.key_multitouch, R.string.key_icsp, R.string.key_icsprmt, R.string.key_bootstart,
			R.string.key_enable_TPC_lock, R.string.key_enable_offline_tts, R.string.key_tts_clear_cache,
			R.string.key_stt_autohide,
	};

	/**
	 * Filled in onCreate from passwords, so it is empty until then.
	 */
	private final ArrayList<String> stringKeyPasswords = new ArrayList<String>();

	/**
	 * Returns true for every value, so the new text is always saved; only the summary shown
	 * differs.
	 */
	private final Preference.OnPreferenceChangeListener editPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			// Non-empty text becomes the summary, except for secret keys, whose summary is left as
			// it was so the secret is not displayed.
			if (newValue != null && newValue instanceof CharSequence && ((CharSequence) newValue).length() > 0) {
				if (!stringKeyPasswords.contains(preference.getKey())) {
					preference.setSummary((CharSequence) newValue);
				}
			} else {

				// An empty value on a key that Profiles maps to an index gets the profile-name
				// placeholder; any other key goes through the password check below.
				if (Profiles.getIndexByStringName(preference.getKey()) < 0) {
					// Both lists share one order, so this index picks the matching resource id
					// from passwords.
					int iKey = stringKeyPasswords.indexOf(preference.getKey());

					if (iKey > -1) {
						int key = passwords.get(iKey);

						// Only the five ICSP password keys get the fixed password summary; other
						// secret keys such as key_pin_number_to_menu fall to default, where iKey
						// is reset to -1, so they show the not-set text like a plain key.
						switch (key) {

						case R.string.key_icsppswd:
						case R.string.key_icsprmtpswd:
						case R.string.key_profile3_icsppswd:
						case R.string.key_profile4_icsppswd:
						case R.string.key_profile5_icsppswd:
							preference.setSummary(R.string.pref_password_summary);
							break;
						default:
							iKey = -1;
							break;
						}

					}
					if (iKey < 0) {
						preference.setSummary(R.string.pref_is_not_set);
					}
				} else {
					preference.setSummary(R.string.pref_profile_name_is_not_set);
				}
			}
			return true;
		}
	};

	private final Preference.OnPreferenceChangeListener listPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			Logger.d("on1=" + newValue + ",key=" + preference.getKey());

			// Left null for every key but key_profile_apply; the empty string marks that the
			// Manage Profiles summary must be rewritten below.
			String textProfilesSummary = null;
			if (preference.getKey().equals( OldSettingsActivity.this.getResources().getString(R.string.key_profile_apply)) ) {
				textProfilesSummary = "";
			}
			if (newValue != null && (!(newValue instanceof CharSequence) || ((CharSequence) newValue).length() != 0)) {
				ListPreference listPreference = ((ListPreference) preference);
				// A value matching no entry, or an index past the entry values, falls back to the
				// first entry, so the summary always shows a real label.
				int iValue = listPreference.findIndexOfValue((String) newValue);
				if (iValue < 0 || iValue >= listPreference.getEntryValues().length) {
					iValue = 0;
				}
				preference.setSummary(listPreference.getEntries()[iValue]);
				// For the apply list, the chosen label is also kept for the Manage Profiles
				// summary.
				if(textProfilesSummary != null)
					textProfilesSummary = (String) listPreference.getEntries()[iValue];
			} else {
				// An empty value leaves textProfilesSummary as the empty string, which blanks the
				// Manage Profiles summary below.
				preference.setSummary(R.string.pref_is_not_set);
			}

			if(textProfilesSummary != null) {
				
				Preference preferenceScreen = findPreference(OldSettingsActivity.this.getResources().getString((R.string.key_profiles)));
				
				// With an apply entry built by setProfilesApply as label P plus ":
				// (Default)\nHome", this summary becomes P plus " is Active: (Default)\nHome".
				preferenceScreen.setSummary(makeSummaryForManageProfiles(textProfilesSummary));

			}
			return true;
		}
	};

	private final Preference.OnPreferenceChangeListener booleanPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			// A Boolean value leaves the checkbox's own summary alone; any other value, including
			// null, marks it not set.
			if (newValue == null || !(newValue instanceof Boolean)) {
				preference.setSummary(R.string.pref_is_not_set);
			}
			return true;
		}
	};

	/**
	 * Runs for each key written while the activity is resumed, and keeps the derived profile
	 * summaries in step with storage.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
		Logger.d("onSharedPreferenceChanged:" + sharedPreferences + ",s=" + s);
		Resources resources = this.getResources();
		// The verify-pin summary simply echoes its stored text, which is empty when missing.
		if (resources.getString(R.string.key_verify_pin).equals(s)) {
			Preference preference = this.findPreference(s);
			preference.setSummary(preferences.getString(s, ""));
		}

		// Keys that Profiles does not know return a negative index and skip all profile work.
		int i = Profiles.getIndexByStringName(s);
		if (i >= 0) {
			// index 5 is the default-profile selector
			if (i == 5) {
				// The stored selector is a string index, and a missing or unparsable value becomes
				// 0. For example, "3" makes profile 3 the default and "x" makes profile 0 the
				// default.
				String sd = preferences.getString(s, "0");
				int index = 0;
				try {
					index = Integer.valueOf(sd);
				} catch (NumberFormatException e) {
					Logger.d(e);
				}
				// The flags are committed before setProfileSummary reads them back to add the
				// Default prefix.
				changeProfileDefault(Profiles.arrayDefault.get(index));
				setProfileSummary();
				getListView().invalidateViews();
			} else {

				// Any other profile key, such as a name or a flag, rebuilds that profile's summary
				// and both profile lists from the current values.
				int keyProfile = Profiles.arrayProfile.get(i);
				int keyDefault = Profiles.arrayDefault.get(i);
				int keyName = Profiles.arrayName.get(i);
				String text = getTextForProfileSummury(keyName, keyDefault);
				PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(resources.getString(keyProfile));
				Logger.d("onSharedPreferenceChanged: text=" + text + ",s=" + keyProfile);
				preferenceScreen.setSummary(text);
				setProfilesDefault();
				setProfilesApply();

				PreferenceScreen preferenceScreen1 = (PreferenceScreen) findPreference(getResources().getString(
						R.string.key_profiles));

				// The profile screens sit inside the Manage Profiles screen, whose adapter must be
				// told of the change, or its rows keep the old summaries.
				@SuppressWarnings("deprecation")
				BaseAdapter ba = (BaseAdapter) preferenceScreen1.getRootAdapter();
				ba.notifyDataSetChanged();
				getListView().invalidateViews();
			}
		}
	}

	/**
	 * Writes every key in Profiles.arrayDefault, true only for key and false for the rest, so the
	 * previous default is cleared in the same commit. The int is compared by value with the
	 * unboxed Integer. Because commit is synchronous, callers can read the new flags right after.
	 */
	private void changeProfileDefault(int key) {
		SharedPreferences.Editor editor = preferences.edit();
		Resources resources = getResources();
		for (Integer arrKey : Profiles.arrayDefault) {
			editor.putBoolean(resources.getString(arrKey), key == arrKey);
		}
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = Application.getPrefs();
		prefs.updateVersion();
		preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		// The layout must be loaded before any findPreference call below, each of which casts to
		// the type its key list expects.
		addPreferencesFromResource(R.xml.old_settings);

		setupEditPrefs(editPrefsIdsLock);

		setupListPrefs(listEditPrefsLock);
		setupBooleanPrefs(booleanPrefsLock);
		// Sets the result to OK by default; only the pin-dialog entry replaces it.
		setResult();

		Preference preference = findPreference(getString(R.string.key_show_pin_dialog));
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Reports CANCELED on the launching intent with SHOW_PIN_DIALOG set, then closes
				// the screen.
				Intent intent = getIntent();
				intent.putExtra(SHOW_PIN_DIALOG, true);
				setResult(RESULT_CANCELED, intent);
				finish();
				return false;
			}
		});

		Resources resources = getResources();
		Profiles.initStringArrays(resources);

		// Built after setupEditPrefs, in the same order as passwords; editPreferenceChangeListener
		// relies on that order.
		for (Integer key : passwords) {
			stringKeyPasswords.add(resources.getString(key));
		}

		String text;
		text = prefs.getLicenseDevId();
		preference = findPreference(resources.getString(R.string.key_license_devid));
		// The license device id is shown upper-cased, or as the not-set text when empty.
		preference.setSummary(TextUtils.isEmpty(text) ? getString(R.string.pref_is_not_set) : text.toUpperCase());

		preference = findPreference(resources.getString(R.string.key_c2dm_availability));
		String c2dmValue = resources.getString(R.string.not_available_text);
		try {
			// The lookup only tests whether this package is installed: success marks the service
			// available, and a NameNotFoundException leaves it not available.
			this.getPackageManager().getPackageInfo("com.android.vending", 256);
			c2dmValue = resources.getString(R.string.available_text);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.d(e.toString());
		}
		preference.setSummary(c2dmValue);
	}

	/**
	 * Attaches the text listener to each key and sets its first summary; the cast assumes each key
	 * is an EditTextPreference.
	 */
	private void setupEditPrefs(int[] id) {
		Resources resources = getResources();
		for (int key : id) {
			EditTextPreference editPreference = (EditTextPreference) findPreference(resources.getString(key));
			editPreference.setOnPreferenceChangeListener(editPreferenceChangeListener);
			// Plain keys show their text or the placeholder. Of the secret keys in
			// editPrefsIdsLock, only the five ICSP passwords get a fixed summary, and
			// key_pin_number_to_menu keeps its layout summary.
			if (!passwords.contains(key)) {
				String s = editPreference.getText();
				setSummary(editPreference, s);
			} else {
				switch (key) {

				case R.string.key_icsppswd:
				case R.string.key_icsprmtpswd:
				case R.string.key_profile3_icsppswd:
				case R.string.key_profile4_icsppswd:
				case R.string.key_profile5_icsppswd:
					setSummary(editPreference, resources.getString(R.string.pref_password_summary));
					break;
				default:
					break;
				}
			}
		}
		// Profile summaries and the default list read the name fields set up above, so they are
		// built last.
		setProfileSummary();
		setProfilesDefault();

	}

	/**
	 * Empty or null text shows the not-set placeholder instead of a blank line.
	 */
	private void setSummary(Preference preference, String text) {
		if (!TextUtils.isEmpty(text)) {
			preference.setSummary(text);
		} else {
			preference.setSummary(R.string.pref_is_not_set);
		}
	}

	// setup profile's name depends on keys from Profiles
	private void setProfileSummary() {
		Resources resources = getResources();
		// Profiles.arrayProfile, arrayName and arrayDefault are read by one index i: one profile's
		// screen, name field and default flag.
		for (int i = 0; i < Profiles.arrayProfile.size(); i++) {
			int keyName = Profiles.arrayName.get(i);
			int keyDefault = Profiles.arrayDefault.get(i);
			String text = getTextForProfileSummury(keyName, keyDefault);
			Preference preference = findPreference(resources.getString(Profiles.arrayProfile.get(i)));
			preference.setSummary(text);

		}
		setProfilesApply();
	}

	/**
	 * Builds a profile's screen summary from its name, or the placeholder when empty, prefixed by
	 * "Default\n" when its default flag is true. A default profile named Home shows
	 * "Default\nHome".
	 */
	private String getTextForProfileSummury(int keyName, int keyDefault) {
		Resources resources = getResources();
		EditTextPreference editPreference = (EditTextPreference) findPreference(resources.getString(keyName));
		String text = editPreference.getText();
		if (TextUtils.isEmpty(text)) {
			text = resources.getString(R.string.pref_profile_name_is_not_set);
		}
		boolean isDefault = preferences.getBoolean(resources.getString(keyDefault), false);

		if (isDefault) {
			text = "Default\n" + text;
		}
		return text;
	}

	/**
	 * Rebuilds the active-profile list with one entry per profile. Each entry is its
	 * arrayProfilePref label plus ": (Default)" or ":", with the name on a second line, and its
	 * value is i as a string. The list and Manage Profiles summaries are then set from the stored
	 * active id.
	 */
	private void setProfilesApply() {

		ArrayList<CharSequence> items = new ArrayList<CharSequence>();
		ArrayList<CharSequence> itemsNumber = new ArrayList<CharSequence>();
		int i = 0;
		Resources resources = getResources();
		for (i = 0; i < Profiles.arrayProfile.size(); i++) {
			int keyName = Profiles.arrayName.get(i);
			int keyDefault = Profiles.arrayDefault.get(i);
			int keyPrefProfile = Profiles.arrayProfilePref.get(i);
			boolean isDefault = preferences.getBoolean(resources.getString(keyDefault), false);
			String text = isDefault ? ": (Default)" : ":";
			EditTextPreference editPreference = (EditTextPreference) findPreference(resources.getString(keyName));
			String textName = editPreference.getText();
			if (TextUtils.isEmpty(textName)) {
				textName = resources.getString(R.string.pref_profile_name_is_not_set);
			}
			text += "\n" + textName;
			items.add(resources.getString(keyPrefProfile) + text);
			itemsNumber.add(String.valueOf(i));
		}
		// Runs only when the loop added nothing, and builds one entry from index 0 of the name,
		// default and label lists.
		if (items.size() < 1) {
			i = 0;
			int keyName = Profiles.arrayName.get(i);
			int keyDefault = Profiles.arrayDefault.get(i);
			int keyPrefProfile = Profiles.arrayProfilePref.get(i);
			boolean isDefault = preferences.getBoolean(resources.getString(keyDefault), false);
			String text = isDefault ? ": (Default)" : ":";
			EditTextPreference editPreference = (EditTextPreference) findPreference(resources.getString(keyName));
			String textName = editPreference.getText();
			if (TextUtils.isEmpty(textName)) {
				textName = resources.getString(R.string.pref_profile_name_is_not_set);
			}
			text += "\n" + textName;
			items.add(resources.getString(keyPrefProfile) + text);
			itemsNumber.add(String.valueOf(i));

		}

		CharSequence[] entries = new CharSequence[items.size()];
		CharSequence[] entrievalues = new CharSequence[items.size()];
		for (i = 0; i < items.size(); i++) {
			entries[i] = items.get(i);
			entrievalues[i] = itemsNumber.get(i);
		}
		ListPreference lp = (ListPreference) findPreference(resources.getString(R.string.key_profile_apply));
		lp.setEntries(entries);
		lp.setEntryValues(entrievalues);

		// A missing active id defaults to "0", the first profile.
		String activeID = preferences.getString(resources.getString(R.string.key_profile_apply), "0");

		boolean isActiveDefined = false;

		// Searches from the end, and with no match the loop leaves i at -1, which is clamped to
		// the first entry below. For stored id "3" with five profiles, i ends at 3.
		for (i = items.size() - 1; i >= 0; i--) {

			if (activeID.equals(itemsNumber.get(i))) {
				isActiveDefined = true;
				break;
			}
		}

		if (i < 0) {
			i = 0;
		}
		Logger.d("setProfilesApply:" + activeID + ",i=" + i);
		Preference preference = findPreference(resources.getString(R.string.key_profile_apply));
		// The apply list's summary always shows an entry, even when the stored id matched none.
		preference.setSummary(items.get(i));

		String currentActiveProfileName = "";
		// Manage Profiles shows the active entry only when the stored id matched; otherwise its
		// summary is blanked.
		if(isActiveDefined){
			currentActiveProfileName = makeSummaryForManageProfiles((String) items.get(i));
		}

		preference = findPreference(resources.getString(R.string.key_profiles));
		
		Logger.d("setProfilesApply: setSummary(text)" + currentActiveProfileName);
		preference.setSummary(currentActiveProfileName);
	}

	/**
	 * Replaces every colon, including any in the label or name, not only the one before the
	 * default marker.
	 */
	private String makeSummaryForManageProfiles(String orig){
		return orig.replace(":", " is Active:");
	}

	/**
	 * Rebuilds the default-profile list with entries "<label>: <name>" and values from "0" upward,
	 * and shows the first profile whose default flag is true.
	 */
	private void setProfilesDefault() {

		CharSequence[] entries = new CharSequence[Profiles.arrayProfile.size()];
		CharSequence[] entrievalues = new CharSequence[Profiles.arrayProfile.size()];
		int iDefault = -1;
		Resources resources = getResources();
		for (int i = 0; i < Profiles.arrayProfile.size(); i++) {
			int keyName = Profiles.arrayName.get(i);
			int keyPrefProfile = Profiles.arrayProfilePref.get(i);
			// Only the first true flag counts; flags after it are not read.
			if (iDefault == -1) {
				boolean isDefault = preferences.getBoolean(resources.getString(Profiles.arrayDefault.get(i)), false);
				if (isDefault) {
					iDefault = i;
				}
			}
			EditTextPreference editPreference = (EditTextPreference) findPreference(resources.getString(keyName));
			String text = editPreference.getText();
			if (TextUtils.isEmpty(text)) {
				text = resources.getString(R.string.pref_profile_name_is_not_set);
			}
			entries[i] = resources.getString(keyPrefProfile) + ": " + text;
			entrievalues[i] = String.valueOf(i);

		}
		ListPreference lp = (ListPreference) findPreference(resources.getString(R.string.key_profile_default));
		lp.setEntries(entries);
		lp.setEntryValues(entrievalues);
		String textDefault;
		// Only indexes 0 to 4 show their entry; no default flag set, or an index of 5 or more,
		// shows the placeholder.
		if (iDefault >= 0 && iDefault < 5) {

			textDefault = (String) entries[iDefault];
		} else {
			textDefault = resources.getString(R.string.pref_profile_name_is_not_set);
		}

		Preference preference = findPreference(resources.getString(R.string.key_profile_default));
		preference.setSummary(textDefault);
	}

	/**
	 * Attaches the list listener and sets each summary to the selected entry's label, with an
	 * unmatched value showing the first entry.
	 */
	private void setupListPrefs(int[] id) {
		Resources r = getResources();
		for (int key : id) {
			ListPreference listPreference = (ListPreference) findPreference(r.getString(key));
			listPreference.setOnPreferenceChangeListener(listPreferenceChangeListener);
			int iValue = listPreference.findIndexOfValue(listPreference.getValue());
			if (iValue < 0) {
				iValue = 0;
			}
			setSummary(listPreference, (String) listPreference.getEntries()[iValue]);
		}
	}

	/**
	 * Only the listener is attached; checkbox summaries come from the layout.
	 */
	private void setupBooleanPrefs(int[] id) {
		Resources r = getResources();
		for (int key : id) {
			CheckBoxPreference booleanPreference = (CheckBoxPreference) findPreference(r.getString(key));
			booleanPreference.setOnPreferenceChangeListener(booleanPreferenceChangeListener);
		}
	}

	/**
	 * Marks the screen's result as OK with the launching intent; the pin-dialog click overrides
	 * this with CANCELED.
	 */
	public void setResult() {
		this.setResult(RESULT_OK, getIntent());
	}

	@Override
	protected void onPause() {

		// The change listener is removed before super.onPause, so no summary updates run after
		// pausing. unregisterReceiver throws for a receiver that is not registered, so this must
		// stay paired with onResume.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
		this.unregisterReceiver(redrawReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Redraw broadcasts are heard from here until onPause.
		this.registerReceiver(redrawReceiver, new IntentFilter(RedrawReceiverName));
	}

	@Override
	protected void onStop() {
		// With key_enable_TPC_lock on, the screen finishes whenever it stops, so it is not kept to
		// return to; super.onStop runs first on both paths.
		if (preferences.getBoolean(getResources().getString(R.string.key_enable_TPC_lock), false)) {
			super.onStop();
			finish();
		} else {
			super.onStop();
		}
	}

	/**
	 * Reloads every widget from storage when a redraw broadcast arrives, then refreshes the
	 * license id and availability rows directly and resets the result to OK.
	 */
	public void restorePreferences() {
		Logger.i("restorePreferences----------------");
		// These calls only queue the widget updates on the application handler, so the widgets
		// change after this method returns.
		updateBooleanPrefs(booleanPrefsLock, true);
		updateListPrefs(listEditPrefsLock, true);
		updateEditPrefs(editPrefsIdsLock, true);

		
		Resources r = Application.getContext().getResources();

		String text;
		// Unlike onCreate, the license id is read straight from storage here, and a missing value
		// gives the placeholder.
		text = preferences.getString(r.getString(R.string.key_license_devid), "");

		Preference preference = findPreference(r.getString(R.string.key_license_devid));
		if (!TextUtils.isEmpty(text)) {
			preference.setSummary(text.toUpperCase());
		} else {
			preference.setSummary(getString(R.string.pref_is_not_set));
		}

		preference = findPreference(r.getString(R.string.key_c2dm_availability));
		String c2dmValue = r.getString(R.string.not_available_text);
		try {
			this.getPackageManager().getPackageInfo("com.android.vending", 256);
			c2dmValue = r.getString(R.string.available_text);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.d(e.toString());
		}
		preference.setSummary(c2dmValue);
		setResult();

	}

	/**
	 * Reads each checkbox's stored value now, false when missing, and posts setChecked to the
	 * application handler; the widget and value are captured as finals for the posted task.
	 */
	private void updateBooleanPrefs(int[] id, final boolean fromFile) {

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		for (int key : id) {
			final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(
					getResources().getString(key));
			final boolean prefValue = preferences.getBoolean(getResources().getString(key), false);

			Application.getHandler().post(new Runnable() {

				@Override
				public void run() {
					checkBoxPreference.setChecked(prefValue);
				}
			});
		}
	}

	/**
	 * Posts one task per list that sets the stored value, "" when missing, and refreshes the
	 * summary; a value matching no entry shows the first entry's label.
	 */
	private void updateListPrefs(int[] id, final boolean fromFile) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Resources resources = getResources();
		for (int key : id) {
			final ListPreference lp = (ListPreference) findPreference(resources.getString(key));
			final String prefValue = preferences.getString(getResources().getString(key), "");
			try {
				Application.getHandler().post(new Runnable() {

					@Override
					public void run() {
						lp.setValue(prefValue);
						int iValue = lp.findIndexOfValue(lp.getValue());
						if (iValue < 0) {
							iValue = 0;
						}
						setSummary(lp, (String) lp.getEntries()[iValue]);
					}
				});
			} catch (Exception exc) {
				Logger.d(exc.toString());
			}
		}
	}

	private void updateEditPrefs(int[] id, final boolean fromFile) {
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Application.getContext());
		Resources resources = getResources();
		for (int key : id) {
			final EditTextPreference editTextPreference = (EditTextPreference) findPreference(resources
					.getString(key));
			String prefValue;
			// A key stored as an int throws ClassCastException on getString, so it is reread as an
			// int and shown as text; a stored 8080 becomes "8080".
			try {
				prefValue = preferences.getString(getResources().getString(key), "");
			} catch (ClassCastException ex) {
				Logger.w(ex);
				int pref = preferences.getInt(getResources().getString(key), 0);
				prefValue = Integer.toString(pref);

			}
			final String pref = prefValue;

			Application.getHandler().post(new Runnable() {

				@Override
				public void run() {
					editTextPreference.setText(pref);
					// Secret keys get their text but keep their current summary, so the value is
					// never displayed.
					if (!passwords.contains(key)) {
						setSummary(editTextPreference, editTextPreference.getText());
					}
				}
			});
		}
	}

	/**
	 * Does the same reload as restorePreferences, without refreshing the license and availability
	 * rows.
	 */
	public void updatePreferences() {
		updateBooleanPrefs(booleanPrefsLock, false);
		updateListPrefs(listEditPrefsLock, false);
		updateEditPrefs(editPrefsIdsLock, false);
		setResult();

	}

	/**
	 * Static entry point that posts the redraw broadcast on the application handler. An instance
	 * refreshes only if it is resumed and registered when the broadcast is delivered.
	 */
	public static void receiveRedrawMessage() {
		Application.getHandler().post(new Runnable() {

			@Override
			public void run() {
				Application.getContext().sendBroadcast(new Intent(RedrawReceiverName));
			}
		});
	}
}
