/*
 * Base press handling for button-like controls, built on the channel and setup-port handling of
 * AbstractController. A press beeps, then either opens the password popup or runs
 * handlePressLogic, which handles channels and setup ports, then page flips, then commands, then
 * strings, in that order. The managers are read from the fragment once at construction, and the
 * controller listens to its level so the model's level value follows level changes.
 */
package com.weltero.tpc.tp4.controller;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.tp4.command.CommandExecutor;
import com.weltero.tpc.tp4.manager.BlinkManager;
import com.weltero.tpc.tp4.manager.ChannelManager;
import com.weltero.tpc.tp4.manager.LevelManager;
import com.weltero.tpc.tp4.manager.PagingManager;
import com.weltero.tpc.tp4.manager.PopupManager;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.enums.Feedback;
import com.weltero.tpc.tp4.model.info.PageFlip;
import com.weltero.tpc.utils.Logger;

public abstract class AbstractButtonController
        extends AbstractController
        implements ButtonController, LevelManager.LevelChangeListener {
    protected final ChannelManager channelManager;
    protected final PopupManager popupManager;
    protected final PagingManager pagingManager;
    protected final CommandExecutor commandExecutor;
    protected final NetLinxManager netLinxManager;
    protected final BlinkManager blinkManager;
    protected final LevelManager.LevelInfo levelInfo;
    protected final LevelManager.LevelInfo auxLevelInfo;
    /**
     * AbstractController keeps its own final model reference taken at construction, so reassigning
     * this field does not change the model used by the base class's channel and setup handling.
     */
    public ButtonModel model;

    protected AbstractButtonController(ButtonModel model, Tp4Fragment tp4Controller) {
        super(model, tp4Controller);
        this.model = model;
        channelManager = tp4Controller.channelManager;
        popupManager = tp4Controller.popupManager;
        pagingManager = tp4Controller.pagingManager;
        commandExecutor = tp4Controller.commandExecutor;
        netLinxManager = tp4Controller.netLinxManager;
        blinkManager = tp4Controller.blinkManager;

        // Registering and then calling onLevelChange once seeds the model with the current level,
        // so it is right before any change is reported.
        levelInfo = tp4Controller.levelManager.getLevelInfo(model);
        auxLevelInfo = tp4Controller.levelManager.getAuxLevelInfo(model);
        levelInfo.addLevelChangeListener(this);
        onLevelChange(model.getLevelPortCode(), levelInfo.getValue());
    }

    @Override
    public void onLevelChange(Integer portCode, int value) {
        model.setLevelValue(value);
    }

    @Override
    public final int getAuxLevelValue() {
        return auxLevelInfo.getValue();
    }

    @Override
    public final int getLevelValue() {
        return levelInfo.getValue();
    }

    @Override
    public boolean isTouchable(float x, float y) {
        return true;
    }

    @Override
    public void playStateSound() {
        // Plays the current state's sound with the flag set to true; nothing plays when the sound
        // is null or empty.
        StateModel state = model.getCurrentState();
        String sound = state.getSound();
        if (!TextUtils.isEmpty(sound)) {
            tp4Fragment.mPlayer.beepUser(sound, true);
        }
    }

    @Override
    public void onMove(float x, float y) {

    }

    @Override
    public void onPress(float x, float y) {

        // The beep plays before the password check, so a protected button beeps even though its
        // press logic is not run here.
        playSound();

        if (model.hasPasswordProtection()) {
            handlePasswordProtection();
        } else {
            handlePressLogic(x, y);
        }
    }

    @Override
    public void handlePressLogic(float px, float py) {
        super.handlePressLogic(px, py);

        handlePageFlip();

        handleCommands();
        handleStrings();
    }

    /**
     * Обработка SEND_COMMAND
     */
    private void handleCommands() {

        // A command port of 0 means local handling: each command goes to the command executor as
        // if from port 1, while any other port sends it to the controller over the network.
        short portId = model.getCommandPort();
        for (String str : model.getCommands()) {
            if (portId == 0) {
                commandExecutor.processCommand(str, (short) 1);
            } else {
                netLinxManager.sendCommand(portId, str);
            }
        }
    }

    private void handlePasswordProtection() {
        popupManager.showPopupPassword(this);
    }

    protected void handlePageFlip() {
        // Cleared on every press before any flip runs.
        model.setWasCommandANI(false);
        if (model.hasPageFlips()) {
            // Flips run in list order, and every popup-related flip informs the clock manager
            // before changing the popup.
            for (PageFlip pf : model.getPageFlips()) {
                switch (pf.type) {

                    case NEXT_PAGE:
                        pagingManager.showPage(pf.value);
                        break;

                    case PREVIOUS_PAGE:
                        pagingManager.showPreviousPage();
                        break;

                    case SHOW_POPUP:
                        tp4Fragment.clockManager.popupForModel(model, pf);
                        popupManager.showPopup(pf.value);
                        break;

                    case HIDE_POPUP:
                        tp4Fragment.clockManager.popupForModel(model, pf);
                        popupManager.hidePopup(pf.value);
                        break;

                    case TOGGLE_POPUP:
                        tp4Fragment.clockManager.popupForModel(model, pf);
                        popupManager.togglePopup(pf.value);
                        break;

                    case HIDE_GROUP:
                        tp4Fragment.clockManager.popupForModel(model, pf);
                        popupManager.hideGroupPopup(pf.value);
                        break;

                    case HIDE_POPUP_ON_PAGE:
                        tp4Fragment.clockManager.popupForModel(model, pf);
                        popupManager.hideAllPopupsOnPage(pf.value);
                        break;

                    case HIDE_ALL_POPUPS:
                        tp4Fragment.clockManager.popupForModel(model, pf);
                        popupManager.hideAllPopups();
                        break;

                    case FORGET:
                        pagingManager.replaceTopPage(pf.value);
                        break;

                    case STANDARD_ANIMATED:
                        // Animated flips take their animation id and time from the model, not from
                        // the flip.
                        pagingManager.showPage(pf.value,
                                model.getPageFlipAnimationId(),
                                model.getPageFlipAnimationTime());
                        break;

                    case STANDARD_PREVIOUS_ANIMATED:
                        pagingManager.showPreviousPage(
                                model.getPageFlipAnimationId(),
                                model.getPageFlipAnimationTime()
                        );
                        break;

                    case UNKNOWN: {
                        // Unknown flips are only logged and the loop goes on with the next flip.
                        Logger.w("Unknown page flip detected [%s:%s]",
                                model.getName(),
                                model.getParentName()
                        );
                    }
                }
            }
        }
    }

    private void handleStrings() {
        // Unlike commands, strings always go over the network, even when the port is 0.
        short portId = model.getStringPort();
        for (String str : model.getStrings()) {
            netLinxManager.sendString(portId, str);
        }
    }

    @Override
    protected boolean isDoubleBeep() {
        // @formatter:off
        return model.getFeedback() != Feedback.MOMENTARY
                && !model.hasChannel()
                && !model.hasLevel()
                && model.getStrings().isEmpty()
                && model.getCommands().isEmpty()
                && !model.hasPageFlips();
        // @formatter:on
    }
}
