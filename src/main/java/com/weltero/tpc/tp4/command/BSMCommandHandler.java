/*
 * Parses a single address code following the first '-' of the command. For every text input button
 * at that port and address, it builds a string from the button name and the prepared text of the
 * button's first state, sends it through the fragment's netLinxManager, and then empties that
 * state's text. The ranged base parse is not called, so only port and addressCode are set.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.enums.ButtonType;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;

/**
 *
 * ^BSM Sends the text of each text input button at the given address, prefixed
 * by the button name (or "KEYB-" when it has none) followed by '-', and then
 * clears the text.
 *
 */
public final class BSMCommandHandler extends RangedCommandHandler {

    private short addressCode = 0;

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        this.port = port;
        addressCode = 0;
        if (command != null) {
            // With no '-', indexOf gives -1 and index becomes 0, which is rejected; a trailing '-'
            // makes index equal to the length and is rejected too. "^BSM-5" yields address 5.
            int index = command.indexOf('-') + 1;
            if (index > 0 && index < command.length()) {
                try {
                    addressCode = Short.parseShort(command.substring(index).trim());
                } catch (NumberFormatException ex) {
                    Logger.d(ex);
                }
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        // Address 0 means no code was parsed, so nothing is sent.
        if (addressCode != 0) {
            Integer portCode = ModelsHelper.createPortCode(port, addressCode);
            ArrayList<ButtonModel> buttonModels = tp4Fragment.tp4Project.buttonModels.get(portCode);
            if (buttonModels != null) {
                for (ButtonModel buttonModel : buttonModels) {
                    if (buttonModel.getButtonType() == ButtonType.TEXT_INPUT) {
                        String commandString = buttonModel.getName();
                        if (commandString == null) {
                            commandString = "KEYB-";
                        }
                        // A name "Pin" becomes "Pin-", so with text "1234" the sent string is
                        // "Pin-1234".
                        if (!commandString.endsWith("-")) {
                            commandString += "-";
                        }
                        StateModel stateModel = buttonModel.getState(0);
                        if (stateModel != null) {
                            // The text is prepared before getPreparedText is read, so the sent
                            // string reflects the current state text.
                            stateModel.getTextModel().prepareText(buttonModel);
                            String text = stateModel.getTextModel().getPreparedText();
                            commandString += (text != null ? text : "");
                            // The string is sent on port 1 whatever port the command came in on.
                            tp4Fragment.netLinxManager.sendString((short) 1, commandString);

                            // prepareText runs again after clearing, so the prepared text matches
                            // the now empty state text.
                            stateModel.setText("");
                            stateModel.getTextModel().prepareText(buttonModel);
                        }
                    }
                }
            }
        }
    }
}
