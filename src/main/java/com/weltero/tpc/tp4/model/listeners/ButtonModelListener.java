/*
 * Adds callbacks for a button model's visibility and enabled-state changes to ModelListener.
 */
package com.weltero.tpc.tp4.model.listeners;

public interface ButtonModelListener extends ModelListener
{
    void onVisibilityStateChange();
    void onEnableStateChange();
}
