/*
 * Maps a button model's feedback mode and channel state onto the button's state index, and answers
 * touch hit tests for it. onFeedbackChange runs once from the constructor and again through the
 * ControllerListener callback. Each run drops the existing channel and blink subscriptions, then
 * re-subscribes to match the current feedback. Channel updates then arrive through
 * onChannelChange, while blink ticks arrive through executeBlink, which posts to the application
 * handler. Press and release drive MOMENTARY feedback and level control. turnOn and turnOff choose
 * the last or first state index, swapped for INVERT, and subclasses may override both.
 */
package com.weltero.tpc.tp4.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.manager.ChannelManager;
import com.weltero.tpc.tp4.manager.StateAnimationManager;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.enums.BorderID;
import com.weltero.tpc.tp4.model.enums.Feedback;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.listeners.ControllerListener;
import com.weltero.tpc.tp4.resource.ResourceManager;

/**
 * Button controller for general buttons and multistate general buttons.
 */
public class GeneralButtonController extends AbstractButtonController implements
		ChannelManager.ChannelChangeListener, ControllerListener {
	/* ============================================================
	 * Private Fields
	 * ============================================================
	 */
	private final ResourceManager resourceManager;
	/**
	 * Protected so subclasses can animate state changes; it is fetched per model from the
	 * fragment's stateAnimationManager.
	 */
	protected final StateAnimationManager.StateAnimator stateAnimator;

	/* ============================================================
	 * Constructor
	 * ============================================================
	 */
	public GeneralButtonController(ButtonModel buttonModel, Tp4Fragment tp4Fragment) {
		super(buttonModel, tp4Fragment);
		resourceManager = tp4Fragment.resourceManager;
		// Uses the inherited model set by the super constructor, so it must follow that call.
		stateAnimator = tp4Fragment.stateAnimationManager.getStateAnimator(model);

		// The animator must already be assigned here, because onFeedbackChange calls turnOn and
		// turnOff, which a subclass override may run against stateAnimator.
		buttonModel.setControllerListener(this);
		onFeedbackChange();
	}

	/* ============================================================
	 * Implemented Methods (ControllerListener)
	 * ============================================================
	 */
	@Override
	public void onFeedbackChange() {
		boolean hasChannel = model.hasChannel();
		Integer channelKey = model.getChannelPortCode();
		boolean channelValue = false;

		// The current value is read first so it can be replayed below. Removing both subscriptions
		// before any re-add keeps repeated feedback changes from registering this controller
		// twice.
		if (hasChannel) {
			channelValue = channelManager.getChannel(channelKey);
			channelManager.removeChannelChangeListener(channelKey, this);
			blinkManager.detach(this);
		}

		// MOMENTARY starts in the off state and is turned on only while pressed, through
		// handlePressFeedback.
		switch (model.getFeedback()) {
			case NONE:
				turnOff();
				break;
			case ON:
				turnOn();
				break;
			case BLINK:
			case INVERT:
			case CHANNEL:
				// Replays the current channel value at once, so the button shows the right state
				// without waiting for the next channel event.
				if (hasChannel) {
					channelManager.addChannelChangeListener(channelKey, this);
					onChannelChange(channelKey, channelValue);
				}
				else {
					turnOff();
				}
				break;
			case MOMENTARY:
				turnOff();
				break;
		}
	}

	/* ============================================================
	 * Implemented Methods (TouchableController).
	 * ============================================================
	 */
	@Override
	public boolean isTouchable(float x, float y) {
		boolean touchable = false;

		// Coordinates are local to the button, and width and height are exclusive bounds.
		if ((x < 0) || (x >= model.getWidth()) || (y < 0) || (y >= model.getHeight())) {
			touchable = false;
		}
		else if (model.isDisabled()) {
			touchable = false;
		}
		else {
			switch (model.getTouchStyle()) {
				case BOUNDING_BOX:
					touchable = true;
					break;
				case PASS_THROUGH:
					touchable = false;
					break;
				// Any other touch style falls back to a per-pixel alpha test of the rendered
				// current state.
				default:
					touchable = isPixelVisible(Math.round(x),
						Math.round(y));
					break;
			}
		}

		return touchable;
	}

	/* ============================================================
	 * Public Methods
	 * ============================================================
	 */
	@Override
	public void onChannelChange(Integer portCode, boolean channelValue) {
		// Disabled buttons ignore channel events, and feedback modes other than BLINK, INVERT and
		// CHANNEL do nothing here.
		if (!model.isDisabled()) {
			switch (model.getFeedback()) {
				case BLINK:
					if (channelValue) {
						blinkManager.attach(this);
					}
					else {
						// Detaching alone could leave the button in whichever blink phase it last
						// had, so it is forced off as well.
						blinkManager.detach(this);
						turnOff();
					}
					break;
				case INVERT:
				// INVERT shares this branch; the swap of on and off states happens inside turnOn
				// and turnOff.
				case CHANNEL:
					if (channelValue) {
						turnOn();
					}
					else {
						turnOff();
					}
					break;
			}
		}
	}

	public void executeBlink(final boolean blinkStateOn) {
		if (!model.isDisabled()) {
			switch (model.getButtonType()) {
				case GENERAL:
				case MULTISTATE_GENERAL:
					// The state change runs later on the handler's thread, not inside this call,
					// and it is skipped for other button types.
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
					break;
			}
		}
	}

	/**
	 * Reads the current channel value and replays it through the same path as a live channel
	 * event.
	 */
	public void onChannelChange() {
		if (model.hasChannel()) {
			onChannelChange(model.getChannelPortCode(),
				channelManager.getChannel(model.getChannelPortCode()));
		}
	}

	public void powerUpForChannel() {
		if (model.hasChannel()) {
			// A disabled button is forced off. Otherwise the channel value is replayed unless
			// wasCommandANI reports true, in which case the state is left as it is.
			if (model.isDisabled()) {
				turnOff();
			}
			else if (!model.wasCommandANI()) {
				onChannelChange(model.getChannelPortCode(),
					channelManager.getChannel(model.getChannelPortCode()));
			}
		}
	}

	/* ============================================================
	 * Overridden Methods (Controller)
	 * ============================================================
	 */
	@Override
	public void onRelease(float x,
	                      float y) {
		// The inherited release logic runs first, then MOMENTARY feedback, then the stop of any
		// relative level stepping.
		super.onRelease(x, y);
		handleReleaseFeedback();
		handleReleaseLevelControl();
	}

	@Override
	public void onRelease(float x,
	                      float y,
	                      boolean handleMove) {
		// The handleMove flag is ignored.
		onRelease(x, y);
	}

	/* ============================================================
	 * Overridden Methods (ButtonController)
	 * ============================================================
	 */
	@Override
	public void handlePressLogic(float x,
	                             float y) {
		// Feedback is applied before the inherited press logic, and level control after it.
		handlePressFeedback();
		super.handlePressLogic(x, y);
		handlePressLevelControl();
	}

	/* ============================================================
	 * Private Methods
	 * ============================================================
	 */
	private void handlePressFeedback() {
		switch (model.getFeedback()) {
			case MOMENTARY:
				turnOn();
				break;
		}
	}

	/**
	 * For example, with first index 1 and last index 3, on means 3, and under INVERT on means 1.
	 */
	public void turnOn() {
		if (model.getFeedback() == Feedback.INVERT) {
			model.setStateIndex(model.getFirstStateIndex());
		}
		else {
			model.setStateIndex(model.getLastStateIndex());
		}
	}

	private void handlePressLevelControl() {
		if (model.hasLevel()) {
			switch (model.getLevelControlType()) {
				// ABSOLUTE animates the level toward the control value within the range, using the
				// up and down times. RELATIVE keeps stepping at the repeat time until
				// handleReleaseLevelControl stops it.
				case ABSOLUTE:
					levelInfo.animateTo(model.getRangeLow(), model.getRangeHigh(),
						model.getRangeUpTime(),
						model.getRangeDownTime(),
						model.getLevelControlValue());
					break;
				case RELATIVE:
					levelInfo.animateWithStepping(model.getRangeLow(), model.getRangeHigh(),
						model.getLevelControlValue(), model.getLevelControlRepeatTime());
					break;
			}
		}
	}

	private void handleReleaseFeedback() {
		switch (model.getFeedback()) {
			case MOMENTARY:
				turnOff();
				break;
		}
	}

	public void turnOff() {
		// A disabled button always shows its first state, whatever the feedback mode.
		if (model.isDisabled()) {
			model.setStateIndex(model.getFirstStateIndex());
		}
		else {
			if (model.getFeedback() == Feedback.INVERT) {
				model.setStateIndex(model.getLastStateIndex());
			}
			else {
				model.setStateIndex(model.getFirstStateIndex());
			}
		}
	}

	private void handleReleaseLevelControl() {
		if (model.hasLevel()) {
			switch (model.getLevelControlType()) {
				case RELATIVE:
					levelInfo.stopStepAnimation();
					break;
			}
		}
	}

	/**
	 * States that have a border, or that have no chameleon, bitmap or icon content, count as
	 * visible everywhere inside the bounds. Points beyond the shared offscreen buffer count as not
	 * visible.
	 */
	private boolean isPixelVisible(int x,
	                               int y) {
		boolean visible = true;

		if ((x < 0) || (x >= model.getWidth()) || (y < 0) || (y >= model.getHeight())) {
			visible = false;
		}
		else {
			StateModel state = model.getCurrentState();
			Border b = state.getBorder();
			boolean isBorderEmpty = (b == null) || (b.borderID == BorderID.VOID);

			boolean hasChameleon = !TextUtils.isEmpty(state.getChameleonImageName());
			boolean hasBitmap = !TextUtils.isEmpty(state.getBitmapName());
			boolean hasIcon = tp4Fragment.tp4Project.icons.containsKey(
				state.getIconSlot());

			// Only borderless states with image content are checked per pixel.
			if (isBorderEmpty && (hasChameleon || hasBitmap || hasIcon)) {
				Bitmap buffer = resourceManager.getOffscreenBuffer();

				if ((buffer == null) || (x >= buffer.getWidth()) || (y
					>= buffer.getHeight())) {
					visible = false;
				}
				else {
					Canvas bufferCanvas = resourceManager.getBufferCanvas();
					// The buffer is shared, so it is cleared to transparent before rendering to
					// keep earlier drawings out of this test.
					buffer.eraseColor(0x00000000);
					tp4Fragment.stateRenderer.render(bufferCanvas, model, state);

					int pixel = buffer.getPixel(x, y);

					// Only fully transparent pixels are treated as not touchable.
					if (Color.alpha(pixel) <= 0) {
						visible = false;
					}
				}
			}
		}

		return visible;
	}
}
