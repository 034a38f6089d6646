package com.weltero.tpc.tp4.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;

/**
 * BrightnessManager
 */

public final class BrightnessManager implements Manager, PortCodeConstants, LevelManager.LevelChangeListener {

    /**
     * Tp4Fragment reference to tp4Page
     */
    private final Tp4Fragment tp4Fragment;

    /**
     * Buttons that display the brightness value as text.
     */
    private final ArrayList<ButtonModel> buttonModels;

    /**
     * Level info of the brightness value at level port code 0:1.
     */
    private final LevelManager.LevelInfo brightnessLevelInfo;

    /**
     * Brightness value, a float in range 0-1.
     */
    private float brightness;

    /**
     * isRunning boolean variable, for managers that are running on the
     * resumed or stopped application state.
     */
    private boolean isRunning;

    /**
     * Creates a new instance of {@code BrightnessManager}.
     *
     * @param tp4Fragment reference to tp4Page.
     */

    public BrightnessManager(Tp4Fragment tp4Fragment) {
        this.tp4Fragment = tp4Fragment;
        buttonModels = tp4Fragment.tp4Project.buttonModels.get(ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_SETUP_BRIGHTNESS));
        brightnessLevelInfo = tp4Fragment.levelManager.getLevelInfo(ModelsHelper.createPortCode(SETUP_PORT, LEVEL_CODE_PANEL_SETUP_BRIGHTNESS));
    }

    /**
     * Recognizes a change in the dynamic level port. It sets the brightness value
     * of the device to the current level port, and associates that value with the
     * text field of a button.
     *
     * @param levelPortCode  integer value, level port code
     * @param levelPortValue integer value between -32,768 and 32,767 (signed 16-bit integer)
     */
    @Override
    public void onLevelChange(Integer levelPortCode, int levelPortValue) {
        //the acceptable brightness range is between 0 and 100 levels
        if ((levelPortValue >= 0 && levelPortValue <= 100)) {
            // Level 0..100 maps to window brightness 0..1. For example, 40 gives 0.4.
            brightness = levelPortValue / 100f;
            setBrightness(brightness);
            ModelsHelper.setText(buttonModels, Integer.toString(Math.round(levelPortValue)));
        }
    }

    /**
     * Adds a level change listener and obtains the current level of the device,
     * and associates that value with the text field of a button.
     */
    @Override
    public void start(Context context) {
        if (!isRunning) {
            isRunning = true;
            // The listener is registered before the initial value is set below, so that value can
            // reach onLevelChange.
            brightnessLevelInfo.addLevelChangeListener(this);
            final ContentResolver contentResolver = Application.getContext().getContentResolver();
            int initLevel;
            try {
                // System brightness is 0..255 and is scaled to 0..100 with integer division. For
                // example, 128 gives 50.
                initLevel = (Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) * 100) / 255;
            } catch (Settings.SettingNotFoundException e) {
                Logger.w(e);
                // If the system setting is missing, the level starts at the midpoint, 50.
                initLevel = 50;
            }
            brightnessLevelInfo.setValue(initLevel);
        }
    }

    /**
     * Removes a level change listener on application exit state.
     */
    @Override
    public void stop() {
        if (isRunning) {
            isRunning = false;
            brightnessLevelInfo.removeLevelChangeListener(this);
        }
    }

    /**
     * Applies the desired brightness value of your application window.
     * Values outside the range are clamped to (0..1].
     *
     * @param value The desired brightness value. The value has to be in the range [0..1].
     */

    public void setBrightness(float value) {
        // A negative screenBrightness means no override, and 0 is fully dark. Anything at or below
        // 0 therefore becomes 0.01, so the override stays in effect and the screen stays lit.
        if (value <= 0) {
            value = 0.01f;
        }
        if (value > 1) {
            value = 1;
        }
        final Activity activity = tp4Fragment.getActivity();
        // When the fragment has no activity, nothing is applied. The stored brightness still lets
        // restoreBrightness apply it later.
        if (activity != null) {
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = value;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Restores the brightness value to the last set brightness value.
     */

    public void restoreBrightness() {
        // This reapplies the last level accepted by onLevelChange. Before any level change the
        // field is 0, which is applied as 0.01.
        setBrightness(brightness);
    }
}
