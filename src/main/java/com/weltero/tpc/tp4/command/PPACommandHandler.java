/*
 * Hides every popup on a page. parse takes the text after the first '-' as the page name, and
 * execute posts the hiding to the UI handler, using the current page when no name was given.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.PageController;

/**
 * Handles the PPA! (PAGENAME) event.<br>
 * Description: Turns off all popups on a page. If no page is specified then the current page is used.
 */
public final class PPACommandHandler implements CommandHandler {

    private String pageName;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        pageName = null;

        if (commandEvent != null) {
            int start = commandEvent.indexOf('-') + 1;
            // A missing '-' makes start 0 and a trailing '-' makes start equal the length; both
            // leave the name null.
            if (start > 0 && start < commandEvent.length()) {
                pageName = commandEvent.substring(start);
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        if (TextUtils.isEmpty(pageName)) {
            // The current page is taken now, on the calling thread, so the popups hidden are those
            // of the page current when the command ran, not when the post runs.
            final PageController currentPage = tp4Fragment.pagingManager.getCurrentPage();
            tp4Fragment.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    tp4Fragment.popupManager.hideAllPopupsOnPage(currentPage.model);
                }
            });
        } else {
            // A local copy keeps the posted task tied to this command's name, even if the handler
            // parses another command first.
            final String pageName = this.pageName;
            tp4Fragment.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    tp4Fragment.popupManager.hideAllPopupsOnPage(pageName);
                }
            });
        }
    }
}
