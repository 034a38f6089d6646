/*
 * Callbacks for a model being dynamically hidden or shown with a named text effect, and for its
 * icon count or current icon state changing.
 */
package com.weltero.tpc.tp4.model.listeners;

import com.weltero.tpc.tp4.model.controls.BaseModel;

/**
 *dynamics state change
 */
public interface DynamicsListener
{
    void onDynamicHiding(BaseModel baseModel, String mTextEffectName);
    void onDynamicShowing(BaseModel baseModel, String mTextEffectName);
    void onIconChange(BaseModel model, int iconCount, int currState);
}
