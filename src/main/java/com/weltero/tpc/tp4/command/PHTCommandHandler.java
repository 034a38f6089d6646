/*
 * Sets the hide time of a named popup. parse expects exactly two ';' fields after the first five
 * characters, and execute stores the decoded time multiplied by 100 on the popup's page model.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;

/**
 * Handles the PHT! (POPUP NAME, HIDE TIME) event.<br>
 * Description: Sets a popup closing time for a popup page.
 */
public final class PHTCommandHandler implements CommandHandler {

    private String popupName;
    private Integer hideTime;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        popupName = null;
        hideTime = null;
        String[] params;

        String tempParams = commandEvent.substring(5);
        if (tempParams != null) {
            params = tempParams.split(";");

            // Exactly two fields are needed; one or three fields leave both values null.
            if (params.length == 2) {
                try {
                    popupName = params[0];
                    hideTime = Integer.decode(params[1]);
                } catch (NumberFormatException e) {
                    // The name is cleared along with the time, so a bad number never leaves a
                    // half-parsed command.
                    popupName = null;
                    hideTime = null;
                }
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        if (popupName != null && hideTime != null) {
            PageModel pageModel = tp4Fragment.tp4Project.popupModelsMap.get(popupName);
            if (pageModel != null) {
                // Scaled by 100 before storing: a hide time of 5 becomes 500.
                pageModel.setHideTime(hideTime * 100);
            }
        }
    }
}
