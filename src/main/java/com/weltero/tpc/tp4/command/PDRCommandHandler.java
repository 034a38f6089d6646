/*
 * Sets whether a named popup resets its position. parse drops the first five characters, splits
 * the rest on ';' into a popup name and a number, and execute updates the matching popup page
 * model only when both were read.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.utils.Logger;

/**
 * Handles the PDR! (POPUPNAME, TRUEFALSE) event.<br>
 * Description: Sets whether the position of a popup page is reset.
 */
public final class PDRCommandHandler implements CommandHandler {

    private String popupName;
    private Integer resetPos;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        popupName = null;
        resetPos = null;
        String[] result;

        // The first five characters are removed as the command prefix; a shorter command throws
        // here.
        String params = commandEvent.substring(5);

        if (params != null) {
            result = params.split(";");
            if (result.length > 0) {
                popupName = result[0].trim();
                if (result.length > 1) {
                    try {
                        // Decoding failure leaves resetPos null, so execute does nothing.
                        resetPos = Integer.decode(result[1].trim());
                    } catch (NumberFormatException e) {
                        Logger.w(e);
                    }
                }
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        if (resetPos != null && !TextUtils.isEmpty(popupName)) {
            PageModel pageModel = tp4Fragment.tp4Project.popupModelsMap.get(popupName);
            if (pageModel != null) {
                // Only 1 enables the reset; 0, 2 or any other number disables it.
                pageModel.setResetPos(resetPos == 1);
            }
        }
    }
}
