/*
 * Turns touch positions on a joystick button into two levels: x drives levelInfo and y drives
 * auxLevelInfo, and every level change triggers a redraw. The model's level function picks the
 * mode. ACTIVE modes set both levels straight from the finger position. DRAG modes record the
 * start levels on press and then add a scaled offset on each move. The centering variants reset
 * both levels to mid-range on release. A drag move relies on the fields that processDragStart sets
 * during the press.
 */
package com.weltero.tpc.tp4.controller;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.manager.LevelManager;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.enums.LevelFunction;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.utils.LevelHelper;

/**
 * Controller for joystick buttons.
 */
public final class JoystickController extends AbstractButtonController implements
		LevelManager.LevelChangeListener {
	/**
	 * Finger-derived start levels and the level values captured at press time; they are meaningful
	 * only after processDragStart.
	 */
	private int dragXStartLevel;
	private int dragXLevel;
	private int dragYStartLevel;
	private int dragYLevel;

	/**
	 * @param buttonModel       the model
	 * @param controller 		the tp4Fragment
	 */
	public JoystickController(ButtonModel buttonModel, Tp4Fragment controller) {
		super(buttonModel, controller);
		// Subscribes to both axes so that a change on either one repaints the view.
		levelInfo.addLevelChangeListener(this);
		auxLevelInfo.addLevelChangeListener(this);
	}

	/* ============================================================
	 * Overridden Methods (Controller)
	 * ============================================================
	 */
	@Override
	public void onMove(float x,
	                   float y) {
		switch (model.getLevelFunction()) {
			case ACTIVE:
			case ACTIVE_CENTERING:
				processMove(x, y);
				break;
			case DRAG:
			case DRAG_CENTERING:
				processDragMove(x, y);
				break;
		}
	}

	@Override
	public void onRelease(float x,
	                      float y) {
		switch (model.getLevelFunction()) {
			case ACTIVE:
				// ACTIVE keeps the final finger position as the level.
				processMove(x, y);
				break;
			case ACTIVE_CENTERING:
			case DRAG_CENTERING:
				// After release, the sliders and level meters need to be centered again.
				centerLevelValues();
				break;
			case DRAG:
				processDragMove(x, y);
				break;
		}
		super.onRelease(x, y);
	}

	@Override
	public void onRelease(float x,
	                      float y,
	                      boolean handleMove) {
		onRelease(x, y);
	}

	/* ============================================================
	 * Implemented Methods (LevelChangeListener)
	 * ============================================================
	 */
	@Override
	public void onLevelChange(Integer portCode,
	                          int levelValue) {
		super.onLevelChange(portCode, levelValue);
		model.fireViewChanged();
	}

	/* ============================================================
	 * Overridden Methods (ButtonController)
	 * ============================================================
	 */
	@Override
	public void handlePressLogic(float x,
	                             float y) {
		super.handlePressLogic(x, y);
		switch (model.getLevelFunction()) {
			case ACTIVE:
			case ACTIVE_CENTERING:
				processMove(x, y);
				break;
			case DRAG:
			case DRAG_CENTERING:
				processDragStart(x, y);
				break;
		}
	}

	/* ============================================================
	 * Private Methods
	 * ============================================================
	 */
	private void centerLevelValues() {
		// For example, range 0 to 255 gives 255 / 2 + 0 = 127 for both axes; the aux axis also
		// uses the primary range.
		int rangeHigh = model.getRangeHigh();
		int rangeLow = model.getRangeLow();
		int rangeLength = rangeHigh - rangeLow;
		levelInfo.setValue(rangeLength / 2 + rangeLow);
		auxLevelInfo.setValue(rangeLength / 2 + rangeLow);
	}

	@Override
	protected boolean isDoubleBeep() {
		// True only for a display-only joystick with no commands, no strings and no page flips.
		return (model.getLevelFunction() == LevelFunction.DISPLAY_ONLY) &&
			model.getCommands().isEmpty() && model.getStrings().isEmpty() &&
			!model.hasPageFlips();
	}

	private void processDragMove(float x,
	                             float y) {
		int rangeLength = model.getRangeHigh() - model.getRangeLow();

		// Horizontal
		int dragXLength = getLevelFromX(x) - dragXStartLevel;
		// The product is taken before dividing so that integer division keeps precision. For
		// example, increment 10, range 0 to 100 and a 50-level finger shift give 10 * 50 / 100 =
		// 5, added to the level held at press time.
		int newValue = model.getRangeDragIncrement() * dragXLength / rangeLength;
		levelInfo.setValue(dragXLevel + newValue);

		// Vertical
		int dragYLength = getLevelFromY(y) - dragYStartLevel;
		newValue = model.getRangeDragIncrement() * dragYLength / rangeLength;
		auxLevelInfo.setValue(dragYLevel + newValue);
	}

	/**
	 * Removes the border fill from both sides, clamps to the usable pixels 0..x1, and scales that
	 * span to the level range.
	 */
	private int getLevelFromX(float x) {
		StateModel state = model.getCurrentState();
		Border b = state.getBorder();

		int l = 0;
		int r = 0;

		if (b != null) {
			l = b.fillLeft;
			r = b.fillRight;
		}

		// For example, width 100 with fills of 5 and 5 gives x1 = 89. x1 is floored at 0 when the
		// fills exceed the width.
		int x1 = Math.max(model.getWidth() - l - r - 1, 0);
		int xValue = Math.round(x - l);

		if (xValue < 0) {
			xValue = 0;
		}
		else if (xValue > x1) {
			xValue = x1;
		}

		return LevelHelper.scaleValueToLevelRange(xValue, 0, x1,
			model.getRangeLow(), model.getRangeHigh(), model.isRangeInvert());
	}

	/**
	 * Same mapping as the x axis, using the top and bottom fills and the aux invert flag.
	 */
	private int getLevelFromY(float y) {
		StateModel state = model.getCurrentState();
		Border b = state.getBorder();

		int t = 0;
		int bo = 0;

		if (b != null) {
			t = b.fillTop;
			bo = b.fillBottom;
		}

		int y1 = Math.max(model.getHeight() - t - bo - 1, 0);
		int yValue = Math.round(y - t);

		if (yValue < 0) {
			yValue = 0;
		}
		else if (yValue > y1) {
			yValue = y1;
		}

		return LevelHelper.scaleValueToLevelRange(yValue, 0, y1,
			model.getRangeLow(), model.getRangeHigh(), model.isRangeAuxInvert());
	}

	/**
	 * Captures both the finger's level and the current level, so later moves become relative
	 * offsets.
	 */
	private void processDragStart(float x,
	                              float y) {
		dragXStartLevel = getLevelFromX(x);
		dragXLevel = levelInfo.getValue();

		dragYStartLevel = getLevelFromY(y);
		dragYLevel = auxLevelInfo.getValue();
	}

	private void processMove(float x,
	                         float y) {
		levelInfo.setValue(getLevelFromX(x));
		auxLevelInfo.setValue(getLevelFromY(y));
	}
}
