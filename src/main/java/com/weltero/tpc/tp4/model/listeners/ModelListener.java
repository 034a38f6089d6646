/*
 * Callbacks for a model's state, size, position and view changes.
 */
package com.weltero.tpc.tp4.model.listeners;

import com.weltero.tpc.tp4.model.controls.BaseModel;

public interface ModelListener
{
    void onStateChange(BaseModel baseModel);
    void onSizeChange();
    void onPositionChange();
    void onViewChange();
}
