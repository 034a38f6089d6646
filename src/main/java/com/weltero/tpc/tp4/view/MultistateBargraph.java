/*
 * Shows a level as one of a run of the model's states. Each view change maps the controller's
 * level onto the state index range, stores the result in the model, and then lets the base class
 * handle the change.
 */
package com.weltero.tpc.tp4.view;

import com.weltero.tpc.tp4.controller.AbstractButtonController;
import com.weltero.tpc.tp4.model.utils.LevelHelper;

/**
 * Multi state bargraph
 */
public final class MultistateBargraph extends Button {
    /**
     * Read once in the constructor, so the mapping below always uses these captured bounds.
     */
    private final int firstStateIndex;

    private final int lastStateIndex;

	/**
     * Creates multi state bargraph
     * 
	 * @param parentPage parent page
	 * @param buttonController button controller
	 */
    public MultistateBargraph(AbstractPage parentPage, AbstractButtonController buttonController) {
        super(parentPage, buttonController);
        firstStateIndex = model.getFirstStateIndex();
        lastStateIndex = model.getLastStateIndex();
        // Runs the mapping once so the initial state index matches the current level.
        onViewChange();
    }

	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.view.Button#onViewChange()
	 */
    @Override
    public void onViewChange() {
    	// A disabled bargraph falls back to the first state whatever the level.
    	int stateIndex = firstStateIndex;
    	
        if (!model.isDisabled()) {
            int level = buttonController.getLevelValue();
            int rangeLow = model.getRangeLow();
            int rangeHigh = model.getRangeHigh();
            boolean rangeInvert = model.isRangeInvert();
            
        	// Scales the level between the model's low and high range bounds onto the first and
        	// last state indexes, passing the invert flag along.
        	stateIndex = LevelHelper.scaleLevelToValueRange(level, rangeLow, rangeHigh, firstStateIndex, lastStateIndex, rangeInvert);
        }
        
        model.setStateIndex(stateIndex);
        
        super.onViewChange();
    }
}
