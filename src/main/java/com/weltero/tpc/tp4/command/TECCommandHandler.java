/*
 * Applies a text-effect colour from the base ranged colour handler. A state range containing 0
 * sets it on the whole model; otherwise each listed state gets it.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

public final class TECCommandHandler extends RangedColorHandler {

    @Override
    protected void performAction(final BaseModel processingModel, final Tp4Fragment tp4Fragment) {
        if(statesRange.contains((short) 0)) {
            processingModel.setTextEffectColor(color);
        } else{
            for(final int stateNumber:statesRange) {
                // State numbers count from 1, so state 1 is index 0; states the model lacks are
                // skipped.
                final StateModel stateModel = processingModel.getState(stateNumber - 1);
                if(stateModel != null) {
                    stateModel.setTextEffectColor(color);
                }
            }
        }
    }
}
