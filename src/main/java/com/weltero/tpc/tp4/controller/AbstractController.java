/*
 * Turns Android motion events into press, move and release calls for one control and sends its
 * channel state. processMotionEvent keeps an isPressed flag and the last position per controller,
 * so each accepted press is followed by at most one release. A press sends the channel on and
 * routes local port 0 channels to the color picker, key input, intercom or clock manager; a
 * release sends the channel off and routes them again. The no-argument onRelease and
 * handlePressLogic let other code finish a press or rerun its logic at the last touched position.
 */
package com.weltero.tpc.tp4.controller;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.net.intercom.Intercom;
import com.weltero.tpc.tp4.manager.IntercomManager;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

public abstract class AbstractController implements Controller {
    public final BaseModel model;
    public final Tp4Fragment tp4Fragment;
    protected final NetLinxManager netLinxManager;
    protected final boolean hasChannel;
    protected final Integer channelPortCode;
    private boolean isPressed;
    private float lastX;
    private float lastY;

    public AbstractController(BaseModel model, Tp4Fragment tp4Fragment) {
        this.model = model;
        this.tp4Fragment = tp4Fragment;
        netLinxManager = tp4Fragment.netLinxManager;


        // Read once at construction, so later changes to the model's channel do not alter what
        // press and release send.
        hasChannel = model.hasChannel();
        channelPortCode = model.getChannelPortCode();
    }
    @Override
    public void onPress(float x, float y) {
        playSound();
        handlePressLogic(x, y);
    }
    public void handlePressLogic(float px, float py) {
        handleChannel();
        handleSetupPorts();
    }

    /**
     * Обработка каналов
     */
    private void handleChannel() {
        if (hasChannel) {
            netLinxManager.sendChannel(channelPortCode, true);
        }
    }
    /**
     * Обработка сетапов
     */
    private void handleSetupPorts() {

        // Only port 0 channels trigger local handlers, and the first match wins: color picker,
        // then key input, then intercom, then the clock manager, which is reached only for a
        // ButtonModel.
        if (model.getChannelPort() == 0) {
            short channelCode = model.getChannelCode();

            if (tp4Fragment.colorPickerManager.isColorSetActor(channelCode)) {
                tp4Fragment.colorPickerManager.setColorFrom(model);
            } else if (tp4Fragment.textInputManager.isKeyInputActor(channelCode)) {
                tp4Fragment.textInputManager.pressKeyInputFrom(model);
            } else if (IntercomManager.hasChannelPair((short) 0, channelCode)) {
                Intercom.getInstance(true).getManager().inputChannel(true, channelCode);
            } else if (model instanceof ButtonModel)
            {
                tp4Fragment.clockManager.channelPressed((ButtonModel) model);
            }
        }
    }

    @Override
    public void onRelease(float x, float y) {

        if (hasChannel) {
            netLinxManager.sendChannel(channelPortCode, false);
        }

        // The local release has no color-picker branch. Anything that is not a key input or an
        // intercom channel goes to the clock manager.
        if (model.getChannelPort() == 0) {
            short channelCode = model.getChannelCode();

            if (tp4Fragment.textInputManager.isKeyInputActor(channelCode)) {
                tp4Fragment.textInputManager.releaseKeyInputFrom(model);
            } else if (IntercomManager.hasChannelPair((short) 0, channelCode)) {
                Intercom.getInstance(true).getManager().inputChannel(false, channelCode);
            } else {
                tp4Fragment.clockManager.channelReleased(model);
            }
        }
    }
    protected void playSound() {
        if (isDoubleBeep()) {
            tp4Fragment.mPlayer.beepDouble(false);
        } else {
            tp4Fragment.mPlayer.beepSingle(false);
        }
    }
    public void playStartSound() {
        String sound = model.getCurrentState().getSound();
        if (!TextUtils.isEmpty(sound)) {
            tp4Fragment.mPlayer.beepUser(sound, false);
        }
    }

    protected boolean isDoubleBeep() {
        // By default a control beeps twice only when it is neither draggable nor bound to a
        // channel.
        return !model.isDraggable() && !hasChannel;
    }
    public static boolean processMotionEvent(AbstractController controller, MotionEvent motionEvent, boolean useMove) {
        int action = motionEvent.getActionMasked();
        int actionIndex = motionEvent.getActionIndex();
        // This always resolves to index 0, so an event whose action belongs to another pointer,
        // such as a second finger going down or up, returns false.
        int activePi = motionEvent.findPointerIndex(motionEvent.getPointerId(0));

        if (activePi != actionIndex) {
            return false;
        }

        float x = motionEvent.getX(activePi);
        float y = motionEvent.getY(activePi);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second down while pressed is ignored, and isTouchable may reject the point,
                // leaving the controller unpressed.
                if (!controller.isPressed) {
                    if (controller.isTouchable(x, y)) {
                        controller.isPressed = true;
                        controller.onPress(x, y);
                        controller.lastX = x;
                        controller.lastY = y;
                        return true;
                    }
                }
                return false;

            }
            case MotionEvent.ACTION_MOVE:
                if (controller.isPressed) {
                    // Moves are forwarded only when useMove is set; otherwise the last position is
                    // not updated either.
                    if (useMove) {
                        controller.onMove(x, y);
                        controller.lastX = x;
                        controller.lastY = y;
                        return true;
                    }
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (controller.isPressed) {
                    // The flag is cleared before the release call, so a release handler that
                    // reenters this method cannot release twice.
                    controller.isPressed = false;
                    controller.onRelease(x, y, useMove);
                    return true;
                }
                return false;

            }
        }
        return false;
    }
    protected abstract void onRelease(float x, float y, boolean handleMove);

    public void onRelease() {
        // Uses the two-argument release at the last recorded position and clears the flag only
        // after it, so nothing happens when no press is active.
        if (isPressed) {
            onRelease(lastX, lastY);
            isPressed = false;
        }
    }
    public void handlePressLogic() {
        // Reruns the press logic at the last recorded position without a beep or a password check.
        handlePressLogic(lastX, lastY);
    }
}
