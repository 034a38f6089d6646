/*
 * Sets the borders of an element's first and last states. The parameter may name a border style,
 * name a single border, or give a border index as a number or a character.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.info.BorderPalette;
import com.weltero.tpc.tp4.model.info.BorderStyle;
import com.weltero.tpc.utils.StringUtils;

import java.util.ArrayList;

public final class BDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        ArrayList<Border> borders = new ArrayList<>(2);
        BorderPalette palette = fragment.tp4Project.borderPalette;
        // A style supplies separate off and on borders, while any other match yields one border
        // used for both states.
        BorderStyle style = palette.getBordersForStyle(StringUtils.trimForName(parameters));

        if (style != null) {
            borders.add(style.offStateBorder);
            borders.add(style.onStateBorder);
        } else {
            Border border = palette.getBorderByName(StringUtils.trimForName(parameters), false);

            if (border == null) {
                int borderIndex;
                try {
                    borderIndex = Integer.parseInt(StringUtils.trimForNumber(parameters));
                } catch (NumberFormatException e) {
                    if (parameters.isEmpty()) {
                        return;
                    }
                    // When the trimmed text is not a number, the first character's code point
                    // becomes the index, e.g. "A" gives 65. Empty text returns with no change.
                    borderIndex = parameters.codePointAt(0);
                }
                border = palette.getBorderByIndex(borderIndex);
            }

            borders.add(border);
            borders.add(border);
        }

        // The list is drained in order, so the first entry, which is the off border for a style,
        // goes to the first state and the second goes to the last state.
        StateModel firstState = element.getState(element.getFirstStateIndex());
        firstState.setBorder(borders.remove(0));

        StateModel lastState = element.getState(element.getLastStateIndex());
        lastState.setBorder(borders.remove(0));
    }
}
