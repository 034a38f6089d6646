/*
 * Moves and resizes a button from comma-separated left, top, right and bottom values with an
 * optional fifth field "rel". The values are checked against the project's screen size, and
 * without "rel" they are shifted by the origin of the popup that holds the button before
 * setDimensions is called.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.manager.PopupManager;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

import java.util.Collection;

public final class RDataCommandHandler implements BMFHandler {


    public static void rExecute(ButtonModel button, String data, Tp4Fragment tp4Fragment) {
        data = data.trim();
        String[] split = data.split(",");
        // Fewer than four fields leave the button unchanged; fields after the fifth are ignored.
        if (split == null || split.length < 4) {
            return;
        }
        boolean relative = false;

        if (split.length > 4) {
            if ("rel".equalsIgnoreCase(split[4].trim())) {
                relative = true;
            }
        }

        int[] vals = new int[split.length];
        // Only the first four fields are parsed; one that is not an integer is logged and aborts
        // the command.
        for (int x = 0; x < 4; x++) {
            try {
                vals[x] = Integer.parseInt(split[x].trim());
            } catch (NumberFormatException e) {
                Logger.w(e);
                return;
            }
        }
        int left = vals[0];
        int right = vals[2];
        int top = vals[1];
        int bottom = vals[3];

        //Check inside of coordinates
        if (left < 0 && relative) {
            left = 0;
        } else if (left >= tp4Fragment.tp4Project.screenWidth) {
            return;
        }
        if (right < 0 && relative) {
            right = 0;
        } else if (right >= tp4Fragment.tp4Project.screenWidth) {
            return;
        }

        if (top < 0 && relative) {
            top = 0;
        } else if (top >= tp4Fragment.tp4Project.screenHeight) {
            return;
        }
        if (bottom < 0 && relative) {
            bottom = 0;
        } else if (bottom >= tp4Fragment.tp4Project.screenHeight) {
            return;
        }

        // The rectangle must be at least 4 wide and 4 high: "10,20,110,70" passes at 100 by 50,
        // while "10,20,12,70" is dropped.
        if (right - left < 4 || bottom - top < 4) {
            return;
        }

        if (!relative) {
            //On a popup, make the coordinates relative to the popup's position
            PageController pageController = tp4Fragment.getPageController(button.getParentName());
            if (pageController != null && pageController.model.isPopup()) {
                int parentTopX, parentTopY;
                // The popup manager's animated position for the current page is preferred, with
                // the page model's own x and y as the fallback.
                PopupManager.PopupInfo popupInfo = tp4Fragment.popupManager.getPopupInfo(pageController, tp4Fragment.pagingManager.getCurrentPage().model.getId());
                if (popupInfo == null) {
                    parentTopX = Math.round(pageController.model.getX());
                    parentTopY = Math.round(pageController.model.getY());
                } else {
                    parentTopX = Math.round(popupInfo.animProps.getX());
                    parentTopY = Math.round(popupInfo.animProps.getY());
                }
                // For a popup at 200,100, the absolute rectangle 250,150,350,250 becomes
                // 50,50,150,150; the screen checks above ran on the unshifted values.
                left -= parentTopX;
                top -= parentTopY;
                right -= parentTopX;
                bottom -= parentTopY;
            }
        }

        button.setDimensions(left, top, right, bottom);
    }

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        if (target instanceof ButtonModel) {
            ButtonModel button = (ButtonModel) target;
            rExecute(button, data, tp4Fragment);
        }
    }
}
