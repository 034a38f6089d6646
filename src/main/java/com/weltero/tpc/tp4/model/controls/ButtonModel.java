/*
 * Holds the settings and live state of one touch-panel button: its type, level and range values,
 * text-input options, page flips, command and string lists, and per-state borders. Most visual
 * setters compare the old and new value and call fireViewChanged only on a real change. Feedback
 * changes go to the single controller listener, while enable and visibility changes go to button
 * listeners, which are registered with the base class and also kept in a local list. correct()
 * derives the level port codes and adjusts states by button type, so it must run after the level
 * port, level code and states are set. The object is serializable; both listener fields are
 * transient, and readObject rebuilds only the button listener list.
 */
package com.weltero.tpc.tp4.model.controls;

import com.weltero.tpc.tp4.model.enums.ButtonType;
import com.weltero.tpc.tp4.model.enums.Feedback;
import com.weltero.tpc.tp4.model.enums.Justification;
import com.weltero.tpc.tp4.model.enums.LevelControl;
import com.weltero.tpc.tp4.model.enums.LevelFunction;
import com.weltero.tpc.tp4.model.enums.PageAnimation;
import com.weltero.tpc.tp4.model.enums.TouchStyle;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.info.PageFlip;
import com.weltero.tpc.tp4.model.listeners.ButtonModelListener;
import com.weltero.tpc.tp4.model.listeners.ControllerListener;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.tp4.render.cursor.Cursor;
import com.weltero.tpc.tp4.render.slider.Slider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public final class ButtonModel extends BaseModel implements Serializable {
    /**
     * Shared default of 200 for the press and release animation times and, in the constructor, for
     * rangeDownTime and rangeUpTime.
     */
    private static final int DEFAULT_ANIMATION_TIME = 200;

    int animTimeDown = DEFAULT_ANIMATION_TIME;
    int animTimeUp = DEFAULT_ANIMATION_TIME;
    /**
     * Not set directly; setLevelCode derives it as levelCode + 1, or 0 when levelCode is 0
     * (levelCode 5 gives 6).
     */
    short auxLevelCode;
    /**
     * Only filled in by correct(), from levelPort and auxLevelCode; until then it reads 0 or a
     * stale value.
     */
    int auxLevelPortCode;
    ButtonType buttonType;
    /**
     * Transient, so it is null after deserialization until setControllerListener is called again;
     * fireFeedbackChange checks for null.
     */
    private transient ControllerListener controllerListener;
    Cursor cursor;
    short commandPort;
    final ArrayList<String> commands;
    int cursorColor;
    Feedback feedback;
    String inputMask;
    boolean isAbovePopup;
    boolean isAutoRepeat;
    boolean isDirHorBargraph;
    boolean isDisabled;
    boolean isFocused;
    boolean isHidden;
    boolean isMultiLine;
    boolean isRangeAuxInvert;
    boolean isRangeInvert;
    /**
     * Must never be null, because fireEnableStateChange and fireVisibilityStateChange loop over it
     * without a check; the constructor and readObject both create it.
     */
    private transient ArrayList<ButtonModelListener> listeners;
    short levelCode;
    short levelPort;
    int levelControlRepeatTime;
    LevelControl levelControlType;
    int levelControlValue;
    LevelFunction levelFunction;
    /**
     * Computed in correct() from levelPort and levelCode; setLevelCode and setLevelPort do not
     * refresh it.
     */
    int levelPortCode;
    float levelValue;
    int maxTextLength;
    PageAnimation pageFlipAnimationId;
    int pageFlipAnimationTime;
    final ArrayList<PageFlip> pageFlips;
    int parent;
    String parentName;
    String passChar;
    int passwordProtection;
    int rangeHigh;
    int rangeLow;
    int rangeDownTime;
    int rangeUpTime;
    int rangeDragIncrement;
    Slider slider;
    int sliderColor;
    short stringPort;
    final ArrayList<String> strings;
    TouchStyle touchStyle;
    boolean hasDateTimeMarker;
    /**
     * Changed only through setWasCommandANI, and only while the type is MULTISTATE_GENERAL.
     */
    boolean isWasCommandANI;

    /**
     * For any type other than MULTISTATE_GENERAL the call is ignored and the flag keeps its value.
     * Clearing always applies. Setting is skipped only when auto-repeat is on and feedback is ON
     * together; with auto-repeat on and feedback CHANNEL, the flag is set.
     */
    public void setWasCommandANI(final boolean wasCommandANI) {
        if (buttonType == ButtonType.MULTISTATE_GENERAL) {
            if (wasCommandANI) {
                if (!isAutoRepeat || feedback != Feedback.ON) isWasCommandANI = true;

            } else {
                isWasCommandANI = false;
            }
        }
    }

    public boolean wasCommandANI() {
        return isWasCommandANI;
    }

    /**
     * A bargraph ignores which command changed state and just asks for a redraw; other types defer
     * to the base handling.
     */
    @Override
    public void onStateChange(final int commandIndex) {
        if (buttonType == ButtonType.BARGRAPH) fireViewChanged();
        else super.onStateChange(commandIndex);
    }

    /**
     * For a bargraph the dynamic image events fire straight away by position name, without the
     * base class's per-command handling.
     */
    @Override
    public void onDynamicChange(final int commandIndex, final String dynamicPosName, final boolean isVisible) {
        if (buttonType == ButtonType.BARGRAPH) {
            if (isVisible) fireDynamicShowingEvent(dynamicPosName);
            else fireDynamicHidingEvent(dynamicPosName);

        } else {
            super.onDynamicChange(commandIndex, dynamicPosName, isVisible);
        }
    }

    @Override
    public void onIconChange(final int commandIndex,
                             final int iconToReplaceID,
                             final int newIconID) {
        if (buttonType == ButtonType.BARGRAPH) fireIconChangedEvent(iconToReplaceID, newIconID);
        else super.onIconChange(commandIndex, iconToReplaceID, newIconID);
    }

    /**
     * With one border, or any type other than GENERAL, only the first entry is used, through
     * setBorder; an empty list then throws IndexOutOfBoundsException. A GENERAL button with two
     * borders gives entry 0 to state 0 and entry 1 to state 1. A GENERAL button with zero or three
     * or more borders is left unchanged.
     */
    public void setBorders(final ArrayList<Border> mainBorders) {
        if (mainBorders.size() == 1 || buttonType != ButtonType.GENERAL) {
            setBorder(mainBorders.get(0));

        } else if (mainBorders.size() == 2) {
            for (short i = 0; i < stateCount; i++) {
                // Caps the loop at the first two states, so a button with 5 states only has states
                // 0 and 1 updated; with stateCount 1 only state 0 is.
                if (i > 1) break;

                final StateModel stateModel = states.get(i);
                if (stateModel != null) stateModel.setBorder(mainBorders.get(i));
            }
        }
    }

    /**
     * In the single-border branch, a 0 in statesForChanges means the whole button and makes the
     * other entries irrelevant. Other values are 1-based state numbers, so {2, 3} updates
     * getState(1) and getState(2). A null collection changes nothing. The two-border branch
     * ignores statesForChanges and works like setBorders.
     */
    public void setBordersForStates(final ArrayList<Border> newBorders,
                                    final Collection<Short> statesForChanges) {
        if (newBorders.size() == 1 || buttonType != ButtonType.GENERAL) {
            if (statesForChanges != null && statesForChanges.contains((short) 0)) {
                setBorder(newBorders.get(0));

            } else if (statesForChanges != null) {
                for (final short state : statesForChanges) {
                    // Subtracting 1 promotes to int and converts the 1-based state number into the
                    // index getState expects.
                    final StateModel stateModel = getState(state - 1);
                    if (stateModel != null) stateModel.setBorder(newBorders.get(0));
                }
            }
        } else if (newBorders.size() == 2) {
            for (short i = 0; i < stateCount; i++) {
                if (i > 1) break;

                final StateModel stateModel = states.get(i);
                if (stateModel != null) stateModel.setBorder(newBorders.get(i));
            }
        }
    }

    public boolean hasDateTimeMarker() {
        return hasDateTimeMarker;
    }

    public void setDateTimeMarker(final boolean hasDateTimeMarker) {
        if (this.hasDateTimeMarker != hasDateTimeMarker) {
            this.hasDateTimeMarker = hasDateTimeMarker;
            fireViewChanged();
        }
    }

    public int getAnimTimeDown() {
        return animTimeDown;
    }

    public void setAnimTimeDown(final int animTimeDown) {
        this.animTimeDown = animTimeDown;
    }

    public int getAnimTimeUp() {
        return animTimeUp;
    }

    public void setAnimTimeUp(final int animTimeUp) {
        this.animTimeUp = animTimeUp;
    }

    public short getAuxLevelCode() {
        return auxLevelCode;
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getAuxLevelPortCode() {
        return auxLevelPortCode;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(final ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public short getCommandPort() {
        return commandPort;
    }

    public void setCommandPort(final Short commandPort) {
        // The boxed parameter is unboxed on assignment, so passing null throws
        // NullPointerException; the same holds for setLevelPort, setParent and setStringPort.
        this.commandPort = commandPort;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove commands change this model
     * directly; getStrings and getPageFlips behave the same way.
     */
    public ArrayList<String> getCommands() {
        return commands;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(final Cursor cursor) {
        if (this.cursor != cursor) {
            this.cursor = cursor;
            fireViewChanged();
        }
    }

    public int getCursorColor() {
        return cursorColor;
    }

    public void setCursorColor(final int cursorColor) {
        if (this.cursorColor != cursorColor) {
            this.cursorColor = cursorColor;
            fireViewChanged();
        }
    }

    public Feedback getFeedback() {
        return feedback;
    }

    /**
     * Only the controller listener is told about feedback changes; button listeners get no event,
     * and nothing is sent while no controller listener is set.
     */
    public void setFeedback(final Feedback feedback) {
        if (this.feedback != feedback) {
            this.feedback = feedback;
            fireFeedbackChange();
        }
    }

    public String getInputMask() {
        return inputMask;
    }

    public void setInputMask(final String inputMask) {
        if (!ModelsHelper.areEqual(this.inputMask, inputMask)) {
            this.inputMask = inputMask;
            fireViewChanged();
        }
    }

    public short getLevelCode() {
        return levelCode;
    }

    /**
     * Sets the aux code but not the combined port codes; call correct() afterwards so
     * levelPortCode and auxLevelPortCode follow.
     */
    public void setLevelCode(final short levelCode) {
        this.levelCode = levelCode;
        // A code of 0 keeps the aux level off. The short cast wraps at the top, so 32767 gives an
        // aux code of -32768.
        auxLevelCode = levelCode == 0 ? 0 : (short) (levelCode + 1);
    }

    public int getLevelControlRepeatTime() {
        return levelControlRepeatTime;
    }

    public void setLevelControlRepeatTime(final int levelControlRepeatTime) {
        this.levelControlRepeatTime = levelControlRepeatTime;
    }

    public LevelControl getLevelControlType() {
        return levelControlType;
    }

    public void setLevelControlType(final LevelControl levelControlType) {
        this.levelControlType = levelControlType;
    }

    public int getLevelControlValue() {
        return levelControlValue;
    }

    public void setLevelControlValue(final int levelControlValue) {
        this.levelControlValue = levelControlValue;
    }

    public LevelFunction getLevelFunction() {
        return levelFunction;
    }

    public void setLevelFunction(final LevelFunction levelFunction) {
        this.levelFunction = levelFunction;
    }

    public short getLevelPort() {
        return levelPort;
    }

    public void setLevelPort(final Short levelPort) {
        this.levelPort = levelPort;
    }

    public Integer getLevelPortCode() {
        return levelPortCode;
    }

    public float getLevelValue() {
        return levelValue;
    }

    public void setLevelValue(final float levelValue) {
        // Plain float comparison: setting NaN always counts as a change and fires a redraw,
        // because NaN != NaN.
        if (this.levelValue != levelValue) {
            this.levelValue = levelValue;
            fireViewChanged();
        }
    }

    public int getMaxTextLength() {
        return maxTextLength;
    }

    public void setMaxTextLength(final int maxTextLength) {
        if (this.maxTextLength != maxTextLength) {
            this.maxTextLength = maxTextLength;
            fireViewChanged();
        }
    }

    public PageAnimation getPageFlipAnimationId() {
        return pageFlipAnimationId;
    }

    public void setPageFlipAnimationId(final PageAnimation pageFlipAnimationId) {
        this.pageFlipAnimationId = pageFlipAnimationId;
    }

    public int getPageFlipAnimationTime() {
        return pageFlipAnimationTime;
    }

    public void setPageFlipAnimationTime(final int pageFlipAnimationTime) {
        this.pageFlipAnimationTime = pageFlipAnimationTime;
    }

    public ArrayList<PageFlip> getPageFlips() {
        return pageFlips;
    }

    public Integer getParent() {
        return parent;
    }

    public void setParent(final Integer parent) {
        this.parent = parent;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(final String parentName) {
        this.parentName = parentName;
    }

    public String getPassChar() {
        return passChar;
    }

    public void setPassChar(final String passChar) {
        this.passChar = passChar;
    }

    public int getPasswordProtection() {
        return passwordProtection;
    }

    public void setPasswordProtection(final int passwordProtection) {
        if (this.passwordProtection != passwordProtection) {
            this.passwordProtection = passwordProtection;
            fireViewChanged();
        }
    }

    public boolean hasPasswordProtection() {
        // Only strictly positive values count, so 0 or a negative setting means no protection.
        return passwordProtection > 0;
    }

    public int getRangeDownTime() {
        return rangeDownTime;
    }

    public void setRangeDownTime(final int rangeDownTime) {
        if (this.rangeDownTime != rangeDownTime) {
            this.rangeDownTime = rangeDownTime;
            fireViewChanged();
        }
    }

    public int getRangeDragIncrement() {
        return rangeDragIncrement;
    }

    public void setRangeDragIncrement(final int rangeDragIncrement) {
        if (this.rangeDragIncrement != rangeDragIncrement) {
            this.rangeDragIncrement = rangeDragIncrement;
            fireViewChanged();
        }
    }

    public int getRangeHigh() {
        return rangeHigh;
    }

    public void setRangeHigh(final int rangeHigh) {
        if (this.rangeHigh != rangeHigh) {
            this.rangeHigh = rangeHigh;
            fireViewChanged();
        }
    }

    public int getRangeLow() {
        return rangeLow;
    }

    public void setRangeLow(final int rangeLow) {
        if (this.rangeLow != rangeLow) {
            this.rangeLow = rangeLow;
            fireViewChanged();
        }
    }

    public int getRangeUpTime() {
        return rangeUpTime;
    }

    public void setRangeUpTime(final int rangeUpTime) {
        if (this.rangeUpTime != rangeUpTime) {
            this.rangeUpTime = rangeUpTime;
            fireViewChanged();
        }
    }

    public Slider getSlider() {
        return slider;
    }

    public void setSlider(final Slider slider) {
        if (!ModelsHelper.areEqual(this.slider, slider)) {
            this.slider = slider;
            fireViewChanged();
        }
    }

    public int getSliderColor() {
        return sliderColor;
    }

    public void setSliderColor(final int sliderColor) {
        if (this.sliderColor != sliderColor) {
            this.sliderColor = sliderColor;
            fireViewChanged();
        }
    }

    public Short getStringPort() {
        return stringPort;
    }

    public void setStringPort(final Short stringPort) {
        this.stringPort = stringPort;
    }

    public ArrayList<String> getStrings() {
        return strings;
    }

    public TouchStyle getTouchStyle() {
        return touchStyle;
    }

    public void setTouchStyle(final TouchStyle touchStyle) {
        this.touchStyle = touchStyle;
    }

    public void setControllerListener(final ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    /**
     * The listener is registered with the base class and also kept locally for enable and
     * visibility events. A null listener is ignored. Adding the same listener twice stores it
     * twice locally, so it is notified twice.
     */
    public void addButtonListener(final ButtonModelListener listener) {
        if (listener != null) {
            addListener(listener);
            listeners.add(listener);
        }
    }

    public void addPageFlip(final PageFlip pageFlip) {
        pageFlips.add(pageFlip);
    }

    public void clearPageFlips() {
        pageFlips.clear();
    }

    /**
     * Run once the button's fields and states are loaded; it recomputes derived values each time
     * and patches states according to the button type.
     */
    @Override
    public void correct() {
        super.correct();

        // Both codes use the same levelPort and differ only in the level code, the main one or
        // levelCode + 1.
        levelPortCode = ModelsHelper.createPortCode(levelPort, levelCode);
        auxLevelPortCode = ModelsHelper.createPortCode(levelPort, auxLevelCode);

        // For channel port 0 with a channel code from 201 to 238, the range is forced to the state
        // indexes: 5 states give 0 to 4. This overwrites any configured range directly, without
        // firing a view change.
        if (getChannelPort() == 0 && getChannelCode() >= 201 && getChannelCode() <= 238) {
            rangeLow = 0;
            rangeHigh = getStateCount() - 1;
        }

        // Only BARGRAPH and TEXT_INPUT are adjusted; a null buttonType throws NullPointerException
        // here because switch unboxes the enum.
        switch (buttonType) {

            case BARGRAPH: {
                // With more than two states, if the state at index 2 has no border, it takes the
                // border and border color of the state at index 1. Nothing is copied when index 1
                // also has no border.
                if (getStateCount() > 2) {
                    final StateModel stateModelOn = getState(2);
                    Border borderOn = stateModelOn == null ? null : stateModelOn.getBorder();

                    if (borderOn == null) {
                        final StateModel stateModelOff = getState(1);
                        Border borderOff = stateModelOff == null ? null : stateModelOff.getBorder();

                        if (borderOff != null && stateModelOn != null) {
                            stateModelOn.setBorder(borderOff);
                            stateModelOn.setBorderColor(stateModelOff.getBorderColor());
                        }
                    }
                }
                break;
            }

            case TEXT_INPUT: {
                // Both states, and the first state's text model, must exist; otherwise the calls
                // below throw NullPointerException.
                final StateModel domStateModel = getState(getFirstStateIndex());
                final StateModel subStateModel = getState(getLastStateIndex());

                domStateModel.setTextJustification(Justification.TOP_LEFT);
                subStateModel.setTextJustification(Justification.TOP_LEFT);

                // The last state reuses the first state's font and effect and loses its own text
                // model, so only the first state carries editable text with a visible cursor.
                subStateModel.setFontIndex(domStateModel.getFontIndex());
                subStateModel.setTextEffect(domStateModel.getTextEffect());
                subStateModel.setTextModel(null);

                final TextModel textModel = domStateModel.getTextModel();
                textModel.setCursorVisible(true);
                textModel.setTextEditable(true);
            }
        }
    }

    public boolean hasAuxLevel() {
        // An aux level exists only for a JOYSTICK that also has a main level, meaning levelCode >
        // 0.
        return buttonType == ButtonType.JOYSTICK && hasLevel();
    }

    public boolean hasLevel() {
        return levelCode > 0;
    }

    public boolean hasPageFlips() {
        return !pageFlips.isEmpty();
    }

    public boolean isAbovePopup() {
        return isAbovePopup;
    }

    public void setAbovePopup(final boolean abovePopup) {
        isAbovePopup = abovePopup;
    }

    public boolean isAutoRepeat() {
        return isAutoRepeat;
    }

    public void setAutoRepeat(final boolean autoRepeat) {
        isAutoRepeat = autoRepeat;
    }

    public boolean isDirHorBargraph() {
        return isDirHorBargraph;
    }

    public void setDirHorBargraph(final boolean dirHorBargraph) {
        if (isDirHorBargraph != dirHorBargraph) {
            isDirHorBargraph = dirHorBargraph;
            fireViewChanged();
        }
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    /**
     * Enable changes go only to the locally kept button listeners, not through fireViewChanged.
     */
    public void setDisabled(final boolean disabled) {
        if (isDisabled != disabled) {
            isDisabled = disabled;
            fireEnableStateChange();
        }
    }

    public boolean isFocused() {
        return isFocused;
    }

    public void setFocused(final boolean focused) {
        if (isFocused != focused) {
            isFocused = focused;
            // Focus switches the shown state: the last state index while focused, the first when
            // not, followed by a redraw.
            setStateIndex(isFocused ? lastStateIndex : firstStateIndex);
            fireViewChanged();
        }
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(final boolean hidden) {
        if (isHidden != hidden) {
            isHidden = hidden;
            fireVisibilityStateChange();
        }
    }

    public boolean isMultiLine() {
        return isMultiLine;
    }

    public void setMultiLine(final boolean multiline) {
        isMultiLine = multiline;
    }

    public boolean isRangeAuxInvert() {
        return isRangeAuxInvert;
    }

    public void setRangeAuxInvert(final boolean rangeAuxInvert) {
        if (isRangeAuxInvert != rangeAuxInvert) {
            isRangeAuxInvert = rangeAuxInvert;
            fireViewChanged();
        }
    }

    public boolean isRangeInvert() {
        return isRangeInvert;
    }

    public void setRangeInvert(final boolean rangeInvert) {
        if (isRangeInvert != rangeInvert) {
            isRangeInvert = rangeInvert;
            fireViewChanged();
        }
    }

    /**
     * Unregisters from the base class and removes only the first local copy, so a listener added
     * twice stays once in the local list.
     */
    public void removeButtonListener(final ButtonModelListener listener) {
        if (listener != null) {
            removeListener(listener);
            listeners.remove(listener);
        }
    }

    private void fireEnableStateChange() {
        // The index loop reads size() each pass, so a listener added by a callback during the loop
        // is also called.
        for (int i = 0; i < listeners.size(); i++) listeners.get(i).onEnableStateChange();
    }

    private void fireFeedbackChange() {
        if (controllerListener != null) controllerListener.onFeedbackChange();
    }

    private void fireVisibilityStateChange() {
        for (int i = 0; i < listeners.size(); i++) listeners.get(i).onVisibilityStateChange();
    }

    /**
     * Defaults: a GENERAL button with CHANNEL feedback, no level (code 0), ports 1, range 0 to
     * 255, and 200 for the range times.
     */
    public ButtonModel() {
        strings = new ArrayList<>();
        pageFlips = new ArrayList<>();
        commands = new ArrayList<>();
        listeners = new ArrayList<>();

        buttonType = ButtonType.GENERAL;
        feedback = Feedback.CHANNEL;
        touchStyle = TouchStyle.ACTIVE_TOUCH;

        levelControlType = LevelControl.NONE;
        levelFunction = LevelFunction.DISPLAY_ONLY;

        levelCode = 0;
        auxLevelCode = 0;
        levelPort = 1;
        commandPort = 1;
        stringPort = 1;
        rangeDownTime = DEFAULT_ANIMATION_TIME;
        rangeUpTime = DEFAULT_ANIMATION_TIME;
        rangeHigh = 255;
        hasDateTimeMarker = false;
        isWasCommandANI = false;
    }

    /**
     * defaultReadObject restores every non-transient field. The listener list is then recreated so
     * the fire methods do not hit null. Button listeners themselves are not restored and must be
     * added again, and the controller listener stays null until it is set.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        listeners = new ArrayList<>();
    }
}
