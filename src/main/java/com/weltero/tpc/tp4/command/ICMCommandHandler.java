/*
 * Drives the intercom's listen/talk mode and its mic and speaker levels. parse splits the text
 * after the first '-' into a mode name and an optional value, and execute maps the name
 * case-insensitively to a numeric mode before touching the intercom. Listen and talk both advance
 * to the next stored intercom mode, while the two level modes parse the value as an integer
 * volume.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.intercom.Intercom;
import com.weltero.tpc.utils.Logger;

/**
 * Handles the ICM! (MODE, LEVEL) event.<br>
 * Description: Applies the listen or talk mode, or sets the mic or speaker level to the specified level.
 */
public final class ICMCommandHandler implements CommandHandler {

    public static final String  ICM_STR_LISTEN          = "LISTEN";
    public static final String  ICM_STR_TALK            = "TALK";
    public static final String  ICM_STR_MICLEVEL        = "MICLEVEL";
    public static final String  ICM_STR_SPEAKERLEVEL    = "SPEAKERLEVEL";

    /**
     * Numeric mode codes used only inside execute to pick the branch.
     */
    public static final int ICM_INT_LISTEN              = 0x00;
    public static final int ICM_INT_TALK                = 0x01;
    public static final int ICM_INT_SPEAKERLEVEL        = 0x03;
    public static final int ICM_INT_MICLEVEL            = 0x04;

    private String icmMode;
    private String icmValue;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        // Both fields are cleared first so that a null command cannot reuse values left by an
        // earlier command.
        icmValue = null;
        icmMode = null;

        if (commandEvent != null) {
            // Spaces are removed before splitting, so "ICM-MICLEVEL, 50" yields mode "MICLEVEL"
            // and value "50"; without a comma the whole remainder becomes the mode and the value
            // stays null.
            commandEvent = commandEvent.substring(commandEvent.indexOf('-') + 1).replaceAll(" ", "");
            String[] params = commandEvent.split(",");
            if (params.length > 1) {
                icmMode = params[0];
                icmValue = params[1];
            } else {
                icmMode = commandEvent;
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        Logger.v("ICMCommandHandler:handleEvent");

        int icmModeExe;

        // Any unknown or missing mode returns here, before the shared fragment is replaced and
        // before the intercom instance is requested.
        if (icmMode != null) {
            if (icmMode.equalsIgnoreCase(ICM_STR_LISTEN)) {
                icmModeExe = ICM_INT_LISTEN;
            }
            else if (icmMode.equalsIgnoreCase(ICM_STR_TALK)) {
                icmModeExe = ICM_INT_TALK;
            }
            else if (icmMode.equalsIgnoreCase(ICM_STR_MICLEVEL)) {
                icmModeExe = ICM_INT_MICLEVEL;
            }
            else if (icmMode.equalsIgnoreCase(ICM_STR_SPEAKERLEVEL)) {
                icmModeExe = ICM_INT_SPEAKERLEVEL;
            }else {
                return;
            }
        } else {
            return;
        }

        // InternalCommand posts the intercom's feedback to this static fragment, so it must be set
        // before the intercom can report changes.
        InternalCommand.tp4Fragment = tp4Fragment;
        Intercom intercom = Intercom.getInstance(true);

        if (intercom != null) {
            switch (icmModeExe) {
                case ICM_INT_LISTEN:
                case ICM_INT_TALK: {
                    Logger.v("Mode: " + icmModeExe + " Applying next intercom mode");
                    // The intercom is told to change only when it reports that a next mode was
                    // applied.
                    boolean result = intercom.applyNextIntercomMode();

                    if (result)  {
                        intercom.change();
                    }

                    break;
                }

                default: {
                    int value = 0;
                    try {
                        // A missing value reaches parseInt as null, which throws
                        // NumberFormatException like any non-numeric text, so the level falls back
                        // to 0.
                        value = Integer.parseInt(icmValue);
                    } catch (NumberFormatException e) {
                        Logger.w(e.toString());
                    }

                    if (icmModeExe == ICM_INT_SPEAKERLEVEL) {
                        intercom.setSpeakerVolume(value, true);
                    }else {
                        intercom.setMicVolume(value, true);
                    }
                }
            }
        }
    }
}
