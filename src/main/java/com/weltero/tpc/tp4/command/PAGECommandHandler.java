package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;

/**
 * Handles the PAGE-PageName event.<br>
 * Description: Sets the current page to the page specified by PageName(if nothing is provided after "PAGE-", then the current page shifts to the previous page).
 */
public final class PAGECommandHandler implements CommandHandler {

    private String pageName;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        pageName = null;

        if (commandEvent != null) {
            // The name is everything after the first '-': "PAGE-Main" gives "Main" and "PAGE-A-B"
            // gives "A-B". "PAGE-" or no dash leaves null, which means go to the previous page.
            int start = commandEvent.indexOf('-') + 1;
            if (start > 0 && start < commandEvent.length()) {
                pageName = commandEvent.substring(start);
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        // Paging runs on the UI handler, with the name copied so a later parse cannot change it.
        final String pageName = this.pageName;
        tp4Fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(pageName)) {
                    tp4Fragment.pagingManager.showPreviousPage();
                } else {
                    tp4Fragment.pagingManager.showPage(pageName);
                }
            }
        });
    }
}
