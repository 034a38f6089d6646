package com.weltero.tpc.tp4.model.listeners;

/**
 *listener for popup state change
 */
public interface PopupModelListener
{
    /**
     * Called with no arguments, so the listener reads the new modality itself.
     */
    void onModalityChange();
}
