/*
 * Parses four screen coordinates and rejects them when a corner falls off the project screen or
 * the box is under 4 pixels wide or tall. Otherwise it sets them as dimensions on every button
 * model at the addressed codes. For buttons on a popup page, the popup's position is subtracted so
 * the stored coordinates are relative to the popup. A rejection leaves at least one coordinate
 * null, which stops execute.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.manager.PopupManager;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * ^BSP Defines the size and position of a button. The value is matched against
 * the pattern (\d+)\s*,\s*(\d+)\s*,\s*(\d+)\s*,\s*(\d+), whose four capturing
 * groups give the top left and bottom right corners in screen coordinates.
 *
 */
public final class BSPCommandHandler extends RangedCommandHandler {
    private static Pattern BSP_PATTERN = Pattern.compile("(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)");

    private Integer topLeftX;
    private Integer topLeftY;
    private Integer bottomRightX;
    private Integer bottomRightY;

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        // All four are reset first, so a failed match leaves them null and execute does nothing.
        topLeftX = topLeftY = bottomRightX = bottomRightY = null;
        if (command != null) {
            super.parse(command, port, tp4Fragment);

            Matcher matcher = BSP_PATTERN.matcher(value);
            // find matches the four numbers anywhere in the value, so surrounding text is ignored.
            if (matcher.find() && matcher.groupCount() == 4) {
                // Each value is read as decimal, so a leading zero is ignored and "010" gives 10.
                topLeftX = Integer.parseInt(matcher.group(1));
                topLeftY = Integer.parseInt(matcher.group(2));
                bottomRightX = Integer.parseInt(matcher.group(3));
                bottomRightY = Integer.parseInt(matcher.group(4));

                // Only the first failing check nulls a coordinate, which is enough because execute
                // needs all four. On a 1024-wide screen, topLeftX 1024 is rejected and 1023
                // passes.
                if (topLeftX >= tp4Fragment.tp4Project.screenWidth) {
                    topLeftX = null;
                } else if (bottomRightX >= tp4Fragment.tp4Project.screenWidth) {
                    bottomRightX = null;
                } else if (topLeftY >= tp4Fragment.tp4Project.screenHeight) {
                    topLeftY = null;
                } else if (bottomRightY >= tp4Fragment.tp4Project.screenHeight) {
                    bottomRightY = null;
                } else if (bottomRightX - topLeftX < 4 || bottomRightY - topLeftY < 4) {
                    topLeftX = null;
                }
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        if (topLeftX != null && topLeftY != null && bottomRightX != null && bottomRightY != null) {
            for (Short addressCode : codeRange) {
                Integer portCode = ModelsHelper.createPortCode(port, addressCode);
                ArrayList<ButtonModel> buttonModels = tp4Fragment.tp4Project.buttonModels.get(portCode);
                if (buttonModels != null) {
                    for (ButtonModel buttonModel : buttonModels) {
                        // Buttons on pages that are not popups keep offsets of 0, so the screen
                        // coordinates are stored unchanged.
                        int parentTopX = 0;
                        int parentTopY = 0;

                        PageController pageController = tp4Fragment.getPageController(buttonModel.getParentName());
                        if (pageController != null && pageController.model.isPopup()) {
                            PopupManager.PopupInfo popupInfo = tp4Fragment.popupManager
                                .getPopupInfo(pageController, tp4Fragment.pagingManager.getCurrentPage().model.getId());
                            if (popupInfo != null) {
                                parentTopX = Math.round(popupInfo.animProps.getX());
                                parentTopY = Math.round(popupInfo.animProps.getY());
                            } else {
                                parentTopX = Math.round(pageController.model.getX());
                                parentTopY = Math.round(pageController.model.getY());
                            }
                        }

                        // A popup at (100, 50) with the command value 200,100,300,200 stores
                        // 100,50,200,150.
                        buttonModel.setDimensions(topLeftX - parentTopX, topLeftY - parentTopY,
                                                  bottomRightX - parentTopX, bottomRightY - parentTopY);
                    }
                }
            }
        }
    }
}
