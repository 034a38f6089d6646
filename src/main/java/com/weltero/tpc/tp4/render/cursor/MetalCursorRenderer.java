/*
 * Draws the metal cursor bitmap inside a button's area, unfiltered when the button is enabled and
 * in grayscale when it is disabled. The position on each axis is value1 or value2 scaled over the
 * inclusive range, mirrored when the range is inverted and clamped 3 pixels inside horizontally
 * and 2 vertically. setResource must name the bitmap before use.
 */
package com.weltero.tpc.tp4.render.cursor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.resource.ResourceManager;

/**
 * Cursor renderer for metal shaped cursor
 *
 */
public final class MetalCursorRenderer implements CursorRendererFactory.CursorRenderer {

    private final ResourceManager resourceManager;
    private String metalRes;

    public MetalCursorRenderer(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public void render(Canvas canvas, ButtonModel buttonModel, float value1, float value2) {

        int tcWidth = buttonModel.getWidth();
        int tcHeight = buttonModel.getHeight();

        // The shared paint's filter is reset on each call, so an enabled button clears any tint
        // left by another renderer.
        if (buttonModel.isDisabled()) {
            paint.setColorFilter(ResourceManager.GRAY_SCALE_FILTER);
        } else {
            paint.setColorFilter(null);
        }

        Bitmap ccBitmap = this.getMetalBitmap();
        // Inclusive count of values in the range: low 0, high 7 gives 8.
        int distinct = buttonModel.getRangeHigh() - buttonModel.getRangeLow() + 1;

        float x1 = 0;
        float x2 = 0;

        // Example: width 90, bitmap 10, value1 4, distinct 8 gives x1 = 80*4/8 = 40.
        x1 = (tcWidth - ccBitmap.getWidth()) * value1 / distinct;
        x2 = (tcHeight - ccBitmap.getHeight()) * value2 / distinct;

        if (buttonModel.isRangeInvert()) {
            x1 = tcWidth - (ccBitmap.getWidth() + x1);
        }
        if (buttonModel.isRangeAuxInvert()) {
            x2 = tcHeight - (ccBitmap.getHeight() + x2);
        }

        // Horizontal inset is 3 pixels and vertical is 2. The upper clamps run last and win when
        // the area is too small.
        if (x1 < 3) {
            x1 = 3;
        }
        if (x2 < 2) {
            x2 = 2;
        }
        if (x1 > tcWidth - ccBitmap.getWidth() - 3) {
            x1 = tcWidth - ccBitmap.getWidth() - 3;
        }
        if (x2 > tcHeight - ccBitmap.getHeight() - 2) {
            x2 = tcHeight - ccBitmap.getHeight() - 2;
        }
        canvas.drawBitmap(ccBitmap, x1, x2, paint);
    }

    @Override
    public int getCursorHeight() {
        return this.getMetalBitmap().getHeight();
    }

    @Override
    public int getCursorWidth() {
        return this.getMetalBitmap().getWidth();
    }

    /**
     * Resolved by name on every call from the current metalRes.
     */
    public Bitmap getMetalBitmap() {
        return this.resourceManager.getBitmapFromResource(this.metalRes).getBitmap();
    }

    public void setResource(String res) {
        this.metalRes = res;
    }
}
