package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.Feedback;
import com.weltero.tpc.utils.StringUtils;

/**
 * Parses a !OT data command and applies the result to the model. This sets the feedback method.
 */
public final class OTDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel model,
                       String feedbackString,
                       Tp4Fragment page) {

        // Only buttons have a feedback method; other models are left unchanged.
        if (model instanceof ButtonModel) {
            ButtonModel button = (ButtonModel) model;

            feedbackString = StringUtils.trimForName(feedbackString);
            Feedback feedback = Feedback.find(feedbackString);
            // When Feedback.find gives null, the current feedback is kept.
            if (feedback != null)
                button.setFeedback(feedback);
        }
    }
}
