/*
 * Renders a state's text into a TextShader's bitmaps, optionally adding a text effect computed by
 * a RenderScript kernel. drawTextWithEffect resolves the font, configures the shared TextPaint and
 * stores the state's TextModel in a field before calling drawRawText, which reads both, so
 * drawRawText depends on that order. drawRawText lets the TextModel wrap and measure the text,
 * places the block by the state's justification and border insets, and draws it line by line. The
 * canvas, metrics, rectangle, offset and string builder are kept in fields and reused across calls
 * rather than allocated per draw.
 */
package com.weltero.tpc.tp4.render.texteffect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.text.TextPaint;

import com.weltero.tpc.Application;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.controls.TextModel;
import com.weltero.tpc.tp4.model.enums.Justification;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.info.Font;
import com.weltero.tpc.tp4.model.info.TextEffect;
import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.tp4.resource.TextShader;
import com.weltero.tpc.tp4.script.ScriptC_TextEffectRenderer;
import com.weltero.tpc.utils.StringUtils;

public class TextRenderer {

    private final RenderScript renderScript;
    private TextModel textModel;
    private final StringBuilder helper = new StringBuilder();
    private final TextPaint textPaint = new TextPaint();
    private final Tp4Project tp4Project;

    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private RectF textRect = new RectF();
    private PointF textOffset = new PointF();
    private Canvas canvas = new Canvas();
    private final ScriptC_TextEffectRenderer textEffectRenderer;
    private final ResourceManager resourceManager;

    public TextRenderer(ResourceManager resourceManager, Tp4Project tp4Project) {
        this.resourceManager = resourceManager;
        this.tp4Project = tp4Project;
        renderScript = Application.getScripts().getRs();
        textEffectRenderer = Application.getScripts().getTextEffectRenderer();
        textPaint.setAntiAlias(true);
    }

    /**
     * Nothing is drawn when the font index has no font, its size is 0, or both the text and the
     * effect are fully transparent; the canvas is still detached at the end in every case.
     */
    public void drawTextWithEffect(TextShader textShader, StateModel stateModel) {
        textModel = stateModel.getTextModel();
        final Font font = tp4Project.fonts.get(stateModel.getFontIndex());
        if (font != null && font.size != 0) {
            final TextEffect teModel = stateModel.getTextEffect();
            final Typeface typeface = resourceManager.loadFont(font);
            final int initialTextColor = stateModel.getTextColor();
            final int textEffectColor = stateModel.getTextEffectColor();

            boolean hasAnyEffect = teModel != null;
            boolean isTextTransparent = Color.alpha(initialTextColor) == 0;
            boolean isEffectTransparent = Color.alpha(textEffectColor) == 0;
            boolean isEffectVisible = hasAnyEffect && !isEffectTransparent;

            if (!isTextTransparent || isEffectVisible) {
                // A transparent text color is replaced by black, so the glyphs drawn for the
                // effect are visible rather than fully transparent.
                textPaint.setColor(isTextTransparent ? Color.BLACK : initialTextColor);
                // Example: a font of size 12 gives a 15-pixel text size.
                textPaint.setTextSize(1.25f * font.size);
                textPaint.setTypeface(typeface);
                // Both bitmaps are cleared first so no pixels from a previous call remain; with a
                // visible effect the raw text goes into the effects bitmap, whose allocation is
                // passed to the kernel, otherwise straight into the main bitmap.
                textShader.getBitmap().eraseColor(0x0);
                textShader.getEffectsBitmap().eraseColor(0x0);
                canvas.setBitmap(isEffectVisible ? textShader.getEffectsBitmap() : textShader.getBitmap());

                drawRawText(canvas, stateModel, font);

                if (isEffectVisible) {
                    Allocation bitmapAllocation = textShader.getBitmapAllocation();
                    Allocation effectsBitmapAllocation = textShader.getEffectsBitmapAllocation();
                    Allocation brushAllocation = teModel.getAllocation();
                    // pass the ARGB color to the script as an unsigned 32-bit value
                    long javaColor = ((long) textEffectColor) & 0xffffffffL;
                    textEffectRenderer.invoke_drawEffects(effectsBitmapAllocation, bitmapAllocation, brushAllocation, teModel.width, teModel.height, teModel.startX, teModel.startY, javaColor, teModel.isCutOut);
                    // finish waits for the kernel to complete before the result in the allocation
                    // is copied into the main bitmap; syncAll then propagates the script-side
                    // contents to the allocation's other usages.
                    renderScript.finish();
                    bitmapAllocation.copyTo(textShader.getBitmap());
                    bitmapAllocation.syncAll(Allocation.USAGE_SCRIPT);

                    // With visible text the raw glyphs are drawn over the effect result, so the
                    // text stays above it; transparent text leaves only the effect.
                    if (!isTextTransparent) {
                        canvas.setBitmap(textShader.getBitmap());
                        canvas.drawBitmap(textShader.getEffectsBitmap(), 0f, 0f, null);
                    }
                }

                // The cursor is drawn last onto the main bitmap with the same paint, as an
                // underscore at the TextModel's cursor position.
                if (textModel.isCursorVisible()) {
                    canvas.setBitmap(textShader.getBitmap());
                    canvas.drawText("_", textModel.getCursorX(), textModel.getCursorY(), textPaint);
                }
            }
        }

        // Detaching the bitmap keeps the shared canvas from holding on to the shader's bitmap
        // between calls.
        canvas.setBitmap(null);
    }

    protected void drawRawText(Canvas canvas, StateModel stateModel, Font font) {
        Justification justification = stateModel.getTextJustification();
        Border border = stateModel.getBorder();

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        // ABSOLUTE justification keeps all insets at 0; every other justification insets by the
        // border's text plus fill margins, e.g. textLeft 3 and fillLeft 4 give a left inset of 7.
        if (justification != Justification.ABSOLUTE) {
            if (border != null) {
                left = border.textLeft + border.fillLeft;
                top = border.textTop + border.fillTop;
                right = border.textRight + border.fillRight;
                bottom = border.textBottom + border.fillBottom;
            }
        }
        int cw = canvas.getWidth();
        int ch = canvas.getHeight();
        // w is the wrap width handed to measureAndFormat; with AUTO the insets still shrink it
        // even though the position later comes from the state's own coordinates.
        int w = cw - (left + right);
        int h = ch - (top + bottom);
        float y;
        textPaint.getFontMetrics(fontMetrics);
        textModel.measureAndFormat(textPaint, fontMetrics, stateModel.isTextWordWrapped(), w);
        float computedWidth = textModel.getTextWidth();
        float computedHeight = textModel.getTextHeight();
        textRect.set(left, top, left + w, top + h);

        // Example: a canvas 200 wide, a block 80 wide and a right inset of 7 give x 60 for the
        // MIDDLE cases and 113 for the RIGHT cases; the middle and vertical-center cases ignore
        // the insets.
        switch (justification) {
            case TOP_LEFT:
                textOffset.x = left;
                textOffset.y = top;
                break;
            case CENTER_LEFT:
                textOffset.x = left;
                textOffset.y = (ch - computedHeight) / 2;
                break;
            case BOTTOM_LEFT:
                textOffset.x = left;
                textOffset.y = ch - computedHeight - bottom;
                break;
            case TOP_MIDDLE:
                textOffset.x = (cw - computedWidth) / 2;
                textOffset.y = top;
                break;
            case CENTER_MIDDLE:
                textOffset.x = (cw - computedWidth) / 2;
                textOffset.y = (ch - computedHeight) / 2;
                break;
            case BOTTOM_MIDDLE:
                textOffset.x = (cw - computedWidth) / 2;
                textOffset.y = ch - computedHeight - bottom;
                break;
            case TOP_RIGHT:
                textOffset.x = cw - computedWidth - right;
                textOffset.y = top;
                break;
            case CENTER_RIGHT:
                textOffset.x = cw - computedWidth - right;
                textOffset.y = (ch - computedHeight) / 2;
                break;
            case BOTTOM_RIGHT:
                textOffset.x = cw - computedWidth - right;
                textOffset.y = ch - computedHeight - bottom;
                break;
            case AUTO:
            case ABSOLUTE:
            default:
                textOffset.x = stateModel.getTextX();
                textOffset.y = stateModel.getTextY();
                break;
        }

        // The offsets so far mark the top of the block, but drawText takes a baseline, so the size
        // of the ascent (negative in font metrics) moves it down to the first baseline.
        textOffset.y += Math.abs(fontMetrics.ascent);
        // the icon font needs an extra downward shift of a fifth of its size
        textOffset.y += font.name.equalsIgnoreCase("AMX Icon") ? (font.size / 5f) : 0f;

        // Editable text hands the final offset and the text area to the TextModel before any line
        // is drawn, so any change it makes to the offset applies to every line.
        if (textModel.isTextEditable()) {
            textModel.focusToCursor(textOffset, textRect);
        }

        y = 0;

        String rawText = textModel.getRenderText();
        // The RTL check covers the whole text, so when it finds any right-to-left character, every
        // line is reversed character by character.
        boolean isRtlText = StringUtils.containsRtlChars(rawText);

        for (TextModel.Line line : textModel.getLines()) {
            helper.setLength(0);
            helper.append(rawText, line.start, line.end);
            if (isRtlText) {
                helper.reverse();
            }

            String strLine = helper.toString();
            // Lines are placed inside the measured block: in a block 80 wide, a 50-wide line is
            // shifted 15 for middle and 30 for right justification.
            switch (justification) {
                case TOP_LEFT:
                case CENTER_LEFT:
                case BOTTOM_LEFT:
                case AUTO:
                case ABSOLUTE:
                    canvas.drawText(strLine, textOffset.x, textOffset.y + y, textPaint);
                    break;
                case TOP_MIDDLE:
                case CENTER_MIDDLE:
                case BOTTOM_MIDDLE:
                    canvas.drawText(strLine, textOffset.x + (computedWidth - line.width) / 2, textOffset.y + y, textPaint);
                    break;
                case TOP_RIGHT:
                case CENTER_RIGHT:
                case BOTTOM_RIGHT:
                    canvas.drawText(strLine, textOffset.x + (computedWidth - line.width), textOffset.y + y, textPaint);
                    break;
            }
            // Each following line's baseline moves down by the TextModel's line height.
            y += textModel.getLineHeight();
        }
    }
}
