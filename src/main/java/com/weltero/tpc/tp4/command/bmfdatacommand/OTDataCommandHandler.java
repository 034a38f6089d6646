/*
 * Looks up a feedback mode from the data and sets it on a button; a value for which the lookup
 * yields null, or a target that is not a ButtonModel, changes nothing.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.Feedback;

import java.util.Collection;

public final class OTDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        Feedback feedback = Feedback.find(data);
        if (feedback != null) {
            if (target instanceof ButtonModel) {
                ButtonModel button = (ButtonModel) target;
                button.setFeedback(feedback);
            }
        }
    }
}
