package com.weltero.tpc.tp4.model.listeners;

/**
 *change info for controller
 */
public interface ControllerListener
{
    /**
     * Called with no arguments, so the listener reads the new feedback itself.
     */
    void onFeedbackChange();
}
