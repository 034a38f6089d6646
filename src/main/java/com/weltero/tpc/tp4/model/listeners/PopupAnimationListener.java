/*
 * Callbacks that pass animation properties when a popup's animation or clip rectangle changes.
 */
package com.weltero.tpc.tp4.model.listeners;

import com.weltero.tpc.tp4.animation.AnimProps;

/**
 *animation of popup container
 */
public interface PopupAnimationListener
{
    void onAnimationChange(AnimProps animProps);
    void onClipRectChanged(AnimProps animProps);
}
