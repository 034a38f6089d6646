/*
 * Animates multistate general buttons at one address from a start state to an end state over a
 * time. parse lets the ranged base parse the address, then reads four comma-separated numeric
 * groups from the command. execute skips unless all three values parsed. performAction posts the
 * animation to the application handler through the fragment's state animator.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.manager.StateAnimationManager;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.ButtonType;
import com.weltero.tpc.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ANICommandHandler extends RangedStatedCommandHandler {
    /**
     * Null marks a value the last parse could not read.
     */
    private Integer startState, endState, time;

    @Override
    public void execute(Tp4Fragment fragment) {
        if (startState == null || endState == null || time == null) {
            return;
        }
        super.execute(fragment);
    }

    @Override
    protected void performAction(final BaseModel controller, final Tp4Fragment fragment) {
        if (controller instanceof ButtonModel && ((ButtonModel) controller).getButtonType() == ButtonType.MULTISTATE_GENERAL) {
            // Copied into finals for the posted runnable, so a later parse cannot change them
            // before it runs.
            final Integer start = startState;
            final Integer end = endState;
            final int t = time;
            final ButtonModel buttonModel = (ButtonModel) controller;
            // A start of 0 runs even when the button has no visible observers; other starts
            // animate only buttons that have them.
            if (start == 0 || buttonModel.hasVisibleObservers()) {
                Application.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        StateAnimationManager.StateAnimator stateAnimator = fragment.stateAnimationManager.getStateAnimator(buttonModel);
                        // States are one-based in the command and zero-based for the animator, so
                        // 1 to 3 becomes 0 to 2.
                        stateAnimator.animate(start - 1, end - 1, t, fragment);
                    }
                });
            }
        }
    }

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        startState = endState = time = null;
        if (fullCommand != null) {
            super.parse(fullCommand, addressPort, fragment);
            Matcher m = ANI_PATTERN.matcher(fullCommand);
            // Example: "ANI-7,1,4,5" gives start 1, end 4 and time 500; group 1, here 7, is not
            // read here.
            if (m.find() && m.groupCount() == 4)
                try {
                    // Each value is read as decimal, so "010" gives 10. A group holding '.' or
                    // '&' throws and leaves later fields null.
                    startState = Integer.parseInt(m.group(2));
                    endState = Integer.parseInt(m.group(3));
                    time = Integer.parseInt(m.group(4)) * 100;
                } catch (NumberFormatException e) {
                    Logger.v(e.toString());
                    // not number format sequence
                }
        }
    }

    /**
     * Four runs of digits, '.' or '&' separated by commas with optional spaces; find takes the
     * first such run in the command.
     */
    private static final Pattern ANI_PATTERN = Pattern.compile("([\\.&0-9]+)\\s*,\\s*([\\.&0-9]+)\\s*,\\s*([\\.&0-9]+)\\s*,\\s*([\\.&0-9]+)");
}
