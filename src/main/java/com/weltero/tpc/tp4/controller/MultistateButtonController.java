/*
 * Replaces the superclass's instant state switches with stateAnimator animations between the first
 * and last states, with INVERT swapping the targets. While an auto-repeat animation runs, turnOn
 * prolongs the repeat and turnOff stops it. Otherwise each call starts an animation from the
 * current state index. executeBlink posts turnOn or turnOff to the application handler with no
 * button type filter, and shutDown stops the animator.
 */
package com.weltero.tpc.tp4.controller;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.Feedback;

/**
 * Controller for multi state buttons.
 */
public final class MultistateButtonController extends GeneralButtonController {
	public MultistateButtonController(ButtonModel buttonModel, Tp4Fragment tp4Fragment) {
		super(buttonModel, tp4Fragment);
	}

	/* ============================================================
	 * Overridden Methods (GeneralButtonController)
	 * ============================================================
	 */
	@Override
	public void turnOff() {
		boolean isRepeating = model.isAutoRepeat();
		boolean isRunningAnimation = stateAnimator.isRunningAnimation();
		int lastStateIndex = model.getLastStateIndex();
		int firstStateIndex = model.getFirstStateIndex();
		int targetState = model.getFeedback() == Feedback.INVERT ?
			lastStateIndex : firstStateIndex;
		int sourceState = model.getStateIndex();

		// A disabled button only has its animation disabled; no target state is applied here.
		if (model.isDisabled()) {
			stateAnimator.disableAnimation();
		}
		else if (isRunningAnimation) {
			if (isRepeating) {
				// Stop the current repeat sequence.
				stateAnimator.stopRepeat();
			}
			else {
				// A down animation never repeats, so false is passed as its repeat flag.
				stateAnimator.animateWithDownTime(sourceState, targetState, false);
			}
		}
		else {
			stateAnimator.animateWithDownTime(sourceState, targetState, false);
		}
	}

	@Override
	public void turnOn() {
		if (!model.isDisabled()) {
			boolean isRepeating = model.isAutoRepeat();
			boolean isRunningAnimation = stateAnimator.isRunningAnimation();
			int lastStateIndex = model.getLastStateIndex();
			int firstStateIndex = model.getFirstStateIndex();
			int targetState = model.getFeedback() == Feedback.INVERT ?
				firstStateIndex : lastStateIndex;
			int sourceState = model.getStateIndex();

			if (isRunningAnimation) {
				if (isRepeating) {
					// Extends the running repeat sequence instead of restarting it from the
					// current state.
					stateAnimator.prolongRepeat();
				}
				else {
					// isRepeating is always false in this branch.
					stateAnimator.animateWithUpTime(sourceState, targetState, isRepeating);
				}
			}
			else {
				stateAnimator.animateWithUpTime(sourceState, targetState, isRepeating);
			}
		}
	}

	@Override
	public void executeBlink(final boolean blinkStateOn) {
		if (!model.isDisabled()) {
			// Unlike the superclass, this posts regardless of button type.
			Application.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (blinkStateOn) {
						turnOn();
					}
					else {
						turnOff();
					}
				}
			});
		}
	}

	/* ============================================================
	 * Public Methods
	 * ============================================================
	 */
	public final void shutDown() {
		stateAnimator.shutDown();
	}
}
