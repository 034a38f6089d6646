package com.weltero.tpc.tp4.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;

/**
 * BatteryInfoManager class is used for registering the info about docking status and get battery level
 * and send it in Netlinx device.
 */

public final class BatteryInfoManager implements Manager, PortCodeConstants {

    /**
     * Docked state.
     */
    private static final String DOCKED_STATE = "dock";
    /**
     * Undocked state.
     */
    private static final String UNDOCKED_STATE = "undock";

    /**
     * Address port one charge key.
     */
    private static final Integer ADDRESS_PORT_BATTERY_ONE_CHARGE_KEY = ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_PORT_BATTERY_ONE_CHARGE);
    /**
     * Address port one discharge key.
     */
    private static final Integer ADDRESS_PORT_BATTERY_ONE_DISCHARGE_KEY = ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_PORT_BATTERY_ONE_DISCHARGE);
    /**
     * Address port both batteries charge key.
     */
    private static final Integer ADDRESS_PORT_BOTH_BATTERIES_CHARGE_KEY = ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_PORT_BOTH_BATTERIES_CHARGE);
    /**
     * Address port both batteries discharge key.
     */
    private static final Integer ADDRESS_PORT_BOTH_BATTERIES_DISCHARGE_KEY = ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_PORT_BOTH_BATTERIES_DISCHARGE);
    /**
     * Level port battery one charge key.
     */
    private static final Integer LEVEL_PORT_BATTERY_ONE_CHARGE_KEY = ModelsHelper.createPortCode(SETUP_PORT, LEVEL_PORT_BATTERY_ONE_CHARGE);
    /**
     * Level port both batteries charge key.
     */
    private static final Integer LEVEL_PORT_BOTH_BATTERIES_CHARGE_KEY = ModelsHelper.createPortCode(SETUP_PORT, LEVEL_PORT_BOTH_BATTERIES_CHARGE);
    /**
     * Level port battery one discharge key.
     */
    private static final Integer LEVEL_PORT_BATTERY_ONE_DISCHARGE_KEY = ModelsHelper.createPortCode(SETUP_PORT, LEVEL_PORT_BATTERY_ONE_DISCHARGE);

    /**
     * Key code for setup dock status in panel setup menu
     */
    private static final Integer channelCodePanelSetupDockingStatus = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_PanelSetupDockingStatus);


    /**
     * Holds a current battery level
     */
    private int batteryLevel = 0;
    /**
     * Docking status 0-unknown, 1-undocked, 2-docked (charging).
     */
    private int isDocking = 0;
    /**
     * Tp4Fragment reference to Tp4Page
     */
    private final Tp4Fragment tp4Fragment;

    /**
     * Receives info about battery status
     */
    private final BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // A missing "level" extra reads as 0. A missing "plugged" extra reads as -1, which
                // is treated as undocked below.
                int level = intent.getIntExtra("level", 0);
                int plugged = intent.getIntExtra("plugged", -1);

                boolean needsChangeButtons = false;

                if (batteryLevel != level) {
                    needsChangeButtons = true;
                    batteryLevel = level;
                }
                // Only AC or USB power counts as docked (2). Every other value, including wireless
                // and a missing extra, counts as undocked (1). The argument is therefore always
                // positive, so onDocked only takes its state-change branch here.
                if (onDocked(plugged == BatteryManager.BATTERY_PLUGGED_AC
                        || plugged == BatteryManager.BATTERY_PLUGGED_USB ? 2 : 1)) {
                    needsChangeButtons = true;
                    // Button visibility is recomputed only when the docking state actually flips.
                    onBatteryStatusChange();
                }
                // Levels are pushed when either the level or the docking state changed, so a dock
                // change also republishes an unchanged level.
                if (needsChangeButtons) {
                    onBatteryLevelChange();
                }
            }
        }
    };

    /**
     * level PortCode {@link Integer} for the current battery level to display in its port address
     */
    private final LevelManager.LevelInfo batteryLevelInfo;

    /**
     * Level PortCode {@link Integer} for one battery charging
     */
    private final LevelManager.LevelInfo batteryOneChargeLevelInfo;

    /**
     * Level PortCode {@link Integer} for both batteries charging in cradle
     */
    private final LevelManager.LevelInfo batteryBothChargeLevelInfo;

    /**
     * Level PortCode {@link Integer} for one battery discharging
     */
    private final LevelManager.LevelInfo batteryOneDischargeLevelInfo;

    /**
     * isRunning boolean variable, for managers that are running on the
     * resumed or stopped application state.
     */
    private boolean isRunning = false;

    /**
     * Optional PortCode {@link Integer} for cradle channel
     */
    private final Integer cradleChannel;

    /**
     * Creates a new instance of {@code BatteryInfoManager}.
     *
     * @param tp4Fragment reference to tp4Page.
     */
    public BatteryInfoManager(final Tp4Fragment tp4Fragment) {
        this.tp4Fragment = tp4Fragment;
        batteryLevelInfo = tp4Fragment.levelManager.getLevelInfo(ModelsHelper.createPortCode(tp4Fragment.tp4Project.batteryLevelPort,
                tp4Fragment.tp4Project.batteryLevelCode));
        batteryOneChargeLevelInfo = tp4Fragment.levelManager.getLevelInfo(LEVEL_PORT_BATTERY_ONE_CHARGE_KEY);
        batteryBothChargeLevelInfo = tp4Fragment.levelManager.getLevelInfo(LEVEL_PORT_BOTH_BATTERIES_CHARGE_KEY);
        batteryOneDischargeLevelInfo = tp4Fragment.levelManager.getLevelInfo(LEVEL_PORT_BATTERY_ONE_DISCHARGE_KEY);
        // The cradle channel exists only when both port and code are positive. Otherwise it stays
        // null and no cradle output is ever sent.
        if (tp4Fragment.tp4Project.cradleChannelPort > 0 && tp4Fragment.tp4Project.cradleChannelCode > 0) {
            cradleChannel = ModelsHelper.createPortCode(tp4Fragment.tp4Project.cradleChannelPort,
                    tp4Fragment.tp4Project.cradleChannelCode);
        } else {
            cradleChannel = null;
        }
    }

    /**
     * Indicates whether the device is docked
     *
     * @return {@code true} if is docked, {@code false} otherwise
     */
    private boolean isCharging() {
        return isDocking == 2;
    }

    /**
     * If parameter {@code isCharging} is greater than zero and differs from the current docking
     * status, the status is stored and the cradle channel, the panel setup channel and
     * (if enabled) the {@code dock}/{@code undock} message on port 1 are updated.
     * Otherwise the current status is sent again and {@link #onBatteryLevelChange} is fired.
     *
     * @param isCharging indicates docking status.
     * @return true if isDocking is changed
     */

    public boolean onDocked(int isCharging) {
        boolean needsChangeButtons = false;

        // A value of 0 or less does not change the state. It resends the current cradle channel,
        // dock message and levels instead.
        if (isCharging > 0) {
            if (this.isDocking != isCharging) {
                needsChangeButtons = true;
                this.isDocking = isCharging;
                if (cradleChannel != null)
                    tp4Fragment.netLinxManager.sendOutputChannel(cradleChannel, (isDocking == 2));
                // Channel 0:292 mirrors the docked state for the panel setup menu. ChannelManager
                // fires its listeners only when the value differs.
                tp4Fragment.channelManager.setChannel(channelCodePanelSetupDockingStatus, isDocking == 2);
                // The dock/undock string on port 1 is sent only when docking notifications are
                // enabled in the preferences.
                if (Application.getPrefs().isDockingNotif()) {
                    tp4Fragment.netLinxManager.sendString((short) 1,
                            isDocking == 2 ? DOCKED_STATE : UNDOCKED_STATE);
                }
            }
        } else {
            if (cradleChannel != null)
                tp4Fragment.netLinxManager.sendOutputChannel(cradleChannel, (isDocking == 2));
            if (Application.getPrefs().isDockingNotif()) {
                tp4Fragment.netLinxManager.sendString((short) 1,
                        isDocking == 2 ? DOCKED_STATE : UNDOCKED_STATE);
            }
            onBatteryLevelChange();
        }
        return needsChangeButtons;
    }

    /**
     * Registers a BroadcastReceiver to detect the current battery
     * level by fetching general information about the battery.
     */
    @Override
    public void start(Context context) {
        // The guard keeps the receiver from being registered twice. Because ACTION_BATTERY_CHANGED
        // is sticky, the current battery state is delivered as soon as the receiver is registered.
        if (!isRunning) {
            isRunning = true;
            Application.getContext().registerReceiver(batteryInfoReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            final IntentFilter dockIntentsFilter = new IntentFilter();
            dockIntentsFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            dockIntentsFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            dockIntentsFilter.addAction(Intent.ACTION_DOCK_EVENT);
        }
    }

    /**
     * Unregisters previous broadcast receivers.
     * Stop listening for broadcast intents.
     */
    @Override
    public void stop() {
        if (isRunning) {
            isRunning = false;
            // Unregistering must use the same application context that start registers on.
            Application.getContext().unregisterReceiver(batteryInfoReceiver);
        }
    }

    /**
     * Sets the current battery level on all battery level infos.
     */
    private void onBatteryLevelChange() {
        // All four levels get the same value whatever the docking state. Which one is seen depends
        // on the button visibility set in onBatteryStatusChange.
        batteryOneChargeLevelInfo.setValue(batteryLevel);
        batteryBothChargeLevelInfo.setValue(batteryLevel);
        batteryOneDischargeLevelInfo.setValue(batteryLevel);
        batteryLevelInfo.setValue(batteryLevel);
    }

    /**
     * Set visibility of button with the given device address and port according
     * to {@link #isDocking} status.
     */
    private void onBatteryStatusChange() {
        // Charge buttons are hidden when not charging, and discharge buttons are hidden while
        // charging.
        setButtonsVisibility(ADDRESS_PORT_BATTERY_ONE_CHARGE_KEY, !isCharging());
        setButtonsVisibility(ADDRESS_PORT_BOTH_BATTERIES_CHARGE_KEY, !isCharging());
        setButtonsVisibility(ADDRESS_PORT_BATTERY_ONE_DISCHARGE_KEY, isCharging());
        setButtonsVisibility(ADDRESS_PORT_BOTH_BATTERIES_DISCHARGE_KEY, isCharging());
    }

    /**
     * Set visibility of all button states with the given device address
     * and port according to given parameter {@code isHidden}.
     *
     * @param key      device address of the button
     * @param isHidden true if button is not visible or false otherwise
     */
    private void setButtonsVisibility(Integer key, boolean isHidden) {
        final ArrayList<ButtonModel> buttonModelArrayList = tp4Fragment.tp4Project.buttonModels.get(key);
        // When the project has no buttons at this address, there is nothing to hide or show.
        if (buttonModelArrayList == null)
            return;

        for (ButtonModel buttonModel : buttonModelArrayList) {
            buttonModel.setHidden(isHidden);
        }
    }
}
