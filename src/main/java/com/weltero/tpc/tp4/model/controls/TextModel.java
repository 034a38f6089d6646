/*
 * Holds a control's text and turns it into laid-out, optionally masked lines with a cursor
 * position. prepareText copies the source text into a builder, fills in level placeholders for
 * bargraph buttons and takes the button's pass character. measureAndFormat then masks that
 * prepared text, splits it at newlines, optionally word-wraps it, measures the block and places
 * the cursor, so it relies on prepareText having run first. focusToCursor shifts the measured
 * cursor by a scroll offset and moves the offset to keep the cursor in view. insertText and delete
 * edit the builder and store the result as the new source text.
 */
package com.weltero.tpc.tp4.model.controls;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.weltero.tpc.tp4.model.enums.ButtonType;
import com.weltero.tpc.tp4.model.utils.LevelHelper;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.io.Serializable;
import java.util.ArrayList;

public final class TextModel implements Serializable {

    /**
     * Its measured width is the cursor width used by focusToCursor at the right edge.
     */
    public static final String CURSOR = "_";

    /**
     * Source text before substitution; may be null, and is read and written directly by the
     * marshaller.
     */
    String text;
    boolean isTextEditable;

    /**
     * Working copy of the prepared text, so insertText and delete positions index the substituted
     * text, not the source text.
     */
    private final StringBuilder textBuilder = new StringBuilder();
    private final StringBuilder helperBuilder = new StringBuilder();
    private final ArrayList<Line> lines = new ArrayList<>();
    private float lineHeight;
    private float textHeight;
    private float textWidth;
    private boolean cursorVisible = false;
    /**
     * The string actually measured; every Line's start and end index into it.
     */
    private String renderText;
    /**
     * Row indexes lines and column is a character offset within that row; measureAndFormat clamps
     * both to the current layout.
     */
    public int cursorRow;
    public int cursorColumn;
    private float cursorX;
    private float cursorY;
    private float cursorWidth;
    private float cursorHeight;
    /**
     * Null or empty means no masking; otherwise each prepared character is drawn as this string.
     */
    private String passChar;
    /**
     * One-shot request, persisted by the marshaller, that the next measureAndFormat move the
     * cursor to the end of the last line and then clear.
     */
    boolean resetCursorPos;
    private String preparedText;

    public float getLineHeight() {
        return lineHeight;
    }

    public ArrayList<Line> getLines() {
        return lines;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    public void setCursorVisible(final boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
    }

    /**
     * Null or empty input leaves the text unchanged and returns false; a null current text is
     * replaced rather than concatenated.
     */
    public boolean appendText(final String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        this.text = this.text == null ? text : this.text + text;
        return true;
    }

    public String getSourceText() {
        return text;
    }

    public boolean isTextEditable() {
        return isTextEditable;
    }

    public void setTextEditable(final boolean textEditable) {
        isTextEditable = textEditable;
    }

    public void measureAndFormat(final TextPaint textPaint,
                                 final Paint.FontMetrics fontMetrics,
                                 final boolean wrapText,
                                 final int wrapWidth) {
        lines.clear();

        // Ascent is negative, so for ascent -20, descent 5 and leading 2 a line is 27 pixels high.
        lineHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
        cursorWidth = textPaint.measureText(CURSOR);
        cursorHeight = lineHeight;
        prepareRenderText();
        breakIntoLines(textPaint);
        if (wrapText) {
            wrapWords(textPaint, wrapWidth);
        }
        // The block is as wide as its widest line and as tall as its line count times the line
        // height.
        textWidth = 0;
        textHeight = lines.size() * lineHeight;
        for (final Line line : lines) {
            textWidth = Math.max(textWidth, line.width);
        }
        if (resetCursorPos) {
            if (lines.isEmpty()) {
                cursorRow = 0;
                cursorColumn = 0;
            } else {
                cursorRow = lines.size() - 1;
                final Line line = lines.get(cursorRow);
                cursorColumn = line.end - line.start;
            }
            resetCursorPos = false;
        }
        cursorY = cursorRow * lineHeight;
        // A column past the row's end is clamped to the row length; a row past the last line moves
        // to a new row at column 0.
        if (cursorRow < lines.size()) {
            final Line line = lines.get(cursorRow);
            final int lineLength = line.end - line.start;
            cursorColumn = Math.min(lineLength, cursorColumn);
            cursorX = textPaint.measureText(renderText, line.start, line.start + cursorColumn);
        } else {
            cursorRow = lines.size();
            cursorColumn = 0;
            cursorX = 0;
        }
    }

    /**
     * Lines exclude their newline: "ab\ncd" gives [0,2) and [3,5).
     */
    private void breakIntoLines(final TextPaint textPaint) {
        int start = 0;
        final int length = renderText.length();

        for (int i = 0; i < length; i++) {
            final char textChar = renderText.charAt(i);
            if ('\n' == textChar) {
                lines.add(new Line(start, i, textPaint.measureText(renderText, start, i)));
                start = i + 1;
            }
        }
        // A final line is always added, so empty text yields one empty line and a trailing newline
        // yields an empty last line.
        lines.add(new Line(start, length, textPaint.measureText(renderText, start, length)));
    }

    private void prepareRenderText() {
        if (TextUtils.isEmpty(passChar)) {
            renderText = preparedText;
        } else {
            // Newlines are masked too, so masked text is not split at them.
            helperBuilder.setLength(0);
            helperBuilder.trimToSize();
            final int length = preparedText.length();
            for (int i = 0; i < length; i++) {
                helperBuilder.append(passChar);
            }
            renderText = helperBuilder.toString();
        }
    }

    /**
     * Each line wider than wrapWidth is split after its last space that still fits; the remainder
     * is inserted as the next line and checked on a later pass of the same loop, so a long line is
     * split repeatedly.
     */
    private void wrapWords(final TextPaint textPaint, final int wrapWidth) {
        for (int i = 0; i < lines.size(); i++) {
            final Line line = lines.get(i);
            float lineWidth = textPaint.measureText(renderText, line.start, line.end);
            if (lineWidth > wrapWidth) {
                int lastSpaceIndex = -1;
                for (int j = line.start + 1; j < line.end; j++) {
                    // Width of the prefix before character j, measured from the line start.
                    lineWidth = textPaint.measureText(renderText, line.start, j);
                    if (renderText.charAt(j) == ' ') {
                        if (lineWidth < wrapWidth) {
                            lastSpaceIndex = j;
                        } else {
                            // No earlier space fitted, so the split falls at this space even
                            // though the prefix is already too wide.
                            lastSpaceIndex = lastSpaceIndex == -1 ? j : lastSpaceIndex;
                            final float initialLineWidth = textPaint.measureText(renderText, lastSpaceIndex + 1, line.end);
                            // The space itself belongs to neither line.
                            lines.add(i + 1, new Line(lastSpaceIndex + 1, line.end, initialLineWidth));
                            line.end = lastSpaceIndex;
                            line.width = textPaint.measureText(renderText, line.start, line.end);
                            break;
                        }
                    } else if (lineWidth > wrapWidth) {
                        // Before any space is seen the scan just continues, so a word with no
                        // spaces is never broken and stays wider than wrapWidth.
                        if (lastSpaceIndex != -1) {
                            final float initialLineWidth = textPaint.measureText(renderText, lastSpaceIndex + 1, line.end);
                            lines.add(i + 1, new Line(lastSpaceIndex + 1, line.end, initialLineWidth));
                            line.end = lastSpaceIndex;
                            line.width = textPaint.measureText(renderText, line.start, line.end);
                            break;
                        }
                    }

                }
            }
        }
    }

    public void prepareText(final BaseModel model) {
        textBuilder.setLength(0);
        textBuilder.trimToSize();

        // Empty source text leaves the builder empty, so preparedText becomes an empty string.
        if (isNotEmpty()) {
            textBuilder.append(text);
            if (model instanceof ButtonModel) {
                final ButtonModel buttonModel = (ButtonModel) model;
                final ButtonType buttonType = buttonModel.getButtonType();
                if (buttonType == ButtonType.BARGRAPH
                        || buttonType == ButtonType.MULTISTATE_BARGRAPH) {
                    final int low = buttonModel.getRangeLow();
                    final int high = buttonModel.getRangeHigh();
                    final float level = buttonModel.getLevelValue();
                    // "$$" is collapsed first.
                    replaceAll("$$", "$");
                    replaceAll("$V", Math.round(LevelHelper.normalizeLevel(level, low, high)));
                    replaceAll("$P", Math.round(LevelHelper.scaleLevelToValueRange(level,
                            low, high, 0, 100, false)));
                    replaceAll("$L", low);
                    replaceAll("$H", high);
                    // Level 37.6 with low 10 gives round(27.6) = 28.
                    replaceAll("$A", Math.round(level - low));
                    replaceAll("$R", high - low);
                    replaceAll("$S", buttonModel.getStateIndex());
                }
                passChar = buttonModel.getPassChar();
            } else {
                passChar = null;
            }
        }

        preparedText = textBuilder.toString();
    }

    public boolean isNotEmpty() {
        return !TextUtils.isEmpty(text);
    }

    private void replaceAll(final String key, final String value) {
        int index;
        // Searches from the end each time and repeats until the key is gone, so text produced by a
        // replacement that forms the key again is replaced too.
        while ((index = textBuilder.lastIndexOf(key)) != -1) {
            textBuilder.replace(index, index + key.length(), value);
        }
    }

    private void replaceAll(final String key, final int value) {
        replaceAll(key, Integer.toString(value));
    }

    public class Line {
        public int start;
        public int end;
        public float width;

        public Line(final int start, final int end, final float width) {
            this.start = start;
            this.end = end;
            this.width = width;
        }
    }

    /**
     * Returns true only when the stored text changes, as judged by ModelsHelper.areEqual.
     */
    public boolean setText(final String text) {
        if (!ModelsHelper.areEqual(this.text, text)) {
            this.text = text;
            return true;
        }
        return false;
    }

    public float getCursorX() {
        return cursorX;
    }

    public float getCursorY() {
        return cursorY;
    }

    /**
     * Converts the cursor to view coordinates, then, if it falls outside textAreaBounds, moves
     * both the cursor and the caller's textOffset by the overshoot; for left 0 and cursor x -12
     * both move by 12. Since cursorX and cursorY are shifted in place, measureAndFormat must run
     * again before the next call.
     */
    public void focusToCursor(final PointF textOffset, final RectF textAreaBounds) {
        cursorX += textOffset.x;
        cursorY += textOffset.y;

        if (cursorX < textAreaBounds.left) {
            final float diff = textAreaBounds.left - cursorX;
            cursorX += diff;
            textOffset.x += diff;
        } else if (textAreaBounds.right < cursorX + cursorWidth) {
            final float diff = cursorX + cursorWidth - textAreaBounds.right;
            cursorX -= diff;
            textOffset.x -= diff;
        }
        if (cursorY < textAreaBounds.top) {
            final float diff = textAreaBounds.top - cursorY;
            cursorY += diff;
            textOffset.y += diff;
        } else if (textAreaBounds.bottom < cursorY) {
            // The bottom test uses the cursor top, but the shift brings the cursor's vertical
            // middle to the bottom edge.
            final float diff = cursorY + cursorHeight / 2 - textAreaBounds.bottom;
            cursorY -= diff;
            textOffset.y -= diff;
        }
    }

    public void insertText(final int position, final String text) {
        // prepareText must run again for preparedText and the layout to reflect the change.
        setText(textBuilder.insert(position, text).toString());
    }

    public void delete(final int position) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < textBuilder.length()) {
            setText(textBuilder.deleteCharAt(position).toString());
        }
    }

    public String getPreparedText() {
        return preparedText;
    }

    public String getRenderText() {
        return renderText;
    }

    public void resetCursorPos() {
        resetCursorPos = true;
    }

    /**
     * Length of the prepared text, not the source text.
     */
    public int size() {
        return textBuilder.length();
    }

    /**
     * Lines, preparedText and renderText keep their old values until the next prepareText and
     * measureAndFormat.
     */
    public void clear() {
        cursorRow = 0;
        cursorColumn = 0;
        text = "";
        textBuilder.setLength(0);
        textBuilder.trimToSize();
        helperBuilder.setLength(0);
        helperBuilder.trimToSize();
    }

}
