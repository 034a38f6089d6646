package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.utils.Logger;

/**
 * Handles the PHP! (POPUP NAME, HIDE POSITION (XPOS, YPOS)) event.<br>
 * Description: Sets the position that popups will be moved to if they are using a PopupEffect that includes a hide movement.
 */
public final class PHPCommandHandler implements CommandHandler {

    private String popupName;
    private Integer x;
    private Integer y;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        popupName = null;
        y = x = null;
        String[] result;

        // The first five characters are dropped. The rest must be POPUPNAME;X,Y.
        String params = commandEvent.substring(5);

        if (params != null) {
            result = params.split(";");

            // Exactly two ';' parts and exactly two coordinates are required, otherwise nothing is
            // set. Coordinates are not trimmed, so "100, 50" fails to decode.
            if (result.length > 0 && result.length == 2) {
                popupName = result[0];

                String[] coordinates = result[1].split(",");
                if (coordinates.length == 2) {
                    try {
                        // If y fails after x succeeded, x stays set but execute still needs both
                        // values.
                        x = Integer.decode(coordinates[0]);
                        y = Integer.decode(coordinates[1]);
                    } catch (NumberFormatException ex) {
                        Logger.v(ex.toString());
                    }
                }
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        // Popup names not found in the project are ignored.
        if (popupName != null && x != null && y != null) {
            PageModel pageModel = tp4Fragment.tp4Project.popupModelsMap.get(popupName);
            if (pageModel != null) {
                pageModel.setHideEffectPosition(x, y);
            }
        }
    }
}
