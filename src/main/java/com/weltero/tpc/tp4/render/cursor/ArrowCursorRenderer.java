/*
 * Draws an arrow or hand cursor bitmap inside a button's area. Its position on each axis comes
 * from value1 and value2, scaled over the button's range, mirrored when the range is inverted and
 * clamped 2 pixels inside the edges. Disabled buttons are drawn in grayscale, and enabled ones
 * without a filter. setResources must name the bitmap before render or the size getters are used.
 */
package com.weltero.tpc.tp4.render.cursor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.resource.ResourceManager;

/**
 * Cursor renderer for arrow and hand cursors
 */
public final class ArrowCursorRenderer implements CursorRendererFactory.CursorRenderer {

    private final ResourceManager resourceManager;
    private String resArrow;
    private String resArrowAlpha;

    public ArrowCursorRenderer(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public void render(Canvas canvas, ButtonModel buttonModel, float value1, float value2) {

        int tcWidth = buttonModel.getWidth();
        int tcHeight = buttonModel.getHeight();

        // paint is the single static Paint shared by all cursor renderers, so the filter is set on
        // every call, replacing whatever another renderer left on it.
        if (buttonModel.isDisabled()) {
            paint.setColorFilter(ResourceManager.GRAY_SCALE_FILTER);
        } else {
            paint.setColorFilter(null);
        }

        Bitmap ccBitmap = this.getArrowBitmap();
        // Number of values in the range, inclusive: low 0, high 9 gives 10.
        int distinct = buttonModel.getRangeHigh() - buttonModel.getRangeLow() + 1;

        float x1 = 0;
        float x2 = 0;

        // Example: width 100, bitmap 20, value1 2, distinct 10 gives x1 = 80*2/10 = 16.
        x1 = (tcWidth - ccBitmap.getWidth()) * value1 / distinct;
        x2 = (tcHeight - ccBitmap.getHeight()) * value2 / distinct;

        // Mirrors across the area: with the example above, x1 becomes 100-(20+16) = 64.
        if (buttonModel.isRangeInvert()) {
            x1 = tcWidth - (ccBitmap.getWidth() + x1);
        }
        if (buttonModel.isRangeAuxInvert()) {
            x2 = tcHeight - (ccBitmap.getHeight() + x2);
        }

        // The lower clamps run first and the upper clamps last, so if the area is narrower than
        // the bitmap plus 4, the upper bound wins.
        if (x1 < 2) {
            x1 = 2;
        }
        if (x2 < 2) {
            x2 = 2;
        }
        if (x1 > tcWidth - ccBitmap.getWidth() - 2) {
            x1 = tcWidth - ccBitmap.getWidth() - 2;
        }
        if (x2 > tcHeight - ccBitmap.getHeight() - 2) {
            x2 = tcHeight - ccBitmap.getHeight() - 2;
        }
        canvas.drawBitmap(ccBitmap, x1, x2, paint);
    }

    @Override
    public int getCursorHeight() {
        return this.getArrowBitmap().getHeight();
    }

    @Override
    public int getCursorWidth() {
        return this.getArrowBitmap().getWidth();
    }

    /**
     * Looks the bitmap up by name on every call, including from the size getters.
     */
    public Bitmap getArrowBitmap() {
        return this.resourceManager.getBitmapFromResource(this.resArrow).getBitmap();
    }

    /**
     * Only res1 is read when drawing. The factory sets these values before handing out this
     * instance.
     */
    public void setResources(String res1, String res2) {
        this.resArrow = res1;
        this.resArrowAlpha = res2;
    }
}
