/*
 * Turns a settings command into preference changes for one profile, plus a few immediate actions.
 * parse cuts the text after the first seven characters into an ordered map of name/value pairs and
 * remembers the controller. execute then runs applySettings, which picks the target profile, maps
 * each name to a preference key, and validates or derives each value. It commits the whole batch
 * with one setSettings call. Pin, update and device-info names act right away instead of being
 * stored, and profile or device-info queries are answered by sending a string with id 1 through
 * the controller's netLinxManager.
 */
package com.weltero.tpc.tp4.command;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.preference.Profile;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.prefs.Scale;
import com.weltero.tpc.prefs.TP4FileOptions;
import com.weltero.tpc.receivers.helper.HelperReceiver1;
import com.weltero.tpc.receivers.pushnotification.GCMHandler;
import com.weltero.tpc.tp4.manager.VerifyDeviceManager;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TPCCMDCommandHandler implements CommandHandler {
	
	/**
	 * Names that checkInternalCommand reacts to. contains is overridden to match
	 * case-insensitively, so "QUERYDEVICEINFO" matches. A non-String argument fails the cast, is
	 * logged and yields false, as does null.
	 */
	ArrayList<String> tpcCommands = new ArrayList<String>(Arrays.asList(TPCLOUD_UPDATE_KEY, QUERY_DEVICE_INFO)){
		private static final long serialVersionUID = 1L;
		public boolean contains(Object object) {
			String string = null;
			try{ 
				string = (String) object;
			}catch (Exception e) {
				Logger.d(e.toString());
			}
			if(string != null){
				for (String anElement: this){
					if (anElement.equalsIgnoreCase(string))
						return true;
				}
			}
			return false;
		}
	};
	
	
	private static final String QUERY_DEVICE_INFO = "queryDeviceInfo";
	
	private static final String TPCLOUD_UPDATE_KEY = "update";

	private static final String TPCLOUD_PIN_COMMAND_START = "tpcloudpin";
	
	/**
	 * Ordered name-to-value pairs from the last parse, or null when nothing followed the first
	 * seven characters. Insertion order matters because applySettings treats the first entry as a
	 * possible profile selector.
	 */
	private Map<String, String> mParams;
	
	/**
	 * Captured by parse. applySettings and checkInternalCommand use this field rather than
	 * execute's argument, so parse must run before execute.
	 */
	private Tp4Fragment controller;

	@Override
	public void parse(String cmd, short id, Tp4Fragment controller) {
		this.controller = controller;
		
		// Reset first so a command without parameters leaves execute with nothing to do instead of
		// replaying the previous command's pairs.
		mParams = null;
		if (!android.text.TextUtils.isEmpty(cmd) && cmd.length() > 7) {
			String str = cmd.substring(7).trim();
			if (!android.text.TextUtils.isEmpty(str)) {
				mParams = new LinkedHashMap<String, String>();
				// For "TPCCMD-2;AutoLock,1;Verify" the remainder "2;AutoLock,1;Verify" gives
				// 2→null, AutoLock→1 and Verify→null. Only the text between the first and second
				// comma becomes the value, so "a,b,c" keeps "b". A repeated name keeps its first
				// position but takes the last value.
				String[] split = str.split(";");
				for (String string : split) {
					String key = string.split(",")[0].trim();
					String value = null;
					if (string.split(",").length > 1) {
						 value = string.split(",")[1].trim();
					}
					mParams.put(key, value);
				}
			}
		}
	}

	@Override
	public void execute(Tp4Fragment controller) {
		// A map holding only a profile selector still reaches applySettings and ends up storing
		// just the profile marker.
		if (mParams != null && mParams.size() > 0) {
			applySettings();
		}
	}

	private void applySettings() {
		Map<String, Object> resultedParams = new HashMap<String, Object>();
		Resources resources = Application.getContext().getResources();
		int profile = 0;

		// A lone digit 0 to 5 with no value as the first pair selects the target profile and is
		// removed so it is not treated as a setting. For example, "3;LockRotation,1" applies
		// LockRotation to profile 3.
		Map.Entry<String, String> firstParam = mParams.entrySet().iterator().next();
		if (firstParam != null) {
			if (firstParam.getValue() == null && firstParam.getKey().matches("^[0-5]$")) {
				profile = Integer.valueOf(firstParam.getKey());
				mParams.remove(firstParam.getKey());
			}
		}
		// Profile 0, from no selector or an explicit "0", falls back to the active profile index
		// plus one, matching the 1-based numbering used by the DefaultProfile loop below.
		if (profile == 0) {
			profile = Application.getPrefs().getActiveProfile() + 1;

		}

		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			String paramName = entry.getKey();
			String paramValue = entry.getValue();

			// Resolved before the special cases, so the pin and update names also go through the
			// key lookup even though their branches ignore the key.
			String key = getKeyByParamName(paramName, profile);

			/*
			 * LPIN
			 */
			if (paramName.equalsIgnoreCase(TPCLOUD_PIN_COMMAND_START)) {
				// An empty pin sends message 3 to HelperReceiver1 alone; otherwise the trimmed pin
				// goes with it under "LPin".
				if (TextUtils.isEmpty(paramValue)) {
					Logger.i("HelperReceiver1.receiveMessage(3);");
					HelperReceiver1.receiveMessage(3);
				} else {
					Logger.i("HelperReceiver1.receiveMessage(3);");
					HelperReceiver1.receiveMessage(3, "LPin", paramValue.trim());
				}
			} else
			/*
			 * UPDATE
			 */
			if (paramName.equalsIgnoreCase(TPCLOUD_UPDATE_KEY)) {
				// Without a value the device is verified against "TPCloud"; otherwise the trimmed
				// value is passed instead.
				if (TextUtils.isEmpty(paramValue)) {
					VerifyDeviceManager.getInstance().verifyDevice("TPCloud");
				} else {
					VerifyDeviceManager.getInstance().verifyDevice(paramValue.trim());
				}
			} else if (paramValue != null) {
				// Pairs with a value are checked per key. A continue drops the pair, and anything
				// that falls through is stored under its key for the batch write.
				if (key != null) {
					/*
					 * INACTIVITY_TIMEOUT
					 */
					if (key.equalsIgnoreCase("inactivityTime")) {
						// "never" is stored as "0", and the value is kept only if its trimmed form
						// is one of the entries in pref_inactivity_page_flip_time_values.
						if (paramValue.equalsIgnoreCase("never")) {
							paramValue = "0";
						}
						ArrayList<String> timeouts = new ArrayList<String>(Arrays.asList(resources.getStringArray(R.array.pref_inactivity_page_flip_time_values)));
						if (!timeouts.contains(paramValue.trim())) {
							continue;
						}
					} else 
					/*
					 * MULTITASK_TIMEOUT
					 */
						if (key.equalsIgnoreCase("multitaskTimeout")) {
							paramValue = paramValue.trim();
					} else /*
							* RESIZE_TP4_MODE, SCALE_TO_FIT,STRETCH_TO_FIT
							*/
							if (key.equalsIgnoreCase("resizeTP4Mode")) {
						// Screen resize is applied to the controller's preferences at once and
						// announced with a CHANGE_SETTINGS broadcast, and the raw text is also
						// stored. An unknown mode drops the pair without broadcasting.
						Preferences prefs = controller.preferences;
						if (paramValue.equalsIgnoreCase("none")) {
							prefs.setScale(Scale.NONE);
						} else if (paramValue.equalsIgnoreCase("Scale")) {
							prefs.setScale(Scale.SCALE_TO_FIT);
						} else if (paramValue.equalsIgnoreCase("Stretch")) {
							prefs.setScale(Scale.STRETCH_TO_FIT);
						} else {
							continue;
						}
						Application.getContext().sendBroadcast(new Intent("com.weltero.tpc.action.CHANGE_SETTINGS"));
					} else if (paramName.equalsIgnoreCase("LockOutPin")) {
						// The lockout pin must be digits only, so "12a4" is skipped.
						if (!TextUtils.isDigitsOnly(paramValue)) {
							continue;
						}
					}
					resultedParams.put(key, paramValue);
				}
			} else {
				// Pairs without a value act as flags, and a few keys get a derived value:
				// profileapply and QueryProfile become the profile number, for example. Any other
				// key keeps null and is not stored.
				if (key != null) {
					if (key.equalsIgnoreCase("profileapply")) {
						paramValue = String.valueOf(profile);
					} else if (key.equalsIgnoreCase("QueryProfile")) {
						paramValue = String.valueOf(profile);
					} else if (key.equalsIgnoreCase("TTSClearCache")) {
						paramValue = String.valueOf(true);
					}  else if (key.equalsIgnoreCase("isVerifyDevice")) {
						paramValue = String.valueOf(true);					
					} else if (key.equalsIgnoreCase("modeTP4")) {
						// ClearUserPages and ReprocessTP4 both map to modeTP4, so the original
						// name decides which TP4FileOptions value is written.
						if (paramName.equalsIgnoreCase("ClearUserPages")) {
							paramValue = TP4FileOptions.CLEAR_USER_PAGES.value();
						} else if (paramName.equalsIgnoreCase("ReprocessTP4")) {
							paramValue = TP4FileOptions.REPROCESS_TP4.value();
						} else {
							paramValue = TP4FileOptions.NONE.value();
						}
					}
					if (paramValue != null)
						resultedParams.put(key, paramValue);
				} else {
					// Names with neither a value nor a key are checked as internal commands such
					// as queryDeviceInfo.
					checkInternalCommand(paramName);
				}
			}
		}

		// LocalHost is split into the profile's host and port keys. "panel:1319" stores host
		// "panel" and port "1319", text after a second colon is dropped, and a value without a
		// colon sets only the host.
		if (resultedParams.containsKey("LocalHost")) {
			String host = (String) resultedParams.get("LocalHost");
			resultedParams.remove("LocalHost");
			if (host.contains(":")) {
				String hostV = host.split(":")[0];
				String hostP = host.split(":")[1];
				resultedParams.put(Profile.getKeyHostForTpcCmdKey(profile), hostV);
				resultedParams.put(Profile.getKeyPortForTpcCmdKey(profile), hostP);
			} else {
				resultedParams.put(Profile.getKeyHostForTpcCmdKey(profile), host);
			}
		}
		// DefaultProfile is replaced by one flag per profile 1 to 5, with "true" only for the
		// target. With profile 3, profiles 1, 2, 4 and 5 get "false".
		if (resultedParams.containsKey("DefaultProfile")) {
			resultedParams.remove("DefaultProfile");
			for (int i = 1; i <= 5; i++) {
				resultedParams.put(Profile.getKeyDefaultForTpcCmdKey(i), String.valueOf(i == profile));
			}
		}

		// Tells setSettings which profile the batch belongs to; it is added even when no other
		// setting survived.
		resultedParams.put("PROFILE_FOR_PARAMS", String.valueOf(profile));

		// The settings-changed notice goes out only when setSettings returns true.
		if (Application.getPrefs().setSettings(resultedParams)) {
			MainActivity.receiveSettingsChangedMessage();
		}

		// QueryProfile was stored with the profile number earlier in the loop. The profile
		// description is sent back only when queryProfile returns text.
		if (resultedParams.containsKey("QueryProfile")) {
			String profileString = Application.getPrefs().queryProfile(profile);
			if (profileString != null)
				controller.netLinxManager.sendString((short)1, profileString);
		}

	}

	/**
	 * Fixed names map case-insensitively to global keys. Any other name is resolved per profile by
	 * Profile.getKeyForTpcCmdKey, and applySettings treats a null key as an unknown setting.
	 */
	private String getKeyByParamName(String paramName, int profile) {
		String key;
		if (paramName.equalsIgnoreCase("Verify")) {
			key = "isVerifyDevice";
		} else if (paramName.equalsIgnoreCase("RestoreAllSettings")) {
			key = "isRestore";
		} else if (paramName.equalsIgnoreCase("ClearUserPages") || paramName.equalsIgnoreCase("ReprocessTP4")) {
			key = "modeTP4";
		} else if (paramName.equalsIgnoreCase("KeepWiFiActive")) {
			key = "isKeepAliveWiFi";
		} else if (paramName.equalsIgnoreCase("Gestures")) {
			key = "isGesturesSupported";
		} else if (paramName.equalsIgnoreCase("AutoLock")) {
			key = "isEnableAutoLock";
		} else if (paramName.equalsIgnoreCase("LockRotation")) {
			key = "isLockRotate";
		} else if (paramName.equalsIgnoreCase("DisableMultitouch")) {
			key = "isDisableMultiTouch";
		} else if (paramName.equalsIgnoreCase("InactivityTimeout")) {
			key = "inactivityTime";
		} else if (paramName.equalsIgnoreCase("MultitaskTimeout")) {
			key = "multitaskTimeout";
		} else if (paramName.equalsIgnoreCase("ScreenResize")) {
			key = "resizeTP4Mode";
		} else if (paramName.equalsIgnoreCase("ButtonHit")) {
			key = "isButHit";
		} else if (paramName.equalsIgnoreCase("ButtonMiss")) {
			key = "isButMiss";
		} else if (paramName.equalsIgnoreCase("BeepLevel")) {
			key = "volumeLevelForSystemSound";
		} else if (paramName.equalsIgnoreCase("DeveloperMode")) {
			key = "isDevelopMode";
		} else if (paramName.equalsIgnoreCase("TransferPort")) {
			key = "tptPort";
		} else if (paramName.equalsIgnoreCase("IntercomCallNotify")) {
			key = "isIncomingCall";
		} else if (paramName.equalsIgnoreCase("ProfilePrompt")) {
			key = "isAllowPrompt";
		} else if (paramName.equalsIgnoreCase("LockOut")) {
			key = "isLockOut";
		} else if (paramName.equalsIgnoreCase("LockOutPin")) {
			key = "LockOutPin";
		} else if (paramName.equalsIgnoreCase("AutoLaunch")) {
			key = "isAutoLaunch";
		} else if (paramName.equalsIgnoreCase("TTSOfflineMode")) {
			key = "TTSOfflineMode";
		} else if (paramName.equalsIgnoreCase("TTSClearCache")) {
			key = "TTSClearCache";
		} else if (paramName.equalsIgnoreCase("STTAutoHide")) {
			key = "STTAutoHide";
		} else if (paramName.equalsIgnoreCase("STTDisplayResult")) {
			key = "STTDisplayResult";
		} else {
			key = Profile.getKeyForTpcCmdKey(paramName, profile);
		}
		return key;
	}

	/**
	 * Only queryDeviceInfo produces a reply: the license device id, UDID and push registration id
	 * are packed into one string and sent through the controller stored by parse.
	 */
	private void checkInternalCommand(String paramName) {
		if(tpcCommands.contains(paramName)){
			if(paramName.equalsIgnoreCase(QUERY_DEVICE_INFO)){
				String pushRegistrationId = GCMHandler.getPushRegistrationId();
				String udid = Application.getUdid();
				String devToken = Application.getPrefs().getLicenseDevId();
				String deviceInfoString = constructDeviceInfoString(udid, pushRegistrationId, devToken);
				Logger.i("deviceInfoString=%s", deviceInfoString);
				controller.netLinxManager.sendString((short)1, deviceInfoString);
			}
		}
	}

	/**
	 * Each non-empty part is written as name,value followed by a semicolon. All three give
	 * "DeviceInfo-TPCDeviceID,t;udid,u;push_token,p;", and none give "DeviceInfo-;".
	 */
	private String constructDeviceInfoString(String udid, String pushRegistrationId, String devToken) {
		StringBuilder result = new StringBuilder();
		String tpcDeviceIDStr = "TPCDeviceID,";
		String udidStr = "udid,";
		String pushTokenStr = "push_token,";
		String splitter = ";";
		if(!android.text.TextUtils.isEmpty(devToken)){
			result.append(tpcDeviceIDStr).append(devToken).append(splitter);
		}
		if(!android.text.TextUtils.isEmpty(udid)){
			result.append(udidStr).append(udid).append(splitter);
		}
		if(!android.text.TextUtils.isEmpty(pushRegistrationId)){
			result.append(pushTokenStr).append(pushRegistrationId).append(splitter);
		}
		
		if(result.length() == 0){
			result.append(splitter);
		}
		result.insert(0, "DeviceInfo-");
		return result.toString();
	}
}
