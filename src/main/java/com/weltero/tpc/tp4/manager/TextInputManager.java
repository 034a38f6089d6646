/*
 * Routes key-pad button presses to the focused text input on the current page or popup, and
 * mirrors keyboard bank state into one level and ten channels. Page and popup show/hide callbacks
 * collect that page's TEXT_INPUT children into pageTextInputs and focus one of them. The shared
 * currentInputController field is then the target of cursor blinking and key actions. Held keys
 * repeat through a scheduled task that posts each action to the UI handler. stop cancels both
 * timers and remembers whether the cursor was blinking, so that start can resume it.
 */
package com.weltero.tpc.tp4.manager;

import android.content.Context;
import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.controller.TextInputController;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.ButtonType;
import com.weltero.tpc.tp4.model.listeners.PopupListener;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TextInputManager implements Manager, PagingManager.PagingListener, PopupListener, PortCodeConstants {
    /**
     * Bank indexes 0 to 4 select the five lock/momentary channel pairs in setBankChannel;
     * UNKNOWN_BANK_INDEX (-1) means no momentary bank is held.
     */
    private static final int FIRST_BANK_INDEX = 0;
    private static final int SECOND_BANK_INDEX = 1;
    private static final int THIRD_BANK_INDEX = 2;
    private static final int FORTH_BANK_INDEX = 3;
    private static final int FIFTH_BANK_INDEX = 4;
    private static final int UNKNOWN_BANK_INDEX = -1;
    private static final String SPACE_TEXT = " ";
    /**
     * Channel keys are built once from the setup port, and setBankChannel switches each pair on or
     * off.
     */
    private static final Integer BANK_1_LOCK_CHANNEL_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_BANK_1_LOCK);
    private static final Integer BANK_2_LOCK_CHANNEL_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_BANK_2_LOCK);
    private static final Integer BANK_3_LOCK_CHANNEL_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_BANK_3_LOCK);
    private static final Integer BANK_4_LOCK_CHANNEL_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_BANK_4_LOCK);
    private static final Integer BANK_5_LOCK_CHANNEL_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_BANK_5_LOCK);
    private static final Integer BANK_1_MOMENTARY_CHANNEL_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_BANK_1_MOMENTARY);
    private static final Integer BANK_2_MOMENTARY_CHANNEL_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_BANK_2_MOMENTARY);
    private static final Integer BANK_3_MOMENTARY_CHANNEL_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_BANK_3_MOMENTARY);
    private static final Integer BANK_4_MOMENTARY_CHANNEL_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_BANK_4_MOMENTARY);
    private static final Integer BANK_5_MOMENTARY_CHANNEL_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_BANK_5_MOMENTARY);

    /**
     * Holds the inputs of the page or popup that last took focus, in child order; focusNextInput
     * and focusPreviousInput cycle through this list.
     */
    private final ArrayList<TextInputController> pageTextInputs = new ArrayList<>();
    private final Tp4Fragment tp4Fragment;
    /**
     * Target of every key action and of the blink task; it keeps its last value when a page with
     * no text inputs is shown.
     */
    private TextInputController currentInputController;
    private PageController currentPageController;
    /**
     * Only one popup is tracked, so a later onPopupShow replaces the earlier one.
     */
    private PageController currentPopupController;
    /**
     * Both futures are kept so they can be cancelled, and each is null while its task is not
     * scheduled.
     */
    private ScheduledFuture repeatTask;
    private ScheduledFuture cursorBlinkTask;
    private boolean isRunning;
    private final ChannelManager channelManager;
    private final LevelManager.LevelInfo levelInfo;
    /**
     * Lock starts at the first bank and momentary at none, so the level is driven to 0 until a
     * bank key changes it.
     */
    private int lockBank = FIRST_BANK_INDEX;
    private int momentaryBank = UNKNOWN_BANK_INDEX;
    /**
     * Set by stop when a blink task was active, so that the next start restarts blinking.
     */
    private boolean resumeCursorBlink;


    public TextInputManager(Tp4Fragment tp4Fragment) {
        this.tp4Fragment = tp4Fragment;
        this.channelManager = tp4Fragment.channelManager;
        // The text entry level is looked up once; setBankLevelAndChannel writes the active bank
        // into it.
        levelInfo = tp4Fragment.levelManager.getLevelInfo(ModelsHelper.createPortCode(SETUP_PORT, LEVEL_CODE_TEXT_ENTRY));
    }

    @Override
    public void start(Context context) {
        // The guard makes repeated start calls harmless, so the paging listener is added only
        // once.
        if (!isRunning) {
            isRunning = true;
            tp4Fragment.pagingManager.addListener(this);
            if (resumeCursorBlink) {
                resumeCursorBlink = false;
                startCursorBlink();
            }
        }
    }

    @Override
    public void stop() {
        if (isRunning) {
            isRunning = false;
            tp4Fragment.pagingManager.removeListener(this);
            // Read before stopCursorBlink nulls the field, otherwise it would always be false.
            resumeCursorBlink = cursorBlinkTask != null;
            stopCursorBlink();
            stopRepeatAction();
            if (currentPageController != null) {
                tp4Fragment.popupManager.removePopupListener(currentPageController.model, this);
            }
        }
    }


    @Override
    public void onPageShow(PageController pageController) {
        currentPageController = pageController;
        // Registers on this page's model so that its popups report back through onPopupShow and
        // onPopupHide.
        tp4Fragment.popupManager.addPopupListener(currentPageController.model, this);
        grabTextInputFocus(pageController);
    }

    @Override
    public void onPageHide(PageController pageController) {
        currentPageController = null;
        tp4Fragment.popupManager.removePopupListener(pageController.model, this);
        releaseFocus(pageController);
        // Passing the current momentary bank toggles it off. Equal values give UNKNOWN_BANK_INDEX,
        // and with none held (-1 == -1) it stays none. The level and channels are re-sent either
        // way.
        setMomentaryBank(momentaryBank);
    }


    // PopupListener

    @Override
    public void onPopupShow(PageController popupController) {
        currentPopupController = popupController;
        grabTextInputFocus(popupController);
    }

    @Override
    public void onPopupHide(PageController popupController) {
        // Hide events for any popup other than the tracked one are ignored, so they cannot drop
        // focus from the visible popup.
        if (currentPopupController == popupController) {
            currentPopupController = null;
            releaseFocus(popupController);
            setMomentaryBank(momentaryBank);
        }
    }


    /**
     * Acts only when the controller is the current page or popup at the time of the call.
     */
    private void releaseFocus(PageController controller) {
        if ((currentPageController == controller) || (currentPopupController == controller)) {
            LinkedList<TextInputController> textInputControllers = getTextInputControllers(controller);

            // Clears focus and the cursor on every input of that page. The blink task is stopped
            // only when the focused input is among them, because the task always blinks
            // currentInputController.
            for (TextInputController textInputController : textInputControllers) {
                textInputController.model.setFocused(false);
                textInputController.hideCursor();
                if (currentInputController == textInputController) {
                    stopCursorBlink();
                }
            }
        }
    }

    /**
     * Only a controller that is the current page or popup takes focus, and only when it has at
     * least one text input.
     */
    private void grabTextInputFocus(PageController controller) {
        if ((controller == currentPageController) || (controller == currentPopupController)) {
            LinkedList<TextInputController> textInputControllers = getTextInputControllers(controller);
            if (!textInputControllers.isEmpty()) {
                // setLockBank(0) always ends at bank 0 and clears any momentary bank. If 0 is
                // already locked the toggle yields 0; otherwise 0 is assigned.
                setLockBank(0);
                // currentInputController is declared as TextInputController, so this calls the
                // public overload, not the PageController one.
                releaseFocus(currentInputController);
                grabTextInputFocus(textInputControllers, null);
            }
        }
    }

    /**
     * Public entry for giving focus to one specific input. It is ignored unless the input's page
     * is the current page or popup, and it reloads that page's whole input list so tab cycling
     * stays within that page.
     */
    public void grabTextInputFocus(TextInputController controller) {
        PageController pageController = controller.pageController;
        if ((pageController == currentPageController) || (pageController == currentPopupController)) {
            releaseFocus(currentInputController);
            grabTextInputFocus(getTextInputControllers(pageController), controller);
        }
    }

    /**
     * Walks only the direct children of the page model, in order, and casts the fragment's
     * controller for each TEXT_INPUT child.
     */
    private LinkedList<TextInputController> getTextInputControllers(PageController controller) {
        LinkedList<TextInputController> result = new LinkedList<>();

        for (ButtonModel childModel : controller.model.getChildren()) {
            if (childModel.getButtonType() == ButtonType.TEXT_INPUT) {
                TextInputController textInputController = (TextInputController) tp4Fragment.getButtonController(childModel);
                result.add(textInputController);
            }
        }
        return result;
    }

    /**
     * The parameter shadows the field, so this.pageTextInputs is the stored list. A null
     * controller selects the first input.
     */
    private void grabTextInputFocus(LinkedList<TextInputController> pageTextInputs, TextInputController controller) {
        releaseFocus(currentInputController);
        // The field is cleared before the emptiness check, so an empty list leaves it empty while
        // currentInputController keeps its old value.
        this.pageTextInputs.clear();
        if (pageTextInputs != null && !pageTextInputs.isEmpty()) {
            this.pageTextInputs.addAll(pageTextInputs);
            currentInputController = (controller == null) ? pageTextInputs.get(0) : controller;
            // Every input is unfocused and its cursor hidden first, so only the chosen one ends up
            // focused.
            for (TextInputController inputController : this.pageTextInputs) {
                inputController.model.setFocused(false);
                inputController.hideCursor();
            }
            currentInputController.model.setFocused(true);
            startCursorBlink();
        }
    }

    /**
     * cancel(true) may interrupt a run in progress. The field is nulled so that stop can tell
     * whether blinking was active.
     */
    private void stopCursorBlink() {
        if (cursorBlinkTask != null) {
            cursorBlinkTask.cancel(true);
            cursorBlinkTask = null;
        }
    }

    /**
     * The first run is immediate, then each run starts 700 ms after the previous one ends. The
     * executor thread only posts to uiHandler, so blinkCursor runs on the UI thread and reads
     * currentInputController at that moment.
     */
    private void startCursorBlink() {
        stopCursorBlink();
        cursorBlinkTask = tp4Fragment.executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                tp4Fragment.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentInputController.blinkCursor();
                    }
                });
            }
        }, 0, 700, TimeUnit.MILLISECONDS);
    }

    // Key actions

    public boolean isKeyInputActor(short channelCode) {
        // The range is inclusive: 201 and 238 return true, while 200 and 239 return false.
        return 201 <= channelCode && channelCode <= 238;
    }

    /**
     * Editing keys act once on press and then repeat while held. Tab next and previous only show
     * their pressed state here and move focus on release. Clear, abort, exit and bank keys act
     * once.
     */
    public void pressKeyInputFrom(final BaseModel model) {
        switch (model.getChannelCode()) {
            case CHANNEL_CODE_TEXT_ENTRY: // Text
            case CHANNEL_CODE_SPACE: // Space
            case CHANNEL_CODE_ENTER: // Enter
            case CHANNEL_CODE_UP: // Cursor Up
            case CHANNEL_CODE_DOWN: // Cursor Down
            case CHANNEL_CODE_LEFT: // Cursor Left
            case CHANNEL_CODE_RIGHT: // Cursor Right
            case CHANNEL_CODE_BACKSPACE: // Backspace
            case CHANNEL_CODE_DELETE: // Delete
            case CHANNEL_CODE_HOME: // Home
            case CHANNEL_CODE_END: // End
            case CHANNEL_CODE_TAB: // Tab
            case CHANNEL_CODE_ESCAPE: // Escape
            case CHANNEL_CODE_INSERT: // Insert
            case CHANNEL_CODE_PAGE_UP: // Page Up
            case CHANNEL_CODE_PAGE_DOWN: // Page Down
            case CHANNEL_CODE_FUNCTION: // Function
            case CHANNEL_CODE_CTRL: // Ctrl
            case CHANNEL_CODE_ALT: // Alt
                // The input focused at press time is captured, so the repeats keep acting on it
                // even if focus moves while the key is held.
                startRepeatAction(model, currentInputController);
                // fall through to show the pressed state

            case CHANNEL_CODE_NEXT: // Tab Next
            case CHANNEL_CODE_PREVIOUS: // Tab Previous
                // The pressed look is the next state index, and releaseKeyInputFrom steps it back
                // by one.
                model.setStateIndex(model.getStateIndex() + 1);
                break;
            case CHANNEL_CODE_CLEAR: // Clear
                if (currentInputController != null) {
                    currentInputController.clear();
                }
                break;
            case CHANNEL_CODE_ABORT: // Abort
                // Abort and exit reach every input in the page list, not just the focused one.
                for (TextInputController textInput : pageTextInputs) {
                    textInput.abort();
                }
                break;
            case CHANNEL_CODE_EXIT: // Exit
                for (TextInputController textInput : pageTextInputs) {
                    textInput.exit();
                }
                break;
            // Pressing the lock key of the bank already locked returns to the first bank; see
            // setLockBank.
            case CHANNEL_CODE_BANK_1_LOCK:// Lock Bank 1
                setLockBank(FIRST_BANK_INDEX);
                break;
            case CHANNEL_CODE_BANK_2_LOCK: // Lock Bank 2
                setLockBank(SECOND_BANK_INDEX);
                break;
            case CHANNEL_CODE_BANK_3_LOCK: // Lock Bank 3
                setLockBank(THIRD_BANK_INDEX);
                break;
            case CHANNEL_CODE_BANK_4_LOCK: // Lock Bank 4
                setLockBank(FORTH_BANK_INDEX);
                break;
            case CHANNEL_CODE_BANK_5_LOCK: // Lock Bank 5
                setLockBank(FIFTH_BANK_INDEX);
                break;
            // Momentary keys toggle, so pressing the same one twice clears it.
            case CHANNEL_CODE_BANK_1_MOMENTARY: // Momentary Bank 1
                setMomentaryBank(FIRST_BANK_INDEX);
                break;
            case CHANNEL_CODE_BANK_2_MOMENTARY: // Momentary Bank 2
                setMomentaryBank(SECOND_BANK_INDEX);
                break;
            case CHANNEL_CODE_BANK_3_MOMENTARY: // Momentary Bank 3
                setMomentaryBank(THIRD_BANK_INDEX);
                break;
            case CHANNEL_CODE_BANK_4_MOMENTARY: // Momentary Bank 4
                setMomentaryBank(FORTH_BANK_INDEX);
                break;
            case CHANNEL_CODE_BANK_5_MOMENTARY: // Momentary Bank 5
                setMomentaryBank(FIFTH_BANK_INDEX);
                break;
        }
    }

    /**
     * Channel code and text are read once at press time, so every repeat inserts the same text.
     * Any old repeat is stopped, then the action runs once at once. Repeats start after 500 ms and
     * follow 100 ms after each run ends, so holding for one second gives about six repeats.
     */
    private void startRepeatAction(final BaseModel model, final TextInputController controller) {
        final short channelCode = model.getChannelCode();
        final String text = model.getCurrentState().getTextModel().getPreparedText();
        stopRepeatAction();
        executeAction(channelCode, controller, text);
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                tp4Fragment.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeAction(channelCode, controller, text);
                    }
                });
            }
        };

        repeatTask = tp4Fragment.executor.scheduleWithFixedDelay(task, 500, 100, TimeUnit.MILLISECONDS);
    }

    private void stopRepeatAction() {
        if (repeatTask != null) {
            repeatTask.cancel(true);
            repeatTask = null;
        }
    }

    /**
     * With no focused input every action is a no-op. Text entry skips null or empty text, so a key
     * without label text does nothing, and codes not listed are ignored.
     */
    private void executeAction(short channelCode, TextInputController textInputController, String text) {
        if (textInputController != null) {
            switch (channelCode) {
                case CHANNEL_CODE_TEXT_ENTRY: // Text
                    if (!TextUtils.isEmpty(text)) {
                        textInputController.insertText(text);
                    }
                    break;
                case CHANNEL_CODE_SPACE: // Space
                    textInputController.insertText(SPACE_TEXT);
                    break;
                case CHANNEL_CODE_ENTER: // Enter
                    textInputController.enter();
                    break;
                case CHANNEL_CODE_UP: // Cursor Up
                    textInputController.cursorUp();
                    break;
                case CHANNEL_CODE_DOWN: // Cursor Down
                    textInputController.cursorDown();
                    break;
                case CHANNEL_CODE_LEFT: // Cursor Left
                    textInputController.cursorLeft();
                    break;
                case CHANNEL_CODE_RIGHT: // Cursor Right
                    textInputController.cursorRight();
                    break;
                case CHANNEL_CODE_BACKSPACE: // Backspace
                    textInputController.backspace();
                    break;
                case CHANNEL_CODE_DELETE: // Delete
                    textInputController.delete();
                    break;
                case CHANNEL_CODE_HOME: // Home
                    textInputController.home();
                    break;
                case CHANNEL_CODE_END: // End
                    textInputController.end();
                    break;
                case CHANNEL_CODE_TAB: // Tab
                    textInputController.tab();
                    break;
                case CHANNEL_CODE_ESCAPE: // Escape
                    textInputController.escape();
                    break;
                case CHANNEL_CODE_INSERT: // Insert
                    textInputController.insert();
                    break;
                case CHANNEL_CODE_PAGE_UP: // Page Up
                    textInputController.pageUp();
                    break;
                case CHANNEL_CODE_PAGE_DOWN: // Page Down
                    textInputController.pageDown();
                    break;
                case CHANNEL_CODE_FUNCTION: // Function
                    textInputController.function();
                    break;
                case CHANNEL_CODE_CTRL: // Ctrl
                    textInputController.ctrl();
                    break;
                case CHANNEL_CODE_ALT: // Alt
                    textInputController.alt();
                    break;
            }
        }
    }

    /**
     * Pressing the locked bank, or the held momentary bank, falls back to bank 0. Examples: with
     * bank index 2 locked, pressing lock 3 gives 0 and pressing lock 4 gives 3. With momentary
     * index 2 held, pressing lock 3 gives 0. The momentary bank is always cleared.
     */
    private void setLockBank(int bankIndex) {
        if (lockBank == bankIndex || momentaryBank == bankIndex) {
            lockBank = 0;
        } else {
            lockBank = bankIndex;
        }
        momentaryBank = UNKNOWN_BANK_INDEX;
        setBankLevelAndChannel();
    }

    /**
     * The level gets twice the active bank index, and a held momentary bank takes priority.
     * Examples: lock 1 with momentary 3 gives 6; no momentary with lock 2 gives 4.
     */
    private void setBankLevelAndChannel() {
        if (momentaryBank == UNKNOWN_BANK_INDEX) {
            levelInfo.setValue(lockBank * 2);
        } else {
            levelInfo.setValue(momentaryBank * 2);
        }
        // All five pairs are re-sent each time. A lock channel is on only for the locked bank when
        // it is not also the momentary bank, so at most one lock and one momentary channel are on.
        for (int i = FIRST_BANK_INDEX; i <= FIFTH_BANK_INDEX; i++) {
            setBankChannel(i, momentaryBank != i && lockBank == i, momentaryBank == i);
        }
    }

    /**
     * An index outside 0 to 4 matches no case and sets nothing.
     */
    private void setBankChannel(int bankIndex, boolean lock, boolean momentary) {
        switch (bankIndex) {
            case FIRST_BANK_INDEX:
                channelManager.setChannel(BANK_1_LOCK_CHANNEL_KEY, lock);
                channelManager.setChannel(BANK_1_MOMENTARY_CHANNEL_KEY, momentary);
                break;

            case SECOND_BANK_INDEX:
                channelManager.setChannel(BANK_2_LOCK_CHANNEL_KEY, lock);
                channelManager.setChannel(BANK_2_MOMENTARY_CHANNEL_KEY, momentary);
                break;

            case THIRD_BANK_INDEX:
                channelManager.setChannel(BANK_3_LOCK_CHANNEL_KEY, lock);
                channelManager.setChannel(BANK_3_MOMENTARY_CHANNEL_KEY, momentary);
                break;

            case FORTH_BANK_INDEX:
                channelManager.setChannel(BANK_4_LOCK_CHANNEL_KEY, lock);
                channelManager.setChannel(BANK_4_MOMENTARY_CHANNEL_KEY, momentary);
                break;

            case FIFTH_BANK_INDEX:
                channelManager.setChannel(BANK_5_LOCK_CHANNEL_KEY, lock);
                channelManager.setChannel(BANK_5_MOMENTARY_CHANNEL_KEY, momentary);
                break;
        }
    }

    private void setMomentaryBank(int bankIndex) {
        // The same index clears the bank and a different index replaces it. Calling with the
        // current value therefore always ends at UNKNOWN_BANK_INDEX, which the release and hide
        // paths rely on.
        momentaryBank = (momentaryBank == bankIndex) ? UNKNOWN_BANK_INDEX : bankIndex;
        setBankLevelAndChannel();
    }


    /**
     * Release undoes the press: it stops the repeat, restores the state index and drops the
     * momentary bank, so a momentary bank lasts for one key press. Tab next and previous move
     * focus here rather than on press.
     */
    public void releaseKeyInputFrom(BaseModel model) {
        switch (model.getChannelCode()) {
            case CHANNEL_CODE_TEXT_ENTRY: // Text
            case CHANNEL_CODE_SPACE: // Space
            case CHANNEL_CODE_ENTER: // Enter
            case CHANNEL_CODE_UP: // Cursor Up
            case CHANNEL_CODE_DOWN: // Cursor Down
            case CHANNEL_CODE_LEFT: // Cursor Left
            case CHANNEL_CODE_RIGHT: // Cursor Right
            case CHANNEL_CODE_BACKSPACE: // Backspace
            case CHANNEL_CODE_DELETE: // Delete
            case CHANNEL_CODE_HOME: // Home
            case CHANNEL_CODE_END: // End
            case CHANNEL_CODE_TAB: // Tab
            case CHANNEL_CODE_ESCAPE: // Escape
            case CHANNEL_CODE_INSERT: // Insert
            case CHANNEL_CODE_PAGE_UP: // Page Up
            case CHANNEL_CODE_PAGE_DOWN: // Page Down
            case CHANNEL_CODE_FUNCTION: // Function
            case CHANNEL_CODE_CTRL: // Ctrl
            case CHANNEL_CODE_ALT: // Alt
                stopRepeatAction();
                model.setStateIndex(model.getStateIndex() - 1);
                setMomentaryBank(momentaryBank);
                break;
            case CHANNEL_CODE_NEXT: // Tab Next
                focusNextInput();
                model.setStateIndex(model.getStateIndex() - 1);
                setMomentaryBank(momentaryBank);
                break;

            case CHANNEL_CODE_PREVIOUS: // Tab Previous
                focusPreviousInput();
                model.setStateIndex(model.getStateIndex() - 1);
                setMomentaryBank(momentaryBank);
                break;
        }
    }

    /**
     * Wraps forward: with three inputs, index 2 becomes (2 + 1) % 3 = 0.
     */
    private void focusNextInput() {
        if (currentInputController != null) {
            currentInputController.model.setFocused(false);
            int index = pageTextInputs.indexOf(currentInputController);
            index = (index + 1) % pageTextInputs.size();
            currentInputController = pageTextInputs.get(index);
            currentInputController.model.setFocused(true);
            startCursorBlink();
        }
    }

    private void focusPreviousInput() {
        if (currentInputController != null) {
            currentInputController.model.setFocused(false);
            int index = pageTextInputs.indexOf(currentInputController);
            // Wraps backward: index 0 becomes size - 1, for example 2 with three inputs.
            if (index - 1 >= 0) {
                index = index - 1;
            } else {
                index = pageTextInputs.size() - 1;
            }
            currentInputController = pageTextInputs.get(index);
            currentInputController.model.setFocused(true);
            startCursorBlink();
        }
    }

    /**
     * Acts only on the focused input, and currentInputController stays set afterwards.
     */
    public void releaseFocus(TextInputController controller) {
        if (currentInputController != null && currentInputController == controller) {
            controller.model.setFocused(false);
            controller.hideCursor();
            stopCursorBlink();
        }
    }

}
