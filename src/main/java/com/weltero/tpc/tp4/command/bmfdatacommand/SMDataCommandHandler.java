/*
 * Submits the text of a text input button: it builds a string from the button name and its first
 * state's prepared text, sends it with sendString, and then clears the button text.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.enums.ButtonType;

import java.util.Collection;

public final class SMDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        if (target != null) {
            if (target instanceof ButtonModel) {
                ButtonModel buttonModel = (ButtonModel) target;
                //If button as text input set sends the kybd message for it
                if (buttonModel.getButtonType() == ButtonType.TEXT_INPUT) {
                    String baseString = buttonModel.getName();
                    if (baseString == null) {
                        // A button without a name falls back to the "KEYB-" prefix.
                        baseString = "KEYB-";
                    }
                    // A dash is added when it is missing, so a button named "KEYB" with text "abc"
                    // sends "KEYB-abc".
                    if (!baseString.endsWith("-")) {
                        baseString += "-";
                    }
                    StateModel state = buttonModel.getState(0);
                    // Without a first state, nothing is sent and the text is kept.
                    if (state != null) {
                        baseString += state.getTextModel().getPreparedText();
                        //Just send it on, no fancy parsing here.
                        tp4Fragment.netLinxManager.sendString((short) 1, baseString);
                        // The text is cleared only after the send, so the sent string already
                        // holds it.
                        buttonModel.setText("");
                    }
                }
            }
        }
    }
}
