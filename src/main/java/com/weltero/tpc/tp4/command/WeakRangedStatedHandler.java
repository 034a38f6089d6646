/*
 * Base for commands whose text begins with two numeric ranges and optional trailing text. parse
 * fills the port, code range, state range and value. execute then finds every button for each
 * port/code pair and hands it to the subclass's performAction.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command with parameter in format: range, range, text
 * text may be empty
 */
public abstract class WeakRangedStatedHandler implements CommandHandler {
    /**
     * A range is made of digits, dots and ampersands. The optional comma after the second range is
     * consumed, so "1&3,2, hi" gives the ranges "1&3" and "2" and the value " hi". find() lets the
     * match start anywhere in the text.
     */
    private static final Pattern TEXT_COMMAND_PATTERN = Pattern.compile("([\\.&0-9]+)\\s*,\\s*([\\.&0-9]+)\\s*,?");
    protected short port;
    protected Collection<Short> codeRange;
    protected Collection<Short> statesRange;
    protected String value;

    @Override
    public void parse(String commandText, short port, Tp4Fragment fragment) {
        this.port = port;
        // All fields are reset first, so null or unmatched text leaves empty ranges and a null
        // value, and execute then does nothing.
        codeRange = statesRange = Collections.emptyList();
        value = null;

        if (commandText == null) {
            return;
        }

        Matcher textCommandMatcher = TEXT_COMMAND_PATTERN.matcher(commandText);
        if (textCommandMatcher.find() && textCommandMatcher.groupCount() == 2) {
            codeRange = CommandHelper.getRange(textCommandMatcher.group(1));
            statesRange = CommandHelper.getRange(textCommandMatcher.group(2));

            if (textCommandMatcher.end() < commandText.length()) {
                value = commandText.substring(textCommandMatcher.end());
            } else {
                value = "";
            }
        }
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        if (statesRange != null && value != null) {
            for (Short codeValue : codeRange) {
                // Buttons are keyed by a combined port/code integer, and codes with no buttons are
                // skipped.
                Integer buttonCode = ModelsHelper.createPortCode(port, codeValue);
                ArrayList<ButtonModel> buttons = fragment.tp4Project.buttonModels.get(buttonCode);

                if (buttons != null) {
                    for (ButtonModel buttonModel : buttons) {
                        performAction(buttonModel);
                    }
                }
            }
        }
    }

    protected abstract void performAction(ButtonModel buttonModel);
}
