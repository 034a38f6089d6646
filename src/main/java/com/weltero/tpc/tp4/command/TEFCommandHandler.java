/*
 * Applies a named text effect from the project's palette. Parse looks up the trimmed value in the
 * palette. Execute goes through the base class only when the lookup found an effect. performAction
 * sets it on the whole model when the range includes state 0, otherwise on each listed state.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.TextEffect;

public final class TEFCommandHandler extends RangedStatedCommandHandler {

    private TextEffect textEffect;

    @Override
    public void parse(final String entryPayload, final short entryPort, final Tp4Fragment tp4Fragment) {
        super.parse(entryPayload, entryPort, tp4Fragment);
        // A null value is looked up as an empty name rather than causing a NullPointerException on
        // trim.
        value = value == null ? "" : value.trim();
        textEffect = tp4Fragment.tp4Project.textEffectPalette.get(value);
    }

    @Override
    public void execute(final Tp4Fragment tp4Fragment) {
        // An unknown name leaves textEffect null, so nothing is changed.
        if(textEffect != null){
            super.execute(tp4Fragment);
        }
    }

    @Override
    protected void performAction(final BaseModel processingModel, final Tp4Fragment tp4Fragment) {
        if(statesRange.contains((short) 0)) {
            processingModel.setTextEffect(textEffect);
        } else{
            for(final int stateNumber:statesRange) {
                // State numbers count from 1; state 1 maps to index 0, and missing states are
                // skipped.
                final StateModel stateModel = processingModel.getState(stateNumber - 1);
                if(stateModel != null) {
                    stateModel.setTextEffect(textEffect);
                }
            }
        }
    }
}
