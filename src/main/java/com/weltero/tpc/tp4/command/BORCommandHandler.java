/*
 * Resolves the command value to borders from the project's border palette and applies that list to
 * every addressed button model. The value is tried as a style name, which yields both its
 * off-state and on-state borders, then as a border name, then as a palette index. Execute runs
 * only when at least one border was found.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.BorderID;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.info.BorderPalette;
import com.weltero.tpc.tp4.model.info.BorderStyle;
import com.weltero.tpc.utils.StringUtils;

import java.util.ArrayList;

/**
 * ^BOR Defines the border type that will be drawn around a button.
 *
 */
public final class BORCommandHandler extends ButtonModelCommandHandler {

    /**
     * The same list instance is handed to setBorders on every addressed button.
     */
    private ArrayList<Border> borders = new ArrayList<>(2);

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        super.parse(command, port, tp4Fragment);

        // Cleared on each parse, so a value that resolves to nothing leaves the list empty and
        // suppresses execute.
        borders.clear();
        value = ((value == null) ? value : value.trim());
        if (value != null) {
            // A value beginning with the popup-status border name is cut to exactly that name and
            // looked up without trimForName.
            boolean hasWindows = value.startsWith(BorderID.POPUP_STATUS.getName());
            if (hasWindows) {
                value = BorderID.POPUP_STATUS.getName();
            }

            BorderPalette borderPalette = tp4Fragment.tp4Project.borderPalette;
            BorderStyle borderStyle = borderPalette
                .getBordersForStyle(hasWindows ? value : StringUtils.trimForName(value));

            if (borderStyle != null) {
                borders.add(borderStyle.offStateBorder);
                borders.add(borderStyle.onStateBorder);
            } else {
                Border border = borderPalette.getBorderByName(StringUtils.trimForName(value), false);
                if (border == null && !value.isEmpty()) {
                    int index;
                    try {
                        index = Integer.parseInt(StringUtils.trimForNumber(value));
                    } catch (NumberFormatException e) {
                        // A non-numeric value such as "A" falls back to its first code point, 65,
                        // as the index.
                        index = value.codePointAt(0);
                    }
                    border = borderPalette.getBorderByIndex(index);
                }

                if (border != null) {
                    borders.add(border);
                }
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        if (!borders.isEmpty()) {
            super.execute(tp4Fragment);
        }
    }

    @Override
    protected void performAction(ButtonModel buttonModel) {
        buttonModel.setBorders(borders);
    }
}
