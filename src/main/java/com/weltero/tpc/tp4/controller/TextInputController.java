package com.weltero.tpc.tp4.controller;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.manager.TextInputManager;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.TextModel;

import java.util.ArrayList;

/**
 * TextInputController class
 */

public final class TextInputController extends GeneralButtonController {

    /**
     * Text input manager
     */
    private final TextInputManager textInputManager;

    /**
     * Page controller reference
     */
    public final PageController pageController;

    /**
     * Text model of this controller
     */
    private TextModel textModel;

    /**
     * Array list of lines
     */
    private ArrayList<TextModel.Line> lines;

    /**
     * Creates a new instance of {@code TextInputController}.
     *
     * @param buttonModel    button model
     * @param pageController page controller
     * @param tp4Fragment    reference to tp4Page
     */

    public TextInputController(ButtonModel buttonModel, PageController pageController, Tp4Fragment tp4Fragment) {
        super(buttonModel, tp4Fragment);
        this.textInputManager = tp4Fragment.textInputManager;
        this.pageController = pageController;
        this.textModel = buttonModel.getCurrentState().getTextModel();
        this.lines = textModel.getLines();
        buttonModel.getState(buttonModel.getLastStateIndex()).setTextModel(buttonModel.getState(buttonModel.getFirstStateIndex()).getTextModel());
    }

    /**
     * Inserts the given string at the current caret position.
     * If the caret is not placed inside the text, it appends the string on a new line at the end of the text.
     *
     * @param content string to be inserted.
     * @return false when the max text length refused the insert.
     */

    public boolean insertText(String content) {
        // A max length of 0 means no limit. Otherwise the check is made before the insert, so one
        // call can go past the limit: with a limit of 10, a size of 9 and "abc", the result is 12
        // characters.
        if (model.getMaxTextLength() == 0 || textModel.size() < model.getMaxTextLength()) {
            // cursorRow may equal lines.size() (cursorDown allows it), which marks the caret as
            // below the last line. The text is then appended after a line break at the end.
            if (textModel.cursorRow < lines.size()) {
                final TextModel.Line line = this.lines.get(textModel.cursorRow);
                // The absolute offset in the text is the line's start plus the caret column.
                textModel.insertText(line.start + textModel.cursorColumn, content);
            } else
                textModel.appendText('\n' + content);
            // This leaves the caret just after the inserted text.
            textModel.cursorColumn += content.length();
            model.fireViewChanged();
            return true;
        }
        return false;
    }

    /**
     * Toggles the cursor visibility while the button is focused, hides it otherwise.
     */

    public void blinkCursor() {
        // While the button is focused, each call flips visibility. Once focus is gone, the next
        // call forces the cursor hidden.
        textModel.setCursorVisible(model.isFocused() && !textModel.isCursorVisible());
        model.fireViewChanged();
    }

    /**
     * Hides the cursor.
     */

    public void hideCursor() {
        textModel.setCursorVisible(false);
        model.fireViewChanged();
    }

    @Override
    public void handlePressLogic(float touchX, float touchY) {
        super.handlePressLogic(touchX, touchY);
        // Only a press on an unfocused field grabs text input focus. Presses while it is focused
        // run only the base press logic.
        if (!model.isFocused())
            textInputManager.grabTextInputFocus(this);
    }

    /**
     * Moves the cursor up one position
     */

    public void cursorUp() {
        textModel.cursorRow = Math.max(textModel.cursorRow - 1, 0);
        clampCursorColumn();
        model.fireViewChanged();
    }

    /**
     * Keeps the cursor column within the line it is now on; below the text it stays as it is.
     */
    private void clampCursorColumn() {
        if (textModel.cursorRow < lines.size()) {
            final TextModel.Line line = this.lines.get(textModel.cursorRow);
            textModel.cursorColumn = Math.min(textModel.cursorColumn, line.end - line.start);
        }
    }

    /**
     * Moves the cursor down one position
     */

    public void cursorDown() {
        // The upper bound is lines.size(), one past the last line index. That is the "below the
        // text" position that insertText and backspace handle separately.
        textModel.cursorRow = Math.min(textModel.cursorRow + 1, lines.size());
        clampCursorColumn();
        model.fireViewChanged();
    }

    /**
     * Moves the cursor left one position
     */

    public void cursorLeft() {
        textModel.cursorColumn = Math.max(textModel.cursorColumn - 1, 0);
        model.fireViewChanged();
    }

    /**
     * Moves the cursor right one position
     */

    public void cursorRight() {
        if (textModel.cursorRow < lines.size()) {
            final TextModel.Line line = this.lines.get(textModel.cursorRow);
            // The column is capped at the line length. For example, start 4 and end 9 give 5, the
            // position after the last character.
            textModel.cursorColumn = Math.min(textModel.cursorColumn + 1, line.end - line.start);
            model.fireViewChanged();
        }
    }

    /**
     * Enters a line break on the current position if the button is multi-line,
     * or fires the {@link #exit()} method otherwise.
     */

    public void enter() {
        if (model.isMultiLine()) {
            // insertText has already advanced the column by one. The caret is then put at column 0
            // of the next row, but only when the line break went in (the max length may refuse it).
            if (insertText("\n")) {
                textModel.cursorColumn = 0;
                textModel.cursorRow++;
            }
        } else {
            exit();
        }
    }

    /**
     * Deletes the character before the cursor. If {@code textModel.cursorColumn} is 0 and
     * {@code textModel.cursorRow} is greater than 0, the cursor moves to the end of the previous row.
     * If the cursor is below the last line, it only moves to the end of the last line.
     */

    public void backspace() {
        if (textModel.cursorRow < lines.size()) {
            final TextModel.Line line = this.lines.get(textModel.cursorRow);
            // Removes the character just before the caret position.
            textModel.delete(line.start + textModel.cursorColumn - 1);
            if (textModel.cursorColumn > 0)
                textModel.cursorColumn--;
            else if (textModel.cursorRow > 0) {
                textModel.cursorRow--;
                final TextModel.Line prevLine = this.lines.get(textModel.cursorRow);
                // The caret moves to just after the last character of the previous line.
                textModel.cursorColumn = prevLine.end - prevLine.start;
            }
        } else {
            // Below the text nothing is deleted. The caret is only pulled to the end of the last
            // line.
            textModel.cursorRow = this.lines.size() - 1;
            final TextModel.Line line = this.lines.get(textModel.cursorRow);
            textModel.cursorColumn = line.end - line.start;
        }
        model.fireViewChanged();
    }

    /**
     * Deletes the character at the cursor position.
     */

    public void delete() {
        if (textModel.cursorRow < lines.size()) {
            final TextModel.Line line = this.lines.get(textModel.cursorRow);
            textModel.delete(line.start + textModel.cursorColumn);
            model.fireViewChanged();
        }
    }

    public void tab() {
    }

    /**
     * Deletes all text.
     */

    public void clear() {
        textModel.clear();
        model.fireViewChanged();
    }

    public void escape() {
    }

    public void insert() {
    }

    /**
     * Moves the cursor position to the beginning of the line.
     */

    public void home() {
        textModel.cursorColumn = 0;
        model.fireViewChanged();
    }

    /**
     * Moves the cursor to the end of the line.
     */

    public void end() {
        if (textModel.cursorRow < lines.size()) {
            final TextModel.Line line = this.lines.get(textModel.cursorRow);
            textModel.cursorColumn = line.end - line.start;
            model.fireViewChanged();
        }
    }

    public void pageUp() {
    }

    public void pageDown() {
    }

    public void function() {
    }

    public void alt() {
    }

    public void ctrl() {
    }

    /**
     * Sends {@code ButtonModel.getName()-ABORT} unless password protection is active,
     * then clears the text.
     */

    public void abort() {

        // With password protection active, no ABORT string is sent, but the text is still cleared.
        if (!pageController.isPasswordProtection()) {
            final String cmd = getPrefix() + "ABORT";
            tp4Fragment.netLinxManager.sendString((short) 1, cmd);
        }
        clear();
    }

    /**
     * Returns name of {@link ButtonModel} with suffix {@code "-"}
     * or default prefix {@code "KEYB-"} if Button name is null
     *
     * @return prefix {@code String}
     */

    private String getPrefix() {
        String prefix;
        // A name "KEY" becomes "KEY-", a name already ending in "-" is kept as is, and a null name
        // gives "KEYB-".
        prefix = model.getName();
        if (prefix == null)
            prefix = "KEYB-";
        else if (!prefix.endsWith("-"))
            prefix = prefix + '-';
        return prefix;
    }

    /**
     * Sends the entered text prefixed with {@code ButtonModel.getName()-}
     * unless it was consumed by the password protection check, then clears the text.
     */

    public void exit() {
        // The text is read before clear() empties the model.
        final String text = textModel.getPreparedText();
        // A true result means the password check consumed the text, so nothing is sent. The field
        // is cleared either way.
        if (!pageController.checkPasswordProtection(text)) {
            final String cmd = getPrefix() + text;
            tp4Fragment.netLinxManager.sendString((short) 1, cmd);
        }
        clear();
    }
}
