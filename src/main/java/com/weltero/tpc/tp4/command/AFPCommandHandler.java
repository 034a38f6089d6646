/*
 * Changes the displayed page with an animation. parse reads a comma-separated page name,
 * animation, origin and time after the first '-', clamps the time to 3 to 30, and resolves the
 * animation type from the animation and origin. execute posts the change to the UI handler and
 * goes to the previous page when the name is empty.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tasks.xml.AnimationParseHelper;
import com.weltero.tpc.tp4.model.enums.PageAnimation;
import com.weltero.tpc.utils.Logger;

public final class AFPCommandHandler implements CommandHandler {
    private String pageName;
    private String animation;
    private PageAnimation animationType;
    private int origin;
    private int animationTime;
    /**
     * execute multiplies the time by 100, so the default 15 is passed as 1500.
     */
    private final int DEFAULT_FLIP_TIME = 15;
    private final int DEFAULT_ORIGIN = 5;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        pageName = null;
        animation = null;
        origin = DEFAULT_ORIGIN;
        animationTime = DEFAULT_FLIP_TIME;

        // pos is 0 when there is no '-' and equals the length when '-' is the last character; both
        // leave pageName null, which execute treats as going to the previous page.
        int pos = fullCommand.indexOf('-') + 1;
        if (pos > 0 && pos < fullCommand.length()) {
            String[] afpParams = fullCommand.substring(pos).trim().split(",");
            // Example: "AFP-Main,,3,10" gives page Main, an empty animation, origin 3 and time 10.
            pageName = afpParams.length > 0 && afpParams[0] != null ? afpParams[0].trim() : "";
            animation = afpParams.length > 1 && afpParams[1] != null ? afpParams[1].trim() : "";
            // A non-numeric origin or time is logged as a warning and the default is kept.
            if (afpParams.length > 2 && afpParams[2] != null)
                try {
                    origin = Integer.parseInt(afpParams[2].trim());
                } catch (NumberFormatException e) {
                    Logger.w(e);
                }
            if (afpParams.length > 3 && afpParams[3] != null)
                try {
                    animationTime = Integer.parseInt(afpParams[3].trim());
                } catch (NumberFormatException e) {
                    Logger.w(e);
                }
        }

        // Clamping applies to defaults and parsed values alike: 50 becomes 30 and 1 becomes 3.
        if (animationTime > 30) animationTime = 30;
        else if (animationTime < 3) animationTime = 3;

        animationType = AnimationParseHelper.parse(animation, origin);
    }

    @Override
    public void execute(final Tp4Fragment fragment) {
        // The page change is posted to the fragment's UI handler rather than run on the calling
        // thread, with the values copied so a later parse cannot change them.
        final String pageName = this.pageName;
        final PageAnimation animationType = this.animationType;
        final int animationTime = this.animationTime;
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(pageName))
                    fragment.pagingManager.showPreviousPage(animationType, animationTime * 100);
                else
                    fragment.pagingManager.showPage(pageName, animationType, animationTime * 100);
            }
        });
    }
}
