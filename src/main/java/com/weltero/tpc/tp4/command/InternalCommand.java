package com.weltero.tpc.tp4.command;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;

/**
 * Just for information purposes
 *
 * The panel's own feedback (the intercom's) to its buttons, as the master's would be. The changes
 * are posted to the UI thread and go to the fragment of the last intercom command.
 */
public class InternalCommand {

    static Tp4Fragment tp4Fragment;

    /**
     * Sets the specified channel to be on or off.
     */
    public static void changeChannel(final short port, final short code, final int level) {
        Application.getHandler().post(new Runnable() {
            @Override
            public void run() {
                tp4Fragment.channelManager.setChannel(ModelsHelper.createPortCode(port, code), level != 0);
            }
        });
    }

    /**
     * Uses the text sent to change the address text.
     */
    public static void changeAddressText(final short port, final short code, final String text) {
        Application.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ButtonModel> buttons = tp4Fragment.tp4Project.buttonModels.get(ModelsHelper.createPortCode(port, code));
                if (buttons != null) {
                    for (ButtonModel buttonModel : buttons) {
                        buttonModel.setText(text);
                    }
                }
            }
        });
    }

    /**
     * Updates the slider (pull-up) button so that it displays the current level value.
     */
    public static void changeLevelValue(final short port, final short code, final int level) {
        Application.getHandler().post(new Runnable() {
            @Override
            public void run() {
                tp4Fragment.levelManager.getLevelInfo(ModelsHelper.createPortCode(port, code)).setValueFromMaster(level);
            }
        });
    }
}
