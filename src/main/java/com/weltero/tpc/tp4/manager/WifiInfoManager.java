/*
 * Keeps a set of on-screen Wi-Fi status fields current: a scheduled task asks the WifiManager for
 * a scan every 10 seconds, and a broadcast receiver, registered for supplicant state changes and
 * scan results, re-reads the connection, the scan results and the saved network configuration.
 * Each broadcast first resets the shared fields, then fills SSID, MACs, signal, channel and
 * security in a fixed order, because the scan and configuration lookups match on the SSID set just
 * before them. When Wi-Fi is enabled, the collected text goes into the button models found for the
 * Wi-Fi port codes and the signal percentage into a level. start() and stop() toggle the isRunning
 * flag, so repeated calls of either do nothing.
 */
package com.weltero.tpc.tp4.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Wi-Fi info updater class.
 * Starts a scan each PERIOD milliseconds and updates the Wi-Fi info models.
 */
public final class WifiInfoManager implements Manager, PortCodeConstants {

	/* SIGNAL_LEVEL */
	private static final int WIFI_SIGNAL_MIN = -100;
	/**
	 * Bounds in dBm that scan levels are clamped to before the percentage is computed.
	 */
	private static final int WIFI_SIGNAL_MAX = -10;

	/**
	 * Width of the clamped range: |-100 - (-10)| = 90, the divisor in the percentage formula.
	 */
	private static final int SIGNAL_RANGE_SIZE = Math.abs(WIFI_SIGNAL_MIN - WIFI_SIGNAL_MAX);

	/*Security type*/
	public static final String PSK = "PSK";

	/*Security mode*/
	public static final String WPA = "WPA";
	public static final String WPA2 = "WPA2";
	/**
	 * Shown when the saved configuration allows both the WPA and RSN protocols.
	 */
	public static final String WPA_WPA2 = "WPA, WPA2";

	/**
	 * Fallback modes: WEP when a WEP group cipher is allowed, otherwise TKIP or CCMP from the
	 * group ciphers when neither protocol is set.
	 */
	public static final String WEP = "WEP";
	public static final String TKIP = "TKIP";
	public static final String CCMP = "CCMP";

	/**
	 * Executor service
	 */
	private final ScheduledThreadPoolExecutor executor;
	/**
	 * Handle of the periodic scan task; set by start(), cancelled and cleared by stop().
	 */
	private ScheduledFuture<?> scheduledFuture;

	/**
	 * Whether updates are running
	 */
	private boolean isRunning;

	/**
	 * Maps a reported frequency in MHz to a 2.4 GHz channel number; frequencies missing from the
	 * table show as channel 0.
	 */
	private final TreeMap<Integer, Integer> channels;
	/**
	 * Level that receives the signal percentage, looked up once from the level manager.
	 */
	private final LevelManager.LevelInfo wifiLevelInfo;

	/* Set up button models */
	private final ArrayList<ButtonModel> ssidModels;
	private final ArrayList<ButtonModel> signalModels;
	private final ArrayList<ButtonModel> channelModels;
	private final ArrayList<ButtonModel> securityModeModels;
	private final ArrayList<ButtonModel> securityTypeModels;
	private final ArrayList<ButtonModel> macModels;
	private final ArrayList<ButtonModel> apMacModels;

	/* Information */
	private String ssid = "";
	private String bssid = "";
	private String macAddress = "";
	private Integer signalLevelValue = 0;
	private Integer channel = 0;
	private String securityType = "";
	private String securityMode = "";
	/**
	 * Ranges over 0..100 after a matching scan result; clearValues() sets -1, so a broadcast with
	 * no matching scan result reports -1 to the level.
	 */
	private Integer percentSignalLevel = 0;

	/* Initial delay */
	private final static long INITIAL_DELAY = 0;
	/* Period of scans */
	private final static long PERIOD = 10000L;

	/**
	 * Resolves each display field's button model list and the signal level once, by port code
	 * under SETUP_PORT, then fills the frequency table; the executor is shared, and this class
	 * only schedules on it and never shuts it down.
	 */
	public WifiInfoManager(final Tp4Project project, final LevelManager levelManager,
	                       final ScheduledThreadPoolExecutor executor) {
		this.channels = new TreeMap<Integer, Integer>();
		this.executor = executor;

		/* Set up button models */
		TreeMap<Integer, ArrayList<ButtonModel>> buttonModels = project.buttonModels;
		/* Add button models for ScheduledWifiUpdater*/
		ssidModels = buttonModels.get(ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_WIFI_SSID));
		signalModels = buttonModels.get(ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_WIFI_SIGNAL_LEVEL_VALUE));
		channelModels = buttonModels.get(ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_WIFI_CHANNEL));
		securityModeModels = buttonModels.get(ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_WIFI_SECURITY_MODE));
		securityTypeModels = buttonModels.get(ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_WIFI_SECURITY_TYPE));
		macModels = buttonModels.get(ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_WIFI_MAC));
		apMacModels = buttonModels.get(ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_WIFI_ACCESS_POINT_MAC));

		wifiLevelInfo = levelManager.getLevelInfo(ModelsHelper.createPortCode(SETUP_PORT, LEVEL_CODE_WIFI_SIGNAL_LEVEL));

		/* Map frequencies to channels */
		channels.put(2401, 1);
		channels.put(2412, 1);
		channels.put(2423, 1);

		channels.put(2404, 2);
		channels.put(2417, 2);
		channels.put(2428, 2);

		channels.put(2411, 3);
		channels.put(2422, 3);
		channels.put(2433, 3);

		channels.put(2416, 4);
		channels.put(2427, 4);
		channels.put(2438, 4);

		channels.put(2421, 5);
		channels.put(2432, 5);
		channels.put(2443, 5);

		channels.put(2426, 6);
		channels.put(2437, 6);
		channels.put(2448, 6);

		channels.put(2431, 7);
		channels.put(2442, 7);
		channels.put(2453, 7);

		channels.put(2436, 8);
		channels.put(2447, 8);
		channels.put(2458, 8);

		channels.put(2441, 9);
		channels.put(2452, 9);
		channels.put(2463, 9);

		channels.put(2451, 10);
		channels.put(2457, 10);
		channels.put(2468, 10);

		channels.put(2451, 11);
		channels.put(2462, 11);
		channels.put(2473, 11);

		channels.put(2456, 12);
		channels.put(2467, 12);
		channels.put(2478, 12);

		channels.put(2461, 13);
		channels.put(2472, 13);
		channels.put(2483, 13);

		channels.put(2473, 14);
		channels.put(2484, 14);
		channels.put(2495, 14);
	}

	@Override
	public void start(final Context context) {
		// Guard so repeated start() calls register the receiver and schedule the task only once.
		if (!isRunning) {
			isRunning = true;

			IntentFilter intentFilter = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			// Registered on the application context rather than the given one; stop() must
			// unregister from the same context.
			Application.getContext().registerReceiver(wifiInfoReceiver, intentFilter);

			/* Start executor */
			scheduledFuture = executor.scheduleAtFixedRate(updater, INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
			Logger.i("Starting wifi info manager updates");
		}
	}

	@Override
	public void stop() {
		// Only a running manager unregisters, since unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		if (isRunning) {
			isRunning = false;

			Application.getContext().unregisterReceiver(wifiInfoReceiver);

			/* Stop executor */
			boolean result = scheduledFuture.cancel(false);
			// The logged result is false when cancel(false) finds the task already done or
			// cancelled; a run in progress is not interrupted.
			Logger.i("Wifi info manager will stop updates [%s]", result);

			scheduledFuture = null;
		}
	}

	/**
	 * Resets every field before each broadcast is handled, so values from a previous network never
	 * mix with new ones; the percentage becomes -1 rather than its initial 0.
	 */
	private void clearValues() {
		ssid = bssid = macAddress = securityMode = securityType = "";
		signalLevelValue = channel = 0;
		percentSignalLevel = -1;
	}

	/**
	 * A null WifiInfo blanks the SSID and both MAC strings.
	 */
	private void fillConnectionInfo(WifiInfo info) {
		if (info == null) {
			ssid = bssid = macAddress = "";
		} else {
			// Only a quoted SSID is kept, with its quotes stripped, e.g. "Home" in quotes becomes
			// Home; any other form, including an empty or one-character value, becomes an empty
			// string.
			ssid = info.getSSID();
			if (TextUtils.isEmpty(ssid) || ssid.length() < 2 || !ssid.startsWith("\"") || !ssid.endsWith("\""))
				ssid = "";
			else {
				/* Remove surrounding quotes */
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			bssid = info.getBSSID();
			macAddress = info.getMacAddress();
		}
	}



	/**
	 * Takes the first scan result whose SSID equals the connected one; if none matches, signal and
	 * channel stay 0 and the percentage stays at -1 from clearValues().
	 */
	private void fillScanResults(List<ScanResult> results) {
		if (results != null) {
			for (ScanResult result : results) {
				if (result.SSID.equals(ssid)) {
					int signalLevel = result.level;
					/* Clamp signal level to the known range */
					if (signalLevel > WIFI_SIGNAL_MAX) {
						signalLevel = WIFI_SIGNAL_MAX;
					}
					if (signalLevel < WIFI_SIGNAL_MIN) {
						signalLevel = WIFI_SIGNAL_MIN;
					}
					// Integer division. For example, -55 dBm gives 45 * 100 / 90 = 50.
					percentSignalLevel = (signalLevel - WIFI_SIGNAL_MIN) * 100 / SIGNAL_RANGE_SIZE;
					// The raw dBm value is shown unclamped, while the percentage uses the clamped
					// one; e.g. -5 dBm shows -5 but gives 100%.
					signalLevelValue = result.level;
					// The frequency must equal a table key exactly; e.g. 2437 gives channel 6 and
					// 5180 gives 0.
					Integer foundChannel = channels.get(result.frequency);
					channel = foundChannel != null ? foundChannel : 0;

					break;
				}
			}
		}
	}

	/**
	 * Derives the mode from the saved configuration for the current SSID: an allowed WEP40 or
	 * WEP104 group cipher gives WEP; otherwise both WPA and RSN protocols give "WPA, WPA2", one
	 * alone gives WPA or WPA2, and with neither the group cipher picks TKIP before CCMP. With no
	 * saved configuration both fields stay empty.
	 */
	private void fillSecurityType(WifiManager manager) {
		WifiConfiguration config = getWifiConfig(manager);
		if (config != null) {
			BitSet bitSet = config.allowedGroupCiphers;
			if (!bitSet.get(WifiConfiguration.GroupCipher.WEP40) && !bitSet.get(WifiConfiguration.GroupCipher.WEP104)) {
				bitSet = config.allowedProtocols;
				if (bitSet.get(WifiConfiguration.Protocol.RSN) && bitSet.get(WifiConfiguration.Protocol.WPA)) {
					securityMode = WPA_WPA2;
				} else {
					if (bitSet.get(WifiConfiguration.Protocol.WPA)) {
						securityMode = WPA;
					} else if (bitSet.get(WifiConfiguration.Protocol.RSN)) {
						securityMode = WPA2;
					} else {
						bitSet = config.allowedGroupCiphers;
						if (bitSet.get(WifiConfiguration.GroupCipher.TKIP)) {
							securityMode = TKIP;
						} else if (bitSet.get(WifiConfiguration.GroupCipher.CCMP)) {
							securityMode = CCMP;
						}
					}
				}
			} else {
				securityMode = WEP;
			}

			// Type is PSK only when a non-empty pre-shared key is stored; otherwise it stays empty
			// from clearValues().
			String preSharedKey = config.preSharedKey;
			if (preSharedKey != null && preSharedKey.length() > 0) {
				securityType = PSK;
			}
		}
	}

	/**
	 * Compares against the current SSID wrapped in quotes; the first match wins and null means no
	 * saved network matched.
	 */
	private WifiConfiguration getWifiConfig(final WifiManager manager) {
		WifiConfiguration result = null;

		for (WifiConfiguration config : manager.getConfiguredNetworks()) {
			if (config != null && config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
				result = config;
				break;
			}
		}

		return result;
	}

	/**
	 * Writes every field as text to its button models, numbers through String.valueOf, then the
	 * percentage to the level.
	 */
	private void updateInfo() {
		/* Update object models */
		ModelsHelper.setText(ssidModels, ssid);
		ModelsHelper.setText(signalModels, String.valueOf(signalLevelValue));
		ModelsHelper.setText(channelModels, String.valueOf(channel));
		ModelsHelper.setText(securityModeModels, securityMode);
		ModelsHelper.setText(securityTypeModels, securityType);
		ModelsHelper.setText(macModels, macAddress);
		ModelsHelper.setText(apMacModels, bssid);

		/* Wifi level */
		wifiLevelInfo.setValue(percentSignalLevel);
	}

	/**
	 * The periodic task only requests a scan and changes no fields; results arrive later through
	 * wifiInfoReceiver.
	 */
	private final Runnable updater = new Runnable() {
		@Override
		public void run() {
			WifiManager manager = Application.getWifiManager();
			if (manager != null) {
				manager.startScan();
			}
		}
	};

	/**
	 * Runs for both supplicant state changes and scan results; when the WifiManager is missing or
	 * Wi-Fi is off, the fields are cleared but the models keep their previous text.
	 */
	private final BroadcastReceiver wifiInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			clearValues();

			WifiManager manager = Application.getWifiManager();
			if (manager != null && manager.isWifiEnabled()) {
				WifiInfo info = manager.getConnectionInfo();
				// Connection info must be filled first, because the scan-result and configuration
				// lookups below match on the SSID it sets.
				fillConnectionInfo(info);
				List<ScanResult> results = manager.getScanResults();
				fillScanResults(results);
				fillSecurityType(manager);
				updateInfo();
			}
		}
	};

}
