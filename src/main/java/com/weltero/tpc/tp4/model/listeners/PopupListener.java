/*
 * Callbacks for a popup being shown or hidden, given the page controller involved.
 */
package com.weltero.tpc.tp4.model.listeners;

import com.weltero.tpc.tp4.controller.PageController;

/**
 *listener for popup
 */
public interface PopupListener
{
    void onPopupShow(PageController controller);
    void onPopupHide(PageController controller);
}
